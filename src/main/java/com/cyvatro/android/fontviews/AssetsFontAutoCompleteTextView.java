/*
 * Editable text field that draws its text with asset fonts chosen from the android:textStyle
 * attribute and the current input type, using the monospace RobotoMono faces for password types.
 * Each constructor reads the style, runs init, then shrinks whatever hint the base constructor
 * set. setInputType runs init again with the stored style, so the ime action, the password length
 * filter and the font follow the new input type. Each edit reports user presence to the app, Ctrl
 * shortcuts for clipboard, select-all and a text-processing activity are handled here, and size
 * changes go to one optional listener.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompatFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetsFontAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Last style passed to init; setInputType reuses it so a type change keeps bold or regular.
     * Any value other than Typeface.BOLD is treated as regular.
     */
    public int style = Typeface.NORMAL;
    /**
     * Password length filter added by init, or null when none is set.
     */
    private InputFilter passwordFilter;


    /**
     * Single size listener, or null; setOnSizeChangedListener replaces any earlier one.
     */
    public OnSizeChangeListener m_listener;

    // when creating views programmatically
    public AssetsFontAutoCompleteTextView(Context context) {
        super(context);
        init(getTextStyle(null));
        setCustomHint(super.getHint());
    }

    // when creating views from inflate()
    public AssetsFontAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getTextStyle(attrs));
        // Runs after init so the hint the base constructor took from the layout is wrapped again
        // at 75% size; a null hint is left alone.
        setCustomHint(super.getHint());
    }

    public AssetsFontAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getTextStyle(attrs));
        setCustomHint(super.getHint());
    }

    /**
     * Reads only android:textStyle. When the attribute is absent, getInt falls back to 0, which is
     * Typeface.NORMAL. Italic (2) and bold-italic (3) are returned as they are, but init gives
     * them the regular font. The TypedArray is recycled so it can be reused.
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
        // The keyboard action key becomes Next, which moves focus onward. This replaces any
        // imeOptions value from the layout.
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        Typeface typeface = null;


        // Swaps the password length filter added earlier for one that fits the input type now.
        InputFilter added = isPassword() ? InputFilters.passwordLengthFilter() : null;
        setFilters(InputFilters.replacePasswordFilter(getFilters(), passwordFilter, added));
        // Kept so the next init, after another type change, can remove exactly this filter; for a
        // non-password type added is null and nothing is kept.
        passwordFilter = added;


        // Bold picks the medium weight and anything else the regular weight, with monospace faces
        // for password types. For example, BOLD with input type 0x81 loads RobotoMono-Bold.ttf.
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
        // Only afterTextChanged does work: every finished edit, whatever changed, calls
        // notifyAboutUserPresence.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
            }
        });
    }

    /**
     * True when the input type's masked class is listed and its masked variation is one of that
     * class's password variations; flag bits are ignored. Example:
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD = 0x81 gives class 0x01 and variation 0x80,
     * so true. Plain text, 0x01, gives false.
     */
    public final boolean isPassword() {
        final int inputType = getInputType();

        // input class -> password variations of that class
        Map<Integer, int[]> variations = new HashMap<>();
        variations.put(InputType.TYPE_CLASS_TEXT, new int[]{InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD});
        variations.put(InputType.TYPE_CLASS_NUMBER, new int[]{InputType.TYPE_NUMBER_VARIATION_PASSWORD});

        Set<Integer> classes = variations.keySet();
        // Only the list for the matching class is searched. For example, 0x82 has number class
        // 0x02 and variation bits 0x80, which is not 0x10, so it gives false.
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
        // The base class applies the type first, so isPassword inside init already sees the new
        // value.
        init(style);
    }

    public void setCustomHint(CharSequence hint) {
        // The default shrink is 0.75 of the text size, so 16sp text gets a 12sp hint.
        setCustomHint(0.75f, hint);
    }

    public void setCustomHint(final float proportion, final CharSequence hint) {
        // A null hint keeps whatever hint is already set.
        if (hint == null) return;

        final SpannableString string = new SpannableString(hint);

        final RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
        // The span covers every character of the hint. Its proportion scales against the view's
        // text size, so 0.5 would halve it.
        string.setSpan(sizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setHint(string);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only key-down with Ctrl is handled here. Every such event, listed key or not,
            // returns true below and never reaches the base class; all other events go to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.isCtrlPressed()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_V:
                        // Replaces the whole text with the clipboard text, not just the selection.
                        setText(ClipboardManagerCompatFactory.create(getContext()).getText());
                        break;
                    case KeyEvent.KEYCODE_C:
                    case KeyEvent.KEYCODE_INSERT:
                        // Copies the whole text whatever is selected; Ctrl+Insert does the same.
                        ClipboardManagerCompatFactory.create(getContext()).setText(getText().toString());
                        break;
                    case KeyEvent.KEYCODE_X:
                        // Cut copies the selected range, then rebuilds the text without it. For
                        // example, "hello world" with selection 0..5 puts "hello" on the clipboard
                        // and leaves " world".
                        String copyText = getText().toString().substring(this.getSelectionStart(), this.getSelectionEnd());
                        ClipboardManagerCompatFactory.create(getContext()).setText(copyText);
                        String oldText = getText().toString();
                        String newText = oldText.substring(0, this.getSelectionStart()) + oldText.substring(this.getSelectionEnd(), oldText.length());
                        setText(newText);
                        break;
                    case KeyEvent.KEYCODE_A:
                        this.setSelection(0, this.getText().length());
                        break;
                    case KeyEvent.KEYCODE_T:
                        // Looks for activities in the single named package that accept
                        // ACTION_PROCESS_TEXT for plain text. With none found, the key is still
                        // consumed and nothing happens.
                        Intent intent = new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
                        intent.setPackage("com.google.android.apps.translate");
                        List<ResolveInfo> resInfo = getContext().getApplicationContext()
                                .getPackageManager().queryIntentActivities(intent, 0);
                        if (resInfo.size() > 0) {
                            String inText = getText().toString();

                            // Sends only the selection when it is non-empty and shorter than the
                            // text. For example, "abc" with selection 1..3 sends "bc"; with no
                            // selection the whole text is sent.
                            if (inText.length() != getSelectionEnd() - getSelectionStart() && getSelectionEnd() - getSelectionStart()>0) {
                                inText = inText.substring(getSelectionStart(), getSelectionEnd());
                            }

                            // Starts the first match by explicit class name and marks the text
                            // read-only, so no replacement is expected back.
                            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is
                            // not an Activity.
                            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, inText)
                                    .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)
                                    .setClassName(resInfo.get(0).activityInfo.packageName, resInfo.get(0).activityInfo.name)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        break;
                }

                return true;
            }
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            // Any failure, such as a missing activity or a clipboard error, is logged, and the
            // event is reported as not handled.
            SpLog.logException(e);
            return false;
        }
    }

    public void setOnSizeChangedListener(OnSizeChangeListener listener) {
        m_listener = listener;
    }

    @Override
    public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // Base handling runs first, then the listener gets the same new and old sizes.
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_listener != null)
            m_listener.onSizeChanged(w, h, oldw, oldh);
    }

}
