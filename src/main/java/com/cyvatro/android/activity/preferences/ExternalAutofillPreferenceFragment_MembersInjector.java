/*
 * Static setters that each assign one dependency to the matching field of an
 * ExternalAutofillPreferenceFragment: settings preferences, spcManager, the permission request
 * controller and the brand configuration. They do no checks, so the caller must supply each value
 * and call them before the fragment reads those fields.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

public final class ExternalAutofillPreferenceFragment_MembersInjector {
  public static void injectSettingsPref(ExternalAutofillPreferenceFragment instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSpcManager(ExternalAutofillPreferenceFragment instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectPermissionRequestController(ExternalAutofillPreferenceFragment instance,
      PermissionRequestController permissionRequestController) {
    instance.permissionRequestController = permissionRequestController;
  }

  public static void injectBrandConfiguration(ExternalAutofillPreferenceFragment instance,
      BrandConfiguration brandConfiguration) {
    instance.brandConfiguration = brandConfiguration;
  }
}
