/*
 * Caps the height spec a LinearLayout measures with. The cap comes from the layout attribute in
 * the constructors that receive attributes, or from setMaxHeight, and onMeasure rewrites the
 * height spec before normal measuring runs.
 */
package com.cyvatro.android.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that never grows taller than its max height (android:maxHeight in the layout, or
 * setMaxHeight). A max height of 0 or less means no limit.
 */
public class MaxSizeLinearLayout extends LinearLayout {

    public int maxHeight = 0;

    public MaxSizeLinearLayout(Context context) {
        super(context);
    }

    public MaxSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readMaxHeight(context, attrs);
    }

    public MaxSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readMaxHeight(context, attrs);
    }

    private void readMaxHeight(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        try {
            // Index 0 is the only attribute requested; when it is absent, 0 leaves the layout
            // unlimited.
            maxHeight = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Triggers a new measure so the cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With a cap of 300: AT_MOST 500 and UNSPECIFIED become AT_MOST 300, EXACTLY 500
            // becomes EXACTLY 300, and AT_MOST 200 passes unchanged.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
