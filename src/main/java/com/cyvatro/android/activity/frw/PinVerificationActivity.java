/*
 * Screen in the connect flow that asks for a five-digit PIN and passes it to frwConnectController.
 * The keyboard Done action and the continue button both go through tryToConnect. tryToConnect
 * shows an error and fires a highlight event for input under five characters, and otherwise hands
 * the PIN to tryToConnectWithPin. The resend button asks the controller for a new PIN and shows a
 * confirmation toast. The highlight subscription opened in initEditField is closed in onDestroy.
 * The clipboard helper watches only between onPause and the next onResume or onDestroy. Pressing
 * back ends the screen with RESULT_FIRST_USER after disconnecting the account.
 */
package com.cyvatro.android.activity.frw;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.unlocklibhelper.OTPInClipboardHelper;

import io.reactivex.disposables.Disposable;

public class PinVerificationActivity extends FrwAbstractConnectActivity {
    /**
     * Created with the activity; started in onPause and stopped in onResume and onDestroy, so it
     * is active only while this screen is not in the foreground.
     */
    public final OTPInClipboardHelper otpInClipboardHelper = new OTPInClipboardHelper();
    public EditText inputField;
    /**
     * Kept so onDestroy can end the subscription to PIN highlight events opened in initEditField.
     */
    public Disposable subscribeEditTextHighlightEventsDisposable;

    @Override
    public void onBackPressed() {
        // The result code is set before disconnecting, so the caller still gets RESULT_FIRST_USER
        // even when disconnectAccount throws; the exception is only logged and the activity
        // finishes anyway.
        setResult(Activity.RESULT_FIRST_USER);
        try {
            spcManager.disconnectAccount();
        } catch (SpcException e) {
            SpLog.logException(e);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinverification);

        initToolbar();

        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        setStep(new int[]{0}, 1);

        setTitle(getString(R.string.verify_your_identity));

        String email = frwConnectController.email;

        TextView placeholderTV = findViewById(R.id.email_placeholder);
        // TextUtils.isEmpty is true for both null and "", so a missing email hides the placeholder
        // view instead of showing empty text.
        if (!TextUtils.isEmpty(email)) {
            placeholderTV.setText(email);
        } else {
            placeholderTV.setVisibility(View.GONE);
        }

        initEditField();
        initButtons();
    }

    public final void initEditField() {
        inputField = findViewById(R.id.inputField);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setRawInputType changes only the keyboard type, so the phone keypad is shown while the
        // password masking set by setInputType above stays in place.
        inputField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the field at five characters; together with the length check in tryToConnect, only
        // exactly five characters reach the controller.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(5);
        inputField.setFilters(new InputFilter[]{lengthFilter});

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (KeyboardHandler.isDonePressed(view, actionId, event)) {
                    tryToConnect();
                    // Returning true consumes the Done action so the keyboard's default handling
                    // does not run as well; any other action falls through with false.
                    return true;
                }

                return false;
            }
        });

        // Whenever a pin highlight event is fired, for example by tryToConnect on a short PIN, the
        // listener highlights this field.
        subscribeEditTextHighlightEventsDisposable = editTextHighlightNotifier.subscribeEditTextHighlightEvents(
                EditTextHighlightNotifier.EditTextHighlightEvent.pin,
                () -> editTextHighlightNotifier.highlightEditText(inputField)
        );
    }

    public final void initButtons() {
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToConnect();
            }
        });

        findViewById(R.id.resendPinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frwConnectController.resendPin(PinVerificationActivity.this);
                // Highlights the field directly rather than through the event, so the user's
                // attention goes back to the input after a resend.
                editTextHighlightNotifier.highlightEditText(inputField);
                SpDialogs.showToast(PinVerificationActivity.this,
                        getString(R.string.pin_verification_info,
                                getString(R.string.brand_account)), true, SpDialogs.ToastStyle.SUCCESS);
            }
        });
    }

    public final void tryToConnect() {
        String pin = inputField.getText().toString();
        // A PIN of "1234" (length 4) or an empty field stops here: an alert is shown and the field
        // is highlighted, but the controller is never called.
        if (pin.length() < 5) {
            // The exception is built locally only so the shared SPC error dialog can display it;
            // it is never thrown.
            SpDialogs.showAlertForSpcException(new SpcException(4, "short pin", 4003), this);
            editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.pin);
            return;
        }

        frwConnectController.tryToConnectWithPin(this, pin);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so the highlight callback cannot reach inputField after
        // teardown starts.
        subscribeEditTextHighlightEventsDisposable.dispose();
        otpInClipboardHelper.dismissWatching();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops watching as soon as the screen is visible again, so watching is never left running
        // while the user can type.
        otpInClipboardHelper.dismissWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The length 5 passed here matches the PIN length enforced by the filter and by
        // tryToConnect.
        otpInClipboardHelper.startWatching(5, inputField);
    }

    @Override
    public SpannableString getHelpString() {
        // Fills the help text's four placeholders from brand and product strings, in the order the
        // format resource expects.
        return new SpannableString(getResources().getString(R.string.pin_verification_help_info,
                getString(R.string.brand_account),
                getString(R.string.brand_id), getString(R.string.master_password),
                getString(R.string.brand_portal)));
    }
}
