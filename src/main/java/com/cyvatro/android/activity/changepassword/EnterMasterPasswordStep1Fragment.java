/*
 * First step of entering a new master password. As the user types, four labels (lowercase,
 * uppercase, digits, length) are struck through and marked with a green or red icon according to
 * PasswordCheck. Submitting by the Done key or the next button is ignored while the field is
 * empty. A password that IsMpSecurePassword rejects needs a yes on a warning dialog first. The
 * text is then passed to the host activity through MasterPasswordEnteredListener, which onAttach
 * requires the host to implement.
 */
package com.cyvatro.android.activity.changepassword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.passgen.PasswordCheck;
import com.cyvatro.android.misc.passgen.PasswordCheckResult;

import java.util.HashMap;

public class EnterMasterPasswordStep1Fragment extends Fragment {

    /**
     * Set in onAttach from the host context; every submission goes through it.
     */
    public MasterPasswordEnteredListener masterPasswordEnteredListener;

    /**
     * Holds each label's paint flags as inflated, so setValidators can remove the strike-through
     * by restoring them. It is filled in onCreateView before the first setValidators call.
     */
    public final HashMap<TextView, Integer> defaultFlags = new HashMap<>();
    public TextView lowerTextView;
    public TextView upperTextView;
    public TextView numTextView;
    public TextView lengthTextView;

    public EditText passwordField;
    public View nextButton;
    public View view;
    /**
     * Tinted green and red in onCreateView; setValidators assigns one of them as the left drawable
     * of each label.
     */
    public Drawable correct;
    public Drawable incorrect;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time, with a
        // ClassCastException naming the context.
        try {
            masterPasswordEnteredListener = (MasterPasswordEnteredListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMasterPasswordListener");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        SpLog.log("EnterMAsterPasswordFragment onCreateView");
        view = inflater.inflate(R.layout.fragment_master_password_create, container, false);

        passwordField = view.findViewById(R.id.passwordField);
        nextButton = view.findViewById(R.id.nextButton);
        correct = SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_correct, R.color.darkgreen);
        incorrect = SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_incorrect, R.color.darkred);
        Drawable arrowDrawable = SPDrawableTools.getTintedDrawable(getContext(), R.drawable.ic_right, R.color.white);
        Button b = nextButton.findViewById(R.id.button);
        b.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

        lowerTextView = view.findViewById(R.id.lowercaseTextView);
        upperTextView = view.findViewById(R.id.uppercaseTextView);
        numTextView = view.findViewById(R.id.numericalTextView);
        lengthTextView = view.findViewById(R.id.lengthTextView);

