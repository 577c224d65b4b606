/*
 * Answers autofill framework requests for one app window at a time. onFillRequest reads the
 * requesting package and returns an empty answer at once for an ignored app. Otherwise it hands
 * the parsed window and the history fill event to the competitive manager, whose result listener
 * builds the answer with makeResponse and sends it with sendResponse. onSaveRequest parses the
 * window in the same way and passes it to processSaveRequest, then reports success. Both handlers
 * catch Throwable so that a failure still gets an answer to the framework.
 */
package com.cyvatro.android.autofill.apis.oreo;

import android.annotation.TargetApi;
import android.app.assist.AssistStructure;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;

import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.autofill.HistoryFillEvent;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;
import com.cyvatro.android.autofill.windowtree.model.WindowStructure;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;

import java.util.List;

import javax.inject.Inject;

/**
 * Autofill engine for the Android autofill framework (API 26+). The window is parsed and run
 * through the same detection as the accessibility engine; the answer is the matching logins when
 * unlocked, an "Unlock" authentication entry when locked, or an "All logins" entry when nothing
 * matches. Enabled or disabled at start-up by AutofillManager.
 */
@TargetApi(26)
public class AutofillServiceOPlus extends AutofillService {

    @Inject
    public AutofillAPICompetitiveManager autofillAPICompetitiveManager;

    @Inject
    public AutofillData autofillData;

    @Inject
    public PkgInfoManager pkgInfoManager;

    @Inject
    public SpAppManager spAppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to happen here, before any request arrives, because the injected fields
        // are null until then.
        InjectorKt.getAppInjector(this).inject(this);
    }

    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, final FillCallback callback) {
        try {
            final AssistStructure structure = Helper.getLatestAssistStructure(request);
            // The package comes from the activity component of that structure, so the ignore check
            // applies to the app that asked.
            final PkgInfo pkgInfo = pkgInfoManager.getPkgInfo(structure.getActivityComponent().getPackageName());
            if (pkgInfo.isPkgIgnored()) {
                SpLog.logError("Send empty response because of app in black list (service)");
                // A null response offers no datasets and ends the request before any parsing is
                // done.
                callback.onSuccess(null);
                return;
            }
            // Read before processing starts and handed out later through the listener.
            final HistoryFillEvent historyFillEvent = HistoryTools.getHistoryFillEvent(pkgInfo, getFillEventHistory());
            final WindowStructure windowStructure = AssistStructureWindowStructureParser.parseWindowStructure(pkgInfo, structure);

            SpLog.logError("AutofillServiceOPlus: Started (Service)");

            // The answer is sent from onAutoFillResult, which may run after this method returns,
            // so the final callback is kept for it.
            autofillAPICompetitiveManager.processFillRequest(pkgInfo, windowStructure, new AutofillResponseInterface() {
                @Override
                public void onAutoFillResult(AutofillRequest autofillRequest) {
                    sendResponse(callback, makeResponse(autofillRequest));
                }

                @Override
                public HistoryFillEvent getHistoryFillEvent() {
                    return historyFillEvent;
                }

                @Override
                public AutofillType getAutofillType() {
                    return AutofillType.OREO_AUTOFILL;
                }
            });
        } catch (Throwable e) {
            SpLog.logException(e);
            // Any failure while preparing the request is answered with null, so the request is not
            // left open. If an answer was already sent, sendResponse only logs the second one.
            sendResponse(callback, null);
        }
    }

    /**
     * Null (no datasets) when the window has no login form.
     */
    public final FillResponse makeResponse(AutofillRequest autofillRequest) {
        // The checks run in a fixed order: no fill values gives null, a locked app gives the
        // unlock entry, no matching logins gives the all-logins entry, and anything else gives the
        // datasets. Because of this order, autofillData is read only when the app is unlocked.
        if (autofillRequest.getFillValues().isEmpty()) {
            SpLog.logError("Send empty response because of non-LoginFrom (service)");
            return null;
        }
        if (!spAppManager.isUnlocked()) {
            SpLog.logError("Send unlock response");
            return Helper.makeUnlockResponse(this, getPackageName(), autofillRequest.getFillValues(), autofillRequest.getHistoryFillEvent());
        }
        final List<ElementFillValue> values = autofillData.getValues(autofillRequest);
        if (values.isEmpty()) {
            SpLog.logError("Send getAll response");
            return Helper.makeGetAllResponse(this, getPackageName(), autofillRequest.getFillValues(), autofillRequest.getHistoryFillEvent());
        }
        SpLog.logError("Send dataset response");
        // Datasets are built from the matched values, together with the request's fill-history
        // setting and package info.
        return Helper.makeFillResponse(getPackageName(), autofillRequest.getFillHistoryOn(), autofillRequest.getPkgInfo(), values);
    }

    /**
     * The framework accepts one answer per request and rejects late ones after a timeout or
     * cancel; such a failure is only logged.
     */
    public final void sendResponse(FillCallback callback, FillResponse response) {
        try {
            callback.onSuccess(response);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        try {
            final AssistStructure structure = Helper.getLatestAssistStructure(request);
            final PkgInfo pkgInfo = pkgInfoManager.getPkgInfo(structure.getActivityComponent().getPackageName());
            // For an ignored app nothing is parsed, but success is still reported.
            if (!pkgInfo.isPkgIgnored()) {
                final WindowStructure windowStructure = AssistStructureWindowStructureParser.parseWindowStructure(pkgInfo, structure);
                // The result listener does nothing and the history event is null, because a save
                // does not answer with data.
                autofillAPICompetitiveManager.processSaveRequest(pkgInfo, windowStructure, new AutofillResponseInterface() {
                    @Override
                    public void onAutoFillResult(AutofillRequest autofillRequest) {
                    }

                    @Override
                    public HistoryFillEvent getHistoryFillEvent() {
                        return null;
                    }

                    @Override
                    public AutofillType getAutofillType() {
                        return AutofillType.OREO_AUTOFILL;
                    }
                });
            }
            // Success is reported once the window has been handed over, whether or not anything
            // was stored.
            callback.onSuccess();
        } catch (Throwable e) {
            SpLog.logException(e);
            try {
                // Failure is reported with a null message; if that call throws too, it is only
                // logged.
                callback.onFailure(null);
            } catch (Throwable t) {
                SpLog.logException(t);
            }
        }
    }
}
