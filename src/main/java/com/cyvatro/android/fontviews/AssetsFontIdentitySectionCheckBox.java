/*
 * Check box whose label uses an asset font and which shows its right-hand compound drawable only
 * while enabled. When disabled, it drops all compound drawables and paints the R.string.empty text
 * right-aligned in that spot instead. Optional checked and unchecked backgrounds follow the check
 * state through a listener that init installs, and the view's padding is kept across each swap.
 * init runs from every constructor and again on setInputType, re-reading the string, rebuilding
 * the paint and refreshing drawable and background.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.eset.passwordmanager.R;

public class AssetsFontIdentitySectionCheckBox extends AppCompatCheckBox {
    public int style = Typeface.NORMAL;
    /**
     * Text from R.string.empty, painted by onDraw only while the view is disabled.
     */
    public String empty;

    /**
     * -1 means unset; backgrounds are swapped only when both ids are set.
     */
    public int checkedBackgroundResource = -1;
    public int uncheckedBackgroundResource = -1;

    /**
     * Paint for the disabled-state text: 10sp, anti-aliased, right-aligned, in the default text
     * color read at init time.
     */
    public Paint textPaint;

    /**
     * Drawable shown at the right while enabled. It is kept here because disabling clears the
     * compound drawables.
     */
    public Drawable rightDrawable = null;

    // when creating views programmatically
    public AssetsFontIdentitySectionCheckBox(Context context) {
        super(context);
        init(getTextStyle(null));
    }

    // when creating views from inflate()
    public AssetsFontIdentitySectionCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getTextStyle(attrs));
    }

    public AssetsFontIdentitySectionCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getTextStyle(attrs));
    }

    public final int getTextStyle(AttributeSet attrs) {
        if (attrs == null) {
            return Typeface.NORMAL;
        }

        int[] styleAttrs = {android.R.attr.textStyle};
        TypedArray customStyleAttr = getContext().obtainStyledAttributes(attrs, styleAttrs);
        int ret = customStyleAttr.getInt(0, 0);
        customStyleAttr.recycle();
        return ret;
    }

    public void init(int style) {
        this.style = style;
        this.empty = getContext().getResources().getString(R.string.empty);
        Typeface typeface = null;

        switch (style) {
            case Typeface.BOLD: {
                typeface = TypefaceCache.getTypeface("fonts/Roboto-Medium.ttf", getContext());
            }
            break;

            case Typeface.NORMAL:
            default: {
                typeface = TypefaceCache.getTypeface("fonts/Roboto-Regular.ttf", getContext());
            }
            break;
        }

        setTypeface(typeface);

        textPaint = new Paint();
        textPaint.setColor(getTextColors().getDefaultColor());
        textPaint.setTypeface(typeface);
        // 10sp converted to pixels with the display metrics, e.g. 30px at a scaled density of 3.
        float textSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSizeInPx);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);

        // Only the first init captures the right compound drawable, index 2 of left, top, right,
        // bottom. Later runs keep it, because a disabled view would by then report none.
        if (rightDrawable == null) {
            rightDrawable = getCompoundDrawables()[2];
        }

        refreshCheckBoxDrawable();
        refreshbackgroundResource();

        // Replaces any earlier check-change listener. A listener set later would replace this one,
        // and the backgrounds would then stop following the check state.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshbackgroundResource();
            }
        });
    }

    public void refreshbackgroundResource() {
        // Padding is saved first because setting a background resource can replace it with the
        // drawable's own padding; it is restored afterwards in both branches.
        int padBottom = getPaddingBottom();
        int padLeft = getPaddingLeft();
        int padRight = getPaddingRight();
        int padTop = getPaddingTop();

        if (checkedBackgroundResource != -1 && uncheckedBackgroundResource != -1) {
            if (isChecked()) {
                setBackgroundResource(checkedBackgroundResource);
            } else {
                setBackgroundResource(uncheckedBackgroundResource);
            }
        }

        setPadding(padLeft, padTop, padRight, padBottom);
    }

    /**
     * Only stores the ids; they take effect on the next check change or the next init run.
     */
    public void setCheckedUncheckedBackgroundRes(int checkedBackgroundResouce, int uncheckedBackgroundResouce) {
        this.checkedBackgroundResource = checkedBackgroundResouce;
        this.uncheckedBackgroundResource = uncheckedBackgroundResouce;
    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
        refreshCheckBoxDrawable();
    }

    public final void refreshCheckBoxDrawable() {
        // When disabled, all four compound drawables are cleared so the text drawn by onDraw can
        // take the right edge.
        if (isEnabled()) {
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshCheckBoxDrawable();
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        init(style);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEnabled()) {
            // The text's right edge sits at the inner right edge, with its baseline at (height +
            // textSize) / 2. For example, a height of 48px and a text size of 30px give a baseline
            // at 39px, roughly centring the text vertically.
            canvas.drawText(empty, getWidth() - getPaddingRight(), (getHeight() + textPaint.getTextSize()) / 2, textPaint);
        }
    }
}
