/*
 * Decides which autofill engines the app offers: the platform autofill service on Android 8.0 and
 * later, and an accessibility-based service. It switches their components on or off to match.
 * checkRelevantAutofill works out the wanted types from the API level and two static flags,
 * disables the others and enables the wanted ones through manageComponent. openAutofillSettings
 * tries several settings screens in turn. Once one opens, a background task polls every 500 ms
 * until that engine reports enabled or the wait is cancelled. waitSettings is the state shared
 * between callers and those polling tasks.
 */
package com.cyvatro.android.autofill;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cyvatro.android.autofill.apis.a11y.AppOptimizationsCheck;
import com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO;
import com.cyvatro.android.autofill.apis.oreo.AutofillServiceOPlus;
import com.cyvatro.android.autofill.interfaces.AutofillSettingsFinished;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.biometric.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutofillManager {
    /**
     * Holds the types that have a running wait task. It is synchronized because polling loops read
     * it while other threads add and remove entries. Removing a type's entry is what ends its
     * loop.
     */
    public static Set<AutofillType> waitSettings = Collections.synchronizedSet(new HashSet<AutofillType>());
    /**
     * These flags decide which types getAllAutofillTypes can return. With the values set here,
     * only the platform service is offered.
     */
    public static boolean ENABLE_OREO_AUTOFILL = true;
    public static boolean ENABLE_LEGACY_AUTOFILL = false;

    public static boolean isExistsWaitSettingsTasks() {
        return !waitSettings.isEmpty();
    }

    /**
     * Lollipop is API 21, the lowest level on which any engine is offered.
     */
    public static boolean isMinimalSupportedAPI() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * An engine counts as enabled only if its component is enabled in the package manager and the
     * system agrees. For the platform service, autofill must be supported and the system must
     * report an enabled service. For the legacy service, the accessibility service must be listed
     * as on. Any other case returns false, including the platform type below API 26.
     */
    public static boolean isAutofillEngineEnabled(final Context context, final AutofillType autofillType) {
        if (!isMinimalSupportedAPI()) {
            return false;
        }

        if (!isComponentEnabled(context, autofillType.getComponentName())) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && autofillType.equals(AutofillType.OREO_AUTOFILL)) {
            final android.view.autofill.AutofillManager autofillManager = context.getSystemService(android.view.autofill.AutofillManager.class);
            return autofillManager.isAutofillSupported() && autofillManager.hasEnabledAutofillServices();
        } else if (autofillType.equals(AutofillType.LEGACY_AUTOFILL)) {
            return isAccessibilitySettingsOn(context, new ComponentName(context, AutofillServicePreO.class));
        }

        return false;
    }

    /**
     * Reads the secure settings. Accessibility must be switched on, and the service must appear as
     * "package/class" in the colon-separated list of enabled services, compared ignoring case. For
     * org.example/org.example.Svc, the list "x/.A:org.example/org.example.Svc" matches on its
     * second entry. A missing setting or any exception gives false.
     */
    public static boolean isAccessibilitySettingsOn(final Context mContext, final ComponentName componentName) {
        try {
            final String service = componentName.getPackageName() + "/" + componentName.getClassName();
            final int accessibilityEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            if (accessibilityEnabled == 1) {
                final String servicesValue = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (servicesValue != null) {
                    for (final String str : CustomStringSplitter.splitString(servicesValue, ":")) {
                        if (str.equalsIgnoreCase(service)) {
                            return true;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Exception need to be ignored.
        }
        return false;
    }

    /**
     * Brings the component states in line with what the device supports. Example: on API 26 or
     * higher with the flags as set here, the wanted list is [OREO_AUTOFILL] and the disable list
     * becomes [NONE, LEGACY_AUTOFILL], so the legacy service is disabled and the platform one
     * enabled. When no real type is wanted, both engines are disabled. AppOptimizationsCheck
     * tracking starts after the components are set.
     */
    public static void checkRelevantAutofill(final Context context) {
        final List<AutofillType> autofillTypes = getAllAutofillTypes(context);

        final List<AutofillType> disableAutofillTypes = new ArrayList<>();
        // disableAutofillEngines acts only on the legacy and platform types, so NONE here changes
        // no component. A list of just [NONE] makes that call return false without changes.
        disableAutofillTypes.add(AutofillType.NONE); // Always disable dummy service

        // If both services should be disabled then disable both.
        if (!isAutofillTypeOkay(autofillTypes)) {
            disableAutofillTypes.add(AutofillType.OREO_AUTOFILL);
            disableAutofillTypes.add(AutofillType.LEGACY_AUTOFILL);
        } else {
            // On the contrary if autofillTypes does not contain some of the types, then disable it.
            if (!autofillTypes.contains(AutofillType.OREO_AUTOFILL)) {
                disableAutofillTypes.add(AutofillType.OREO_AUTOFILL);
            }
            if (!autofillTypes.contains(AutofillType.LEGACY_AUTOFILL)) {
                disableAutofillTypes.add(AutofillType.LEGACY_AUTOFILL);
            }
        }

        // Removing the disabled types keeps NONE out of the enable list. A list that held only
        // [NONE] becomes empty, and enableAutofillEngines then changes nothing.
        autofillTypes.removeAll(disableAutofillTypes);
        disableAutofillEngines(context, disableAutofillTypes);
        enableAutofillEngines(context, autofillTypes);
        AppOptimizationsCheck.startTracking();
    }

    /**
     * Accepts a list only on API 21 or higher, and only if it holds some type other than a lone
     * NONE. [NONE, OREO_AUTOFILL] passes, because only the single-NONE case is rejected.
     */
    public static boolean isAutofillTypeOkay(final List<AutofillType> autofillTypes) {
        if (!isMinimalSupportedAPI()) {
            return false;
        }

        // If no service allowed return false.
        if (autofillTypes.size() == 0) {
            return false;
        }

        // If dummy service allowed return false.
        if (autofillTypes.size() == 1 && autofillTypes.get(0).equals(AutofillType.NONE)) {
            return false;
        }

        // Everything other is OK.
        return true;
    }

    /**
     * Returns [NONE] below API 21. Otherwise it adds the platform type when its flag is on, the
     * API is 26 or higher, the class check passes and the system supports autofill. It then adds
     * the legacy type under its own flag and class check. An exception is logged, and whatever was
     * collected so far is returned, which may be empty.
     */
    public static List<AutofillType> getAllAutofillTypes(final Context context) {
        final List<AutofillType> autofillTypes = new ArrayList<>();
        try {
            // If minimal api is not satisfied (Android 5.0) then disable all autofill and exit method.
            if (!isMinimalSupportedAPI()) {
                autofillTypes.add(AutofillType.NONE);
                return autofillTypes;
            }

            // Android 8.0
            if (ENABLE_OREO_AUTOFILL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Utils.checkClass("android.view.autofill.AutofillManager")
                    && context.getSystemService(android.view.autofill.AutofillManager.class).isAutofillSupported()) {
                autofillTypes.add(AutofillType.OREO_AUTOFILL);
            }

            if (ENABLE_LEGACY_AUTOFILL && Utils.checkClass("android.accessibilityservice.AccessibilityService")) {
                autofillTypes.add(AutofillType.LEGACY_AUTOFILL);
            }
        } catch (final Exception ex) {
            SpLog.logException(ex);
        }
        return autofillTypes;
    }

    /**
     * Looks for the component's class among the package's activities, services and providers,
     * disabled ones included, and returns that entry's enabled flag. A null argument, an unknown
     * package or a class not listed returns false.
     */
    public static boolean isComponentEnabled(final Context context, final ComponentName componentName) {
        // exit if component name is null
        if (componentName == null) {
            return false;
        }

        // exit if context is null
        if (context == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(componentName.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        final List<ComponentInfo> componentInfo = new ArrayList<>();

        if (packageInfo.activities != null) {
            Collections.addAll(componentInfo, packageInfo.activities);
        }
        if (packageInfo.services != null) {
            Collections.addAll(componentInfo, packageInfo.services);
        }
        if (packageInfo.providers != null) {
            Collections.addAll(componentInfo, packageInfo.providers);
        }

        for (ComponentInfo info : componentInfo) {
            if (info.name.equals(componentName.getClassName())) {
                return info.isEnabled();
            }
        }

        return false;
    }

    /**
     * Writes the new state only when it differs from the current one, and returns whether it
     * wrote. DONT_KILL_APP keeps the app's process running while its own component changes.
     */
    public static boolean manageComponent(final Context context, final ComponentName componentName, final boolean enable) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        int enableMode;
        if (enable) {
            enableMode = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            enableMode = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        if (isComponentEnabled(context, componentName) != enable) {
            SpLog.log("manageComponent " + enableMode + " " + componentName);
            packageManager.setComponentEnabledSetting(componentName, enableMode, PackageManager.DONT_KILL_APP);
            return true;
        }

        return false;
    }

    /**
     * Turns off the components for the legacy and platform types in the list, and returns true if
     * either one actually changed. A list that fails isAutofillTypeOkay, such as [NONE] alone,
     * changes nothing and returns false. Any exception is logged and also returns false.
     */
    public static boolean disableAutofillEngines(final Context context, final List<AutofillType> autofillTypes) {
        try {
            if (!isAutofillTypeOkay(autofillTypes)) {
                SpLog.log("isAutofillType not OK: " + autofillTypes);
                return false;
            }

            boolean engineChanged = false;

            if (isMinimalSupportedAPI() && autofillTypes.contains(AutofillType.LEGACY_AUTOFILL)) {
                engineChanged = engineChanged || manageComponent(context, new ComponentName(context, AutofillServicePreO.class), false);
                SpLog.log("disableAutofillEngines " + AutofillType.LEGACY_AUTOFILL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && autofillTypes.contains(AutofillType.OREO_AUTOFILL)) {
                // manageComponent comes first here so it runs even when the legacy step already
                // changed something. In the legacy step engineChanged is still false, so that call
                // runs as well.
                engineChanged = manageComponent(context, new ComponentName(context, AutofillServiceOPlus.class), false) || engineChanged;
                SpLog.log("disableAutofillEngines " + AutofillType.OREO_AUTOFILL);
            }

            return engineChanged;
        } catch (final Exception ex) {
            SpLog.logException(ex);
        }
        return false;
    }

    /**
     * Enables the listed components in the same way disableAutofillEngines turns them off. The
     * same list check applies, and the result is true if either component changed state.
     */
    public static boolean enableAutofillEngines(final Context context, final List<AutofillType> autofillTypes) {
        try {
            if (!isAutofillTypeOkay(autofillTypes)) {
                SpLog.log("isAutofillType not OK: " + autofillTypes);
                return false;
            }

            boolean engineChanged = false;

            if (isMinimalSupportedAPI() && autofillTypes.contains(AutofillType.LEGACY_AUTOFILL)) {
                engineChanged = engineChanged || manageComponent(context, new ComponentName(context, AutofillServicePreO.class), true);
                SpLog.log("enableAutofillEngines " + AutofillType.LEGACY_AUTOFILL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && autofillTypes.contains(AutofillType.OREO_AUTOFILL)) {
                engineChanged = manageComponent(context, new ComponentName(context, AutofillServiceOPlus.class), true) || engineChanged;
                SpLog.log("enableAutofillEngines " + AutofillType.OREO_AUTOFILL);
            }

            return engineChanged;
        } catch (final Exception ex) {
            SpLog.logException(ex);
        }
        return false;
    }

    /**
     * Removing the type ends its polling loop at the next check without calling the listener. A
     * null type is ignored.
     */
    public static void cancelWaitAutofillSettingsTask(final AutofillType autofillType) {
        if (autofillType == null) {
            return;
        }
        waitSettings.remove(autofillType);
    }

    /**
     * Registers the type and polls isAutofillEngineEnabled every 500 ms on the thread used by
     * AsyncUtils.startOnComputation. Once the engine is enabled, the listener, if any, runs on
     * that thread. waitSettings is a set, so two waits for the same type share one entry and a
     * single cancel stops both.
     */
    public static void startWaitAutofillSettingsTask(
            final Context context,
            final AutofillType autofillType,
            final AutofillSettingsFinished listener) {
        if (autofillType == null) {
            return;
        }

        waitSettings.add(autofillType);
        AsyncUtils.startOnComputation(() -> {
            while (waitSettings.contains(autofillType)) {
                if (!isAutofillEngineEnabled(context, autofillType)) {
                    try {
                        // An interrupted sleep is logged and the loop keeps checking.
                        Thread.sleep(500);
                    } catch (final Throwable tr) {
                        SpLog.logException(tr);
                    }
                } else {
                    if (listener != null) {
                        listener.serviceEnabled();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Tries settings screens from the most specific to the general settings page, stopping at the
     * first one that resolves and launches. The wait task starts only for that screen. The
     * platform branch needs API 26 or higher and the legacy branch API 21. A type matching neither
     * branch, or a case where no screen opens, returns without doing anything. NONE alone fails
     * the first check.
     */
    public static void openAutofillSettings(final Context context, final AutofillType autofillType, final AutofillSettingsFinished listener) {
        if (!isAutofillTypeOkay(Collections.singletonList(autofillType))) {
            SpLog.log("isAutofillType not OK: " + autofillType);
            return;
        }

        SpLog.log("isAutofillType OK: " + autofillType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && autofillType.equals(AutofillType.OREO_AUTOFILL)) {
            final Intent enableServiceIntent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
            // The platform expects this action's data URI to name the caller's package.
            enableServiceIntent.setData(Uri.parse("package:" + context.getPackageName()));
            enableServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(enableServiceIntent, context, autofillType, listener)) {
                return;
            }

            final Intent autofillSettingsIntent = Intent.makeMainActivity(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$AutofillSettingsActivity"));
            autofillSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(autofillSettingsIntent, context, autofillType, listener)) {
                return;
            }

            final Intent inputLanguageSettingsIntent = Intent.makeMainActivity(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity"));
            inputLanguageSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(inputLanguageSettingsIntent, context, autofillType, listener)) {
                return;
            }

            final Intent inputMethSettingsIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            inputMethSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(inputMethSettingsIntent, context, autofillType, listener)) {
                return;
            }

            final Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(settingsIntent, context, autofillType, listener)) {
                return;
            }
        } else if (isMinimalSupportedAPI() && autofillType.equals(AutofillType.LEGACY_AUTOFILL)) {
            final Intent settingsIntent = Intent.makeMainActivity(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$AccessibilitySettingsActivity"));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(settingsIntent, context, autofillType, listener)) {
                return;
            }

            final Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(accessibilityIntent, context, autofillType, listener)) {
                return;
            }

            final Intent settingsIntent2 = new Intent(Settings.ACTION_SETTINGS);
            settingsIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (launchIntent(settingsIntent2, context, autofillType, listener)) {
                return;
            }
        }
    }

    /**
     * Starts the intent only if AndroidAppUtils reports it can be resolved, and starts waiting
     * only after startActivity returns. A failure to start is logged and returns false, so the
     * caller moves on to its next fallback.
     */
    public static boolean launchIntent(
            final Intent intent,
            final Context context,
            final AutofillType autofillType,
            final AutofillSettingsFinished listener) {
        if (InjectorKt.getLegacyInjector().getAndroidAppUtils().intentCanBeResolved(intent)) {
            try {
                context.startActivity(intent);
                startWaitAutofillSettingsTask(context, autofillType, listener);
                return true;
            } catch (final Throwable ex) {
                SpLog.logException(ex);
            }
        }
        return false;
    }
}
