/*
 * Screen of the first-run flow that takes an email and password to connect an existing account.
 * onCreate restores both fields from the shared FrwConnectController, so values entered earlier
 * come back when this screen reopens. The connect button and the keyboard Done action both lead
 * into submitConnect, which validates the input before calling connectToAccount. A validation
 * failure publishes a highlight event, and the subscriptions set up in onCreate turn that event
 * into field highlighting until onDestroy disposes them. Back reopens step 2, and the create
 * button either starts account creation or is hidden, depending on the brand configuration.
 */
package com.cyvatro.android.activity.frw;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

@SuppressLint("NewApi")
public class FrwActivity_3_1 extends FrwAbstractConnectActivity {

  /**
   * Set by the injection call in onCreate; the back handler and the create-account listener reach
   * it.
   */
  @Inject public FrwInvoker frwInvoker;

  public AssetsFontEditText emailField;
  public AssetsFontEditText passwordField;
  public Button createButton;
  public Button connectButton;

  /**
   * Holds both highlight subscriptions, so onDestroy can release them with one call.
   */
  public Disposable subscribeEditTextHighlightEventsDisposable;

  @Override
  public void onBackPressed() {
    // Replaces the default back behaviour: step 2 is opened explicitly through frwInvoker and this
    // screen is finished.
    revertAnimation();

    frwInvoker.showStep2(this);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before any listener registered below can reach frwInvoker.
    InjectorKt.getAppInjector(this).inject(this);
    setContentView(R.layout.activity_frw_3_1);

    // create custom Toolbar
    initToolbar();
    setStep(new int[] { 0 }, 1);

    emailField = findViewById(R.id.emailField);
    passwordField = findViewById(R.id.passwordField);

    // Each subscription maps one highlight event to the field it names. submitConnect only
    // publishes these events, and the highlighting comes back through the notifier instead of
    // being applied directly.
    subscribeEditTextHighlightEventsDisposable = new CompositeDisposable(
        editTextHighlightNotifier.subscribeEditTextHighlightEvents(EditTextHighlightNotifier.EditTextHighlightEvent.password,
            () -> editTextHighlightNotifier.highlightEditText(passwordField)),
        editTextHighlightNotifier.subscribeEditTextHighlightEvents(EditTextHighlightNotifier.EditTextHighlightEvent.email,
            () -> editTextHighlightNotifier.highlightEditText(emailField))
    );

    // fill data to fields
    String email = frwConnectController.email;
    // The controller is a singleton, so values typed earlier, or saved by requestDevAuthPin before
    // the PIN screen opened, reappear here.
    String password = frwConnectController.password;
    if (email != null) {
      emailField.setText(email);
      // Puts the cursor after the last character, for example at index 13 for a 13-character
      // address.
      emailField.setSelection(email.length());
    }
    if (password != null) {
      passwordField.setText(password);
    }
    setTitle(getString(R.string.frw_3_1_title, getString(R.string.brand_account)));

    TextView subtitleView = findViewById(R.id.frw_3_1_connect_subtitleView);
    subtitleView.setText(getString(R.string.frw_3_1_subtitle, getString(R.string.brand_id), getString(R.string.master_password), getString(R.string.brand_account)));

    emailField.setCustomHint(getString(R.string.email_placeholder));
    passwordField.setCustomHint(getString(R.string.mp_placeholder));

    // handle "view password" touch event
    final ImageView viewPasswordImage = findViewById(R.id.viewPasswordImage);
    viewPasswordImage.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap switches visibility once and not again on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // The selection is read before setInputType and reapplied after it, so the user's cursor
          // or selection survives the switch.
          int start = passwordField.getSelectionStart();
          int end = passwordField.getSelectionEnd();
          // Only these two exact input-type sums are toggled; any other type leaves the field and
          // icon unchanged, though the selection is still reapplied.
          if (passwordField.getInputType() == InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            SPDrawableTools.switchEyeState((ImageView) v, false);
          } else if (passwordField.getInputType() == InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            SPDrawableTools.switchEyeState((ImageView) v, true);
          }
          passwordField.setSelection(start, end);
        }
        // Returning false leaves the touch unconsumed, so the image's other touch handling still
        // runs.
        return false;
      }
    });

    // handle changing focus from email to password
    emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          // Consuming NEXT moves focus to the password field explicitly.
          EditTextFocus.requestFocus(passwordField);
          return true;
        }
        return false;
      }
    });

    // handle "Sign in" button on keyboard
    passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard goes through the same submitConnect path as the connect button.
        if (KeyboardHandler.isDonePressed(v, actionId, event)) {
          submitConnect();
          return true;
        }
        return false;
      }
    });

    // handle connect button
    connectButton = findViewById(R.id.connectButton);
    connectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitConnect();
      }
    });

    // handle create button
    createButton = findViewById(R.id.createButton);
    // When creation is not allowed, the create button turns INVISIBLE but keeps taking layout
    // space, now stretched to MATCH_PARENT height. The title and subtitle are made visible
    // instead.
    if (brandConfiguration.getAllowCreateAccount()) {
      createButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The email typed so far is carried into account creation.
          frwInvoker.startCreateAccount(FrwActivity_3_1.this, emailField.getText().toString());
        }
      });
    } else {
      findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
      subtitleView.setVisibility(View.VISIBLE);

      createButton.setVisibility(View.INVISIBLE);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) createButton.getLayoutParams();
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;

      createButton.setLayoutParams(params);
    }
  }

  /**
   * Checks the email first and the password second, stopping at the first failure with a snackbar
   * and a highlight event. Only input that passes both checks reaches connectToAccount, together
   * with the PIN the controller stored earlier, which is an empty string by default.
   */
  public final void submitConnect() {
    String email = emailField.getText().toString();
    String password = passwordField.getText().toString();

    // The emptiness check runs first, so the validator never receives an empty string.
    if (TextUtils.isEmpty(email) || !MiscMethods.EmailValidator.getInstance().isValid(email)) {
      SpDialogs.showSnackbar(this, getResources().getString(R.string.provide_valid_email_address), true, SpDialogs.ToastStyle.ERROR);
      editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.email);
      return;
    }

    if (TextUtils.isEmpty(password)) {
      SpDialogs.showSnackbar(this, getResources().getString(R.string.stickypass_must_have_at_least_1_char), true, SpDialogs.ToastStyle.ERROR);
      editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.password);
      return;
    }

    frwConnectController.connectToAccount(this, email, password, frwConnectController.pin);
  }

  @Override
  public void onDestroy() {
    // Disposing before super.onDestroy stops the highlight lambdas from touching this activity's
    // fields once it is gone.
    subscribeEditTextHighlightEventsDisposable.dispose();
    super.onDestroy();
  }

  @Override
  public SpannableString getHelpString() {
    String brandIdString = getResources().getString(R.string.brand_id);
    String brandIdHelp = getResources().getString(R.string.stickyid_help_info, getString(R.string.app_name), getString(R.string.brand_account));
    String brandPasswordString = getResources().getString(R.string.master_password);
    String brandPasswordHelp = getResources().getString(R.string.stickypass_help_info, brandPasswordString, getString(R.string.app_name));
    // The text is laid out as "brandId - idHelp", a blank line, then the password help. The master
    // password label appears inside brandPasswordHelp because it is passed as that string's first
    // format argument.
    String text = brandIdString + " - " + brandIdHelp + "\n\n" + brandPasswordHelp;
    SpannableString ss = new SpannableString(text);
    // The regular font covers the whole text. Medium spans are then laid over the brand id label
    // at the start and over the first occurrence of the master password label.
    ss.setSpan(new AssetsFontSpan(this, "fonts/Roboto-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss.setSpan(new AssetsFontSpan(this, "fonts/Roboto-Medium.ttf"), 0, brandIdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss.setSpan(new AssetsFontSpan(this, "fonts/Roboto-Medium.ttf"), text.indexOf(brandPasswordString), text.indexOf(brandPasswordString) + brandPasswordString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ss;
  }
}
