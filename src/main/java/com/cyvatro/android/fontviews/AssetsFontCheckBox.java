/*
 * Check box whose label uses an asset font picked from android:textStyle: the medium Roboto weight
 * for bold, regular for anything else. The constructor stores the style, and setInputType runs
 * init again with it so the font is reapplied after a type change.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class AssetsFontCheckBox extends AppCompatCheckBox {
    public int style = Typeface.NORMAL;

    // when creating views programmatically
    public AssetsFontCheckBox(Context context) {
        super(context);
        init(getTextStyle(null));
    }

    // when creating views from inflate()
    public AssetsFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getTextStyle(attrs));
    }

    public AssetsFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getTextStyle(attrs));
    }

    /**
     * When the textStyle attribute is missing, the default 0 means Typeface.NORMAL. The TypedArray
     * is recycled so it can be reused.
     */
    public final int getTextStyle(AttributeSet attrs) {
        if(attrs == null) {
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
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // Runs after the base class applies the type, so the stored font is set once more.
        init(style);
    }
}
