/*
 * Implements a four-digit PIN unlock screen. Typing goes into one hidden numeric inputField, and a
 * TextWatcher mirrors each character into four display fields. Once four characters are present it
 * hashes the PIN and checks it. The display fields forward focus to inputField, so typing stays in
 * one place. A correct hash hands the stored credentials to the activity's unlock controller, and
 * wrong ones count toward the controller's shared attempt limit.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.callback.UnlockEventListener;
import com.cyvatro.android.core.data.UnlockEncryptedValueManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;

import java.lang.ref.WeakReference;

public class PinFragment extends Fragment implements UnlockActivity.BackgroundColorOverride {
  public EditText inputField;
  public EditText field1;
  public EditText field2;
  public EditText field3;
  public EditText field4;

  public View view = null;
  public boolean wrongPin = false;
  /**
   * Set in onAttach; the click and check paths call get() on it.
   */
  public WeakReference<UnlockEventListener> unlockEventListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.activity_pin, container, false);
    SpLog.log("PinFragment oncreate");
    TextView textView = view.findViewById(R.id.unlockUseMaster);
    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        unlockEventListener.get().onUnlockWannaInputMasterPassword();
      }
    });

    Toolbar unlockToolbarView = view.findViewById(R.id.toolbar_actionbar);
    unlockToolbarView.setVisibility(View.GONE);
    field1 = view.findViewById(R.id.field1);
    field1.setInputType(129);
    field2 = view.findViewById(R.id.field2);
    field2.setInputType(129);
    field3 = view.findViewById(R.id.field3);
    field3.setInputType(129);
    field4 = view.findViewById(R.id.field4);
    field4.setInputType(129);

    inputField = view.findViewById(R.id.inputField);
    inputField.setRawInputType(Configuration.KEYBOARD_12KEY);
    // Numeric password input without suggestions, so digits are masked and the keyboard offers
    // none.
    inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    // Each display field gets its own listener that redirects focus to inputField.
    field1.setOnFocusChangeListener(new PINFocusListener());
    field2.setOnFocusChangeListener(new PINFocusListener());
    field3.setOnFocusChangeListener(new PINFocusListener());
    field4.setOnFocusChangeListener(new PINFocusListener());

    inputField.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        final String input = s.toString();
        // processPin clears inputField before setting wrongPin, so the clear does not undo it. The
        // flag stays true until the next real keystroke.
        if (wrongPin) {
          wrongPin = false;
        }
        EditText[] fields = {field1, field2, field3, field4};

        // Copies character i into field i and blanks the rest. Example: after two digits, field1
        // and field2 each show one character, and field3 and field4 are empty.
        for (int i = 0; i < fields.length; i++) {
          if (i < s.length()) {
            fields[i].setText(String.valueOf(s.charAt(i)));
          } else {
            fields[i].setText("");
          }
        }
        // The check fires when the length is exactly 4. processPin then clears inputField, which
        // re-enters this watcher with an empty string and blanks all four fields.
        if (s.length() == 4) {
          String checksum = MiscMethods.getSHA256Hash(input);
          processPin(checksum);
        }
      }
    });

    EditTextFocus.requestFocus(inputField);
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    unlockEventListener = new WeakReference<>(((UnlockActivity) context).unlockController);
  }

  public final void processPin(String enteredPin) {
    String realPin = SettingsPref.getInstance().getPin();
    // All fields are cleared before comparing, so the user starts over on either result.
    inputFieldReset();
    if (enteredPin.equals(realPin)) {
      UnlockEncryptedValueManager unlockEncryptedValueManager =
          CyvaTroApp.getAppContext().getSpAppManager().getUnlockEncryptedValueManager();
      unlockEventListener.get().onUnlockStoredCredentials(
          unlockEncryptedValueManager.getXMasterPassword(),
          unlockEncryptedValueManager.getXTfaKey()
      );
    } else {
      // This is the same counter as the lock-pattern screen. Misses one to four show a toast and
      // set wrongPin; the fifth goes to onUnlockLimitExceed.
      if (++((UnlockActivity) requireActivity()).unlockController.invalidAttemptCounter < 5) {
        SpDialogs.showToast(
            getActivity(),
            getResources().getString(R.string.invalid_pin),
            true,
            SpDialogs.ToastStyle.ERROR
        );
        wrongPin = true;
      } else {
        unlockEventListener.get().onUnlockLimitExceed(
            getResources().getString(R.string.invalid_pin_quota)
        );
      }
    }

  }

  public final void inputFieldReset() {
    field1.setText("");
    field2.setText("");
    field3.setText("");
    field4.setText("");
    // inputField is cleared last; its watcher then rewrites all four display fields to empty
    // again.
    inputField.setText("");
  }

  @Override
  public int getBgColor() {
    return getResources().getColor(R.color.background_unlock_light);
  }

  public class PINFocusListener implements View.OnFocusChangeListener {
    /**
     * Private constructor: only PinFragment itself creates these listeners.
     */
    private PINFocusListener() {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      SpLog.logError("Focus changed");
      // Only gaining focus matters; focus is passed on to inputField so that keystrokes reach the
      // watcher rather than a display field.
      if (hasFocus) {
        EditTextFocus.requestFocus(inputField);
      }
    }
  }
}
