/*
 * Builds a password generator screen inside a toolbar-and-container layout. A button creates a
 * password from the TspGeneratePasswordSettings instance, and a dialog then either saves it into a
 * new account or copies it, recording it in the history in both cases. The length, character-set
 * and exclude-similar controls write straight through to those settings, and the four
 * character-set switches will not let the last enabled one be turned off. History is loaded from
 * storage 500 ms after the view is built and is drawn by updateHistory. updateHistory keeps
 * historyItems and historyView as parallel lists of the shown entries and their row views,
 * animating rows in as they are added and collapsing them all when the history becomes empty.
 */
package com.cyvatro.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.expiration.NewItemInterceptorKt;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.passgen.PassHistoryItem;
import com.cyvatro.android.misc.passgen.TspGeneratePasswordSettings;
import com.cyvatro.android.model.PasswordGeneratorScreenItem;

import java.util.ArrayList;
import java.util.Date;

public class PasswordGeneratorFragment extends Fragment implements ScreenItemOwnerFragment<PasswordGeneratorScreenItem> {
    /**
     * Entries that already have a row on screen; index i matches index i of historyView.
     * updateHistory uses contains() on this list to decide whether to add a row, so it relies on
     * PassHistoryItem equality.
     */
    public final ArrayList<PassHistoryItem> historyItems = new ArrayList<>();
    /**
     * Row views in the order they were added. This is the reverse of their on-screen order,
     * because each row is inserted at the top of list.
     */
    public final ArrayList<View> historyView = new ArrayList<>();
    public Toolbar toolbar;
    public EditText passwordField;
    /**
     * Holds the generator options and the password history. It is created anew in each
     * onCreateView and only gets its storage from the delayed task.
     */
    public TspGeneratePasswordSettings tspGeneratePasswordSettings;
    public EditText lengthField;
    /**
     * Four character-set switches plus the exclude-similar switch; only the first four take part
     * in the at-least-one rule.
     */
    public SwitchCompat az, AZ, num, specialChars, excludeSimilar;
    public LinearLayout list;
    public View clearHistoryButton;
    public PasswordGeneratorScreenItem screenItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final android.view.View rootView = inflater.inflate(R.layout.fragment_spitem_toolbar_and_container, container, false);
        // Both lists are cleared because the fragment object can outlive its old view. Stale
        // entries would make updateHistory skip items whose rows no longer exist.
        historyItems.clear();
        historyView.clear();

        toolbar = rootView.findViewById(R.id.toolbar);
        ToolbarUtils.setBackNav(toolbar, getActivity());
        ToolbarUtils.setTitleWithFont(toolbar, R.string.autofill_pass_gen);

        final ViewGroup contentContainer = rootView.findViewById(R.id.innerContainer);
        final View contentRootView = inflater.inflate(R.layout.fragment_passwordgenerator, contentContainer, false);
        contentContainer.addView(contentRootView);

        tspGeneratePasswordSettings = new TspGeneratePasswordSettings();

