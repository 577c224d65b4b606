/*
 * Fills in a web-account item's account and login ids by asking SpslApi which login belongs to the
 * shared item.
 */
package com.cyvatro.android.spsl.loader;

import com.cyvatro.android.spsl.api.SpslApi;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.model.SharedWebItem;

public class SharedItemDetailWebLoader implements SharedItemDetailLoader<SharedWebItem> {

    public final SpslApi spslApi;

    public SharedItemDetailWebLoader(SpslApi spslApi) {
        this.spslApi = spslApi;
    }

    @Override
    public void loadDetails(SharedWebItem item) throws SpslException {
        // A null response leaves idAccount and idLogin as they were, which is null on a newly
        // created item.
        SpslJniApi.GetLoginIdBySharedItemResponse loginResponse = spslApi.getLoginBySharedItem(item);
        if (loginResponse != null) {
            item.setIdAccount(loginResponse.getIdAccount());
            item.setIdLogin(loginResponse.getIdLogin());
        }
    }
}
