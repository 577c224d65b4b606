/*
 * Adds an icon, a label and an "empty" placeholder to a collapsible section header, and restyles
 * the header and its fields area from two flags, editable and empty. Both setters store their flag
 * and then refresh the background and the empty state. This keeps the view in step with the flags
 * whichever one changed. A section is drawn as empty only when it has no visible items and is not
 * being edited, so edit mode always keeps it expandable.
 */
package com.cyvatro.android.fragment.identity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;

/**
 * Class that wraps header view with behavior
 */
public class ExpandingHeaderWrapper extends SimpleExpandingHeaderWrapper {
    public final ImageView sectionIcon;
    public final TextView sectionLabel;
    public final View emptyLabel;

    public boolean editable;
    public boolean empty;

    /**
     * rootView must contain the sectionIcon, sectionLabel and emptyLabel views; icon is a drawable
     * resource id and labelId a string resource id.
     */
    public ExpandingHeaderWrapper(Context context, View rootView, LinearLayout fieldsLayout, int icon, int labelId) {
        super(context, rootView, fieldsLayout);

        sectionIcon = rootView.findViewById(R.id.sectionIcon);
        sectionIcon.setImageResource(icon);
        sectionLabel = rootView.findViewById(R.id.sectionLabel);
        sectionLabel.setText(labelId);
        emptyLabel = rootView.findViewById(R.id.emptyLabel);
    }

    public void setEditable(boolean value) {
        editable = value;
        updateBackgroundColor();
        updateEmpty();
    }

    public void setEmpty(boolean value) {
        empty = value;
        updateBackgroundColor();
        updateEmpty();
    }

    public final void updateEmpty() {
        // For example, empty=true with editable=false disables the header, hides the expand icon
        // and shows the placeholder; empty=true with editable=true keeps the header usable.
        boolean emptyArea = empty && !editable;
        expandCheckBox.setEnabled(!emptyArea);
        sectionIcon.setEnabled(!emptyArea);
        sectionLabel.setEnabled(!emptyArea);

        if (emptyArea) {
            expandIcon.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
        else {
            expandIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode takes priority: the edit color applies even to an empty or collapsed section. The
     * expanded color applies only when the section is expanded and has content; otherwise both
     * backgrounds are removed.
     */
    @Override
    public void updateBackgroundColor() {
        if (editable) {
            expandCheckBox.setBackgroundColor(ContextCompat.getColor(context, R.color.background_fields_edit));
            fieldsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background_fields_edit));
        }
        else if (expanded && !empty) {
            expandCheckBox.setBackgroundColor(ContextCompat.getColor(context, R.color.background_fields_expanded));
            fieldsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background_fields_expanded));
        }
        else {
            expandCheckBox.setBackground(null);
            fieldsLayout.setBackground(null);
        }
    }

    public void updateFromFields(IdentityFieldUtils.ProcessDetailsVisibilityResult processDetailsVisibilityResult) {
        // A visible count of 0 marks the section empty; any positive count clears it.
        setEmpty(processDetailsVisibilityResult.visibleItemsCount == 0);
    }
}
