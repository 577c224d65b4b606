/*
 * Shows text in a font from the app's assets and picks the font by whether the text style is bold
 * and whether the input type holds a password. The constructors read textStyle from the XML
 * attributes and hand it to init. setInputType and setTypeface both run init again, so the font
 * and the password length filter follow each later change. Fonts are fetched through
 * TypefaceCache, and an optional listener is told of every size change.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class AssetsFontTextView extends AppCompatTextView {

    /**
     * Style last given to init. Only BOLD selects the bold fonts; any other value, ITALIC
     * included, selects the regular ones.
     */
    public int style = Typeface.NORMAL;
    /**
     * Null means no one is told of size changes.
     */
    public OnSizeChangeListener m_listener;
    /**
     * Password length filter added by init, or null when none is set.
     */
    private InputFilter passwordFilter;

    public AssetsFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getTextStyle(attrs));
    }

    public AssetsFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getTextStyle(attrs));
    }

    public AssetsFontTextView(Context context) {
        super(context);
        init(getTextStyle(null));
    }

    /**
     * Falls back to NORMAL when attrs is null or has no textStyle. The TypedArray is recycled
     * before returning, as the platform requires.
     */
    public final int getTextStyle(AttributeSet attrs) {
        if (attrs == null) {
            return Typeface.NORMAL;
        }

        int[] attrsArray = new int[] {
                android.R.attr.textStyle
        };
        TypedArray array = getContext().obtainStyledAttributes(attrs, attrsArray);
        int n = array.getInt(0, Typeface.NORMAL);
        array.recycle();
        return n;
    }

    /**
     * Runs from every constructor and again on each setInputType and two-argument setTypeface, so
     * it must give the same result when repeated. That is why the filter is swapped rather than
     * appended.
     */
    public void init(int style) {
        this.style = style;

        setImeOptions(EditorInfo.IME_ACTION_NEXT);

        boolean isPassword = isPassword();

        // Swaps the password length filter added earlier for one that fits the input type now.
        InputFilter added = isPassword ? InputFilters.passwordLengthFilter() : null;
        setFilters(InputFilters.replacePasswordFilter(getFilters(), passwordFilter, added));
        // Kept so the next init removes exactly this instance and leaves the other filters in
        // place.
        passwordFilter = added;

        Typeface typeface;
        // Example: a bold password field gets RobotoMono-Bold, and a normal text field gets
        // Roboto-Regular.
        if(style == Typeface.BOLD) {
            typeface = isPassword ?
                    TypefaceCache.getTypeface("fonts/RobotoMono-Bold.ttf", this.getContext())
                    :
                    TypefaceCache.getTypeface("fonts/Roboto-Medium.ttf", this.getContext());
        } else {
            typeface = isPassword ?
                    TypefaceCache.getTypeface("fonts/RobotoMono-Regular.ttf", this.getContext())
                    :
                    TypefaceCache.getTypeface("fonts/Roboto-Regular.ttf", this.getContext());
        }

        setTypeface(typeface);
    }

    /**
     * A type matches when its class is listed and its variation equals one listed for that class.
     * For example, textPassword is 0x81: class 0x1 and variation 0x80 are both listed, so the
     * result is true.
     */
    public final boolean isPassword() {
        int inputType = getInputType();

        // input class -> variations of that class that hold a password
        Map<Integer, int[]> passwordInputTypes = new HashMap<>();
        passwordInputTypes.put(InputType.TYPE_CLASS_TEXT,
                new int[] {
                    InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD});
        passwordInputTypes.put(InputType.TYPE_CLASS_NUMBER,
                new int[] {
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD,});

        // Keys are input classes. For example, 0x91 (text, visible password) has class 0x1 and
        // variation 0x90, and 0x90 is listed as PASSWORD|VISIBLE_PASSWORD, so it matches. A number
        // password, 0x12, matches through class 0x2 and variation 0x10.
        for (int variation : passwordInputTypes.keySet()) {
            if ((inputType & InputType.TYPE_MASK_CLASS) == variation) {
                int[] passwordVariations = passwordInputTypes.get(variation);
                for (int passwordVariation : passwordVariations) {
                    if ((inputType & InputType.TYPE_MASK_VARIATION) == passwordVariation) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void setInputType(int type) {
        // The new type must be set before init, because isPassword reads it.
        super.setInputType(type);
        init(style);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The Typeface argument is ignored; the font comes only from the style, through init.
        init(style);
    }

    public void setOnSizeChangedListener(OnSizeChangeListener listener) {
        m_listener = listener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_listener != null) {
            m_listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
