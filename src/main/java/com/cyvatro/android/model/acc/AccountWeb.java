/*
 * Web account whose URL, when set through setUrl, is first passed through MiscMethods.getValidUrl.
 * Two web accounts are equal exactly when their ids match.
 */
package com.cyvatro.android.model.acc;

import com.cyvatro.android.misc.MiscMethods;

public class AccountWeb extends AccountBase {

    public AccountWeb() {
        super((byte) 1);
    }

    @Override
    public void setUrl(final String url) {
        super.setUrl(MiscMethods.getValidUrl(url));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountWeb)) {
            return false;
        }
        AccountWeb accountWeb = (AccountWeb) o;
        return getId() == accountWeb.getId();
    }
}
