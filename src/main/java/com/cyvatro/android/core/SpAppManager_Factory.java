/*
 * Dagger factory that builds SpAppManager. get() calls the constructor with its six dependencies,
 * then sets the eleven injected fields through SpAppManager_MembersInjector. Because fields are
 * set only after construction, the SpAppManager constructor can use only its parameters. Discovery
 * and FloatingButton are handed over as Providers and are not resolved here. get() itself creates
 * a new instance on each call.
 */
package com.cyvatro.android.core;

import android.app.AlarmManager;
import android.app.Application;

import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.connstate.ConnectionStateListener;

public final class SpAppManager_Factory implements Factory<SpAppManager> {
  /**
   * Resolved twice in get(): once for the constructor argument and again for the application
   * field, which the constructor does not assign.
   */
  public final Provider<Application> applicationAndContextProvider;

  public final Provider<AlarmManager> alarmManagerProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<DialogContextProvider> dialogContextProvider;

  /**
   * Passed as a Provider both to the constructor, where SpAutolock receives it, and to the
   * floatingButton field, so the button is built only when something calls get on it.
   */
  public final Provider<FloatingButton> floatingButtonProvider;

  public final Provider<ConnectionStateListener> connectionStateListenerProvider;

  public final Provider<DataConsistencyChecker> dataConsistencyCheckerProvider;

  /**
   * Never resolved here; SpAppManager calls get on it only when unlock or clear runs.
   */
  public final Provider<Discovery> discoveryProvider;

  public final Provider<FeedbackSlateController> feedbackSlateControllerProvider;

  public final Provider<SpcManager> spcManagerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public final Provider<Device> deviceProvider;

  public final Provider<SecureValueManager> secureValueManagerProvider;

  public final Provider<PublicValueManager> publicValueManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public SpAppManager_Factory(Provider<Application> applicationAndContextProvider,
      Provider<AlarmManager> alarmManagerProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<DialogContextProvider> dialogContextProvider,
      Provider<FloatingButton> floatingButtonProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider,
      Provider<DataConsistencyChecker> dataConsistencyCheckerProvider,
      Provider<Discovery> discoveryProvider,
      Provider<FeedbackSlateController> feedbackSlateControllerProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpItemManager> spItemManagerProvider, Provider<Device> deviceProvider,
      Provider<SecureValueManager> secureValueManagerProvider,
      Provider<PublicValueManager> publicValueManagerProvider) {
    this.applicationAndContextProvider = applicationAndContextProvider;
    this.alarmManagerProvider = alarmManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.dialogContextProvider = dialogContextProvider;
    this.floatingButtonProvider = floatingButtonProvider;
    this.connectionStateListenerProvider = connectionStateListenerProvider;
    this.dataConsistencyCheckerProvider = dataConsistencyCheckerProvider;
    this.discoveryProvider = discoveryProvider;
    this.feedbackSlateControllerProvider = feedbackSlateControllerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
    this.deviceProvider = deviceProvider;
    this.secureValueManagerProvider = secureValueManagerProvider;
    this.publicValueManagerProvider = publicValueManagerProvider;
  }

  @Override
  public SpAppManager get() {
    // Constructor dependencies are resolved first; fields built inside the constructor, such as
    // spAutolock, exist from this point on.
    SpAppManager instance = newInstance(applicationAndContextProvider.get(), alarmManagerProvider.get(), settingsPrefProvider.get(), dialogContextProvider.get(), floatingButtonProvider, connectionStateListenerProvider.get());
    // Field injection starts only after the constructor returns, so injected fields such as
    // spItemManager are null until these calls run.
    SpAppManager_MembersInjector.injectApplication(instance, applicationAndContextProvider.get());
    SpAppManager_MembersInjector.injectDataConsistencyChecker(instance, dataConsistencyCheckerProvider.get());
    SpAppManager_MembersInjector.injectDiscovery(instance, discoveryProvider);
    SpAppManager_MembersInjector.injectFeedbackSlateController(instance, feedbackSlateControllerProvider.get());
    SpAppManager_MembersInjector.injectFloatingButton(instance, floatingButtonProvider);
    SpAppManager_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    SpAppManager_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SpAppManager_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SpAppManager_MembersInjector.injectDevice(instance, deviceProvider.get());
    SpAppManager_MembersInjector.injectSecureValueManager(instance, secureValueManagerProvider.get());
    SpAppManager_MembersInjector.injectPublicValueManager(instance, publicValueManagerProvider.get());
    // The instance is returned fully injected; no scoping or caching happens in this method.
    return instance;
  }

  public static SpAppManager_Factory create(
      Provider<Application> applicationAndContextProvider,
      Provider<AlarmManager> alarmManagerProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<DialogContextProvider> dialogContextProvider,
      Provider<FloatingButton> floatingButtonProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider,
      Provider<DataConsistencyChecker> dataConsistencyCheckerProvider,
      Provider<Discovery> discoveryProvider,
      Provider<FeedbackSlateController> feedbackSlateControllerProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpItemManager> spItemManagerProvider, Provider<Device> deviceProvider,
      Provider<SecureValueManager> secureValueManagerProvider,
      Provider<PublicValueManager> publicValueManagerProvider) {
    // Takes the same argument order as the constructor and only forwards the providers to it.
    return new SpAppManager_Factory(applicationAndContextProvider, alarmManagerProvider, settingsPrefProvider, dialogContextProvider, floatingButtonProvider, connectionStateListenerProvider, dataConsistencyCheckerProvider, discoveryProvider, feedbackSlateControllerProvider, spcManagerProvider, sharedItemManagerProvider, spItemManagerProvider, deviceProvider, secureValueManagerProvider, publicValueManagerProvider);
  }

  /**
   * Builds the object without field injection. The result has null injected fields, including
   * application, until they are injected separately.
   */
  public static SpAppManager newInstance(Application application, AlarmManager alarmManager,
      SettingsPref settingsPref, DialogContextProvider dialogContextProvider,
      Provider<FloatingButton> floatingButtonProvider,
      ConnectionStateListener connectionStateListener) {
    return new SpAppManager(application, alarmManager, settingsPref, dialogContextProvider, floatingButtonProvider, connectionStateListener);
  }
}