        passwordField = contentRootView.findViewById(R.id.passwordField);
        final ImageView viewEye = contentRootView.findViewById(R.id.viewPasswordImage);
        viewEye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final int start = passwordField.getSelectionStart();
                    final int end = passwordField.getSelectionEnd();
                    // Toggles only between the exact hidden and visible text-password types,
                    // switching the eye icon state along with it; any other input type is left as
                    // it is.
                    if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        SPDrawableTools.switchEyeState(viewEye, false);
                    } else if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPDrawableTools.switchEyeState(viewEye, true);
                    }
                    // Puts back the selection read before the type change, since changing the
                    // input type can move the cursor.
                    passwordField.setSelection(start, end);
                }
                // Returning false leaves the touch unconsumed, so the view's other touch handling
                // still runs.
                return false;
            }
        });

        final Button btnGen = contentRootView.findViewById(R.id.createButton);
        btnGen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new password is written to the field before the dialog opens, and both
                // dialog options read it back from the field.
                passwordField.setText(tspGeneratePasswordSettings.GeneratePassword());
                final SPDialog dlg = new SPDialog(getActivity());
                dlg.setTitle(getString(R.string.select_option));

                dlg.setItems(new String[]{getString(R.string.save_to_new_acc),
                                getString(R.string.copy_to_clipboard)}, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                String password = passwordField.getText().toString();
                                switch (which) {
                                    case 0:
                                        // When the interceptor returns true the click ends here,
                                        // so nothing is saved to history and no account screen
                                        // opens.
                                        if (NewItemInterceptorKt.interceptNewItem(getActivity())) {
                                            return;
                                        }
                                        // The password is recorded and the list refreshed before
                                        // the account screen opens. The cast that follows means
                                        // this option works only when the host activity is a
                                        // MyDataActivity.
                                        tspGeneratePasswordSettings.savePassword(password, null);
                                        updateHistory();
                                        ((MyDataActivity)getActivity()).showCreateAccountWithPassword(password);
                                        break;
                                    case 1:
                                        // Copying also records the password in history, just as
                                        // saving does.
                                        ClipboardUtils.copy(password, getActivity());
                                        tspGeneratePasswordSettings.savePassword(password, null);
                                        updateHistory();
                                        break;
                                }
                            }
                        }
                );
                dlg.show();

            }
        });

        lengthField = contentRootView.findViewById(R.id.passwordLengthField);

        az = contentRootView.findViewById(R.id.isLowerCase);
        AZ = contentRootView.findViewById(R.id.isUpperCase);
        num = contentRootView.findViewById(R.id.isNums);
        specialChars = contentRootView.findViewById(R.id.isSpecChars);
        excludeSimilar = contentRootView.findViewById(R.id.excludeSimilarCheck);

        final LinearLayout advancedOptions = contentRootView.findViewById(R.id.advanced_options);

        // The live params object is changed in place, so tablets get the options block aligned
        // right and other devices get it centred when the layout next runs.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams ) advancedOptions.getLayoutParams();
        if (MiscMethods.isTablet(getActivity())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        final ImageView collapseExpandBtn = contentRootView.findViewById(R.id.collapseExpand);
        collapseExpandBtn.setImageDrawable(SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_expand_arrow, R.color.tint_icon));

        final LinearLayout collapseExpand = contentRootView.findViewById(R.id.optionsLayout);

        advancedOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The options layout's visibility is the only state here, and the arrow icon is
                // set to match the new state before the animation starts.
                if (collapseExpand.getVisibility() == View.VISIBLE) {
                    collapseExpandBtn.setImageDrawable(SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_expand_arrow, R.color.tint_icon));

                    MiscMethods.collapseView(collapseExpand);

                } else {
                    collapseExpandBtn.setImageDrawable(SPDrawableTools.getTintedDrawable(getActivity(), R.drawable.ic_collapse_arrow, R.color.tint_icon));

                    MiscMethods.expandView(collapseExpand);

                }

            }
        });

        // The field is filled before the watcher is added, so this initial text does not feed back
        // into the settings.
        lengthField.setText(String.valueOf(tspGeneratePasswordSettings.getPasswordLength()));
        lengthField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                final String value = s.toString();

                // An empty field is allowed while typing and leaves the stored length unchanged.
                if (TextUtils.isEmpty(value)) return;
                // A length of zero is replaced by the default length
                if (TextUtils.isDigitsOnly(value) && Integer.parseInt(value) == 0) {
                    // setText re-enters this watcher with "15", which then stores 15 unless the
                    // settings already hold it. Inputs such as "0" or "000" both parse to zero and
                    // end up here.
                    lengthField.setText(String.valueOf(15));
                    return;
                }
                // Non-digit text is ignored, and the setter runs only when the value differs from
                // the stored length. For example, typing "20" over a stored 15 stores 20, while a
                // re-entry with an equal value does nothing.
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) && !value.equals(String.valueOf(tspGeneratePasswordSettings.getPasswordLength()))) {
                    tspGeneratePasswordSettings.setPasswordLength(Integer.parseInt(value));
                }
            }
        });

        // At least one character set has to stay enabled
        az.setChecked(tspGeneratePasswordSettings.isEnabledLowerCase());
        // The switch is set before its listener is attached, so loading the saved state does not
        // call the setter.
        az.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If this switch is turned off while the other three are off, it is checked again.
                // That setChecked fires this listener with isChecked true, which then stores true,
                // so the settings never see all four disabled. Example: only az is on, the user
                // unchecks it, and it flips back on.
                if (!AZ.isChecked() && !num.isChecked() && !specialChars.isChecked() && !isChecked) {
                    az.setChecked(true);
                    return;
                }
                tspGeneratePasswordSettings.setEnabledLowerCase(isChecked);
            }
        });

        AZ.setChecked(tspGeneratePasswordSettings.isEnabledUpperCase());
        AZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the lower-case switch, with this switch in its place.
                if (!az.isChecked() && !num.isChecked() && !specialChars.isChecked() && !isChecked) {
                    AZ.setChecked(true);
                    return;
                }

                tspGeneratePasswordSettings.setEnabledUpperCase(isChecked);
            }
        });

        // Exclude-similar is independent of the character-set rule and is stored as given.
        excludeSimilar.setChecked(tspGeneratePasswordSettings.isEnabledExcludeSimilarSymbols());
        excludeSimilar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                tspGeneratePasswordSettings.setEnabledExcludeSimilarSymbols(isChecked);
            }
        });

        num.setChecked(tspGeneratePasswordSettings.isEnabledNumbers());
        num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the lower-case switch, with this switch in its place.
                if (!AZ.isChecked() && !az.isChecked() && !specialChars.isChecked() && !isChecked) {
                    num.setChecked(true);
                    return;
                }
                tspGeneratePasswordSettings.setEnableNumbers(isChecked);
            }
        });

        specialChars.setChecked(tspGeneratePasswordSettings.isEnabledSpecialSymbols());
        specialChars.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the lower-case switch, with this switch in its place.
                if (!AZ.isChecked() && !num.isChecked() && !az.isChecked() && !isChecked) {
                    specialChars.setChecked(true);
                    return;
                }
                tspGeneratePasswordSettings.setEnableSpecialSymbols(isChecked);
            }
        });

        list = contentRootView.findViewById(R.id.list);
        clearHistoryButton = contentRootView.findViewById(R.id.btnClear);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SPDialog dialog = new SPDialog(getActivity());
                dialog.setTitle(getString(R.string.autofill_pass_gen));
                dialog.setMessage(getString(R.string.clear_history_msg));
                // The confirming action sits on the negative button.
                dialog.setNegativeButton(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // updateHistory then finds an empty history and takes its collapse branch,
                        // animating every row away.
                        tspGeneratePasswordSettings.clearHistory();
                        updateHistory();
                    }
                });
                dialog.setNeutralButton(getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Load the stored history shortly after the view is created
        clearHistoryButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left before this runs has no activity to load the history into.
                if (!isAdded()) {
                    return;
                }
                // Storage needs the activity, which is why this runs only after the isAdded check.
                // updateHistory then draws whatever history was loaded.
                tspGeneratePasswordSettings.openStorage(getActivity());
                updateHistory();
                // Drops any still-queued copy of this runnable from the button's message queue.
                clearHistoryButton.removeCallbacks(this);
            }
        }, 500);

        return rootView;
    }

    /**
     * Brings the on-screen list in line with the settings' history. A non-empty history adds rows
     * only for items not yet in historyItems, and an empty history animates every row away and
     * resets both lists. It never removes a single row for an item that has left a history that is
     * still non-empty.
     */
    public void updateHistory() {

        final ArrayList<PassHistoryItem> _items = new ArrayList<>();
        // Iterates a snapshot copied into a new list rather than the settings' own collection.
        _items.addAll(tspGeneratePasswordSettings.getHistory());

        if (!_items.isEmpty()) {
            // If the list container was collapsed, it is revealed before any row is added.
            if (list.getVisibility() == View.GONE) {
                MiscMethods.expandView(list);
            }
            for (int i = 0; i < _items.size(); i++) {
                final PassHistoryItem item = _items.get(i);
                // A row is inflated for every item, even items already shown. Those extra rows are
                // dropped when the contains check below finds the item present.
                final View view = getLayoutInflater().inflate(R.layout.passhistory_list_item, null);
                final EditText passwordEditText = view.findViewById(R.id.passwordField);
                passwordEditText.setText(item.getPassword());
                final String url = item.getUrl();
                // The URL line keeps its layout default unless the item has a non-empty URL.
                if (!TextUtils.isEmpty(url)) {
                    TextView textView2 = view.findViewById(R.id.url);
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(url);
                }
                ((TextView) view.findViewById(R.id.text1)).setText(getString(R.string.genareted_date, DateFormat.getDateFormat(getActivity())
                        .format(new Date(item.getTimestamp()))));

                final ImageView viewEyeButton = view.findViewById(R.id.viewPasswordImage);
                viewEyeButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            final int start = passwordEditText.getSelectionStart();
                            final int end = passwordEditText.getSelectionEnd();
                            if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                                // Before this row is revealed, updateEyeView hides the password in
                                // every other row. With two or more rows, at most one history
                                // password is visible at a time.
                                updateEyeView();
                                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                SPDrawableTools.switchEyeState(viewEyeButton, false);
                            } else if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                SPDrawableTools.switchEyeState(viewEyeButton, true);
                            }
                            passwordEditText.setSelection(start, end);
                        }
                        return false;
                    }
                });

                view.findViewById(R.id.copyButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardUtils.copy(passwordEditText.getText().toString(), getActivity());
                    }
                });

                // New rows go to index 0, so the later an item appears in the history, the higher
                // its row sits. Each row starts as GONE so that expandView can animate it open.
                if (!historyItems.contains(item)) {
                    historyItems.add(item);
                    historyView.add(view);
                    view.setVisibility(View.GONE);
                    list.addView(view, 0);
                    MiscMethods.expandView(view);
                }
            }
        } else {
            if (!historyView.isEmpty()) {
                for (int i = historyView.size() - 1; i >= 0; i--) {
                    // Rows are walked from last to first, so index 0, the first row added, is
                    // flagged as last, and its end handler does the final cleanup.
                    boolean isLast = i == 0;
                    final View v = historyView.get(i);
                    // The height is read before any change. A row that was never measured gives 0
                    // and so a zero-length animation.
                    final int initialHeight = v.getMeasuredHeight();

                    // Collapses the history row from its measured height down to zero
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // At the final frame the row is hidden rather than set to a height of
                            // 0.
                            if (interpolatedTime == 1) {
                                v.setVisibility(View.GONE);
                            } else {
                                v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                v.requestLayout();
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };

                    final boolean finalIsLast = isLast;
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Each row removes itself from list when its own animation ends. Only
                            // the row flagged as last also clears both lists and collapses the
                            // container.
                            list.removeView(v);
                            if (finalIsLast) {
                                historyItems.clear();
                                historyView.clear();
                                MiscMethods.collapseView(list);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // The duration in milliseconds equals the row height in dp; for example, a 144
                    // px row at density 3 animates for 48 ms.
                    a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
                    v.startAnimation(a);
                }
            }
        }
    }

    /**
     * Hides the password in every history row that currently shows it and resets that row's eye
     * icon. With zero or one row it does nothing.
     */
    public final void updateEyeView() {
        if (historyView.size() > 1) {
            for (int i = 0; i < historyView.size(); i++) {
                // The cast requires each row's root view to be a ViewGroup.
                final ViewGroup vg = (ViewGroup) historyView.get(i);
                final EditText passwordField = vg.findViewById(R.id.passwordField);
                final ImageView viewEyeButton = vg.findViewById(R.id.viewPasswordImage);
                if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    SPDrawableTools.switchEyeState(viewEyeButton, true);
                }
            }
        }
    }


    /**
     * Stores the screen item handed over by the owner. getScreenItem returns it unchanged, or null
     * until it has been set.
     */
    public void setScreenItem(PasswordGeneratorScreenItem screenItem) {
        this.screenItem = screenItem;
    }

    @Override
    public PasswordGeneratorScreenItem getScreenItem() {
        return screenItem;
    }
}
