/*
 * Checked text view that sets an asset font from android:textStyle and its input type, using
 * RobotoMono faces when the type is a password variation. init sets the Next ime action, swaps the
 * password length filter to match the current type, then loads the font. setInputType runs it
 * again with the stored style after the base class applies the new type. Unlike the editable
 * fields, it adds no text watcher and does no hint resizing.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AssetsFontCheckedTextView extends AppCompatCheckedTextView {
    /**
     * Style from the constructor, reused by setInputType; only Typeface.BOLD selects the medium or
     * mono-bold face.
     */
    public int style = Typeface.NORMAL;

    // length filter added for a password type, kept so it can be taken off again
    private InputFilter passwordFilter;

    // when creating views programmatically
    public AssetsFontCheckedTextView(Context context) {
        super(context);
        init(getTextStyle(null));
    }

    // when creating views from inflate()
    public AssetsFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getTextStyle(attrs));
    }

    public AssetsFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getTextStyle(attrs));
    }

    /**
     * Only android:textStyle is read, and an absent value gives 0, that is Typeface.NORMAL.
     * Recycling returns the array for reuse.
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
        // The action key becomes Next; this overwrites any imeOptions from the layout.
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        Typeface typeface = null;


        // Swaps the password length filter added earlier for one that fits the input type now.
        InputFilter added = isPassword() ? InputFilters.passwordLengthFilter() : null;
        setFilters(InputFilters.replacePasswordFilter(getFilters(), passwordFilter, added));
        // Stored so the following init can remove this exact filter; null after a switch to a
        // non-password type.
        passwordFilter = added;


        // For example, style NORMAL with input type 0x12, a number password, loads
        // RobotoMono-Regular.ttf, while plain text 0x01 loads Roboto-Regular.ttf.
        switch (style) {
            case Typeface.BOLD: {
                if (isPassword()) {
                    typeface = TypefaceCache.getTypeface("fonts/RobotoMono-Bold.ttf", getContext());
                } else {
                    typeface = TypefaceCache.getTypeface("fonts/Roboto-Medium.ttf", getContext());
                }
            }
            break;

            case Typeface.NORMAL:
            default: {
                if (isPassword()) {
                    typeface = TypefaceCache.getTypeface("fonts/RobotoMono-Regular.ttf", getContext());
                } else {
                    typeface = TypefaceCache.getTypeface("fonts/Roboto-Regular.ttf", getContext());
                }
            }
            break;
        }
        setTypeface(typeface);
    }

    /**
     * Masked equality test of the class bits and the variation bits. Example:
     * TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD = 0x12 gives class 0x12 & 0x0f = 0x02
     * and variation 0x12 & 0xff0 = 0x10, so true.
     */
    public final boolean isPassword() {
        final int inputType = getInputType();

        // input class -> password variations of that class
        Map<Integer, int[]> variations = new HashMap<>();
        variations.put(InputType.TYPE_CLASS_TEXT, new int[]{InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD});
        variations.put(InputType.TYPE_CLASS_NUMBER, new int[]{InputType.TYPE_NUMBER_VARIATION_PASSWORD});

        Set<Integer> classes = variations.keySet();
        // Only the variations listed under the matching class count. For example, text class 0x01
        // with variation 0x90, visible password, gives true.
        for (int inputClass : classes) {
            if ((inputType & InputType.TYPE_MASK_CLASS) == inputClass) {
                int[] types = variations.get(inputClass);
                for (int type : types) {
                    if ((inputType & InputType.TYPE_MASK_VARIATION) == type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // isPassword inside init reads the type the base class has just stored.
        init(style);
    }
}
