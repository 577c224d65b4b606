/*
 * Sets a four-digit PIN in the same two passes as the lock pattern screen: a "set_pin" instance
 * hashes the entry and starts a "confirm_pin" instance with that hash, which saves the hash
 * through SettingsPref after a match. Digits are typed into a single numeric field, and its text
 * is mirrored into four masked display fields. Reaching four characters triggers hashing and
 * processPin. A focus listener on the display fields sends focus back to the input field.
 */
package com.cyvatro.android.activity.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;

public class PinSetupActivity extends SpProtectedActivity {
    public boolean setPIN = false;
    public boolean confirmPIN = false;

    public EditText inputField;
    public EditText field1;
    public EditText field2;
    public EditText field3;
    public EditText field4;

    /**
     * SHA-256 hash of the first entry; null when the "pin_to_confirm" extra is absent, as in set
     * mode.
     */
    public String pinToConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpLog.log("PinSetupActivity oncreate");

        setPIN = getIntent().getBooleanExtra("set_pin",setPIN);
        confirmPIN = getIntent().getBooleanExtra("confirm_pin",confirmPIN);
        pinToConfirm = getIntent().getStringExtra("pin_to_confirm");

        // The result defaults to cancelled, so leaving without a confirmed match reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.activity_pin);

        ((TextView)findViewById(R.id.unlockUseMaster)).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        ToolbarUtils.setTitleWithFont(toolbar, setPIN ? getResources().getString(R.string.set_pin) : getResources().getString(R.string.confirm_pin));

        field1 = findViewById(R.id.field1);
        // The display fields are masked text fields; they only show digits copied from inputField.
        field1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        field2 = findViewById(R.id.field2);
        field2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        field3 = findViewById(R.id.field3);
        field3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        field4 = findViewById(R.id.field4);
        field4.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        inputField = findViewById(R.id.inputField);
        // inputField takes the real keystrokes as a masked numeric field with no suggestions.
        inputField.setRawInputType(Configuration.KEYBOARD_12KEY);
        inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

        // Each display field gets its own listener instance, and each one sends focus to
        // inputField.
        field1.setOnFocusChangeListener(new PINFocusListener());
        field2.setOnFocusChangeListener(new PINFocusListener());
        field3.setOnFocusChangeListener(new PINFocusListener());
        field4.setOnFocusChangeListener(new PINFocusListener());

        inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String enteredPin = s.toString();

                // Mirrors the input into the display fields: for "12", field1 shows "1", field2
                // shows "2", and field3 and field4 are cleared.
                EditText[] fields = new EditText[] {field1, field2, field3, field4};
                for (int i=0; i<fields.length; i++) {
                    if (i<s.length())
                        fields[i].setText(String.valueOf(s.charAt(i)));
                    else
                        fields[i].setText("");
                }

                // Fires only at exactly four characters. processPin then clears inputField, which
                // calls this method again with an empty string; that blanks the display without
                // another processPin call.
                if (s.length()==4) {
                    String hash = MiscMethods.getSHA256Hash(enteredPin);

                    processPin(hash);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        EditTextFocus.requestFocus(inputField);
    }

    /**
     * enteredPin is the hash, not the digits. After either branch every field is cleared, even
     * after a successful finish, so after a mismatch the user can type again right away.
     */
    public final void processPin(String enteredPin) {
        if (setPIN) {
            Intent intent = new Intent(this, PinSetupActivity.class);
            intent.putExtra("confirm_pin", true);
            intent.putExtra("pin_to_confirm", enteredPin);
            // 32145 is the code onActivityResult checks before finishing this set-mode instance.
            startActivityForResult(intent, 32145);
        } else if (confirmPIN) {
            // Hashes are compared; a match stores the alternative-unlock credentials, then the PIN
            // hash, and returns RESULT_OK.
            if (enteredPin.equals(pinToConfirm)) {
                CyvaTroApp.getAppContext().getSpAppManager().storeCredentialsForAlternativeUnlockMethod();

                SettingsPref.getInstance().setPin(enteredPin);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                SpDialogs.showToast(this, getResources().getString(R.string.pin_confirm_unsuccessful), true, SpDialogs.ToastStyle.ERROR);
            }
        }

        field1.setText("");
        field2.setText("");
        field3.setText("");
        field4.setText("");
        inputField.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();

        SpLog.log("PinSetupActivity onResume");
    }

    @Override
    public void onPause() {
        SpLog.log("PinSetupActivity onPause");

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the confirming instance is cancelled, this set-mode instance stays open and the user
        // can enter a different PIN.
        if (requestCode==32145 && resultCode==Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * When any display field gains focus, for example by a tap, focus goes straight back to
     * inputField, so every keystroke reaches the text watcher.
     */
    public class PINFocusListener implements View.OnFocusChangeListener {
        /**
         * Private constructor; PinSetupActivity can still create instances because it encloses
         * this class.
         */
        private PINFocusListener() {}

        public void onFocusChange(View v, boolean hasFocus) {
            // Force user to enter the PIN always in the main input field.
            SpLog.log("Focus changed");
            if (hasFocus) {
                EditTextFocus.requestFocus(inputField);
            }
        }
    }
}
