/*
 * Runs the accessibility-based autofill flow for one request at a time: it checks whether the
 * window is blocked, asks the user to unlock if needed, and shows a bottom-sheet overlay listing
 * matching logins or offering the full login list. It then hands the chosen login to FormFiller.
 * Every sheet reports its dismissal through dismissRelay, and the handler subscribed just before
 * showing it reads the shared successfully flag to decide whether to go on or call cancelAndClear.
 * The state shared across calls is request, spItem, the open dialog and its subscription.
 * cancelAndClear is the common exit: it tears down the UI, blocks the window and re-enables the
 * service's events.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.AutofillPkgInfo;
import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.autofill.apptools.PkgVerificationInfo;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.callbacks.LoginCallbackInterface;
import com.cyvatro.android.callbacks.LoginSelectHelper;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.BroadcastTools;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.permissions.OverlayPermissionsCheck;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import kotlin.Unit;

public class AutofillWorkflow {

    /**
     * Emits once each time a sheet built by showBottomViewDialog is dismissed. The show* methods
     * subscribe to it through getDismissRelay.
     */
    public final PublishRelay<Unit> dismissRelay = PublishRelay.create();
    /**
     * One-shot trigger observed by postAllowEvents; nothing in this class emits on it.
     */
    public final PublishRelay<Unit> allowRelay = PublishRelay.create();
    public AutofillServicePreO autofillServicePreO;
    /**
     * Set by an item click before the sheet dismisses itself, so the dismiss handler can tell a
     * selection apart from a back press or outside tap.
     */
    public AtomicBoolean successfully = new AtomicBoolean(false);
    public BottomSheetDialog mBottomSheetDialog;
    /**
     * Holds at most one live dismiss handler; each new sheet disposes the previous one before
     * subscribing.
     */
    public Disposable onDismissSubscriptions = null;

    public OverlayPermissionsCheck permissionsCheck;

    public Disposable allowSubscription = null;
    public AutofillRequest request;
    /**
     * Login picked from the list but not yet filled; while non-null, the next
     * checkUnlockAndProcess fills it instead of starting a new flow.
     */
    public SPItem spItem;

    @Inject
    public Application context;

    @Inject
    public AppsList appsList;

    @Inject
    public AutofillData autofillData;

    @Inject
    public SpAppManager spAppManager;

    @Inject
    public SpItemManager spItemManager;

    public AutofillWorkflow(AutofillServicePreO autofillServicePreO) {
        this.autofillServicePreO = autofillServicePreO;
        InjectorKt.getAppInjector(this.autofillServicePreO).inject(this);
        this.permissionsCheck = new OverlayPermissionsCheck(this.autofillServicePreO);
    }

    public PublishRelay<Unit> getAllowRelay() {
        return allowRelay;
    }

    /**
     * Does nothing when events are already allowed; otherwise it replaces any earlier subscription
     * so only one waits for the next allowRelay emission.
     */
    public final void postAllowEvents() {
        if (!autofillServicePreO.isAllowEvents()) {
            if (allowSubscription != null) {
                allowSubscription.dispose();
            }
            allowSubscription = getAllowRelay().subscribe(unit -> {
                SpLog.log("AutofillWorkflow: allowEvents() from postAllowEvents");
                this.autofillServicePreO.allowEvents();
                // Disposing inside the handler makes the subscription fire at most once.
                allowSubscription.dispose();
            });
        }
    }

    /**
     * Resets successfully and closes any open sheet before the caller subscribes. Because the old
     * handler is disposed before the old dialog is dismissed, that dialog's dismiss event reaches
     * neither the old handler nor the caller's new one.
     */
    public final PublishRelay<Unit> getDismissRelay() {
        successfully.set(false);
        if (onDismissSubscriptions != null) {
            onDismissSubscriptions.dispose();
            onDismissSubscriptions = null;
        }
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }
        return dismissRelay;
    }

    public boolean isWaitForFilling() {
        return spItem != null;
    }

    /**
     * Entry point for each accessibility request. The request is stored first because later steps,
     * including cancelAndClear's early return, read this.request.
     */
    public void checkUnlockAndProcess(AutofillRequest request) {
        SpLog.logError("AutofillWorkflow: checkUnlockAndProcess()");
        this.request = request;
        // A login chosen earlier waits here; the method returns even when filling fails, keeping
        // spItem for the following request.
        if (isWaitForFilling()) {
            SpLog.logError("AutofillWorkflow: start postponed form fill()");
            AccountLogin accountLogin = (AccountLogin) spItem;
            List<ElementFillValue> values = autofillData.getValue(request.getFillValues(), accountLogin);
            if (FormFiller.fill(values, accountLogin)) {
                cancelAndClear();
                spItem = null;
            }
            return;
        }
        // A window that was cancelled stays blocked only until a request for another window
        // arrives, because the next line wipes every blocked entry.
        if (TemporaryDisabledWindows.isWindowTemporaryDisabled(request)) {
            SpLog.logError("AutofillWorkflow:  from filling disabled");
            cancelAndClear();
            return;
        }
        TemporaryDisabledWindows.clearAllTemporaryDisabled();

        SpLog.logError("AutofillWorkflow: start workflow");

        if (!spAppManager.isUnlocked()) {
            showUnlockView();
        } else {
            performFill(autofillData.getValues(request));
        }
    }

    public final void showUnlockView() {
        SpLog.logError("AutofillWorkflowSend unlock response");
        // Picking the single item sets successfully, and the list's click wrapper then dismisses
        // the sheet, so this handler goes on to startUnlock. Any other dismissal cancels.
        onDismissSubscriptions = getDismissRelay().subscribe(unit -> {
            if (successfully.get()) {
                startUnlock();
            } else {
                cancelAndClear();
            }
        });

        String string = autofillServicePreO.getString(R.string.autofill_api_unlock_X, autofillServicePreO.getString(R.string.app_name));
        List<View> unlockElement = ViewHelper.getSingleElement(autofillServicePreO, string);
        // The false flag hides the unverified-app warning on this non-login sheet.
        showBottomViewDialog(unlockElement, (parent, view, position, id) -> {
            successfully.set(true);
        }, false);
    }

    public final void showGetAllView() {
        SpLog.logError("AutofillWorkflow: Send getAll response");
        onDismissSubscriptions = getDismissRelay().subscribe(unit -> {
            if (successfully.get()) {
                startGetAll();
            } else {
                cancelAndClear();
            }
        });

        String string = autofillServicePreO.getString(R.string.autofill_api_all_logins);
        List<View> getAllElement = ViewHelper.getSingleElement(autofillServicePreO, string);
        showBottomViewDialog(getAllElement, (parent, view, position, id) -> {
            successfully.set(true);
        }, false);
    }

    public final void showFillListView(List<ElementFillValue> list) {
        SpLog.logError("AutofillWorkflow: Send dataset response - " + list);
        // Dismissal without a pick cancels; a pick disposes this handler itself before dismissing,
        // so it never reaches here.
        onDismissSubscriptions = getDismissRelay().subscribe(unit -> {
            if (!successfully.get()) {
                cancelAndClear();
            }
        });
        List<View> _list = ViewHelper.getLoginList(autofillServicePreO, list);

        showBottomViewDialog(_list, (parent, view, position, id) -> {
            AsyncUtils.startOnMain(() -> {
                // The list views carry their login in the tag set by ViewHelper.getLoginList.
                spItem = (AccountLogin) view.getTag();
                if (onDismissSubscriptions != null) {
                    onDismissSubscriptions.dispose();
                    onDismissSubscriptions = null;
                }
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                    mBottomSheetDialog = null;
                }

                // With no fill values the login stays in spItem and is filled by the next
                // checkUnlockAndProcess.
                if (!request.getFillValues().isEmpty()) {
                    AccountLogin accountLogin = (AccountLogin) spItem;
                    List<ElementFillValue> values = autofillData.getValue(request.getFillValues(), accountLogin);
                    if (FormFiller.fill(values, accountLogin)) {
                        SpLog.logError("AutofillWorkflow: form filled " + list);
                        cancelAndClear();
                        spItem = null;
                    } else {
                        // On a failed fill spItem is kept while request is cleared, so
                        // cancelAndClear returns early until a new request arrives and retries
                        // with the stored login.
                        request = null;
                        if (!autofillServicePreO.isAllowEvents()) {
                            // Make sure events are not left disabled after a failed fill
                            this.autofillServicePreO.allowEvents();
                        }
                    }
                }
                SpLog.logError("AutofillWorkflow: getLoginList() - " + successfully + " " + spItem);
            });
        }, true);
    }

    /**
     * Shows the full-list picker, unlocking first if needed.
     */
    public final void startGetAll() {
        SpLog.log("AutofillWorkflow: startGetAll");
        if (spAppManager.isUnlocked()) {
            performGetAll();
        } else {
            performUnlock(this::performGetAll);
        }
    }

    /**
     * Re-reads values for the stored request after unlocking, since matches cannot be computed
     * while locked.
     */
    public final void startUnlock() {
        SpLog.log("AutofillWorkflow: startUnlock");
        if (spAppManager.isUnlocked()) {
            performFill(autofillData.getValues(request));
        } else {
            performUnlock(() -> {
                performFill(autofillData.getValues(request));
            });
        }
    }

    /**
     * Requests without fill values, such as a plain activity, end the flow at once.
     */
    public final void performGetAll() {
        if (request.getFillValues().isEmpty()) {
            SpLog.logError("AutofillWorkflow: Send empty response because of non-LoginFrom (Activity)");
            cancelAndClear();
            return;
        }
        SpLog.log("AutofillWorkflow: performGetAll");
        // Clears any sheet still open so only the picker dialog remains active.
        successfully.set(false);
        if (onDismissSubscriptions != null) {
            onDismissSubscriptions.dispose();
            onDismissSubscriptions = null;
        }
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }

        // The picker reports through SPDialog's own relay, not dismissRelay. passCredentials sets
        // successfully before the dialog closes, so a pick is not cancelled.
        onDismissSubscriptions = SPDialog.getDismissRelay().subscribe(unit -> {
            if (!successfully.get()) {
                cancelAndClear();
            }
        });

        AsyncUtils.startOnMain(() -> {
            LoginSelectHelper loginSelectHelper = new LoginSelectHelper(autofillServicePreO);
            loginSelectHelper.setShowFaviconsInSearch(true);
            // A chosen login goes back through performFill, which shows its filtered list, or the
            // all-logins entry again if it yields nothing.
            loginSelectHelper.getAllValuesForManualSelect(request.getPkgInfo(), new LoginCallbackInterface() {

                @Override
                public void passCredentials(AccountBase base, AccountLogin login) {
                    successfully.set(true);
                    performFill(autofillData.getValue(request.getFillValues(), login));
                }
            });
        });
    }

    /**
     * Events are allowed while unlocking. After success they are ignored again before
     * successRunnable runs, so the fill UI is not interrupted by new requests.
     */
    public final void performUnlock(Runnable successRunnable) {
        SpLog.log("AutofillWorkflow: allowEvents() from Unlock");
        autofillServicePreO.allowEvents();
        spAppManager.requestUnlock(() -> {
            // Keeps the vault unlocked for 120 seconds after the user just unlocked for autofill.
            spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(120);
            autofillServicePreO.ignoreAllEvents();
            if (successRunnable != null) {
                successRunnable.run();
            }
        });
    }

    /**
     * An empty match list leads to the all-logins entry instead of an empty sheet.
     */
    public final void performFill(List<ElementFillValue> fillValues) {
        SpLog.log("AutofillWorkflow: performFill");
        if (fillValues.isEmpty()) {
            showGetAllView();
        } else {
            showFillListView(fillValues);
        }
    }

    /**
     * Returns early when request is null, so repeated calls after the first do nothing.
     */
    public void cancelAndClear() {
        if (this.request == null) {
            return;
        }

        SpLog.log("AutofillWorkflow: AutofillWorkflow cleanup");
        if (onDismissSubscriptions != null) {
            onDismissSubscriptions.dispose();
            onDismissSubscriptions = null;
        }

        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }

        // Only requests with fill values block their window and drop the request; otherwise
        // request stays set.
        if (!this.request.getFillValues().isEmpty()) {
            TemporaryDisabledWindows.addWindowTreeAsTemporaryDisabled(this.request);
            this.request = null;
        }

        postAllowEvents();
    }

    /**
     * Builds an overlay bottom sheet whose list rows are the given prebuilt views. It stores the
     * sheet in mBottomSheetDialog and shows it only once overlay permission is confirmed.
     * listIsLoginList enables the unverified-app warning row.
     */
    public final void showBottomViewDialog(List<View> viewList, AdapterView.OnItemClickListener listener, boolean listIsLoginList) {
        View view = LayoutInflater.from(MiscMethods.getThemedContext(autofillServicePreO)).inflate(R.layout.autofill_bottom_sheet, null);
        mBottomSheetDialog = new BottomSheetDialog(MiscMethods.getThemedContext(autofillServicePreO));
        Window window = mBottomSheetDialog.getWindow();
        // On landscape tablets the sheet is anchored bottom-left instead of spanning the screen.
        if (MiscMethods.isTablet(autofillServicePreO) && autofillServicePreO.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.gravity = Gravity.BOTTOM | Gravity.LEFT;
            window.setAttributes(windowAttributes);
        }
        // A special window type is needed because the sheet is shown from a service over another
        // app, not from an activity.
        window.setType(SPDialog.WINDOW_TYPE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Every dismissal path, including the wrappers below, ends here and drives whichever
        // handler is subscribed.
        mBottomSheetDialog.setOnDismissListener(dialog -> dismissRelay.accept(Unit.INSTANCE));
        // Once shown, the window width is narrowed to the content's measured width and the height
        // fills the screen.
        mBottomSheetDialog.setOnShowListener(dialog -> {
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.getWindow().setLayout(view.getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                view.requestLayout();
            }
        });
        ListView autofillItems = view.findViewById(R.id.autofill_list_items);
        // getView returns the supplied views themselves and ignores convertView, so the layout and
        // text id given to the constructor are never inflated for rows.
        autofillItems.setAdapter(new ArrayAdapter<View>(MiscMethods.getThemedContext(autofillServicePreO), R.layout.autofill_list_item_whitelisted, com.daimajia.easing.R.id.text, viewList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        View warningItem = view.findViewById(R.id.warning_item);
        // Shown only for login lists whose package is not whitelisted; it needs request to be
        // non-null.
        if (listIsLoginList && !appsList.isWhiteListed(request.getPkgInfo())) {
            warningItem.setVisibility(View.VISIBLE);
            Intent intent = new Intent(context, AutofillPkgInfo.class);
            AutofillPkgInfo.setPkgInfo(new PkgVerificationInfo(request.getPkgInfo().getPkgName()));
            intent.setAction("com.cyvatro.android.autofill.SHOW_INFO");
            // Tapping the warning closes the sheet without a selection and re-subscribes to
            // SPDialog's relay, so closing the info screen ends the flow with cancelAndClear.
            warningItem.findViewById(R.id.warning_item).setOnClickListener(v -> {
                successfully.set(false);
                if (onDismissSubscriptions != null) {
                    onDismissSubscriptions.dispose();
                    onDismissSubscriptions = null;
                }
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                    mBottomSheetDialog = null;
                }
                onDismissSubscriptions = SPDialog.getDismissRelay().subscribe(unit -> cancelAndClear());
                BroadcastTools.sendGlobalBroadcastIntent(autofillServicePreO, intent);
            });
        } else {
            warningItem.setVisibility(View.GONE);
        }

        // Returning true consumes every key. Only a released back key dismisses, which reaches
        // dismissRelay with successfully false.
        mBottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (mBottomSheetDialog != null) {
                        mBottomSheetDialog.dismiss();
                        mBottomSheetDialog = null;
                    }
                }
                return true;
            }
        });

        mBottomSheetDialog.setContentView(view);

        // Runs once after the first layout: it expands the sheet fully with no peek height, then
        // unregisters itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBottomSheetDialog != null) {
                    BottomSheetBehavior mBehavior = BottomSheetBehavior.from((FrameLayout) mBottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    mBehavior.setPeekHeight(0);
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The listener runs before the dismiss, so flags it sets are visible to the dismiss
        // handler.
        autofillItems.setOnItemClickListener((parent, view1, position, id) -> {
            if (listener != null) {
                listener.onItemClick(parent, view1, position, id);
            }
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
                mBottomSheetDialog = null;
            }
        });

        // If the dialog was closed while permission was checked, if permission is denied, or if
        // the check throws, events are re-allowed so the service does not stay muted.
        try {
            permissionsCheck.checkForPermissions(() -> {
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.show();
                } else {
                    autofillServicePreO.allowEvents();
                }
            }, () -> {
                SpLog.log("AutofillWorkflow: permissionNotGranted()");
                autofillServicePreO.allowEvents();
            });
        } catch (Throwable throwable) {
            SpLog.logException(throwable);
            autofillServicePreO.allowEvents();
        }
    }
}