        // The field is cleared before the text watcher is added, so this does not trigger
        // validation; the first check runs explicitly once defaultFlags is filled.
        passwordField.setText(null);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                setValidators(s);
            }
        });
        // Makes the keyboard show Done, which the editor-action listener below handles.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    // An empty field consumes the Done key without submitting, so the keyboard
                    // action is not passed on.
                    if(passwordField.getText().toString().length() == 0) return true;
                    callMasterPasswordEntered();
                    return true;
                }
                return false;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passwordField.getText().toString().length() == 0) return;
                callMasterPasswordEntered();
            }
        });
        ImageView passwordEye = view.findViewById(R.id.viewPasswordImage);
        // On ACTION_DOWN, flips between hidden and visible password input types and switches the
        // eye icon to match. Any other input type is left alone. The selection is saved and
        // reapplied so the cursor keeps its place across setInputType. Returning false leaves the
        // touch unconsumed.
        passwordEye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int start = passwordField.getSelectionStart();
                    int end = passwordField.getSelectionEnd();
                    if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

                        int inputType = InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                        passwordField.setInputType(inputType);
                        SPDrawableTools.switchEyeState((ImageView) v, false);

                    } else if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {

                        int inputType = InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD;

                        passwordField.setInputType(inputType);
                        SPDrawableTools.switchEyeState((ImageView) v, true);

                    }
                    passwordField.setSelection(start, end);
                }
                return false;
            }
        });

        // Baseline flags are captured here, before setValidators adds any strike-through, so they
        // never include it.
        defaultFlags.put(lowerTextView, lowerTextView.getPaintFlags());
        defaultFlags.put(upperTextView, upperTextView.getPaintFlags());
        defaultFlags.put(numTextView, numTextView.getPaintFlags());
        defaultFlags.put(lengthTextView, lengthTextView.getPaintFlags());

        // Runs once on the cleared field, so each of the four labels starts in its unmet state:
        // red icon and baseline flags.
        setValidators(passwordField.getText().toString());

        TextView subtitle1View = view.findViewById(R.id.subtitle1View);
        subtitle1View.setText(getString(R.string.frw_5_create_password_header, getString(R.string.app_name)));

        return view;
    }

    /**
     * Reads the field when the choice is made, not when the dialog opens. On a weak password, yes
     * submits the current text; no only dismisses the dialog, leaving the user on this step.
     */
    public final void callMasterPasswordEntered() {
        if(!IsSecurePassword()) {
            SPDialog dialog = new SPDialog(getContext());
            dialog.setStyle(1);
            dialog.setTitle(R.string.warning);
            dialog.setMessage(getString(R.string.weak_password_msg));
            dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    masterPasswordEnteredListener.onMasterPasswordEntered(passwordField.getText().toString());
                }
            });
            dialog.setNegativeButton(getString(R.string.no), null);
            dialog.show();
        }
        else {
            masterPasswordEnteredListener.onMasterPasswordEntered(passwordField.getText().toString());
        }
    }

    /**
     * Maps one PasswordCheckResult onto all four labels. Example: for "abc1", hasLowerCase and
     * hasNumbers strike those labels and give them the green icon, while the uppercase label keeps
     * its baseline flags and red icon. Whether the length label is met depends on PasswordCheck's
     * threshold.
     */
    public void setValidators(String s) {
        PasswordCheckResult result = PasswordCheck.GetPasswordCheckResult(s);


        // Without a recorded baseline for a label, its flags are left untouched and only the icon
        // is updated.
        if (defaultFlags.get(lowerTextView) != null) {
            lowerTextView.setPaintFlags(result.hasLowerCase ? (defaultFlags.get(lowerTextView) | Paint.STRIKE_THRU_TEXT_FLAG) : defaultFlags.get(lowerTextView));
        }

        lowerTextView.setCompoundDrawablesWithIntrinsicBounds(result.hasLowerCase ? correct : incorrect, null, null, null);

        if (defaultFlags.get(upperTextView) != null) {
            upperTextView.setPaintFlags(result.hasUpperCase ? (defaultFlags.get(upperTextView) | Paint.STRIKE_THRU_TEXT_FLAG) : defaultFlags.get(upperTextView));
        }
        upperTextView.setCompoundDrawablesWithIntrinsicBounds(result.hasUpperCase ? correct : incorrect, null, null, null);

        if (defaultFlags.get(numTextView) != null) {
            numTextView.setPaintFlags(result.hasNumbers ? (defaultFlags.get(numTextView) | Paint.STRIKE_THRU_TEXT_FLAG) : defaultFlags.get(numTextView));
        }
        numTextView.setCompoundDrawablesWithIntrinsicBounds(result.hasNumbers ? correct : incorrect, null, null, null);

        if (defaultFlags.get(lengthTextView) != null) {
            lengthTextView.setPaintFlags(result.hasEnoughLength ? (defaultFlags.get(lengthTextView) | Paint.STRIKE_THRU_TEXT_FLAG) : defaultFlags.get(lengthTextView));
        }
        lengthTextView.setCompoundDrawablesWithIntrinsicBounds(result.hasEnoughLength ? correct : incorrect, null, null, null);

    }

    /**
     * The warning decision comes from IsMpSecurePassword on the current text, separately from the
     * four results that drive the labels.
     */
    public final boolean IsSecurePassword() {
        return PasswordCheck.IsMpSecurePassword(passwordField.getText().toString());
    }
}
