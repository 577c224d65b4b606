/*
 * Decides once, when SettingsPref asks for it, whether to guide the user through enabling autofill
 * engines, and then hands those engines out one at a time. checkAutofill fills the static
 * autofillTypeList, resets the static cursor countNext and launches AutofillWorkflowActivity.
 * hasNextAutofillType and getNextAutofillType read and advance that cursor.
 * startAutofillTypeSettings combines them: it cancels any pending settings waits, then either
 * finishes the activity when the list is used up or opens settings for the next type. Because the
 * list and cursor are static, a new check restarts the walk for every caller.
 */
package com.cyvatro.android.autofill;

import android.app.Activity;
import android.content.Intent;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.AutofillWorkflowActivity;
import com.cyvatro.android.autofill.interfaces.AutofillSettingsFinished;
import com.cyvatro.android.core.preferences.SettingsPref;

import java.util.ArrayList;
import java.util.List;

public class AutofillSettingsWorkflow {

    /**
     * Filled by checkAutofill and read by the cursor methods; it starts empty, so
     * hasNextAutofillType is false before any check has run.
     */
    public static ArrayList<AutofillType> autofillTypeList = new ArrayList<>();
    /**
     * Index of the next entry of autofillTypeList to hand out; each getNextAutofillType call moves
     * it forward by one.
     */
    public static int countNext = 0;

    public static void checkAutofill(Activity activity) {
        SettingsPref settingsPref = SettingsPref.getInstance();

        if (!settingsPref.isNeedToDisplayAutofill()) return;
        // The flag is cleared before filtering, so the prompt is not reconsidered even when no
        // type turns out to need enabling.
        settingsPref.unsetNeedToDisplayAutofill();

        autofillTypeList = new ArrayList<>(AutofillManager.getAllAutofillTypes(activity));
        List<AutofillType> remove = new ArrayList<>();
        // A type stays only if its component is enabled and its engine is not already on. For
        // example, if both components are enabled and the legacy engine is already active, only
        // OREO_AUTOFILL remains.
        for (AutofillType autofillType : autofillTypeList) {
            if (!AutofillManager.isComponentEnabled(activity, autofillType.getComponentName())) {
                remove.add(autofillType);
            } else if (AutofillManager.isAutofillEngineEnabled(activity, autofillType)) {
                remove.add(autofillType);
            }
        }

        // Removals are collected first and applied after the loop, because removing inside a
        // for-each over the same list throws ConcurrentModificationException.
        if (!remove.isEmpty()) autofillTypeList.removeAll(remove);

        if (autofillTypeList.isEmpty())
            return;

        if (!AutofillManager.isAutofillTypeOkay(autofillTypeList))
            return;

        // Reset here so the activity starts at the first remaining type.
        countNext = 0;
        activity.startActivity(new Intent(activity, AutofillWorkflowActivity.class));
    }

    public static boolean hasNextAutofillType() {
        // With two entries this is true at 0 and 1, and false once both have been handed out.
        return countNext >= 0 && countNext < autofillTypeList.size();
    }

    public static AutofillType getNextAutofillType() {
        // Callers must check hasNextAutofillType first; otherwise get throws
        // IndexOutOfBoundsException past the end.
        AutofillType autofillType = autofillTypeList.get(countNext);
        countNext++;
        return autofillType;
    }

    public static void startAutofillTypeSettings(Activity activity, AutofillSettingsFinished callback, boolean userCheckDialogAction) {
        // Without a user action from the dialog, the method continues only when settings tasks are
        // waiting, which is the case when the user returns from a settings screen.
        if (!userCheckDialogAction && !AutofillManager.isExistsWaitSettingsTasks()) return;

        if (AutofillManager.isExistsWaitSettingsTasks()) {
            // Autolock is freed and the pending wait of every type is cancelled before the next
            // step, so a wait left from the previous type does not stay open.
            CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().freeAutolock();
            for (AutofillType type : AutofillManager.getAllAutofillTypes(activity))
                AutofillManager.cancelWaitAutofillSettingsTask(type);
        }

        if (!hasNextAutofillType()) {
            activity.finish();
        } else {
            // Autolock is held off for 20 seconds while the user is in system settings; then the
            // cursor advances and that type's settings open with the callback.
            CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().setAutolockTemporarilyDisabledSecs(20);
            final AutofillType autofillType = AutofillSettingsWorkflow.getNextAutofillType();
            AutofillManager.openAutofillSettings(activity, autofillType, callback);
        }
    }

}
