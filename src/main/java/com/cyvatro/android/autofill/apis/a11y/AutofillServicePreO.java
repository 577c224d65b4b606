/*
 * Runs the accessibility-service form of autofill. It screens incoming accessibility events. For a
 * focus or click on a text input, or a window change while a fill is pending, it parses the
 * focused windows into a WindowStructure and passes it to AutofillAPICompetitiveManager. The
 * volatile allowEvents flag acts as a gate: it closes before a request starts and reopens on an
 * empty response, a failed start or resetState. While the gate is closed, events only signal the
 * workflow's allow relay. resetState cancels the workflow, clears temporarily disabled windows and
 * reopens the gate.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.autofill.AutofillManager;
import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.autofill.HistoryFillEvent;
import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.windowtree.ElementParser;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowStructure;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

@TargetApi(21)
public class AutofillServicePreO extends AccessibilityService {

    /**
     * Any accept on this relay resets the running service through the subscription made in
     * onCreate.
     */
    public final static PublishRelay<Unit> dismissRelay = PublishRelay.create();
    @Inject
    public AutofillAPICompetitiveManager autofillAPICompetitiveManager;
    @Inject
    public PkgInfoManager pkgInfoManager;
    public AutofillWorkflow autofillWorkflow;
    /**
     * Volatile so that a write from the thread running the fill callback is seen by the next
     * event.
     */
    public volatile boolean allowEvents = true;
    /**
     * Kept so that onDestroy can dispose the subscription and stop dismiss signals from reaching a
     * destroyed service.
     */
    public Disposable onDismissSubscriptions = null;

    public static PublishRelay<Unit> getDismissRelay() {
        return dismissRelay;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InjectorKt.getAppInjector(this).inject(this);
        // Field initializers have already filled clickEvents and windowChangeEvents, so events
        // becomes the full whitelist: both lists plus long clicks.
        events.addAll(clickEvents);
        events.addAll(windowChangeEvents);
        events.add(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);

        // resetState dereferences autofillWorkflow, so the workflow must exist before the dismiss
        // subscription can fire.
        autofillWorkflow = new AutofillWorkflow(this);

        onDismissSubscriptions = getDismissRelay().subscribe((event) -> {
            resetState();
        });

    }

    @Override
    public void onDestroy() {
        if (onDismissSubscriptions != null) {
            onDismissSubscriptions.dispose();
            onDismissSubscriptions = null;
        }

        // Reset on destruction so that no pending fill or disabled window outlives the service.
        resetState();
        super.onDestroy();
    }

    public final void resetState() {
        autofillWorkflow.cancelAndClear();
        TemporaryDisabledWindows.clearAllTemporaryDisabled();
        allowEvents();
    }

    /**
     * Events that mean the user entered a field; only these can start a fill when no workflow is
     * waiting.
     */
    public ArrayList<Integer> clickEvents = new ArrayList<>(Arrays.asList(AccessibilityEvent.TYPE_VIEW_FOCUSED
            , AccessibilityEvent.TYPE_VIEW_CLICKED
            , AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED
    ));

    public final boolean isFocusOrClickEvent(int eventType) {
        return clickEvents.contains(eventType);
    }

    /**
     * Window changes matter only while the workflow waits for filling; they are also checked for a
     * copy-paste menu.
     */
    public ArrayList<Integer> windowChangeEvents = new ArrayList<>(Arrays.asList(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
            , AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    ));

    public final boolean isWindowChanged(int eventType) {
        return windowChangeEvents.contains(eventType);
    }

    public ArrayList<Integer> events = new ArrayList<>();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Stamped before any filter, so AppOptimizationsCheck sees activity even from events
            // that are ignored.
            AppOptimizationsCheck.updateA11yEventTime();
            if (!AutofillManager.isMinimalSupportedAPI()) {
                return;
            }
            List<AccessibilityNodeInfo> roots = getRoots();
            if (roots == null || roots.isEmpty()) {
                return;
            }

            if (StringTool.isEmpty(event.getPackageName()) || event.getSource() == null) {
                return;
            }
            String pkgName = event.getPackageName().toString();

            int eventType = event.getEventType();
            if (!events.contains(eventType)) {
                SpLog.log("AutofillServicePreO: unknown event -  " + event);
                return;
            }

            final PkgInfo pkgInfo = pkgInfoManager.getPkgInfo(pkgName);
            if (pkgInfo.isPkgIgnored()) {
                return;
            }

            final boolean isFocusOrClickEvent = isFocusOrClickEvent(eventType);
            // Only the event's source node is parsed here, without a URL listener, to classify the
            // event; the full tree is parsed later.
            final WindowNode n = ElementParser.parseWindowElementToNode(pkgInfo, event.getSource(), null);

            if (n == null) return;

            if (n instanceof WindowNodeElement) {
                WindowNodeElement w = (WindowNodeElement) n;

                if (isFocusOrClickEvent) {
                    if (!AutofillHelperTools.isTextInput(w)) {
                        return; //reaguj iba na kliky na viditelne text fieldy
                    }
                } else if (isWindowChanged(eventType) || (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)) {
                    final boolean isFrameLayoutWindowChanged = isWindowChanged(eventType) && w.getClassName().equals(FrameLayout.class.getName());
                    // True only for a window change whose source is a FrameLayout and whose value
                    // names a copy-paste action; in all other cases false.
                    final boolean isCopyPasteDetected = isFrameLayoutWindowChanged ? isCopyPasteMenu(w.getValue()) : isFrameLayoutWindowChanged;
                    final boolean isEditTextLikeLongClickedEvent = eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED && w.getClassName().equals(EditText.class.getName());
                    if (isEditTextLikeLongClickedEvent || isCopyPasteDetected) {
                        SpLog.logError("AutofillServicePreO: LongClick and reset-  " + event);

                        resetState(); //koli pripade keby uzivatel dlho podrzal obrazovku, tak aby nastal opet click alebo focus event
                        return;
                    }
                }
            }

            // Window changes and long clicks that reach this point continue only while the
            // workflow waits for filling.
            if (!isFocusOrClickEvent && !autofillWorkflow.isWaitForFilling()) {
                return;
            }

            // While a request is in progress, further events do not start another one and only
            // signal the workflow.
            if (!allowEvents) {
                autofillWorkflow.getAllowRelay().accept(Unit.INSTANCE);
                return;
            }

            // The gate is closed before parsing, so events that arrive during the request take the
            // relay branch.
            ignoreAllEvents();
            SpLog.logError("AutofillServicePreO: Started " + event);
            try {

            final WindowStructure windowStructure = AccessibilityNodeInfoWindowStructureParser.parseWindowStructure(pkgInfo, roots);
            autofillAPICompetitiveManager.processFillRequest(pkgInfo, windowStructure, new AutofillResponseInterface() {
                @Override
                public void onAutoFillResult(AutofillRequest request) {
                    // An empty fill list means no login form, so the gate reopens. Otherwise it
                    // stays closed while the workflow checks the unlock state and fills.
                    if (request.getFillValues().isEmpty()) {
                        SpLog.logError("AutofillServicePreO: Send empty response because not login form (service) ");
                        allowEvents();
                    } else {
                        autofillWorkflow.checkUnlockAndProcess(request);
                    }
                }

                @Override
                public AutofillType getAutofillType() {
                    return AutofillType.LEGACY_AUTOFILL;
                }

                @Override
                public HistoryFillEvent getHistoryFillEvent() {
                    // This path supplies no history event.
                    return null;
                }
            });
            } catch (Throwable e) {
                // The gate closed above must reopen when the request cannot be started.
                allowEvents();
                SpLog.logException(e);
            }

        } catch (Throwable e) {
            // Catches failures that occur before the gate closes, which is why nothing is reopened
            // here.
            SpLog.logException(e);
        }
    }

    /**
     * Splits the tooltip on commas and returns true when any piece equals one of the system's
     * localized labels for copy, cut, paste, select all, copy URL or select-text mode. Autofill is
     * added from API 27 and paste as plain text from API 26. For example, "Cut,Copy" matches on
     * its first piece in an English locale.
     */
    public final boolean isCopyPasteMenu(final String tooltip) {
        if (StringTool.isEmpty(tooltip)) return false;
        SpLog.logError("AutofillServicePreO: isCopyPasteMenu -  " + tooltip);
        ArrayList<String> tooltipList = new ArrayList<>(Arrays.asList(getString(android.R.string.copy)
                , getString(android.R.string.cut)
                , getString(android.R.string.paste)
                , getString(android.R.string.selectAll)
                , getString(android.R.string.copyUrl)
                , getString(android.R.string.selectTextMode)
        ));
        if (Build.VERSION.SDK_INT >= 27) {
            tooltipList.add(getString(android.R.string.autofill));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            tooltipList.add(getString(android.R.string.paste_as_plain_text));
        }
        for (String copyPaste : CustomStringSplitter.splitString(tooltip, ",")) {
            if (tooltipList.contains(copyPaste)) return true;
        }
        return false;
    }

    /**
     * Collects the roots of windows that have accessibility focus. When the window list is null or
     * empty, or no focused window has a root, it falls back to the active window's root; that
     * fallback list may hold a single null, which parsing turns into a null node.
     */
    public final List<AccessibilityNodeInfo> getRoots() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<AccessibilityWindowInfo> windowInfoList = getWindows();

            if (windowInfoList == null || windowInfoList.isEmpty()) {
                return Collections.singletonList(getRootInActiveWindow());
            }

            List<AccessibilityNodeInfo> nodeInfoList = new ArrayList<>();
            for (AccessibilityWindowInfo accessibilityWindowInfo : windowInfoList) {
                if (accessibilityWindowInfo == null || !accessibilityWindowInfo.isAccessibilityFocused()) continue;

                AccessibilityNodeInfo nodeInfo = accessibilityWindowInfo.getRoot();
                if (nodeInfo == null) continue;

                nodeInfoList.add(nodeInfo);
            }
            if (!nodeInfoList.isEmpty()) {
                return nodeInfoList;
            }
        }
        return Collections.singletonList(getRootInActiveWindow());
    }

    @Override
    public void onInterrupt() {
    }

    //region Legacy code Pre-Oreo

    public boolean isAllowEvents() {
        return allowEvents;
    }

    public void ignoreAllEvents() {
        SpLog.log("AutofillServicePreO: allowEvents() is set to FALSE");
        allowEvents = false;
    }

    /**
     * Reopens the gate; in this class it is called on empty responses, on failed request starts
     * and from resetState.
     */
    public void allowEvents() {
        allowEvents = true;
    }

    //endregion
}
