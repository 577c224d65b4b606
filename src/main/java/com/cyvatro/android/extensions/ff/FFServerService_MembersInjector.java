/*
 * Fills FFServerService's two @Inject fields from Dagger providers. injectMembers asks each
 * provider for a value on every call and writes it into the public field through the static
 * helpers, alarmManager first and then floatingButton. The static helpers can also be called
 * directly to set one field without a provider.
 */
package com.cyvatro.android.extensions.ff;

import android.app.AlarmManager;

import com.cyvatro.android.fab.FloatingButton;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FFServerService_MembersInjector implements MembersInjector<FFServerService> {
  private final Provider<AlarmManager> alarmManagerProvider;

  private final Provider<FloatingButton> floatingButtonProvider;

  public FFServerService_MembersInjector(Provider<AlarmManager> alarmManagerProvider,
      Provider<FloatingButton> floatingButtonProvider) {
    this.alarmManagerProvider = alarmManagerProvider;
    this.floatingButtonProvider = floatingButtonProvider;
  }

  @Override
  public void injectMembers(FFServerService instance) {
    injectAlarmManager(instance, alarmManagerProvider.get());
    injectFloatingButton(instance, floatingButtonProvider.get());
  }

  public static void injectAlarmManager(FFServerService instance, AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }

  public static void injectFloatingButton(FFServerService instance,
      FloatingButton floatingButton) {
    instance.floatingButton = floatingButton;
  }
}
