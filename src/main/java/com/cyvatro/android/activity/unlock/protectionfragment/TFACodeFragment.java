/*
 * Takes a code of up to six digits and passes its text to the unlock controller's onUnlockTfaCode
 * on Done or an unlock tap, while an underlined help link calls onUnlockBypassRequired instead. It
 * must be hosted by UnlockActivity, whose controller it keeps through a weak reference and whose
 * highlight notifier it subscribes to for the code event. Views and the subscription are created
 * in onCreateView, and the subscription is disposed in onDestroyView. While paused, the clipboard
 * helper watches the field with length 6, and onResume or onDestroy stops it.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.callback.UnlockEventListener;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.misc.guihelper.GlobalLayoutKeyboardListener;
import com.cyvatro.android.unlocklibhelper.OTPInClipboardHelper;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class TFACodeFragment extends Fragment {


    /**
     * Inflated root from which all views below are found; onCreateView sets it before any init
     * call.
     */
    public View view = null;
    public View unlockButton;

    public EditText tfaCodeEditText;
    /**
     * Weak reference to the controller; the listeners call get() and use the result without
     * checking it, so the controller must outlive every tap.
     */
    public WeakReference<UnlockEventListener> unlockEventListener;
	/**
	 * One subscription per created view, paired with the dispose in onDestroyView.
	 */
	public Disposable subscribeEditTextHighlightEventsDisposable;

	public final OTPInClipboardHelper otpInClipboardHelper = new OTPInClipboardHelper();


	@Override
	public void onDestroy() {
		SpLog.log("TFACodeFragment onDestroy");
		// Stops watching even if the fragment is destroyed while paused.
		otpInClipboardHelper.dismissWatching();
		super.onDestroy();
	}

	@Override
    public void onAttach(final Context activity) {

        SpLog.log("TFACodeFragment.onAttach");

        super.onAttach(activity);
        // Any host other than UnlockActivity makes this cast throw.
        unlockEventListener = new WeakReference<UnlockEventListener>(((UnlockActivity) activity).unlockController);
    }


    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Same layout as TFABypassCodeFragment; here the message text is left as inflated and the
        // help link stays visible.
        view = inflater.inflate(R.layout.fragment_tfacode, container, false);

		SpLog.log("TFACodeFragment onCreateView");

        iniTfaCodeEditText();
        initUnlockButton();
        hideBypassHelp();

        SpLog.log("TFACodeFragment onCreateView finished");

        return view;
    }


	@Override
	public void onDestroyView() {
		subscribeEditTextHighlightEventsDisposable.dispose();
		super.onDestroyView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Resuming ends the watch started in onPause.
		otpInClipboardHelper.dismissWatching();
	}


	@Override
	public void onPause() {
		super.onPause();
		// 6 matches the length filter on the code field.
		otpInClipboardHelper.startWatching(6, tfaCodeEditText);
	}


	public final void iniTfaCodeEditText() {

        tfaCodeEditText = view.findViewById(R.id.tfaCodeEditText);

		// The highlight targets the code event; the lambda needs getActivity() to be non-null
		// whenever the event arrives.
		subscribeEditTextHighlightEventsDisposable = ((UnlockActivity) getActivity()).unlockController.editTextHighlightNotifier.subscribeEditTextHighlightEvents(EditTextHighlightNotifier.EditTextHighlightEvent.code, () -> ((UnlockActivity) getActivity()).unlockController.editTextHighlightNotifier.highlightEditText(tfaCodeEditText));

        // The later setInputType call decides the type; the filter limits the field to 6
        // characters.
        tfaCodeEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
        tfaCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        tfaCodeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

        final GlobalLayoutKeyboardListener globalLayout = new GlobalLayoutKeyboardListener(getActivity(), view, tfaCodeEditText);
        tfaCodeEditText.getViewTreeObserver().addOnGlobalLayoutListener(globalLayout);
        tfaCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Set on each edit and never cleared here.
                globalLayout.setIgnorePasswordOnGlobalLayout(true);
            }
        });


        tfaCodeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tfaCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only Done is consumed; any other action returns false.
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    // The text is passed unchecked, so an empty or partial code still reaches the
                    // listener.
                    unlockEventListener.get().onUnlockTfaCode(tfaCodeEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        EditTextFocus.requestFocus(tfaCodeEditText);

    }


    /**
     * Decorates the inner button with the tinted unlocked icon but attaches the click to the outer
     * unlock view.
     */
    public final void initUnlockButton() {
        unlockButton = view.findViewById(R.id.unlockButton);

        Drawable iconDrw = SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_unlocked, R.color.ic_unlocked);
        Button button;
        button = unlockButton.findViewById(R.id.button);
        button.setCompoundDrawablesWithIntrinsicBounds(iconDrw, null,  null, null);

        unlockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                unlockEventListener.get().onUnlockTfaCode(tfaCodeEditText.getText().toString());
            }
        });
    }

	public final void hideBypassHelp() {

		final View dontHaveCodeLayout = view.findViewById(R.id.dontHaveCodeLayout);
		TextView dontHaveCodeText = dontHaveCodeLayout.findViewById(R.id.dontHaveCodeText);
		// ORs in the underline flag so the link keeps its existing paint flags.
		dontHaveCodeText.setPaintFlags(dontHaveCodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		dontHaveCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Asks the controller for the bypass flow instead of submitting a code.
				unlockEventListener.get().onUnlockBypassRequired();
			}
		});


	}
}
