/*
 * Provides shared password-entry behaviour for the unlock screens that extend it. onAttach keeps a
 * weak reference to the host UnlockActivity's UnlockController. initPasswordEditText,
 * initLoginButton and initLockHelp each take the root view and wire their views, and both the Done
 * key and the unlock button send the typed text, wrapped in XString, to the controller's
 * onUnlockMasterPassword. A password highlight event from the controller's
 * EditTextHighlightNotifier reveals the forgot-password layout and highlights the field; onResume
 * hides that layout again, onPause empties the field, and onDestroyView disposes the subscription.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.callback.UnlockEventListener;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AppLinkFactory;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.ViewVisibilityHelper;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.misc.guihelper.GlobalLayoutKeyboardListener;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public abstract class BaseUnlockFragment extends Fragment {

    @Inject
    public AppLinkFactory appLinkFactory;
    @Inject
    public AndroidAppUtils androidAppUtils;
    @Inject
    public SpAppManager spAppManager;
    @Inject
    public SettingsPref settingsPref;

    public View unlockButton;
    public View lockHelp;
    public EditText passwordEditText;
    /**
     * Held weakly, so the fragment does not keep the controller alive; each use dereferences it
     * with get().
     */
    public WeakReference<UnlockEventListener> unlockEventListener;
    /**
     * Set by initPasswordEditText and disposed in onDestroyView, so that method must have run
     * before the view is destroyed.
     */
    public Disposable subscribeEditTextHighlightEventsDisposable;

    @Override
    public void onAttach(Context context) {
        SpLog.log("BaseUnlockFragment.onAttach");
        super.onAttach(context);
        // The host context must be an UnlockActivity; any other host fails this cast with
        // ClassCastException.
        unlockEventListener = new WeakReference<>(((UnlockActivity) context).unlockController);
    }

    public void initPasswordEditText(View rootView) {
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        subscribeEditTextHighlightEventsDisposable =
                ((UnlockActivity) getActivity()).unlockController.editTextHighlightNotifier.subscribeEditTextHighlightEvents(
                EditTextHighlightNotifier.EditTextHighlightEvent.password, () -> {
            // lockHelp is read when the event fires, not when subscribing, so initLockHelp may run
            // after this method as long as it runs before the first event.
            ViewVisibilityHelper.showView(lockHelp);
            ((UnlockActivity) getActivity()).unlockController.editTextHighlightNotifier.highlightEditText(passwordEditText);
        });


        // This one listener instance is shared with the text watcher and the eye toggle below, and
        // both of them set its ignore flag.
        GlobalLayoutKeyboardListener globalLayoutKeyboardListener = new GlobalLayoutKeyboardListener(getActivity(), rootView, passwordEditText);
        passwordEditText.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutKeyboardListener);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit sets the ignore flag to true, and nothing here sets it back to false.
                globalLayoutKeyboardListener.setIgnorePasswordOnGlobalLayout(true);
            }
        });

        final ImageView viewPasswordImage = rootView.findViewById(R.id.viewPasswordImage);
        viewPasswordImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    globalLayoutKeyboardListener.setIgnorePasswordOnGlobalLayout(true);
                    // The selection is saved before and restored after changing the input type, so
                    // the cursor or selection stays where the user left it.
                    int start = passwordEditText.getSelectionStart();
                    int end = passwordEditText.getSelectionEnd();

                    // Toggles only between these two exact input types. For any other type, for
                    // example one with extra flags, only the ignore flag and the selection restore
                    // take effect.
                    if(passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // switchEyeState gets false when the text becomes visible and true when it
                        // is hidden again.
                        SPDrawableTools.switchEyeState((ImageView)view, false);
                    } else if(passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPDrawableTools.switchEyeState((ImageView)view, true);
                    }

                    passwordEditText.setSelection(start, end);
                }

                // Returns false so the touch is not consumed and the view still gets its usual
                // touch handling.
                return false;
            }
        });

        // Makes the keyboard offer a Done action, which the listener below treats as a submit.
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returns true only for Done, which consumes that action; other editor
                        // actions fall through to default handling.
                        if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                            unlockEventListener.get().onUnlockMasterPassword(new XString(passwordEditText.getText().toString()));
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void initLoginButton(View rootView) {
        unlockButton = rootView.findViewById(R.id.unlockButton);
        // Tints the ic_unlocked icon and sets it as the left compound drawable of the inner button
        // inside the unlockButton layout.
        Drawable drawable = SPDrawableTools.getTintedDrawable(getContext(), R.drawable.ic_unlocked, R.color.ic_unlocked);
        ((Button)unlockButton.findViewById(R.id.button)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits the same way as the Done key, copying the current text into a new
                // XString on each click.
                unlockEventListener.get().onUnlockMasterPassword(new XString(passwordEditText.getText().toString()));
            }
        });
    }

    public void initLockHelp(View rootView) {
        lockHelp = rootView.findViewById(R.id.forgotLayout);
        TextView forgotText = lockHelp.findViewById(R.id.forgotText);

        // ORs the underline into the existing paint flags, so the other flags are kept.
        forgotText.setPaintFlags(forgotText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is taken from AppLinkFactory at click time, not when the listener is
                // set.
                String forgottenPasswordUrl = appLinkFactory.getForgottenPasswordUrl();
                androidAppUtils.openUrl(getActivity(), forgottenPasswordUrl);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscribeEditTextHighlightEventsDisposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so the help reappears only after a new password highlight event.
        if (lockHelp != null) {
            ViewVisibilityHelper.hideView(lockHelp);
        }
    }

    @Override
    public void onPause() {
        // Clears the typed password before the base pause, so it is not left in the field while
        // the screen is in the background.
        passwordEditText.setText("");
        super.onPause();
    }
}
