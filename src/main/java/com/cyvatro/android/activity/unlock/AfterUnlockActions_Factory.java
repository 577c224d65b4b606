/*
 * Dagger factory that builds AfterUnlockActions and fills its five injected fields. It keeps one
 * provider per dependency. get constructs the object with its empty constructor and then calls the
 * static setters of AfterUnlockActions_MembersInjector with values freshly taken from the
 * providers. The static create method only wraps the given providers in a new factory.
 */
package com.cyvatro.android.activity.unlock;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.feedback.FeedbackSendController;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The provider fields are public final, so they are set once in the constructor and never
 * replaced.
 */
public final class AfterUnlockActions_Factory implements Factory<AfterUnlockActions> {
  public final Provider<DefaultPref> defaultPrefProvider;

  public final Provider<EndingLicenseCheck> endingLicenseCheckProvider;

  public final Provider<FeedbackSendController> feedbackSendControllerProvider;

  public final Provider<NagScreenManager> nagScreenManagerProvider;

  public final Provider<SyncManager> syncManagerProvider;

  public AfterUnlockActions_Factory(Provider<DefaultPref> defaultPrefProvider,
      Provider<EndingLicenseCheck> endingLicenseCheckProvider,
      Provider<FeedbackSendController> feedbackSendControllerProvider,
      Provider<NagScreenManager> nagScreenManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.defaultPrefProvider = defaultPrefProvider;
    this.endingLicenseCheckProvider = endingLicenseCheckProvider;
    this.feedbackSendControllerProvider = feedbackSendControllerProvider;
    this.nagScreenManagerProvider = nagScreenManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Builds a new AfterUnlockActions on every call, and get() on each provider runs once per call.
   * Injection order is defaultPref, endingLicenseCheck, feedbackSendController, nagScreenManager,
   * syncManager. Any single shared instance has to come from whatever wraps this factory, not from
   * this method.
   */
  @Override
  public AfterUnlockActions get() {
    AfterUnlockActions instance = new AfterUnlockActions();
    AfterUnlockActions_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    AfterUnlockActions_MembersInjector.injectEndingLicenseCheck(instance, endingLicenseCheckProvider.get());
    AfterUnlockActions_MembersInjector.injectFeedbackSendController(instance, feedbackSendControllerProvider.get());
    AfterUnlockActions_MembersInjector.injectNagScreenManager(instance, nagScreenManagerProvider.get());
    AfterUnlockActions_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * Static entry point that returns a new factory each time. It takes the providers in the same
   * order as the constructor, and the two orders must stay in step.
   */
  public static AfterUnlockActions_Factory create(Provider<DefaultPref> defaultPrefProvider,
      Provider<EndingLicenseCheck> endingLicenseCheckProvider,
      Provider<FeedbackSendController> feedbackSendControllerProvider,
      Provider<NagScreenManager> nagScreenManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new AfterUnlockActions_Factory(defaultPrefProvider, endingLicenseCheckProvider, feedbackSendControllerProvider, nagScreenManagerProvider, syncManagerProvider);
  }
}
