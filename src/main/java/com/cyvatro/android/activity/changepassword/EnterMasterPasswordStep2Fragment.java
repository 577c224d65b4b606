/*
 * Second step: a single field where the new master password is typed again. Both the Done key and
 * the create button send the field's text to the host through MasterPasswordEnteredListener, with
 * no empty check here, so the host's comparison decides the outcome. The eye icon toggles the
 * field between hidden and visible input, as in the first step. onAttach requires the host to
 * implement the listener.
 */
package com.cyvatro.android.activity.changepassword;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

public class EnterMasterPasswordStep2Fragment extends Fragment {

    /**
     * Set in onAttach; callMasterPasswordEntered forwards to it.
     */
    public MasterPasswordEnteredListener masterPasswordEnteredListener;
    public EditText confirmPasswordField;
    public ImageView showConfirmPasswordImage;
    public View createButton;


    /**
     * A host that does not implement the listener fails at attach time with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            masterPasswordEnteredListener = (MasterPasswordEnteredListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMasterPasswordListener");
        }
    }

    /**
     * On ACTION_DOWN, switches hidden input to visible or back and updates the eye icon. The
     * selection is saved first and reapplied afterwards so it stays in place. Returning false
     * leaves the touch unconsumed.
     */
    public final void initShowConfirmPasswordImage() {
        showConfirmPasswordImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int start = confirmPasswordField.getSelectionStart();
                    int end = confirmPasswordField.getSelectionEnd();
                    if (confirmPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

                        int inputType = InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                        confirmPasswordField.setInputType(inputType);
                        SPDrawableTools.switchEyeState((ImageView) v, false);

                    } else if (confirmPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {

                        int inputType = InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD;

                        confirmPasswordField.setInputType(inputType);
                        SPDrawableTools.switchEyeState((ImageView) v, true);
                    }
                    confirmPasswordField.setSelection(start, end);
                }
                return false;
            }
        });
    }

    /**
     * Clears the field and maps the Done key to submission; any other editor action returns false
     * and is left to the default handling.
     */
    public final void initConfirmPasswordField() {
        confirmPasswordField.setText(null);
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    callMasterPasswordEntered();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The create button submits whatever the field holds, including an empty string.
     */
    public final void initCreateButton() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMasterPasswordEntered();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        SpLog.log("EnterMAsterPasswordFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_master_password_confirm, container, false);

        String title = getResources().getString(R.string.confirm_master_password);


        SpannableString s = new SpannableString(title);
        s.setSpan(new AssetsFontSpan(getContext(), "fonts/Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // These views must be found before the init methods below, since each dereferences one of
        // them.
        createButton = view.findViewById(R.id.createButton);
        confirmPasswordField = view.findViewById(R.id.confirmPasswordField);
        showConfirmPasswordImage = view.findViewById(R.id.viewConfirmPasswordImage);

        initShowConfirmPasswordImage();
        initConfirmPasswordField();
        initCreateButton();

        return view;
    }

    /**
     * Reads the field at call time; the host compares it against the first entry.
     */
    public final void callMasterPasswordEntered() {
        masterPasswordEnteredListener.onMasterPasswordEntered(confirmPasswordField.getText().toString());
    }
}
