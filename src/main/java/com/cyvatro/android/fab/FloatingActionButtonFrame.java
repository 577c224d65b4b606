/*
 * Builds a clickable FrameLayout that serves as a floating action button. Builder collects layout
 * params, a background and an optional content view, and build() passes them to the private
 * constructor. By default the button is a square of action_button_size in the bottom-end corner,
 * with action_button_margin on each side. If no background is given, it uses
 * button_action_selector.
 */
package com.cyvatro.android.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

public class FloatingActionButtonFrame extends FrameLayout{
    private FloatingActionButtonFrame(Context context, LayoutParams params,
                                      Drawable backgroundDrawable, View contentView,
                                      FrameLayout.LayoutParams contentLayoutParams)
    {
        super(context);

        // With null params nothing is set here, so layout params come from whoever adds the frame
        // to a parent.
        if(params != null)
        {
            setLayoutParams(params);
        }

        setBackground((backgroundDrawable != null)
                ? backgroundDrawable
                : SPDrawableTools.getDrawable(context, R.drawable.button_action_selector)
        );
        if(contentView != null)
        {
            setContentView(contentView, contentLayoutParams);
        }
        setClickable(true);
    }

    /**
     * Adds view as a centered child. Each call adds another child rather than replacing an earlier
     * one.
     */
    public final void setContentView(View view, FrameLayout.LayoutParams layoutParams)
    {
        // Without caller params the child wraps its content and gets action_button_content_margin
        // on every side. For example, a margin that resolves to 8px on a 56px button leaves at
        // most 40px for the content.
        if(layoutParams == null)
        {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margins = getResources().getDimensionPixelSize(R.dimen.action_button_content_margin);
            layoutParams.setMargins(margins, margins, margins, margins);
        }
        // Gravity is forced to CENTER even when the caller supplied params with another gravity.
        layoutParams.gravity = Gravity.CENTER;
        // A non-clickable child does not consume the touch, so taps fall through to the clickable
        // frame.
        view.setClickable(false);

        addView(view, layoutParams);
    }

    /**
     * The private constructor means only code inside FloatingActionButtonFrame, such as Builder,
     * can create these params.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams
    {
        private LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }

    public static class Builder
    {
        public LayoutParams layoutParams;
        public Drawable backgroundDrawable;
        public View contentView;
        public LayoutParams contentParams;

        public final Context context;

        public Builder(Context context)
        {
            this.context = context;
            int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.action_button_margin);

            LayoutParams params
                    = new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.END);
            params.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

            this.setLayoutParams(params);
        }

        public Builder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public final Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableRes) {
            setBackgroundDrawable(SPDrawableTools.getDrawable(context, drawableRes));
            return this;
        }

        /**
         * Passes null params so the frame later applies its default centered, margined params.
         */
        public Builder setContentView(View contentView) {
            setContentView(contentView, null);
            return this;
        }
        public Builder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public FloatingActionButtonFrame build() {
            return new FloatingActionButtonFrame(this.context,
                    this.layoutParams,
                    this.backgroundDrawable,
                    this.contentView,
                    this.contentParams
            );
        }
    }
}
