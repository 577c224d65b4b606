/*
 * Builds SpcManager instances for dependency injection. get() takes one value from each provider
 * and passes five of them to the SpcManager constructor. It then sets the two field dependencies
 * through SpcManager_MembersInjector. Construction has to come first because the injector writes
 * into an instance that already exists. create() only wraps the providers, and newInstance builds
 * a manager from direct values without the two injected fields.
 */
package com.cyvatro.android.spc;

import android.app.Application;

import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.AppUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for creating instances of {@link SpcManager}.
 */
public final class SpcManager_Factory implements Factory<SpcManager> {
  /**
   * There is one provider per dependency, and every get() call asks each provider again. Whether
   * instances are shared therefore depends on how the providers are bound.
   */
  public final Provider<Application> contextProvider;

  public final Provider<Device> deviceProvider;

  public final Provider<PublicValueManager> publicValueManagerProvider;

  public final Provider<SecureValueManager> secureValueManagerProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<AppUtils> appUtilsProvider;

  public final Provider<DefaultPref> defaultPrefProvider;

  public SpcManager_Factory(
      Provider<Application> contextProvider,
      Provider<Device> deviceProvider,
      Provider<PublicValueManager> publicValueManagerProvider,
      Provider<SecureValueManager> secureValueManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<AppUtils> appUtilsProvider,
      Provider<DefaultPref> defaultPrefProvider) {
    this.contextProvider = contextProvider;
    this.deviceProvider = deviceProvider;
    this.publicValueManagerProvider = publicValueManagerProvider;
    this.secureValueManagerProvider = secureValueManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.defaultPrefProvider = defaultPrefProvider;
  }

  @Override
  public SpcManager get() {
    // Argument order must match the SpcManager constructor: context, device, public values, secure
    // values, then settings.
    SpcManager instance = new SpcManager(
        contextProvider.get(),
        deviceProvider.get(),
        publicValueManagerProvider.get(),
        secureValueManagerProvider.get(),
        settingsPrefProvider.get());
    // Both field values are fetched only after construction. A manager returned by newInstance
    // leaves appUtils and defaultPref unset until they are injected separately.
    SpcManager_MembersInjector.injectAppUtils(instance, appUtilsProvider.get());
    SpcManager_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    return instance;
  }

  public static SpcManager_Factory create(
      Provider<Application> contextProvider,
      Provider<Device> deviceProvider,
      Provider<PublicValueManager> publicValueManagerProvider,
      Provider<SecureValueManager> secureValueManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<AppUtils> appUtilsProvider,
      Provider<DefaultPref> defaultPrefProvider) {
    return new SpcManager_Factory(
        contextProvider,
        deviceProvider,
        publicValueManagerProvider,
        secureValueManagerProvider,
        settingsPrefProvider,
        appUtilsProvider,
        defaultPrefProvider);
  }

  public static SpcManager newInstance(Application context, Device device, PublicValueManager publicValueManager, SecureValueManager secureValueManager, SettingsPref settingsPref) {
    return new SpcManager(context, device, publicValueManager, secureValueManager, settingsPref);
  }
}
