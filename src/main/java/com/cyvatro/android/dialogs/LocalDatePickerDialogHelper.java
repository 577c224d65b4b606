/*
 * Shows a material date picker preset to the given LocalDate and hands the picked date to the
 * callback. It converts between LocalDate months 1–12 and the picker's 0–11.
 */
package com.cyvatro.android.dialogs;

import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.eset.passwordmanager.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDate;

public class LocalDatePickerDialogHelper {

    public static void showLocalDatePickerDialog(
        final FragmentActivity activity,
        LocalDate date,
        final Function1<LocalDate, Unit> onLocalDateSelected
    ) {
        int year = date.getYear();
        int month = date.getMonthValue();
        int day = date.getDayOfMonth();

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // Picker months start at zero: a picked March arrives as 2 and becomes 3.
                LocalDate date = LocalDate.of(year, month + 1, day);
                onLocalDateSelected.invoke(date);
            }
        };
        // The reverse shift: month 3 is passed as 2.
        DatePickerDialog dialog = DatePickerDialog.newInstance(onDateSetListener, year, month - 1, day);
        dialog.setVersion(DatePickerDialog.Version.VERSION_2);
        dialog.setAccentColor(ContextCompat.getColor(activity, R.color.accent));
        dialog.setCancelColor(Color.parseColor("#009688"));
        // The picker closes when the activity pauses, in which case the callback is never called.
        dialog.dismissOnPause(true);
        dialog.show(activity.getSupportFragmentManager(), DatePickerDialog.class.getName());
    }
}
