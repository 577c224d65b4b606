/*
 * Translucent activity that the autofill system starts when the user taps an authentication entry
 * built by Helper. onResume branches on the intent action. For get-all and unlock it requests the
 * app unlock if needed, then parses the AssistStructure extra and runs it through the fill
 * pipeline, whose callback either opens a manual login picker or replies at once; the password
 * generator action opens the generator dialog. Each path that replies ends in finish, with either
 * RESULT_OK carrying a FillResponse in EXTRA_AUTHENTICATION_RESULT or RESULT_CANCELED through
 * onNo. Resumes share state through successfully and onDismissSubscriptions.
 */
package com.cyvatro.android.autofill.apis.oreo;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.autofill.AutofillManager;

import androidx.appcompat.app.AppCompatActivity;

import com.eset.passwordmanager.R;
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
import com.cyvatro.android.callbacks.LoginSelectHelper;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class OreoUnlockActivity extends AppCompatActivity {
    /**
     * Subscription to the dialog dismiss relay; while non-null it also tells onResume that a
     * picker is already up. It is disposed in onDestroy.
     */
    public Disposable onDismissSubscriptions = null;
    /**
     * Tri-state across resumes: null before the unlock prompt, false while waiting or when nothing
     * was chosen, and true once the unlock callback has run.
     */
    public volatile Boolean successfully = null;

    @Inject
    public AutofillData autofillData;

    @Inject
    public PkgInfoManager pkgInfoManager;

    @Inject
    public SpAppManager spAppManager;

    @Inject
    public AutofillAPICompetitiveManager autofillAPICompetitiveManager;

    @Inject
    public SpItemManager spItemManager;

    /**
     * Created in onCreate, so it is null before then.
     */
    public LoginSelectHelper loginSelectHelper;

    /**
     * A random request code makes each sender a separate PendingIntent, because extras don't count
     * when the system compares them and FLAG_UPDATE_CURRENT would otherwise overwrite another
     * sender's login id. The id is sent as a string and parsed back in onYes.
     */
    public static IntentSender newUnlockIntentSender(Context context, long historyLoginId) {
        Intent intent = new Intent(context, OreoUnlockActivity.class);

        intent.setAction("com.cyvatro.android.autofill.apis.UNLOCK_ACTION");
        intent.putExtra("historyLoginId", String.valueOf(historyLoginId));

        return PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }

    public static IntentSender newGetAllIntentSender(Context context, long historyLoginId) {
        Intent intent = new Intent(context, OreoUnlockActivity.class);

        intent.setAction("com.cyvatro.android.autofill.apis.GETALL_ACTION");
        intent.putExtra("historyLoginId", String.valueOf(historyLoginId));

        return PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }

    @Override
    public void onDestroy() {
        SpLog.logError("OreoUnlockActivity onDestroy");

        // Disposing stops a later dismiss from calling onNo on a destroyed activity.
        if (onDismissSubscriptions != null) {
            onDismissSubscriptions.dispose();
            onDismissSubscriptions = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created translucent, and
        // injection must happen before onResume reads spAppManager.
        super.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        InjectorKt.getAppInjector(this).inject(this);
        SpLog.logError("OreoUnlockActivity started " + MiscMethods.intentToString(getIntent()));
        setContentView(R.layout.activity_permissionrequest);
        loginSelectHelper = new LoginSelectHelper(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        String action = getIntent().getAction();

        boolean unlocked = spAppManager.isUnlocked();
        // Trace when locked: the first resume sets successfully to false and shows the unlock
        // prompt, and the unlock callback sets it to true. The next resume then sees the app
        // unlocked and calls onYes. If the user leaves the prompt without unlocking, the next
        // resume finds successfully false and cancels.
        if (("com.cyvatro.android.autofill.apis.GETALL_ACTION".equals(action) || "com.cyvatro.android.autofill.apis.UNLOCK_ACTION".equals(action))) {
            if (unlocked) {
                // A picker already shown from an earlier resume is left open.
                if (onDismissSubscriptions == null) {
                    onYes();
                }
                return;
            }
            if (successfully == null) {
                successfully = false;
                unlock(new Runnable() {
                    @Override
                    public void run() {
                        successfully = true;
                    }
                });
                return;
            } else {
                if (!successfully) { // if not successfully selected account
                    onNo();
                    return;
                }
            }
            return;

        } else if ("com.cyvatro.android.autofill.apis.PASSGEN_ACTION".equals(action)) {
            // Any dismiss of the generator while successfully is still false cancels the request.
            successfully = false;

            onDismissSubscriptions = SPDialog.getDismissRelay().subscribe(unit -> {
                if (!successfully) {
                    onNo();
                }
            });

            runOnUiThread(() -> loginSelectHelper.getPwd(""));

            return;
        }

        // Unknown or missing actions cancel.
        onNo();
    }


    /**
     * Shows the manual picker over all logins for the package; picking one maps it onto the
     * request's fields with autofillData.getValue and replies through sendFillResponse. A dismiss
     * seen while successfully is false cancels instead.
     */
    public final void sendGetAll(AutofillRequest autofillRequest) {
        if (autofillRequest.getFillValues().isEmpty()) { // this should not happen, but just to be sure
            SpLog.logError("Send empty response because of non-LoginFrom (Activity)");
            onNo();
            return;
        }

        successfully = false;

        onDismissSubscriptions = SPDialog.getDismissRelay().subscribe(unit -> {
            if (!successfully) {
                onNo();
            }
        });

        runOnUiThread(() -> {
            loginSelectHelper.setShowFaviconsInSearch(true);
            loginSelectHelper.getAllValuesForManualSelect(autofillRequest.getPkgInfo(), (accountBase, accountLogin) -> {
                List<ElementFillValue> values = autofillData.getValue(autofillRequest.getFillValues(), accountLogin);
                sendFillResponse(autofillRequest, values);
            });
        });
    }

    /**
     * The action is posted to the UI thread whatever thread the listener is called on.
     */
    public final void unlock(Runnable unlockAction) {
        spAppManager.requestUnlock(this, new SpAppManager.UnlockListener() {
            @Override
            public void onUnlock() {
                runOnUiThread(unlockAction);
            }
        });
    }

    /**
     * A missing or non-numeric history id, including the "-1" written when there was none, leaves
     * loginId at -1.
     */
    public final void onYes() {
        Intent intent = getIntent();
        AssistStructure window = intent.getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);
        String historyLoginId = intent.getStringExtra("historyLoginId");
        int loginId = -1;
        if (!TextUtils.isEmpty(historyLoginId) && TextUtils.isDigitsOnly(historyLoginId)) {
            loginId = Integer.parseInt(historyLoginId);
        }

        handleAssistStructure(window, loginId);
    }

    /**
     * A null structure, for example when the extra is absent, throws inside the try and ends in
     * onNo. Packages marked as ignored are cancelled before any parsing.
     */
    public final void handleAssistStructure(AssistStructure structure, int loginId) {
        try {
            PkgInfo pkgInfo = pkgInfoManager.getPkgInfo((structure.getActivityComponent().getPackageName()));
            if (pkgInfo.isPkgIgnored()) {
                SpLog.logError("Send empty response because of app in black list (activity)");
                onNo();
                return;
            }
            WindowStructure windowStructure = AssistStructureWindowStructureParser.parseWindowStructure(pkgInfo, structure);

            SpLog.logError("AutofillServiceOPlus: Started (Activity)");

            autofillAPICompetitiveManager.processFillRequest(pkgInfo, windowStructure, new AutofillResponseInterface() {
                @Override
                public AutofillType getAutofillType() {
                    return AutofillType.OREO_AUTOFILL;
                }

                @Override
                public HistoryFillEvent getHistoryFillEvent() {
                    HistoryFillEvent historyFillEvent = null;
                    // -1 means no earlier selection, so no history event is reported.
                    if (loginId != -1) {
                        historyFillEvent = new HistoryFillEvent(loginId);
                    }
                    SpLog.logError("(Activity)getHistoryFillEvent - " + historyFillEvent);
                    return historyFillEvent;
                }

                @Override
                public void onAutoFillResult(AutofillRequest autofillRequest) {

                    // Get-all mode opens the picker; unlock mode fills with the values
                    // autofillData picks for the request.
                    if ("com.cyvatro.android.autofill.apis.GETALL_ACTION".equals(getIntent().getAction())) {
                        SpLog.logError("AutofillServiceOPlus: onAutoFillResult - sendGetAll");
                        sendGetAll(autofillRequest);
                    } else {
                        SpLog.logError("AutofillServiceOPlus: onAutoFillResult - sendFillResponse");
                        sendFillResponse(autofillRequest, autofillData.getValues(autofillRequest));
                    }
                }
            });

        } catch (Throwable e) {
            // Any failure here is logged and the autofill is cancelled.
            SpLog.logException(e);
            onNo();
        }
    }


    /**
     * An empty filtered list falls back to another get-all authentication response, so the user
     * can still pick manually; otherwise the datasets replace the tapped entry. With history on,
     * autolock is held off for 20 seconds; without it, autolock is released.
     */
    public final void sendFillResponse(AutofillRequest autofillRequest, List<ElementFillValue> filtrated) {
        if (autofillRequest.getFillValues().isEmpty()) { // this should not happen, but just to be sure
            SpLog.logError("Send empty response because of non-LoginFrom (Activity)");
            onNo();
            return;
        }

        runOnUiThread(() -> {
            if (filtrated.isEmpty()) {
                Intent replyIntent = new Intent();
                replyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Helper.makeGetAllResponse(this, getPackageName(), autofillRequest.getFillValues(), autofillRequest.getHistoryFillEvent()));
                setResult(RESULT_OK, replyIntent);
                SpLog.logError("Send getAll response");
                finish();
            } else {
                Intent replyIntent = new Intent();
                replyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Helper.makeFillResponse(getPackageName(), autofillRequest.getFillHistoryOn(), autofillRequest.getPkgInfo(), filtrated));
                setResult(RESULT_OK, replyIntent);

                SpLog.logError("Send dataset response");

                if (autofillRequest.getFillHistoryOn()) {
                    spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(20);
                } else {
                    spAppManager.getSpAutolock().freeAutolock();
                }

                finish();
            }
        });
    }

    /**
     * Does nothing once the activity is finishing or destroyed; otherwise it releases autolock and
     * finishes with RESULT_CANCELED on the UI thread.
     */
    public final void onNo() {
        if (!isActivityFinished()) {
            runOnUiThread(() -> {
                spAppManager.getSpAutolock().freeAutolock();
                SpLog.logError("Send cancel response");
                setResult(RESULT_CANCELED);
                finish();
            });
        }
    }

    /**
     * isDestroyed needs API 17, so older versions rely on isFinishing alone.
     */
    public final boolean isActivityFinished() {
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed() || isFinishing()) {
                return true;
            }
        } else if (isFinishing()) {
            return true;
        }
        return false;
    }

}
