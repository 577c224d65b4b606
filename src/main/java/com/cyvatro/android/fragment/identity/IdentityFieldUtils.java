/*
 * Static helpers for identity detail rows. They switch fields between read-only and editable, fill
 * a label or checkbox, and show or hide its row depending on whether a value is present. They also
 * keep a boolean flag in a view's tag and tally which rows are visible. processDetailVisibility
 * reads back the visibility the update methods set, so it must run after the rows are updated for
 * the current mode.
 */
package com.cyvatro.android.fragment.identity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class IdentityFieldUtils {

    /**
     * Makes the field fully interactive again, including focus in touch mode, so tapping it can
     * start typing; the label is left unchanged.
     */
    public static void enableTextDetail(TextView label, EditText content) {
        content.setEnabled(true);
        content.setClickable(true);
        content.setLongClickable(true);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
    }

    /**
     * Leaves the field enabled and long-clickable but removes click and focus, so its text is
     * shown without being typed into; enableTextDetail reverses this.
     */
    public static void disableTextDetail(TextView label, EditText content) {
        content.setEnabled(true);
        content.setFocusable(false);
        content.setClickable(false);
        content.setLongClickable(true);
        content.setFocusableInTouchMode(false);
    }

    public static void setTextFieldEditable(SpTextInputLayout spLayout, SpTextInputEditText content, boolean isEditable) {
        content.setEditable(isEditable);
    }

    public static void setAlwaysPresent(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the row while editing and shows it in read-only mode; setVisibleWhenEditable below
     * does the opposite.
     */
    public static void setVisibleWhenReadOnly(View layout, boolean isEditable) { //TODO: rename method and boolean, something like hideWhenEditable
        if (isEditable) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    public static void setVisibleWhenEditable(View layout, boolean isEditable){//TODO: remove all checks for isEditable and why not to send enum?
        if(isEditable){
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the tag to be a String such as "true"; a null tag parses as false, while a tag of
     * another type fails the cast.
     */
    public static boolean getTagState(View checkBox) {
        String tag = (String) checkBox.getTag();
        return Boolean.parseBoolean(tag);
    }

    /**
     * Flips the stored flag: a null or "false" tag becomes "true", and "true" becomes "false".
     */
    public static void switchTagState(View checkBox) {
        checkBox.setTag(String.valueOf(!getTagState(checkBox)));
    }

    /**
     * A null or empty item clears the label and sets the row to GONE, so empty fields take no
     * space in the detail view.
     */
    public static void updateTextDetail(String item, TextView label, View layout) {
        if (isNotEmpty(item)) {
            label.setText(item);
            layout.setVisibility(View.VISIBLE);
        } else {
            label.setText("");
            layout.setVisibility(View.GONE);
        }
    }

    public static boolean isNotEmpty(String field) {
        return !TextUtils.isEmpty(field);
    }

    /**
     * A null value means no value: the box is unchecked and the row hidden, rather than shown as
     * false.
     */
    public static void updateBoolDetail(Boolean item, CheckBox checkbox, View layout) {
        if (item != null) {
            checkbox.setChecked(item);
            layout.setVisibility(View.VISIBLE);
        } else {
            checkbox.setChecked(false);
            layout.setVisibility(View.GONE);
        }
    }

    public static void enableBoolDetail(TextView label, CheckBox detail) {
        detail.setEnabled(true);
        detail.setClickable(true);
        detail.setFocusable(true);
    }

    public static void disableBoolDetail(TextView label, CheckBox detail) {
        detail.setEnabled(false);
        detail.setClickable(false);
        detail.setFocusable(false);
    }

    /**
     * Accumulator shared across successive processDetailVisibility calls: every row is appended,
     * and only visible rows raise the count.
     */
    public static class ProcessDetailsVisibilityResult {
        public final List<IdentityFieldItem> availableItems = new ArrayList<>();
        public int visibleItemsCount = 0;
    }

    public static ProcessDetailsVisibilityResult processDetailVisibility(LinearLayout detailContainer, SpTextInputLayout fieldItemLabel, ProcessDetailsVisibilityResult result) {
        return processDetailVisibility(detailContainer, fieldItemLabel.getLabel(), result);
    }

    public static ProcessDetailsVisibilityResult processDetailVisibility(View detailContainer, TextView fieldItemLabel, ProcessDetailsVisibilityResult result) {
        return processDetailVisibility(detailContainer, fieldItemLabel.getText().toString(), result);
    }

    /**
     * Both other overloads end here. Example: three rows, two VISIBLE and one GONE, give three
     * items and visibleItemsCount 2. The same result is returned so calls can be chained.
     */
    public static ProcessDetailsVisibilityResult processDetailVisibility(View detailContainer, CharSequence fieldItemLabel, ProcessDetailsVisibilityResult result) { //TODO: do not touch label here
        boolean isVisible = detailContainer.getVisibility() == View.VISIBLE;
        if (isVisible) {
            result.visibleItemsCount += 1;
        }
        result.availableItems.add(new IdentityFieldItem(fieldItemLabel, detailContainer, isVisible));
        return result;
    }

}
