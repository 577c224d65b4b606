/*
 * Makes a read-only text field act as a drop-down picker. A click opens a modal ListPopupWindow
 * anchored to the field and filled from the SpinnerDropDownAdapter. Choosing an item closes the
 * popup, stores the value and writes its text into the field through the adapter's itemToString.
 * setAdapter has to run before setValue or the first click, because both use spinnerAdapter.
 * setEditable switches picking on and off through clickability, and processDetailsVisibility hands
 * show and hide decisions to IdentityFieldUtils.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ListPopupWindow;

import com.cyvatro.android.dialogs.SpinnerDropDownAdapter;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

public class SpinnerWrapper<T> {

    public final LinearLayout layout;
    public final SpTextInputLayout inputLayout;
    public final SpTextInputEditText spinner;
    public SpinnerDropDownAdapter<T> spinnerAdapter;
    public T selectedValue;

    public SpinnerWrapper(LinearLayout layout, SpTextInputLayout inputLayout, SpTextInputEditText spinner) {
        this.layout = layout;
        this.inputLayout = inputLayout;
        this.spinner = spinner;
        // The field is not typed into; its text changes only through setValue.
        this.spinner.setEditable(false);
        this.spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking isClickable lets setEditable(false) block the popup without removing
                // the listener.
                if (v.isClickable()) {
                    showValuesDropDown();
                }
            }
        });
    }

    public void setAdapter(SpinnerDropDownAdapter<T> spinnerAdapter) {
        this.spinnerAdapter = spinnerAdapter;
    }

    public void setValue(T value) {
        this.selectedValue = value;
        // The shown text is the adapter's string form of the value, so a null spinnerAdapter fails
        // here.
        spinner.setText(spinnerAdapter.itemToString(selectedValue));
    }

    public T getValue() {
        return selectedValue;
    }

    public final void showValuesDropDown() {
        // A new popup is built on each click; none is kept between opens.
        final ListPopupWindow popupWindow = new ListPopupWindow(spinner.getContext());
        popupWindow.setAnchorView(spinner);
        popupWindow.setModal(true);
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        popupWindow.setAdapter(spinnerAdapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Close the popup, then store the item at the tapped position and show its text in
                // the field.
                popupWindow.dismiss();
                setValue(spinnerAdapter.getItem(position));
            }
        });
        popupWindow.show();
    }

    public void setEditable(boolean editable) {
        // Both views change clickability, but only the field's flag is checked by the click
        // listener.
        inputLayout.setClickable(editable);
        spinner.setClickable(editable);
    }

    public void setAlwaysPresent() {
        layout.setVisibility(View.VISIBLE);
    }

    public IdentityFieldUtils.ProcessDetailsVisibilityResult processDetailsVisibility(IdentityFieldUtils.ProcessDetailsVisibilityResult result) {
        // Returns the same object it was given, so one result can be threaded through several
        // fields in turn.
        IdentityFieldUtils.processDetailVisibility(layout, inputLayout, result);
        return result;
    }
}
