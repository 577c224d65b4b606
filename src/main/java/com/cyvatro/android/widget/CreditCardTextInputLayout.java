/*
 * Makes the card number field mask and unmask its text. setCardTransformationMethod stores the
 * transformation method, sets up a custom end icon whose clicks flip the method's hide flag, and
 * puts the method on the EditText, either at once or when one is attached. updateEndIcon reads the
 * stored method's hide flag, so that method must be set first.
 */
package com.cyvatro.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.creditcardvalidator.CreditCardTransformationMethod;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The card number field. It masks the number but for its last group through a
 * CreditCardTransformationMethod, and an eye icon at its end shows or masks the whole number.
 */
public class CreditCardTextInputLayout extends SpTextInputLayout {

    /**
     * Null until setCardTransformationMethod runs; updateEndIcon and the click listener both
     * dereference it.
     */
    public CreditCardTransformationMethod cardTransformationMethod;

    public CreditCardTextInputLayout(Context context) {
        super(context);
    }

    public CreditCardTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCardTransformationMethod(CreditCardTransformationMethod transformationMethod) {
        this.cardTransformationMethod = transformationMethod;

        // The custom mode leaves the icon without built-in behaviour, so the drawable and click
        // handling below decide everything it shows and does.
        setEndIconMode(END_ICON_CUSTOM);
        setEndIconContentDescription(R.string.password_toggle_content_description);
        updateEndIcon();
        setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the masking state; updateEndIcon then redraws the icon to match the new
                // hide flag.
                if (cardTransformationMethod.hide) {
                    cardTransformationMethod.show();
                } else {
                    cardTransformationMethod.hide();
                }
                updateEndIcon();
            }
        });

        // When no EditText is attached yet, the listener sets the method later and reads the field
        // at that moment, so it uses the most recently set method.
        if (getEditText() != null) {
            getEditText().setTransformationMethod(transformationMethod);
        } else {
            addOnEditTextAttachedListener(new OnEditTextAttachedListener() {
                @Override
                public void onEditTextAttached(@NonNull TextInputLayout textInputLayout) {
                    EditText editText = textInputLayout.getEditText();
                    if (editText != null) {
                        editText.setTransformationMethod(cardTransformationMethod);
                    }
                }
            });
        }
    }

    /**
     * The icon offers the opposite of the current state: an open eye while the number is masked.
     */
    public final void updateEndIcon() {
        setEndIconDrawable(cardTransformationMethod.hide ? R.drawable.design_ic_visibility : R.drawable.design_ic_visibility_off);
    }
}
