/*
 * Hosts the main data screens of the app as a stack of screen items held by a
 * MyFragmentPagerAdapter, showing its current fragment in the content frame. onCreate builds the
 * views and the adapter but skips the system fragment restore and keeps the bundle, so that
 * initScreenStack can rebuild the stack on a resume once the app is unlocked. Each resume
 * subscribes to screen changes and cache changes, and each pause disposes those subscriptions.
 * Navigation methods push or pop items; each push or pop re-renders the content frame through
 * onCurrentScreenUpdated. Back handling, deep links, the rating prompt and locking also run
 * through here.
 */
package com.cyvatro.android.activity.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.google.android.material.navigation.NavigationView;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.activity.unlock.AfterUnlockActions;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.autofill.AutofillSettingsWorkflow;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterFragment;
import com.cyvatro.android.fragment.sharing.SharingNavigation;
import com.cyvatro.android.fragment.sharing.SharingNavigationOwner;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.lists.SPItemsSearchListFragment;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.MyFragmentPagerAdapter;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.ScreenItem;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.statusbar.SystemBarColors;
import com.cyvatro.android.model.MainListScreenItem;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.SPItemsGroup;
import com.cyvatro.android.model.SearchScreenItem;
import com.cyvatro.android.model.SpItemGroupScreenItem;
import com.cyvatro.android.model.SpItemScreenItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.acc.AccountsAppGroup;
import com.cyvatro.android.model.acc.AccountsWebGroup;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.bm.BookmarksGroup;
import com.cyvatro.android.model.id.IdentitiesGroup;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.memo.Memo;
import com.cyvatro.android.model.memo.MemosGroup;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.localsync.discovery.Discovery;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Activity dealing mainly with viewing actual myData in main list.
 */
