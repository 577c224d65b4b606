/*
 * A ListPreference shown as a multi-choice dialog whose first row is a check-all item. setEntries
 * and setEntryValues prepend that row, labelled from resources with value "-1", so every real item
 * sits one index higher and selection must have one slot per displayed row, index 0 holding the
 * check-all state. The click listener keeps row 0 consistent with the other rows and redraws every
 * checkbox from selection after each click.
 */
package com.cyvatro.android.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.eset.passwordmanager.R;

public class ListPreferenceMultiSelect extends ListPreference {
    // List of boolean indicating which item are checked.
    public boolean[] selection;

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEntries(CharSequence[] entries) {

        // A new array one longer leaves the caller's array untouched; e.g. [A, B] becomes [check
        // all, A, B].
        CharSequence[] addEntries = new CharSequence[entries.length + 1];
        addEntries[0] = getContext().getResources().getString(R.string.check_all);
        System.arraycopy(entries, 0, addEntries, 1, entries.length);

        super.setEntries(addEntries);
    }

    @Override
    public void setEntryValues(CharSequence[] entryValues) {

        CharSequence[] addEntries = new CharSequence[entryValues.length + 1];
        // "-1" is the value of the check-all row, so real values keep their own.
        addEntries[0] = "-1";
        System.arraycopy(entryValues, 0, addEntries, 1, entryValues.length);

        super.setEntryValues(addEntries);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder
                .setMultiChoiceItems(
                        getEntries(),
                        selection,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                // The dialog has already written the click into selection;
                                // checking row 0 checks everything, and unchecking it while every
                                // item is still checked puts it back, so row 0 cannot be cleared
                                // alone.
                                if (which == 0) {
                                    if (isChecked) {
                                        for (int asi = 0; asi < selection.length; asi++)
                                            selection[asi] = true;
                                    } else {
                                        if (isSelectedAll())
                                            selection[0] = true;
                                    }
                                } else {
                                    // Any other click sets row 0 to whether all items are now
                                    // checked; e.g. unchecking one of three checked items clears
                                    // row 0.
                                    selection[0] = isSelectedAll();
                                }

                                // Changes made to selection in this listener do not show in the
                                // list by themselves, so every row is re-applied.
                                for (int asi = 0; asi < selection.length; asi++)
                                    ((AlertDialog) dialog).getListView().setItemChecked(asi, selection[asi]);
                            }
                        }
                );

        // No cancel button and no back-key or outside-touch cancel, so the dialog closes only
        // through its remaining buttons.
        builder.setNegativeButton(null, null);
        builder.setCancelable(false);
    }

    /**
     * Skips index 0 and returns true when every real item is checked, which also holds when there
     * are no real items.
     */
    public final boolean isSelectedAll() {
        boolean result = true;
        for (int asi = 1; asi < selection.length; asi++) {
            if (!selection[asi]) {
                result = false;
                break;
            }
        }
        return result;
    }
}
