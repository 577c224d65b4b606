/*
 * Dagger members injector for SharingCenterFragment. It holds one Provider per injected field, and
 * injectMembers takes a value from each and assigns it to the matching public field. Fields are
 * set in a fixed order: shared item manager, SpcManager, preferences, then the feedback
 * controller. Each provider is asked once per call. The static inject methods each perform one
 * assignment and can be called on their own.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterFragment_MembersInjector implements MembersInjector<SharingCenterFragment> {
  /**
   * Providers are kept instead of values, so each injectMembers call fetches again; whether that
   * yields a new object depends on the provider's scope.
   */
  private final Provider<SharedItemManager> sharedItemManagerProvider;

  private final Provider<SpcManager> spcManagerProvider;

  private final Provider<DefaultPref> defaultPrefProvider;

  private final Provider<FeedbackSlateController> feedbackSlateControllerProvider;

  public SharingCenterFragment_MembersInjector(
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpcManager> spcManagerProvider, Provider<DefaultPref> defaultPrefProvider,
      Provider<FeedbackSlateController> feedbackSlateControllerProvider) {
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.defaultPrefProvider = defaultPrefProvider;
    this.feedbackSlateControllerProvider = feedbackSlateControllerProvider;
  }

  @Override
  public void injectMembers(SharingCenterFragment instance) {
    // Fields are written directly, so they must stay accessible, not private, in
    // SharingCenterFragment.
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
    injectDefaultPref(instance, defaultPrefProvider.get());
    injectFeedbackSlateController(instance, feedbackSlateControllerProvider.get());
  }

  /**
   * Static, so a component can set this single field without holding an injector instance.
   */
  public static void injectSharedItemManager(SharingCenterFragment instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectSpcManager(SharingCenterFragment instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectDefaultPref(SharingCenterFragment instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }

  public static void injectFeedbackSlateController(SharingCenterFragment instance,
      FeedbackSlateController feedbackSlateController) {
    instance.feedbackSlateController = feedbackSlateController;
  }
}