public class MyDataActivity
				extends SpProtectedActivity
				implements SharingNavigationOwner, SpAppManager.UnlockListener {
	/**
	 * Static, so a flag set by onUnlock on one instance is seen by the next resume of any
	 * instance; getAndSet in onResume runs the actions at most once per flag.
	 */
	public static AtomicBoolean pendingUnlockActions = new AtomicBoolean(false);

	/** Restored screen items */
	public Bundle savedInstanceState;

	/**
	 * Screen stack: its count is the number of screens, its current item decides what is shown in
	 * R.id.contentFrame.
	 */
	public MyFragmentPagerAdapter pagerAdapter;
	public SharingNavigation sharingNavigation;

	@Inject public AfterUnlockActions afterUnlockActions;
	@Inject public SpAppManager spAppManager;
	@Inject public DeepLinkParser deepLinkParser;
	@Inject public MenuIconsHelper menuIconsHelper;
	@Inject public BrandSyncDetails brandSyncDetails;
	@Inject public Discovery discovery;
	@Inject public SpItemManager spItemManager;
	@Inject public SettingsPref settingsPref;
	@Inject public SyncManager syncManager;

	public MyFragmentPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	/**
	 * Starts disposed so that an onPause before any onResume has nothing live to dispose; replaced
	 * on each resume.
	 */
	public Disposable subscriptions = Disposables.disposed();
	/**
	 * Set once in onCreate; on tablets the main list lives in its own frame, so it is never pushed
	 * on the stack.
	 */
	public boolean tabletScreen = false;

	public DrawerLayout drawer;

	public DrawerMenuHelper drawerMenuHelper;
	public NavigationView navigationView;

	/**
	 * Kept so that resumeSPCInfo does not create a second rating dialog while one is still
	 * showing.
	 */
	public SPDialog rateDialog = null;

	@Override public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Disable system restore
	}

	/**
	 * When the stack is empty (for example, the app stayed locked and initScreenStack never ran),
	 * the previous bundle is copied forward so the stack is not lost across repeated saves while
	 * locked.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		SpLog.log("MyDataActivityBundle: " + MiscMethods.bundleToString(outState));

		if (getPagerAdapter() == null || getPagerAdapter().getCount() == 0) {
			if (this.savedInstanceState != null && spAppManager.isLocked()) {
				SpLog.log("Could not restore because locked, saving old state.");
				outState.putAll(this.savedInstanceState);
			}
			super.onSaveInstanceState(outState);
			return;
		}

		getPagerAdapter().onSaveInstanceState(outState);

		SpLog.log("MyDataActivityBundle: " + MiscMethods.bundleToString(outState));

		// Remembers the latest saved stack so that a later save while locked and empty can reuse
		// it.
		savedInstanceState = outState;
		super.onSaveInstanceState(outState);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		SpLog.log("MyDataActivityBundle: " + MiscMethods.bundleToString(savedInstanceState));

		// Restore system call on screen rotation, but do not store screen items (fragments) stack here
		super.onCreate(null);

		// Store screen items stack for later
		this.savedInstanceState = savedInstanceState;

		// Must run before any injected field is used below (settingsPref, spAppManager and the
		// rest are null until then).
		InjectorKt.getAppInjector(this).inject(this);

		setContentView(R.layout.activity_main);
		tabletScreen = MiscMethods.isTablet(this);

		drawer = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);

		// create menu items
		drawerMenuHelper = new DrawerMenuHelper(this, navigationView.findViewById(R.id.drawerMenuList));
		drawerMenuHelper.initMenu();

		// Screens stack
		FrameLayout contentFrame = findViewById(R.id.contentFrame);

		// initialize fragment navigation
		pagerAdapter = new MyFragmentPagerAdapter();
		sharingNavigation = new SharingNavigation(pagerAdapter);

		// add main screen fragment for tablets
		if (tabletScreen) {
			// Committed now so the fragment is attached before the first resume; allowing state
			// loss lets it run even if state was already saved.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mainListFrame, new SPItemsMainListFragment())
					.commitNowAllowingStateLoss();
		}
	}

	@Override public Observable<SystemBarColors> getSystemBarColorsObservable() {
		return pagerAdapter.currentScreenFragmentObservable()
				.map(fragment -> {
					// Both colours start white; only the main list (always) and the sharing centre
					// (for free or expired accounts) overlay the second colour.
					SystemBarColors uiColors = new SystemBarColors(this, R.color.white, R.color.white);
					if (fragment instanceof SPItemsMainListFragment) {
						uiColors = uiColors.coveredWith(new SystemBarColors(this, null, R.color.background_blue));
					} else if (fragment instanceof SharingCenterFragment) {
						if (spAppManager.getStickyAccountInfo().isFreeOrExpired()) {
							uiColors = uiColors.coveredWith(new SystemBarColors(this, null, R.color.darkGrayBgColor));
						}
					}

					return uiColors;
				});
	}

	/**
	 * init screen stack for tablets and phones
	 */
	public final void initScreenStack() {
		// Guard against building twice, because onResume calls this on every unlocked resume.
		if (getPagerAdapter().getCount() > 0) {
			// Stack is already initialized ie on double onResume
			return;
		}

		// Restore state
		if (savedInstanceState != null) {
			pagerAdapter.restoreInstanceState(savedInstanceState);
			// A restored bundle may yield no screens; in that case the default screen below is
			// pushed instead.
			if (getPagerAdapter().getCount() > 0) {
				return;
			}
		}

		if (tabletScreen) {
			// User passwords is default screen on tablets
			showSpItemGroupScreen(new AccountsWebGroup());
		} else {
			// Main screen is default screen on phones
			showScreenItem(new MainListScreenItem());
		}
	}

	@Override public void onPostCreate(Bundle savedInstanceState) {
		// Passes null for the same reason onCreate does: no system restore of this activity's
		// state.
		super.onPostCreate(null);
	}

	@Override
	public void onResume() {
		SpLog.log("MyData resume");
		super.onResume();

		// The cache-change stream re-runs onResumeInner while the activity stays resumed, so data
		// changes redraw the current screen.
		subscriptions = new CompositeDisposable(
				discovery.subscribeVisible(this),
			pagerAdapter.currentScreenFragmentObservable()
				.subscribe(fragment -> onCurrentScreenUpdated()),
				spAppManager.cacheChanges().subscribe(unit -> onResumeInner())
		);

		if (!spAppManager.isLocked()) {
			initScreenStack();

			// Deep links; nothing more to do in this resume round once one is handled
			if (deepLinkHandle(getIntent())) {
				// Returning here skips onResumeInner, the autofill check and the pending unlock
				// actions for this round; pendingUnlockActions stays set and is consumed on a
				// later resume.
				return;
			}

			onResumeInner();

			// Autofill
			AutofillSettingsWorkflow.checkAutofill(this);

			// Unlock actions
			if (pendingUnlockActions.getAndSet(false)) {
				afterUnlockActions.postUnlockActions(this);
			}
		}

		SpLog.log("MyData resume end");
	}

	/**
	 * Refreshes the current screen and the rating prompt; logs and does nothing when locked, since
	 * the stack may not exist yet.
	 */
	public void onResumeInner() {
		if (spAppManager.isLocked()) {
			SpLog.logException(new RuntimeException("onResumeInner called when app is locked"));
			return;
		}

		SpLog.log("MyDataActivity.onResumeInner");
		getPagerAdapter().checkResume();
		if (getPagerAdapter().getCount() == 0) {
			// no screen to show
			return;
		}
		// Re-renders the content frame and drawer lock mode from the adapter's current fragment.
		onCurrentScreenUpdated();

		resumeSPCInfo();
	}

	@Override
	public void onPause() {
		super.onPause();

		SpLog.log("MyData pause");
		subscriptions.dispose();
	}

	/**
	 * The stored start time uses -1 for unset; the first call sets it two weeks ahead (14 × 24 ×
	 * 60 × 60 × 1000 = 1,209,600,000 ms, which fits in an int). A RateDialog is created once that
	 * time is reached, unless the app was rated or rejected or a rating dialog is already showing.
	 */
	public final void resumeSPCInfo(){
		long currentTime = System.currentTimeMillis();
		long nextRatingDialogStartTimestamp = settingsPref.getNextRatingDialogStartTs();
		final boolean isAppRatedOrRejected = settingsPref.isRatedOrRejected();
		if (nextRatingDialogStartTimestamp == -1){
			final long twoWeeksInMs = 14 * 24 * 60 * 60 * 1000;
			nextRatingDialogStartTimestamp = System.currentTimeMillis() + twoWeeksInMs;
			settingsPref.setNextRatingDialogStartTs(nextRatingDialogStartTimestamp);
		}

		if (nextRatingDialogStartTimestamp <= System.currentTimeMillis() && !isAppRatedOrRejected && (rateDialog == null || !rateDialog.isShowing())){
			rateDialog = new RateDialog(this);
		}
		SpLog.log("SPCUpdate postexecute work: " + (System.currentTimeMillis() - currentTime));
	}

	/**
	 * Updates settings of drawer menu -> enable swiping, etc.
	 */
	public void updateDrawer() {
		Fragment currentFragment = getCurrentScreenFragment();

		// Disabling drawer sliding on screens different than the passwords one
		if (tabletScreen || currentFragment instanceof SPItemsMainListFragment) {
			// Tablets always allow the drawer; phones allow it only on the main list screen.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/** Unlock actions are run on the next resume */
	@Override
	public void onUnlock() {
		// Only sets the flag; the actions need the resumed activity, so onResume runs them.
		pendingUnlockActions.set(true);
	}

	/**
	 * Locks app.
	 */
	public void doLock(){
		// Forget old autologin if exists to show password unlock screen
		if (spAppManager.getProtectionMethod() == ProtectionMethod.DISABLED) {
			spAppManager.getUnlockEncryptedValueManager().forgetCurrentCredentials();
		}
		spAppManager.lock();
	}

	/**
	 * Shows dialog for locking.
	 */
	public final void showLogOutDialog() {
		ProtectionMethod currentMethod = spAppManager.getProtectionMethod();
		int logOffDelayMin = settingsPref.getAutoLogOffDelay();

		// The confirmation dialog appears only when some protection method is set and auto log-off
		// delay is 0; otherwise back on the home screen just finishes the activity without
		// locking.
		if((currentMethod != ProtectionMethod.DISABLED) && (logOffDelayMin == 0)) {
			SPDialog dialog = new SPDialog(this);
			dialog.setTitle(getResources().getString(R.string.log_out));
			dialog.setMessage(getResources().getString(R.string.really_log_out_and_lock));
			dialog.setPositiveButton(getResources().getString(R.string.log_out), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLock();
				}
			});
			// A null listener means the neutral button only dismisses the dialog.
			dialog.setNeutralButton(getResources().getString(R.string.cancel), null);
			dialog.show();
		}
		else{
			finish();
		}
	}

	/** Use {@link HasBack} interface instead if you want to handle back behaviour */
	public void setToolbarBackNavWhenNotLast(Toolbar toolbar) {
		// A back arrow is shown only when there is a screen to pop to.
		if (pagerAdapter.getCount() > 1) {
			ToolbarUtils.setBackNav(toolbar, this);
		} else {
			toolbar.setNavigationIcon(null);
		}
	}

	@Override public void onBackPressed() {
		onBack();
	}

	/**
	 * Order matters: the current fragment may consume back first, then an open drawer is closed,
	 * then a single remaining screen leads to the log-out path, and only otherwise is the top
	 * screen popped.
	 */
	public void onBack() {
		Fragment screenFragment = getCurrentScreenFragment();
		if (screenFragment instanceof HasBack && ((HasBack) screenFragment).onBack()) {
			return;
		}

		// Back press cancels drawers
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			closeDrawer();
			return;
		}

		if (getPagerAdapter().getCount() == 1) {
			// Logout on home
			showLogOutDialog();
		} else {
			// Back navigation between screens
			navigateBack();
		}
	}

	/**
	 * Closes drawer menu.
	 */
	public void closeDrawer() {
		drawer.closeDrawer(GravityCompat.START);
	}

	/**
	 * Show create new account with default (generated) password.
	 * @param password Default password
	 */
	public void showCreateAccountWithPassword(String password) {
		// Replaces the activity intent, so the earlier intent and its data (for example, a deep
		// link) are no longer seen by deepLinkHandle.
		setIntent(new Intent().putExtra("com.cyvatro.android.fragment.PasswordGeneratorFragment", password));
		showSpItemScreen(new AccountWeb());
	}

	/**
	 * Rebuilds the group path first so that back from the new item walks up through its groups.
	 */
	public void showNewItemScreen(SPItem item) {
		rebuildPagerAdapterForItem(item);
		showSpItemScreen(item);
	}

	public void showSpItemOrGroupScreen(SPItem spItem) {
		if (spItem instanceof SPItemsGroup) {
			showSpItemGroupScreen((SPItemsGroup) spItem);
		} else {
			showSpItemScreen(spItem);
		}
	}

	public void showSpItemGroupScreen(SPItemsGroup group) {
		showScreenItem(new SpItemGroupScreenItem<>(group));
	}

	public void showEditSpItemScreen(SPItem spItem) {
		// The cast relies on pushItem making the new item's fragment current before it returns.
		showSpItemScreen(spItem);
		((SPItemFragment) getCurrentScreenFragment()).startEdit();
	}

	public void showSpItemScreen(SPItem spItem) {
		showScreenItem(new SpItemScreenItem<>(spItem));
	}

	public void showScreenItem(ScreenItem screenItem) {
		// The keyboard is hidden even if the push is then refused because the app is locked.
		MiscMethods.hideKeyboard(this);
		if (spAppManager.isLocked()) {
			SpLog.logException(new RuntimeException("showScreenItem called when app is locked"));
			return;
		}

		getPagerAdapter().pushItem(screenItem);
	}

	@Override public boolean onSearchRequested() {
		// Acts as a toggle: a second search request while search is shown pops the search screen.
		if (!(getCurrentScreenFragment() instanceof SPItemsSearchListFragment)) {
			SpLog.log("SEARCH");
			showScreenItem(new SearchScreenItem());
		} else {
			navigateBack();
		}
		// Always reports the request as handled, so the system search UI is not started.
		return true;
	}

	/**
	 * Walks from the item's group up through parent IDs, inserting each group at the front, then
	 * puts the type's root group (ID 0) and, on phones, the main list before them. Example: a web
	 * account in group 7 whose parent is 3, whose parent is 0, gives [main list, root, 3, 7]. Each
	 * entry is then pushed in order; the loop stops when no matching group is found (currGroup
	 * equals prevGroup) or a parent ID is 0.
	 */
	public final void rebuildPagerAdapterForItem(SPItem item) {
		// Rebuilds the screen stack from the item's group hierarchy up to the root group

		if (getPagerAdapter() != null && getPagerAdapter().getCount() > 0) {
			// Existing screens are removed so the rebuilt path replaces, not extends, the stack.
			getPagerAdapter().clean();
		}

		SPItemsGroup currGroup = null;
		SPItemsGroup prevGroup = null;
		List<ScreenItem> resultList = new ArrayList<>();
		if (item instanceof Memo) {
			do {
				prevGroup = currGroup;
				for (SPItemsGroup group : spItemManager.getMemoGroups()) {
					if (currGroup == null) {
						if (group.getId() == ((Memo) item).getGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					} else {
						if (group.getId() == currGroup.getParentGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					}

					currGroup = group;
					break;
				}
			} while (currGroup != null && currGroup != prevGroup && currGroup.getParentGroupID() != 0);

			MemosGroup group = new MemosGroup();
			group.setName(getResources().getString(R.string.memos));
			group.setId(0L);
			resultList.add(0, new SpItemGroupScreenItem<>(group));

		} else if (item instanceof AccountApp) {
			do {
				prevGroup = currGroup;
				for (SPItemsGroup group : spItemManager.getAppGroups()) {
					if (currGroup == null) {
						if (group.getId() == ((AccountApp) item).getGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					} else {
						if (group.getId() == currGroup.getParentGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					}

					currGroup = group;
					break;
				}
			} while (currGroup != null && currGroup != prevGroup && currGroup.getParentGroupID() != 0);

			AccountsAppGroup group = new AccountsAppGroup();
			group.setName(getResources().getString(R.string.app_accounts));
			group.setId(0L);
			resultList.add(0, new SpItemGroupScreenItem<>(group));

		} else if (item instanceof AccountWeb) {
			do {
				prevGroup = currGroup;
				for (SPItemsGroup group : spItemManager.getWebGroups()) {
					if (currGroup == null) {
						if (group.getId() == ((AccountWeb) item).getGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					} else {
						if (group.getId() == currGroup.getParentGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					}

					currGroup = group;
					break;
				}
			} while (currGroup != null && currGroup != prevGroup && currGroup.getParentGroupID() != 0);

			AccountsWebGroup group = new AccountsWebGroup();
			group.setName(getResources().getString(R.string.web_accounts));
			group.setId(0L);
			resultList.add(0, new SpItemGroupScreenItem<>(group));

		} else if (item instanceof Bookmark) {
			do {
				prevGroup = currGroup;
				for (SPItemsGroup group : spItemManager.getBookmarkGroups()) {
					if (currGroup == null) {
						if (group.getId() == ((Bookmark) item).getGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					} else {
						if (group.getId() == currGroup.getParentGroupID()) {
							resultList.add(0, new SpItemGroupScreenItem<>(group));
						} else {
							continue;
						}
					}

					currGroup = group;
					break;
				}
			} while (currGroup != null && currGroup != prevGroup && currGroup.getParentGroupID() != 0);

			BookmarksGroup group = new BookmarksGroup();
			group.setName(getResources().getString(R.string.bookmarks));
			group.setId(0L);
			resultList.add(0, new SpItemGroupScreenItem<>(group));

		} else if (item instanceof Identity) {
			// identities does not have any group...
			IdentitiesGroup group = new IdentitiesGroup();
			group.setName(getResources().getString(R.string.identities));
			group.setId(0L);
			// Identities have no subgroups, so only their root group is added.
			resultList.add(0, new SpItemGroupScreenItem<>(group));
		}

		// create main list fragment item where needed
		if (!tabletScreen) {
			resultList.add(0, new MainListScreenItem());
		}

		for (ScreenItem screenItem : resultList) {
			showScreenItem(screenItem);
		}
	}

	/**
	 * Handles the deep links coming to the app.
	 * @param data incoming {@link Intent}.
	 * @return {@code true} if the deep link handled, {@code false} otherwise.
	 */
	public final boolean deepLinkHandle(final Intent data) {
		// A null result means no deep link, so onResume carries on normally.
		DeepLink deepLink = deepLinkParser.parseDeepLink(data);
		if (deepLink != null) {
			//deepLink detected, starting sync
			syncManager.processSyncAfterChanges(this, true);
			// The shared-item tabs are added whether or not the link belongs to the current user.
			sharingNavigation.addSharedItemTabsFragment();

			//clearing intent data so this link will not be triggered again
			getIntent().setData(null);

			// The link carries "SH:" plus a SHA-256 hash of a username, compared
			// case-insensitively; a mismatch only shows an error snackbar and still counts as
			// handled.
			String myStickyHash = "SH:" + MiscMethods.getSHA256Hash(spAppManager.getStickyAccountInfo().getUsername());
			if(!myStickyHash.equalsIgnoreCase(deepLink.getStickyIdHash())){
				//showing snackbar that deep link is not for current user
				SpDialogs.showSnackbar(
						this,
						getResources().getString(R.string.sharing_deeplinking_wrong_sticky_id),
						true,
						SpDialogs.ToastStyle.ERROR
				);
			}
			return true;
		} else {
			return false;
		}
	}

	public ScreenItem getCurrentScreenItem() {
		return getPagerAdapter().getCurrentScreenItem();
	}

	public Fragment getCurrentScreenFragment() {
		return getPagerAdapter().getCurrentScreenFragment();
	}

	public void navigateBack() {
		MiscMethods.hideKeyboard(this);
		getPagerAdapter().navigateBack();
	}

	public final void onCurrentScreenUpdated() {
		// Committed now, allowing state loss, so the frame updates at once even when triggered
		// from a subscription after state was saved.
		getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
			.replace(R.id.contentFrame, pagerAdapter.getCurrentScreenFragment())
			.commitNowAllowingStateLoss();

		updateDrawer();
	}

	@Override public SharingNavigation getSharingNavigation() {
		return sharingNavigation;
	}

}
