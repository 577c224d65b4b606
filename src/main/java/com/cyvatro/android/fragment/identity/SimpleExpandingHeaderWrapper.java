/*
 * Toggles a collapsible section. A click on the header view flips a state kept in the header's tag
 * through IdentityFieldUtils, and updateExpanded then shows or hides the fields layout, swaps the
 * arrow icon and records the result in expanded. The tag is what onViewRestored reads back, so
 * visibility can be re-synced from the tag alone. Subclasses can override updateBackgroundColor,
 * which runs after each state change.
 */
package com.cyvatro.android.fragment.identity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

public class SimpleExpandingHeaderWrapper {

    public final Context context;
    public final View expandCheckBox;
    public final LinearLayout fieldsLayout;
    public final ImageView expandIcon;

    public boolean expanded = false;

    public SimpleExpandingHeaderWrapper(Context context, View expandCheckBox, LinearLayout fieldsLayout) {
        this.context = context;

        this.expandCheckBox = expandCheckBox;
        // The icon is looked up inside the header view, so the header layout must contain
        // R.id.checkIcon.
        this.expandIcon = expandCheckBox.findViewById(R.id.checkIcon);
        this.fieldsLayout = fieldsLayout;

        this.expandCheckBox.setOnClickListener(v -> toggleExpanded());
    }

    public void toggleExpanded() {
        // The tag is flipped first and then read back, so the new state comes from the same tag
        // that onViewRestored reads.
        IdentityFieldUtils.switchTagState(expandCheckBox);
        updateExpanded(IdentityFieldUtils.getTagState(expandCheckBox));
    }

    public final void updateExpanded(boolean checked) {
        Drawable expandIconDrawable;
        if (checked) {
            expandIconDrawable = SPDrawableTools.getDrawable(context, R.drawable.ic_collapse_arrow);
            fieldsLayout.setVisibility(View.VISIBLE);
            expanded = true;
        } else {
            expandIconDrawable = SPDrawableTools.getDrawable(context, R.drawable.ic_expand_arrow);
            fieldsLayout.setVisibility(View.GONE);
            expanded = false;
        }
        expandIcon.setImageDrawable(expandIconDrawable);
        updateBackgroundColor();
    }

    /**
     * Hook run at the end of every updateExpanded; a subclass overrides it to restyle the header
     * for the new state.
     */
    public void updateBackgroundColor() {
        // Does nothing by default.
    }

    public void onViewRestored() {
        // Restores only the fields' visibility; the arrow icon and the expanded field are left as
        // they are.
        fieldsLayout.setVisibility(IdentityFieldUtils.getTagState(expandCheckBox) ? View.VISIBLE : View.GONE);
    }
}
