/*
 * Supplies SPItemsListFragment with eight collaborators: item manager, shared item manager, sync
 * manager, feedback slate controller, app manager, app launcher, delete-confirmation dialog helper
 * and menu icons helper. The constructor only stores providers. injectMembers resolves each
 * provider once per call and writes the result straight into the fragment's matching field through
 * one static setter per field. Fields are assigned in the constructor's parameter order, and
 * nothing checks for null, so a provider that returns null leaves that field null.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.activity.mydata.MenuIconsHelper;
import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.fragment.ConfirmDeleteDialogHelper;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SPItemsListFragment_MembersInjector implements MembersInjector<SPItemsListFragment> {
  private final Provider<SpItemManager> spItemManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<FeedbackSlateController> feedbackSlateControllerProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<AndroidAppLauncher> androidAppLauncherProvider;

  private final Provider<ConfirmDeleteDialogHelper> confirmDeleteDialogHelperProvider;

  private final Provider<MenuIconsHelper> menuIconsHelperProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  /**
   * The eight providers are kept for the injector's whole life and read again on every
   * injectMembers call, so one injector can fill many fragment instances.
   */
  public SPItemsListFragment_MembersInjector(Provider<SpItemManager> spItemManagerProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<FeedbackSlateController> feedbackSlateControllerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<AndroidAppLauncher> androidAppLauncherProvider,
      Provider<ConfirmDeleteDialogHelper> confirmDeleteDialogHelperProvider,
      Provider<MenuIconsHelper> menuIconsHelperProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.feedbackSlateControllerProvider = feedbackSlateControllerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.androidAppLauncherProvider = androidAppLauncherProvider;
    this.confirmDeleteDialogHelperProvider = confirmDeleteDialogHelperProvider;
    this.menuIconsHelperProvider = menuIconsHelperProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  /**
   * Writes all eight fields in one pass. A field read before this runs does not hold the provided
   * value, and a second call overwrites every field with fresh provider results.
   */
  @Override
  public void injectMembers(SPItemsListFragment instance) {
    injectSpItemManager(instance, spItemManagerProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectFeedbackSlateController(instance, feedbackSlateControllerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectAndroidAppLauncher(instance, androidAppLauncherProvider.get());
    injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  /**
   * Each static setter assigns one field and needs no injector instance, so a single dependency
   * can be set without resolving the other seven.
   */
  public static void injectSpItemManager(SPItemsListFragment instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  /**
   * Follows the same one-field pattern. The fragment's field must be visible from this package for
   * the direct assignment to compile.
   */
  public static void injectSyncManager(SPItemsListFragment instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectFeedbackSlateController(SPItemsListFragment instance,
      FeedbackSlateController feedbackSlateController) {
    instance.feedbackSlateController = feedbackSlateController;
  }

  public static void injectSpAppManager(SPItemsListFragment instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectAndroidAppLauncher(SPItemsListFragment instance,
      AndroidAppLauncher androidAppLauncher) {
    instance.androidAppLauncher = androidAppLauncher;
  }

  public static void injectConfirmDeleteDialogHelper(SPItemsListFragment instance,
      ConfirmDeleteDialogHelper confirmDeleteDialogHelper) {
    instance.confirmDeleteDialogHelper = confirmDeleteDialogHelper;
  }

  public static void injectMenuIconsHelper(SPItemsListFragment instance,
      MenuIconsHelper menuIconsHelper) {
    instance.menuIconsHelper = menuIconsHelper;
  }

  public static void injectSharedItemManager(SPItemsListFragment instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
