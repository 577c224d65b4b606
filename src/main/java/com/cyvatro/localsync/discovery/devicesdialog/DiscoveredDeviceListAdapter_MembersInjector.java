package com.cyvatro.localsync.discovery.devicesdialog;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected field of the device list adapter. The adapter's constructor invokes it.
 */
public final class DiscoveredDeviceListAdapter_MembersInjector implements MembersInjector<DiscoveredDeviceListAdapter> {
  public final Provider<SPItemsDrawables> spitemDrawablesProvider;

  public DiscoveredDeviceListAdapter_MembersInjector(Provider<SPItemsDrawables> spitemDrawablesProvider) {
    this.spitemDrawablesProvider = spitemDrawablesProvider;
  }

  public static MembersInjector<DiscoveredDeviceListAdapter> create(
      Provider<SPItemsDrawables> spitemDrawablesProvider) {
    return new DiscoveredDeviceListAdapter_MembersInjector(spitemDrawablesProvider);
  }

  @Override
  public void injectMembers(DiscoveredDeviceListAdapter instance) {
    injectSpitemDrawables(instance, spitemDrawablesProvider.get());
  }

  /**
   * Assigns the field directly, so the target field must stay non-private.
   */
  public static void injectSpitemDrawables(DiscoveredDeviceListAdapter instance,
      SPItemsDrawables spitemDrawables) {
    instance.spitemDrawables = spitemDrawables;
  }
}
