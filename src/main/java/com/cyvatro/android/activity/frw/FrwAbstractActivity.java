/*
 * Base activity for the wizard screens. It injects brand configuration and settings, follows the
 * secure-screen setting while it lives, and runs a toolbar with an optional help menu and a row of
 * step checkboxes. Subclasses call initToolbar after setting their layout, then setStep to mark
 * finished and current steps. startActivity and finish pass the exit animation name to the next
 * screen as the backAnimation extra and play transitions by looking up ActivityAnimator methods by
 * name.
 */
package com.cyvatro.android.activity.frw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import animation.ActivityAnimator;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fontviews.TypefaceCache;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.misc.statusbar.ActivityStatusBarUtilsKt;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.inject.Inject;

public abstract class FrwAbstractActivity extends AppCompatActivity {

    private final static Pattern PATTERN_CONTAINS_LOWERCASE = Pattern.compile(".*[a-z].*");
    private final static Pattern PATTERN_CONTAINS_UPPERCASE = Pattern.compile(".*[A-Z].*");
    private final static Pattern PATTERN_CONTAINS_DIGIT = Pattern.compile(".*[0-9].*");

    /**
     * Shared with subclasses, which notify it to highlight one input field.
     */
    public final EditTextHighlightNotifier editTextHighlightNotifier = new EditTextHighlightNotifier();

    @Inject public BrandConfiguration brandConfiguration;
    @Inject public SettingsPref settingsPref;
	/**
	 * Created in onCreate and disposed in onDestroy, so onDestroy relies on onCreate having run.
	 */
	public Disposable onCreateSubscriptions;

	public Toolbar mActionBarToolbar;

    /**
     * Filled by initToolbar only when account creation is allowed; while it stays empty, setStep
     * returns at once.
     */
    public final ArrayList<CheckBox> checkBoxList = new ArrayList<>();

    /**
     * ActivityAnimator method names without the "Animation" suffix; a null or unknown name makes
     * the reflective lookup throw, and that exception is swallowed.
     */
    public String defaultAnimationIn = "fade";
    public String defaultAnimationOut = "fade";

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, not only the current screen.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Injection runs after super.onCreate and before settingsPref is read on the next line;
		// subclasses inject again for their own fields.
		InjectorKt.getAppInjector(this).inject(this);
		onCreateSubscriptions = settingsPref.subscribeSecureScreen(this);
        ActivityStatusBarUtilsKt.initSystemBarColors(this, R.color.white);

