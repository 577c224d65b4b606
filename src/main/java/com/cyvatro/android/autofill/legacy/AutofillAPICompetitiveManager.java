/*
 * Passes fill requests to LegacyAutofillEngine with itself as the finish listener and filters
 * results in onFinished. A non-empty result arriving within 750 ms of the last recorded fill for
 * the same PkgInfo is replaced by an empty request. Any other non-empty result has its time
 * recorded and is forwarded. Save requests are only logged.
 */
package com.cyvatro.android.autofill.legacy;

import android.app.Application;

import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.autofill.apis.a11y.TemporaryDisabledWindows;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface;
import com.cyvatro.android.autofill.windowtree.model.WindowStructure;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.LRUMap;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AutofillAPICompetitiveManager implements OnRequestFinished {

    @Inject
    public Application context;

    @Inject
    public AutofillAPICompetitiveManager() {
    }

    /**
     * Static and shared by all instances, built as LRUMap(1). PkgInfo does not override equals or
     * hashCode, so a lookup hits only for the same PkgInfo object, such as one returned again from
     * PkgInfoManager's cache.
     */
    public static Map<PkgInfo, AutofillAPI> lastFilledAPI = Collections.synchronizedMap(new LRUMap<PkgInfo, AutofillAPI>(1));

    public void processSaveRequest(final PkgInfo pkgInfo, final WindowStructure windowStructure, final AutofillResponseInterface autofillResponseInterface) {
        SpLog.logError("AutofillAPICompetitiveManager: processSaveRequest()");
    }

    public void processFillRequest(final PkgInfo pkgInfo, final WindowStructure windowStructure, final AutofillResponseInterface autofillResponseInterface) {
        LegacyAutofillEngine.processRequest(context, pkgInfo, autofillResponseInterface, windowStructure, this);
    }

    @Override
    public void onFinished(final AutofillResponseInterface autofillResponseInterface, final AutofillRequest autofillRequest) {
        PkgInfo pkgInfo = autofillRequest.getPkgInfo();

        AutofillType autofillType = autofillResponseInterface.getAutofillType();

        AutofillAPI lastFilledAPIForApp = lastFilledAPI.get(pkgInfo);

        if (!autofillRequest.getFillValues().isEmpty()) {
            // The window includes its boundary: a fill recorded at 1000 ms blocks a result
            // finishing at 1750 ms but not one at 1751 ms.
            if (lastFilledAPIForApp != null && (System.currentTimeMillis() - lastFilledAPIForApp.getTime()) <= 750) {

                // Only a blocked legacy result marks its window tree as temporarily disabled.
                if (autofillType.equals(AutofillType.LEGACY_AUTOFILL)) {
                    SpLog.logError("AutofillAPICompetitiveManager: skip filling for " + autofillType + " - " + pkgInfo.getPkgName() + " add to ignore");
                    TemporaryDisabledWindows.addWindowTreeAsTemporaryDisabled(autofillRequest);
                }
                SpLog.logError("AutofillAPICompetitiveManager: skip filling for " + autofillType + " - " + pkgInfo.getPkgName());

                // The caller still gets a callback: a new request copying the history event,
                // getFillHistoryOn value, PkgInfo and URL, with an empty WindowNode list.
                autofillResponseInterface.onAutoFillResult(new AutofillRequest(autofillRequest.getHistoryFillEvent(), autofillRequest.getFillHistoryOn(), Collections.<WindowNode>emptyList(), autofillRequest.getPkgInfo(), autofillRequest.getUrl()));
                return;
            }

            // When a fill goes ahead the roles flip: a non-legacy type marks the window tree as
            // temporarily disabled, while a legacy fill only logs.
            if (!autofillType.equals(AutofillType.LEGACY_AUTOFILL)) {
                SpLog.logError("AutofillAPICompetitiveManager: use fill API " + autofillType + " - " + pkgInfo.getPkgName() + " add to ignore");
                TemporaryDisabledWindows.addWindowTreeAsTemporaryDisabled(autofillRequest);
            } else {
                SpLog.logError("AutofillAPICompetitiveManager: use fill API " + autofillType + " - " + pkgInfo.getPkgName());
            }

            // The time is recorded only for non-empty results, so an empty result neither blocks
            // later fills nor restarts the window.
            lastFilledAPI.put(pkgInfo, new AutofillAPI(autofillType));
        }

        autofillResponseInterface.onAutoFillResult(autofillRequest);
    }
}
