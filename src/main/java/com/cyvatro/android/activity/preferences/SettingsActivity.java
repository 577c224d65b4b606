/*
 * Shows the app settings as a list of headers that open preference fragments, with a toolbar
 * placed over the content and the content pushed down by the theme's action bar height. onCreate
 * injects settingsPref, builds the Frw check and protection delegates, and starts subscriptions
 * that stay live until onDestroy. onResume styles the list once, installs the row click handler
 * and subscribes status bar colors, and onPause disposes that subscription. The headers come from
 * a resource in onBuildHeaders and are rebound through CustomHeaderAdapter in setListAdapter. The
 * most recently attached fragment is kept so that activity results and back presses can be
 * forwarded to it.
 */
package com.cyvatro.android.activity.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.base.ProtectedActivityDelegate;
import com.cyvatro.android.activity.frw.FrwCheckDelegate;
import com.cyvatro.android.activity.mydata.HasBack;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.MasterPasswordDialog;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.multiwindow.MultiWindowSupport;
import com.cyvatro.android.misc.statusbar.ActivityStatusBarUtilsKt;
import com.cyvatro.android.misc.statusbar.SystemBarColors;
import com.cyvatro.android.misc.tracker.CrashReportHandler;
import com.cyvatro.android.misc.tracker.TrackersWrapper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SettingsActivity extends AppCompatPreferenceActivity
{
	/**
	 * Class name of SyncPreferenceFragment, for use as the fragmentName of openSettings; it passes
	 * isValidFragment because it lives in this package.
	 */
	public static final String syncSettings = SyncPreferenceFragment.class.getName();
	
	/**
	 * Filled by onBuildHeaders, or from the adapter in setListAdapter if still null;
	 * onGetInitialHeader reads index 1 of it.
	 */
	public List<Header> mHeaders;

	public ProtectedActivityDelegate protectedDelegate;
	/**
	 * Set once the list view has been styled, so the styling runs at most once per activity
	 * instance.
	 */
	public boolean mListStyled;
    /**
     * Last fragment seen by onAttachFragment; it receives forwarded activity results and back
     * presses and decides which screen onResume tracks.
     */
    public Fragment fragment = null;
	
	public Toolbar toolbar;
	public MultiWindowSupport multiWindowSupport;
    public Disposable subscriptions;
	public Disposable onCreateSubscriptions;
    public FrwCheckDelegate frwCheckDelegate;
	@Inject public SettingsPref settingsPref;

	/**
	 * A non-empty fragmentName goes in as EXTRA_SHOW_FRAGMENT so the framework opens that fragment
	 * directly, subject to isValidFragment; a null or empty name opens the header list.
	 */
	public static void openSettings(Activity activity, String fragmentName) {
		Intent openSettings = new Intent(activity, SettingsActivity.class);
		if (!TextUtils.isEmpty(fragmentName)) {
			openSettings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName);
		}
		activity.startActivity(openSettings);
	}

	@Override
	public void onResume() {
		SpLog.log(SettingsActivity.class.getName() + " SpActivity onResume");
		super.onResume();
		// When getListView returns null the flag stays false, so the styling is retried on a later
		// resume.
		if (!mListStyled) {
			if (getListView() != null) {
				getListView().setPadding(0, 0, 0, 0);
                getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
                getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
				getListView().setCacheColorHint(Color.TRANSPARENT);
				mListStyled = true;
			}
		}

		// The listener is replaced on every resume; each click is routed to the feedback email, to
		// the master password dialog, or straight to onHeaderClick.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private void openPreferences(Header header, int index) {
                onHeaderClick(header, index);
				// Keeps the list positioned on the clicked row after the header opens.
				getListView().setSelection(index);
            }

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Header header = (Header) getListAdapter().getItem(position);
				// The feedback row is matched by its title resource and never reaches
				// onHeaderClick.
				if (header.titleRes == R.string.feedback) {
					CrashReportHandler.composeFeedbackEmail(SettingsActivity.this);
					TrackersWrapper.trackAppScreenDisplayed("Settings Feedback Screen");
				} else if (header.fragment.equals(AppProtectionPreferenceFragment.class.getName())) {
					// App protection settings require the master password first
					MasterPasswordDialog.show(SettingsActivity.this, "", () -> openPreferences(header, position), () -> {});
				} else {
					// Every other header opens at once with no password prompt.
					openPreferences(header, position);
				}
			}


		});

        // The check runs again on every resume as well as in onCreate.
        frwCheckDelegate.checkFrw(this);
        protectedDelegate.onResume();

		// With no fragment attached yet, tablets track a new AccountPreferencesFragment instance
		// and phones track the activity itself.
		if (fragment == null) {
			if (MiscMethods.isTablet(this)) {
				TrackersWrapper.trackScreen(new AccountPreferencesFragment());
			} else {
				TrackersWrapper.trackScreen(this);
			}
		} else {
			TrackersWrapper.trackScreen(fragment);
		}
		// Subscribed on each resume and disposed in onPause, so the bar colors are applied only
		// while the screen is in front.
		subscriptions = ActivityStatusBarUtilsKt.subscribeActivity(this,
				Observable.just(new SystemBarColors(this,  R.color.white, R.color.background_main)));
	}

	@Override
	public void onStart() {
		super.onStart();
		protectedDelegate.onStart();
	}

    @Override
	public void showBreadCrumbs(CharSequence title, CharSequence shortTitle) {
		// Ignores the breadcrumb titles passed in and always shows the fixed settings title.
		setTitle(R.string.settings);
	}

	@Override
    public void onAttachFragment(Fragment f) {
        // A null field never equals f, so the first attach is always tracked; a re-attach of the
        // same fragment is not counted again.
        if (!f.equals(fragment)) {
            TrackersWrapper.trackScreen(f);
        }

         fragment = f;
         super.onAttachFragment(f);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the last attached fragment before the normal dispatch.
		if (fragment!=null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void setTitle(CharSequence title)
    {
		// Calls that arrive before onCreate assigns toolbar are dropped.
		if (toolbar==null) return;
        ToolbarUtils.setTitleWithFont(toolbar, title);
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before the subscriptions below, which use settingsPref.
		InjectorKt.getAppInjector(this).inject(this);

		frwCheckDelegate = new FrwCheckDelegate(this);
		// The protection delegate shares the same FrwCheckDelegate instance.
		protectedDelegate = new ProtectedActivityDelegate(this, frwCheckDelegate);
		multiWindowSupport = new MultiWindowSupport(this);

        frwCheckDelegate.checkFrw(this);
        // Both subscriptions are combined so that onDestroy ends them with one dispose call.
        onCreateSubscriptions = new CompositeDisposable(
                multiWindowSupport.subscribe(),
                // Secure screen handling
                settingsPref.subscribeSecureScreen(this)
        );
        protectedDelegate.onCreate(savedInstanceState);
		
		final ViewGroup parent = findViewById(android.R.id.content);
		
		View title = parent.findViewById(android.R.id.title);
        if (title != null) {
			// In multi-pane mode, which onIsMultiPane ties to tablets, the framework title view is
			// hidden.
			if (isMultiPane()) {
				title.setVisibility(View.GONE);
			}
		}
		
        TypedArray mTypedArray = getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.actionBarSize
        });
        // Size in pixels, 0 if the theme leaves it unset; for example 56dp at density 3 gives 168,
        // which becomes the top margin.
        int abHeight = (int) mTypedArray.getDimension(0, 0);
        mTypedArray.recycle();

        int margin = abHeight;

        // Push the content below the toolbar that is inflated on top of it
        View content = parent.getChildAt(0);
        // Only coordinator, frame and linear layout params are adjusted; with any other type the
        // content keeps its margin and sits under the toolbar.
        if (content != null) {
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            if (contentParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) contentParams;

                params.topMargin = margin;
                content.setLayoutParams(params);

            } else if (contentParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentParams;

                params.topMargin = margin;
                content.setLayoutParams(params);

            } else if (contentParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentParams;

                params.topMargin = margin;
                content.setLayoutParams(params);
            }
        }

		final LayoutInflater inflater = LayoutInflater.from(this);
        // Passing parent as root attaches the toolbar to the content view and returns parent, so
        // the lookup below searches the whole content view.
        View layout = inflater.inflate(R.layout.toolbar, parent);
        toolbar = layout.findViewById(R.id.toolbar_actionbar);
        ToolbarUtils.setBackNav(toolbar, this);
		ToolbarUtils.setTitleWithFont(toolbar, R.string.settings);
		
	}

	
	@Override
	public void onPause() {
		SpLog.log(SettingsActivity.class.getName() + " SpActivity onPause");
        // Ends the status bar subscription made in onResume.
        subscriptions.dispose();
		super.onPause();
	}

	@Override
    public void onStop() {
		SpLog.log(SettingsActivity.class.getName() + " SpActivity onStop");
        multiWindowSupport.checkScreenState();
		protectedDelegate.onStop();
        super.onStop();
    }

    @Override
	public void onDestroy() {
		SpLog.log(SettingsActivity.class.getName() + " SpActivity onDestroy");
		onCreateSubscriptions.dispose();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        // A fragment implementing HasBack that returns true from onBack consumes the press and the
        // activity stays open.
        if (fragment instanceof HasBack && ((HasBack) fragment).onBack()) {
            return;
        }
		super.onBackPressed();
	}

    @Override
	public boolean onIsMultiPane() {
		return MiscMethods.isTablet(this);
	}
	
	@Override
	public Header onGetInitialHeader()
	{
		// The second header is opened first, not the one at index 0.
		return mHeaders.get(1);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onBuildHeaders(List<Header> target)
	{
		loadHeadersFromResource(R.xml.pref_headers, target);
		mHeaders = target;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Any name containing this package name as a substring passes, which also covers
        // sub-packages such as appprotection.
        if (fragmentName.contains(SettingsActivity.class.getPackage().getName())) {
            return true;
        }
        return false;
    }

	@Override
	public void setListAdapter(ListAdapter adapter)
	{
		// With a null adapter or list, super.setListAdapter is never called.
		if( adapter == null || getListView() == null )
			return;
		
		// Headers are copied from the adapter only when onBuildHeaders has not filled the list;
		// each item is cast to Header.
		if( mHeaders == null )
		{
			mHeaders = new ArrayList<Header>();
			int headerCount = adapter.getCount();
			for( int i = 0; i < headerCount; i++ )
				mHeaders.add( (Header) adapter.getItem( i ) );
		}
		
		CustomHeaderAdapter custom_adapter = new CustomHeaderAdapter( this, mHeaders, R.layout.preference_list_selector_singleline);
		super.setListAdapter(custom_adapter);
	}
	
	/**
	 * Binds each Header to the title TextView of the single-line row layout, with a formatted
	 * title for the account row.
	 */
	public static class CustomHeaderAdapter extends ArrayAdapter<PreferenceActivity.Header>
	{
		public CustomHeaderAdapter(Context context, List<PreferenceActivity.Header> objects, int resource)
		{
			super(context, resource, android.R.id.title, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A null convertView is passed, so a new row is inflated for every call instead of
			// recycling one.
			final View v = super.getView(position, null, parent);
			final TextView tv = v.findViewById(android.R.id.title);
            final Header item = getItem(position);
			// The account row title is formatted with the brand account string; all other rows use
			// the header's own title.
			if (AccountPreferencesFragment.class.getName().equals(item.fragment)) {
				tv.setText(getContext().getString(R.string.my_stickyaccount, getContext().getString(R.string.brand_account)));
			} else {
                tv.setText(item.getTitle(getContext().getResources()));
            }
			return v;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event reports user presence before normal dispatch.
		CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
		return super.dispatchKeyEvent(event);
	}
}
