/*
 * Dagger members injector for AfterUnlockActions. It holds one provider for each of the five
 * public injected fields. injectMembers pulls a value from each provider and assigns it through a
 * static setter. AfterUnlockActions_Factory calls the same static setters, so a change to a
 * field's type or name must be matched in both classes.
 */
package com.cyvatro.android.activity.unlock;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.feedback.FeedbackSendController;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AfterUnlockActions_MembersInjector implements MembersInjector<AfterUnlockActions> {
  private final Provider<DefaultPref> defaultPrefProvider;

  private final Provider<EndingLicenseCheck> endingLicenseCheckProvider;

  private final Provider<FeedbackSendController> feedbackSendControllerProvider;

  private final Provider<NagScreenManager> nagScreenManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public AfterUnlockActions_MembersInjector(Provider<DefaultPref> defaultPrefProvider,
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
   * Sets the fields in the same order as the factory's get, and each provider is asked once per
   * call.
   */
  @Override
  public void injectMembers(AfterUnlockActions instance) {
    injectDefaultPref(instance, defaultPrefProvider.get());
    injectEndingLicenseCheck(instance, endingLicenseCheckProvider.get());
    injectFeedbackSendController(instance, feedbackSendControllerProvider.get());
    injectNagScreenManager(instance, nagScreenManagerProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Only assigns the field; passing null leaves the field null.
   */
  public static void injectDefaultPref(AfterUnlockActions instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }

  /**
   * The argument is typed Object and cast. Any value that is not null and not an
   * EndingLicenseCheck throws ClassCastException here before the field changes.
   */
  public static void injectEndingLicenseCheck(AfterUnlockActions instance,
      Object endingLicenseCheck) {
    instance.endingLicenseCheck = (EndingLicenseCheck) endingLicenseCheck;
  }

  public static void injectFeedbackSendController(AfterUnlockActions instance,
      FeedbackSendController feedbackSendController) {
    instance.feedbackSendController = feedbackSendController;
  }

  public static void injectNagScreenManager(AfterUnlockActions instance,
      NagScreenManager nagScreenManager) {
    instance.nagScreenManager = nagScreenManager;
  }

  public static void injectSyncManager(AfterUnlockActions instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