        // Forward default: the next screen pulls in from the right, and no exit name is recorded.
        // That screen's finish then looks up "nullAnimation", fails, and closes without a
        // transition.
        setAnimationIn("pullRightPushLeft");
        setAnimationOut(null);
    }

    @Override
    public void onDestroy() {
        onCreateSubscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence sequence) {
        super.setTitle(sequence);
        // Until initToolbar assigns the toolbar, only the platform title is set and an error is
        // logged.
        if (mActionBarToolbar!=null){
            SpLog.logError("setTitle " + sequence);
            ToolbarUtils.setTitleWithFont(mActionBarToolbar, sequence.toString());
        } else {
            SpLog.logError("setTitle error: mActionBarToolbar is NULL");
        }
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource and goes through the CharSequence overload, so the toolbar font is
        // applied too.
        setTitle(getString(resId));
    }

    public void initToolbar() {
		initToolbar(true);
	}

	/**
	 * The layout must contain toolbar_actionbar, because updateToolbarMenu uses the toolbar
	 * without a null check.
	 */
	public void initToolbar(boolean setBackNav) {
        final LinearLayout indicator = findViewById(R.id.indicator);
        if (indicator != null) {
            // With account creation allowed, the indicator shows four step boxes, indexed 0 to 3
            // in check1 to check4 order; otherwise it is hidden and the list stays empty.
            if (brandConfiguration.getAllowCreateAccount()){
                ViewCompat.setElevation(indicator, 5);
                checkBoxList.add((CheckBox) indicator.findViewById(R.id.check1));
                checkBoxList.add((CheckBox) indicator.findViewById(R.id.check2));
                checkBoxList.add((CheckBox) indicator.findViewById(R.id.check3));
                checkBoxList.add((CheckBox) indicator.findViewById(R.id.check4));
            } else {
                indicator.setVisibility(View.GONE);
            }

        }
        mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
		if(setBackNav){
            ToolbarUtils.setBackNav(mActionBarToolbar, this);
		}
        // Runs after mActionBarToolbar is assigned, because it builds the help menu on that
        // toolbar.
        updateToolbarMenu();
    }

    /**
     * Mark activity at passed step based on wizard steps
     *
     * @param activeSteps     array of active positions
     * @param nextStep currently active position
     */
    public void setStep(int[] activeSteps, int nextStep) {
        if(checkBoxList.isEmpty())
            return;

        // Each box is reset to a gray numbered circle, then turned into a green tick if its index
        // is in activeSteps; entries outside the list are ignored. Example with four boxes,
        // activeSteps {0,1} and nextStep 2: ticks on the first two, a dark "3", and a gray "4".
        for (int i = 0; i < checkBoxList.size(); ++i) {
            final CheckBox checkbox = checkBoxList.get(i);
            checkbox.setChecked(false);
            checkbox.setTypeface(TypefaceCache.getTypeface("fonts/Roboto-Regular.ttf", this));
            checkbox.setTextColor(ContextCompat.getColor(this, R.color.gray));
			// Labels are 1-based while list indices are 0-based.
			checkbox.setText(String.valueOf(i+1));
			checkbox.setBackground(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_circle, R.color.gray));
			for (int activeStep : activeSteps) {
				if (activeStep >= 0 && activeStep < checkBoxList.size() && activeStep == i) {
					SpLog.logError("Checkbox: active position " + activeStep);
					checkbox.setChecked(true);
					checkbox.setTextColor(ContextCompat.getColor(this, R.color.darkgreen));
                    checkbox.setText("");
					checkbox.setBackground(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_ok, R.color.darkgreen));
				}
			}
        }

		// Applied after the loop, so a step listed as both active and next gets the medium-font
		// numbered circle but stays checked. A nextStep outside 0 to size-1, such as -1, leaves
		// every box as the loop set it.
		if (nextStep >= 0 && nextStep < checkBoxList.size()) {
			SpLog.logError("Checkbox: next position " + nextStep);
			final CheckBox checkbox = checkBoxList.get(nextStep);
			checkbox.setTypeface(TypefaceCache.getTypeface("fonts/Roboto-Medium.ttf", this));
			checkbox.setTextColor(ContextCompat.getColor(this, R.color.light_black));
			checkbox.setText(String.valueOf(nextStep + 1));
			checkbox.setBackground(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_circle, R.color.light_black));
		}
    }

    /**
     * Shall return SpannableString that will be displayed when 'Help' info click on toolbar
     *
     * @return help message or null if help info shall be disabled
     */
    public SpannableString getHelpString() {
        return null;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation reuses onBackPressed, so it also closes the whole affinity unless a
        // subclass overrides back.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        findViewById(android.R.id.content).setBackgroundColor(Color.WHITE);
    }

    public void updateToolbarMenu(){
        // Clearing first lets this run again after getHelpString changes without adding the help
        // item twice.
        mActionBarToolbar.getMenu().clear();
        if(getHelpString() != null){
            mActionBarToolbar.inflateMenu(R.menu.activity_frw);
			mActionBarToolbar.getMenu().findItem(R.id.menu_help).setIcon(R.drawable.icon_help);
        }

        mActionBarToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_help:
                        // The help text is fetched again at click time, so the dialog shows the
                        // current string, not the one seen when the menu was built.
                        SpDialogs.showAlert(1, getResources().getString(R.string.help), getHelpString(), FrwAbstractActivity.this);
                        return true;
                }
                return false;
            }
        });
    }

    public void setAnimationIn(final String animationType) {
        defaultAnimationIn = animationType;
    }

    public void setAnimationOut(final String animationType) {
        defaultAnimationOut = animationType;
    }

    /**
     * For backward moves: the next screen slides in from the left, with no exit name recorded.
     */
    public void revertAnimation() {
        setAnimationIn("pullLeftPushRight");
        setAnimationOut(null);
    }

    @Override
    public synchronized void startActivity(final Intent intent) {
        // The exit animation name travels on the intent, so the started screen's finish can play
        // it.
        intent.putExtra("backAnimation", defaultAnimationOut);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is reused
        // and the activities above it are removed, instead of a duplicate being stacked.
        super.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        try {
            final ActivityAnimator activityAnimator = new ActivityAnimator();
            // Maps the name to ActivityAnimator's <name>Animation(Activity) method; for example,
            // "pullRightPushLeft" calls pullRightPushLeftAnimation. A null or missing name throws,
            // and the catch lets the screen open without a transition.
            final Method methodA = activityAnimator.getClass().getMethod(defaultAnimationIn + "Animation", Activity.class);
            methodA.invoke(activityAnimator, this);
        } catch (final Exception exception) {
        }
    }

    @Override
    public synchronized void startActivityForResult(final Intent intent, final int requestCode) {
        intent.putExtra("backAnimation", defaultAnimationOut);
        super.startActivityForResult(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), requestCode);
        try {
            final ActivityAnimator activityAnimator = new ActivityAnimator();
            final Method methodA = activityAnimator.getClass().getMethod(defaultAnimationIn + "Animation", Activity.class);
            methodA.invoke(activityAnimator, this);
        } catch (final Exception exception) {
        }
    }

    @Override
    public synchronized void finish() {
        // Posted to the UI thread so the transition is applied right after super.finish. The name
        // comes from the backAnimation extra set by the previous screen. An intent with no extras
        // makes getExtras return null, and that exception is caught too.
        runOnUiThread(() -> {
            super.finish();
            try {
                final ActivityAnimator activityAnimator = new ActivityAnimator();
                final Method methodA = activityAnimator.getClass().getMethod(getIntent().getExtras().getString("backAnimation") + "Animation", Activity.class);
                methodA.invoke(activityAnimator, FrwAbstractActivity.this);
            } catch (final Exception exception) {
            }
        });
    }

    public boolean dispatchKeyEvent(final KeyEvent ke) {
        // Reports user presence on every key event before the normal dispatch.
        CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
        return super.dispatchKeyEvent(ke);
    }
}
