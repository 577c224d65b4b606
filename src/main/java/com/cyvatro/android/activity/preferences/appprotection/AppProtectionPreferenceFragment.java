/*
 * Runs the app protection settings screen: the unlock method, the auto-logoff delay, the
 * secure-screen flag and the entry to changing the master password. Picking a method goes through
 * startTFAValidation, which reads the local two-factor setting off the main thread, then through
 * TFAOn or TFAOff, which show confirmation dialogs only when leaving master-password unlock.
 * allConfirmed then either applies the method or first sends the user to PIN, pattern or biometric
 * setup. Those setups finish later in onActivityResult or onResume, guided by the enablePINonSet,
 * enableLockPatternOnSet and initFingerRegister flags. setProtectionMethod stores a choice and
 * redraws the rows through updateGuiByCurrentMethod.
 */
package com.cyvatro.android.activity.preferences.appprotection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.changepassword.ChangeMasterPasswordActivity;
import com.cyvatro.android.activity.preferences.LockPatternSetupActivity;
import com.cyvatro.android.activity.preferences.PinSetupActivity;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.LegacyAndroidDialogScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.permissions.BiometricPermissions;
import com.cyvatro.android.spc.SpcConnection;
import com.cyvatro.android.unlockdatabasehelper.UnlockDatabaseDialogsNoUnlocklib;
import com.cyvatro.biometric.BiometricPromptCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class AppProtectionPreferenceFragment extends PreferenceFragment {

    /**
     * Request codes that tell onActivityResult which setup screen is returning.
     */
    private static final int IEDC_REQUEST_SET_PIN = 6549;
    private static final int IEDC_REQUEST_SET_LOCKPATTERN = 6550;

    /**
     * These are filled by the injector in onAttach, so no injected field may be used before the
     * fragment is attached.
     */
    @Inject
    public SettingsPref settingsPref;
    @Inject
    public Connection connection;
    @Inject
    public SpAppManager spAppManager;

    /**
     * These are parallel lists: the label at index i in methodsentries belongs to the method at
     * index i in methodsValues. The picker maps a tapped row back by index, so entries must be
     * added to and removed from both lists together.
     */
    public List<String> methodsentries;
    public List<ProtectionMethod> methodsValues;
    public Preference delayPreference;
    public Preference protectionMethodsPreference;
    public Preference pinPreference;
    public Preference lockpatternPreference;
    public Preference fingerprintPreference;

    /**
     * Set when the user is sent to the system biometric settings. checkBiometric reads it on the
     * next resume and finishes the switch to fingerprint once a biometric is enrolled.
     */
    public boolean initFingerRegister = false;

    /**
     * Records whether a successful PIN or pattern setup should also make that method active. It is
     * false when the user only edits an existing PIN or pattern from its own row.
     */
    public boolean enablePINonSet = false;
    public boolean enableLockPatternOnSet = false;
    /**
     * Keeps the list styling in onResume from being applied more than once.
     */
    public boolean mListStyled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        InjectorKt.getAppInjector(activity).inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The preference XML must be loaded before the init methods, since each of them looks up
        // its rows by key with findPreference.
        addPreferencesFromResource(R.xml.preferences_pin);
        getActivity().setTitle(getString(R.string.app_protection));
        // initMethods also assigns the preference fields that updateGuiByCurrentMethod uses in
        // onResume, so it must run here first.
        initMethods();
        initDelay();
        initSecureScreen();
        initPasswordP();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mListStyled) {
            View view = getView();
            // The view can still be null here. The flag then stays false, and styling is tried
            // again on the next resume.
            if (view != null) {
                ListView list = view.findViewById(android.R.id.list);
                list.setSelector(new ColorDrawable(0));
                list.setDivider(new ColorDrawable(0));
                list.setCacheColorHint(0);
                list.setPadding(0, 0, 0, 0);
                mListStyled = true;
            }
        }
        // The biometric check runs first so that a fingerprint method that was just dropped or
        // just enabled is already stored when the screen is redrawn.
        checkBiometric();
        updateGuiByCurrentMethod();
    }

    /**
     * Passes two callbacks to BiometricPermissions. The first drops the fingerprint option when no
     * biometric hardware is detected, falling back to master password if fingerprint was active,
     * and completes a pending switch to fingerprint. The second drops the option in every case,
     * with the same fallback.
     */
    public final void checkBiometric() {

        if(getActivity() != null) {
            BiometricPermissions.checkAndPerformResult(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (!BiometricPromptCompat.isHardwareDetected()) {
                        if (spAppManager.getProtectionMethod() == ProtectionMethod.FINGERPRINT) {
                            setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
                        }
                        // Removal is by value and does nothing once the item is gone, so repeated
                        // resumes leave both lists at four entries.
                        methodsentries.remove(getString(R.string.enable_fingerprint_protection));
                        methodsValues.remove(ProtectionMethod.FINGERPRINT);
                    }
                    // A pending switch is finished only while the app is unlocked, with hardware
                    // present and a biometric enrolled. Otherwise initFingerRegister stays set,
                    // and the check repeats on the next resume.
                    if (!spAppManager.isLocked()) {
                        if (BiometricPromptCompat.isHardwareDetected() && initFingerRegister && BiometricPromptCompat.hasEnrolled()) {
                            setProtectionMethod(ProtectionMethod.FINGERPRINT);
                            initFingerRegister = false;
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (spAppManager.getProtectionMethod() == ProtectionMethod.FINGERPRINT) {
                        setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
                    }
                    methodsentries.remove(getString(R.string.enable_fingerprint_protection));
                    methodsValues.remove(ProtectionMethod.FINGERPRINT);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IEDC_REQUEST_SET_PIN: {
                // When the setup screen was opened only to edit an existing PIN, its result does
                // not touch the active method.
                if (enablePINonSet) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            setProtectionMethod(ProtectionMethod.PIN);
                            break;
                        case Activity.RESULT_CANCELED:
                            // allConfirmed has already set the summary to the requested method, so
                            // a cancelled setup must redraw from the stored method to undo it.
                            // Result codes other than OK and CANCELED are ignored.
                            updateGuiByCurrentMethod();
                    }
                }
                break;
            }
            case IEDC_REQUEST_SET_LOCKPATTERN: {
                // Handled the same way as the PIN branch, for the pattern setup screen.
                if (enableLockPatternOnSet) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            setProtectionMethod(ProtectionMethod.LOCKPATTERN);
                            break;
                        case Activity.RESULT_CANCELED:
                            updateGuiByCurrentMethod();
                    }
                }
                break;
            }
        }
    }

    /**
     * Saves the flag for onActivityResult and opens the PIN setup screen. The method itself
     * changes only when that screen returns RESULT_OK with the flag set.
     */
    public final void showSetPINDialogUnauth(boolean enablePINonSet) {
        this.enablePINonSet = enablePINonSet;
        Intent setPinIntent = new Intent(getActivity(), PinSetupActivity.class);
        setPinIntent.putExtra("set_pin", true);
        startActivityForResult(setPinIntent, IEDC_REQUEST_SET_PIN);
    }

    public final void showSetLockPatternDialogUnauth(boolean enableLockPatternOnSet) {
        this.enableLockPatternOnSet = enableLockPatternOnSet;
        Intent setLockPatternIntent = new Intent(getActivity(), LockPatternSetupActivity.class);
        setLockPatternIntent.putExtra("set_lockpattern", true);
        startActivityForResult(setLockPatternIntent, IEDC_REQUEST_SET_LOCKPATTERN);
    }

    /**
     * Method changes made from this screen go through here, so the stored method and the visible
     * rows stay in step. A user presence notice follows each change.
     */
    public final void setProtectionMethod(ProtectionMethod method) {
        spAppManager.setProtectionMethod(method);
        updateGuiByCurrentMethod();
        spAppManager.getSpUserPresence().notifyAboutUserPresence();
    }

    /**
     * Sets the summary and shows only the rows that belong to the stored method. The PIN row
     * appears only for PIN, the pattern row only for LOCKPATTERN and the fingerprint row only for
     * FINGERPRINT. The delay row appears for every method except DISABLED.
     */
    public final void updateGuiByCurrentMethod() {
        switch (spAppManager.getProtectionMethod()) {
            case MASTERPASSWORD: {
                protectionMethodsPreference.setSummary(getString(R.string.enable_mp_protection));
                getPreferenceScreen().removePreference(pinPreference);
                getPreferenceScreen().removePreference(lockpatternPreference);
                getPreferenceScreen().addPreference(delayPreference);
                getPreferenceScreen().removePreference(fingerprintPreference);
                break;
            }
            case PIN: {
                protectionMethodsPreference.setSummary(getString(R.string.enable_pin_protection));
                getPreferenceScreen().addPreference(pinPreference);
                getPreferenceScreen().removePreference(lockpatternPreference);
                getPreferenceScreen().addPreference(delayPreference);
                getPreferenceScreen().removePreference(fingerprintPreference);
                break;
            }
            case LOCKPATTERN: {
                protectionMethodsPreference.setSummary(getString(R.string.enable_lockpattern_protection));
                getPreferenceScreen().addPreference(lockpatternPreference);
                getPreferenceScreen().removePreference(pinPreference);
                getPreferenceScreen().addPreference(delayPreference);
                getPreferenceScreen().removePreference(fingerprintPreference);
                break;
            }
            case DISABLED: {
                protectionMethodsPreference.setSummary(getString(R.string.never));
                getPreferenceScreen().removePreference(pinPreference);
                getPreferenceScreen().removePreference(lockpatternPreference);
                getPreferenceScreen().removePreference(delayPreference);
                getPreferenceScreen().removePreference(fingerprintPreference);
                break;
            }
            case FINGERPRINT: {
                protectionMethodsPreference.setSummary(getString(R.string.enable_fingerprint_protection));
                getPreferenceScreen().removePreference(pinPreference);
                getPreferenceScreen().removePreference(lockpatternPreference);
                getPreferenceScreen().addPreference(delayPreference);
                getPreferenceScreen().addPreference(fingerprintPreference);
                break;
            }
        }
    }

    /**
     * Applies a method the user has confirmed. The summary is updated first, so it already names
     * the requested method while a PIN, pattern or biometric setup is still pending.
     * MASTERPASSWORD and DISABLED apply at once.
     */
    public final void allConfirmed(ProtectionMethod method) {
        protectionMethodsPreference.setSummary(getString(method.getNameStringId()));
        if (method.equals(ProtectionMethod.MASTERPASSWORD)) {
            setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
        } else if (method.equals(ProtectionMethod.DISABLED)) {
            setProtectionMethod(ProtectionMethod.DISABLED);
        } else if (method.equals(ProtectionMethod.PIN)) {
            // With no stored PIN, setup runs first with enablePINonSet true, and onActivityResult
            // makes PIN active if setup succeeds.
            if ((settingsPref.getPin() == null)) {
                showSetPINDialogUnauth(true);
            } else {
                setProtectionMethod(ProtectionMethod.PIN);
            }
        } else if (method.equals(ProtectionMethod.LOCKPATTERN)) {
            if ((settingsPref.getLockpattern() == null)) {
                showSetLockPatternDialogUnauth(true);
            } else {
                setProtectionMethod(ProtectionMethod.LOCKPATTERN);
            }
        } else if (method.equals(ProtectionMethod.FINGERPRINT)) {
            // With no biometric enrolled, the user is sent to system settings. The flag then lets
            // checkBiometric switch to fingerprint on the next resume if enrollment happened.
            if (!BiometricPromptCompat.hasEnrolled()) {
                BiometricPromptCompat.openSettings(getActivity());
                initFingerRegister = true;
            } else {
                setProtectionMethod(ProtectionMethod.FINGERPRINT);
            }
        }
    }

    public final void initMethods() {
        methodsentries = new ArrayList<>();
        methodsentries.add(getString(R.string.enable_mp_protection));
        methodsentries.add(getString(R.string.never));
        methodsentries.add(getString(R.string.enable_pin_protection));
        methodsentries.add(getString(R.string.enable_lockpattern_protection));
        methodsentries.add(getString(R.string.enable_fingerprint_protection));

        methodsValues = new ArrayList<>();
        methodsValues.add(ProtectionMethod.MASTERPASSWORD);
        methodsValues.add(ProtectionMethod.DISABLED);
        methodsValues.add(ProtectionMethod.PIN);
        methodsValues.add(ProtectionMethod.LOCKPATTERN);
        methodsValues.add(ProtectionMethod.FINGERPRINT);

        protectionMethodsPreference = findPreference("protection_methods");
        protectionMethodsPreference.setOnPreferenceClickListener(preference -> {
            SPDialog sPDialog = new SPDialog(getActivity());
            sPDialog.setTitle(R.string.app_protection_settings);
            sPDialog.setItems(new ArrayAdapter(getActivity(), R.layout.simple_list_item, methodsentries), (dialog, view1, which, id) -> {
                // which is a row index into lists that may have been shortened. For example, after
                // fingerprint is removed the lists hold four items, and row 2 still maps to PIN.
                startTFAValidation(methodsValues.get(which));
            });
            sPDialog.show();
            return true;
        });
        pinPreference = findPreference("pin");
        lockpatternPreference = findPreference("lockpattern");
        fingerprintPreference = findPreference("fingerprint");
        pinPreference.setOnPreferenceClickListener(preference -> {
            // Passing false lets the user change the PIN without changing the active method.
            showSetPINDialogUnauth(false);
            return true;
        });
        lockpatternPreference.setOnPreferenceClickListener(preference -> {
            showSetLockPatternDialogUnauth(false);
            return true;
        });
        fingerprintPreference.setOnPreferenceClickListener(preference -> {
            // The flag lets the next resume confirm fingerprint as the method after the user
            // returns from the biometric settings.
            BiometricPromptCompat.openSettings(getActivity());
            initFingerRegister = true;
            return true;
        });
    }

    public final void initDelay() {
        delayPreference = findPreference("autologoff_delay");
        final CharSequence[] delays = {getResources().getString(R.string.on_device_lock), getResources().getString(R.string.lock_leaving_app), getResources().getString(R.string.minute_1),
                getResources().getString(R.string.minutes_5), getResources().getString(R.string.minutes_10),
                getResources().getString(R.string.minutes_15), getResources().getString(R.string.minutes_30),
                getResources().getString(R.string.minutes_45), getResources().getString(R.string.hour_1),
                getResources().getString(R.string.hours_2), getResources().getString(R.string.hours_6),
                getResources().getString(R.string.hours_12), getResources().getString(R.string.hours_24)};
        // These are parallel to the labels above, and the chosen value is stored as the
        // auto-logoff delay. The timed entries are in minutes, for example hour_1 pairs with 60.
        // The leave-app entry stores 0 and the device-lock entry stores 525600.
        final CharSequence[] delaysValues = {"525600", "0", "1", "5", "10", "15", "30", "45", "60", "120", "360", "720", "1440"};
        ArrayAdapter a = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, Arrays.asList(delays));
        delayPreference.setOnPreferenceClickListener(preference -> {
            SPDialog sPDialog = new SPDialog(getActivity());
            sPDialog.setTitle(R.string.auto_logoff_delay);
            sPDialog.setItems(a, (dialog, view1, which, id) -> {
                String item = delays[which].toString();
                String itemValue = delaysValues[which].toString();
                preference.setSummary(item);
                // The string is parsed back to an int before it is stored. A user presence notice
                // follows, as in setProtectionMethod.
                settingsPref.setAutoLogOffDelay(Integer.parseInt(itemValue));
                spAppManager.getSpUserPresence().notifyAboutUserPresence();
            });
            sPDialog.show();
            return true;
        });
        // The summary is found by matching the stored delay as a string. For example, a stored 60
        // matches index 8 and shows the one-hour label. With no match, the summary keeps its value
        // from the XML.
        String delay = String.valueOf(settingsPref.getAutoLogOffDelay());
        for (int i = 0; i < delays.length; i++) {
            if (delaysValues[i].equals(delay)) {
                delayPreference.setSummary(delays[i]);
                break;
            }
        }
    }

    public final void initSecureScreen() {
        final CheckBoxPreference secScreen = (CheckBoxPreference) findPreference("securescreen");
        secScreen.setChecked(settingsPref.isSecureScreen());
        // Returning false keeps the checkbox from changing on its own. Only the OK button stores
        // the new value, ticks the box and restarts the app. The dialog cannot be cancelled, and
        // the cancel button leaves the setting as it was.
        secScreen.setOnPreferenceChangeListener((preference, newValue) -> {
            SPDialog sPDialog = new SPDialog(getActivity());
            sPDialog.setStyle(1);
            sPDialog.setCancelable(false);
            sPDialog.setTitle(getString(R.string.warning));
            sPDialog.setMessage(getString(R.string.block_screen_help));
            sPDialog.setPositiveButton(getString(R.string.ok), view -> {
                settingsPref.setSecureScreen((Boolean)newValue);
                secScreen.setChecked((Boolean)newValue);

                //restart
                Context context = getActivity().getApplicationContext();
                // The launch intent with CLEAR_TOP and NEW_TASK starts the app again from its
                // entry activity once this activity finishes.
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Autolock is switched off for 5 seconds around the finish and relaunch that
                // follow.
                spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(5);

                getActivity().finish();
                getActivity().startActivity(mStartActivity);
            });
            sPDialog.setNeutralButton(getString(R.string.cancel), null);
            sPDialog.show();
            return false;
        });
    }

    public final void initPasswordP() {
        Preference cmp = findPreference("password");
        cmp.setOnPreferenceClickListener(preference -> {
            // Changing the master password needs a connection; without one, only an error dialog
            // is shown.
            if (!connection.isConnection()) {
                SPDialog sPDialog = new SPDialog(getActivity());
                sPDialog.setStyle(1);
                sPDialog.setCancelable(false);
                sPDialog.setTitle(getResources().getString(R.string.error));
                sPDialog.setMessage(getResources().getString(R.string.enforce_connection_error, getString(R.string.sticky) + " " + getString(R.string.spassword), getString(R.string.brand_account)));
                sPDialog.setNeutralButton(getResources().getString(R.string.cancel), null);
                sPDialog.show();
            } else {
                // The task calls preChangeMasterPassword from its background step.
                PreChangeMasterPasswordTask preChangeMasterPasswordTask = new PreChangeMasterPasswordTask(this, getActivity());
                preChangeMasterPasswordTask.execute();
            }
            return true;
        });
    }

    /**
     * Connects through SpcConnection before opening the change screen, and shows an error toast on
     * failure. On success the activity is started through AsyncUtils.startOnMain, because this
     * method is itself called from PreChangeMasterPasswordTask's background step.
     */
    public final void preChangeMasterPassword() {
        SpcConnection.spcConnect(getActivity(), new SpcConnection.SpcConnectResult() {
            @Override
            public void onSuccess() {
                AsyncUtils.startOnMain(() -> {
                    Intent intent = new Intent(getActivity(), ChangeMasterPasswordActivity.class);
                    startActivity(intent);
                });
            }

            @Override
            public void onFail() {
                SpDialogs.showToast(getActivity(), getResources().getString(R.string.enforce_connection_error, getString(R.string.sticky) + " " + getString(R.string.spassword), getString(R.string.brand_account)), true, SpDialogs.ToastStyle.ERROR);
            }
        });
    }

    /**
     * The two-factor flag is read in doInBackground, off the main thread. The dialogs are then
     * chosen in onPostExecute, back on the main thread.
     */
    public final void startTFAValidation(ProtectionMethod method) {
        MiscMethods.executeTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(final Void... params) {
                return spAppManager.getSpdbManager().isLocalTFAEnabled();
            }

            @Override
            public void onPostExecute(Boolean tfaEnabled) {
                if(tfaEnabled) {
                    TFAOn(method);
                } else {
                    TFAOff(method);
                }
            }
        }, new Void[]{});
    }

    /**
     * Picking the current method again does nothing. Only a switch away from master password needs
     * confirmation: the combined dialog flow emits true when the user accepted the alternative
     * method, and askTFA must then check the master password before the change applies. Switches
     * from any other method apply directly.
     */
    public final void TFAOn(ProtectionMethod method) {
        ProtectionMethod currentMethod = spAppManager.getProtectionMethod();
        if(currentMethod.equals(method)) {
            return;
        }
        if(currentMethod.equals(ProtectionMethod.MASTERPASSWORD)) {
            AltMethodDialogs.useAltMethodTfaWithStoreMpConfirmFlow(new LegacyAndroidDialogScreenFlow(getActivity()), method).subscribe(r -> {
                if(r) {
                    askTFA(method);
                }
            });
        }else {
            allConfirmed(method);
        }
    }

    /**
     * Without two-factor, leaving master password needs only the single confirmation. A no ends
     * the change, with no loop back as in TFAOn.
     */
    public final void TFAOff(ProtectionMethod method) {
        ProtectionMethod currentMethod = spAppManager.getProtectionMethod();
        if(currentMethod.equals(method)) {
            return;
        }
        if(currentMethod.equals(ProtectionMethod.MASTERPASSWORD)) {
            AltMethodDialogs.storeLocalMasterPasswordDialog(new LegacyAndroidDialogScreenFlow(getActivity()), method).subscribe(r -> {
                if(r) {
                    allConfirmed(method);
                }
            });
        }else {
            allConfirmed(method);
        }
    }

    /**
     * Runs the database unlock dialogs with the current master password on the computation
     * scheduler and delivers the result on the main thread. The method changes only if the unlock
     * completes; a failure is logged and leaves the method as it was.
     */
    public final void askTFA(ProtectionMethod method) {
        UnlockDatabaseDialogsNoUnlocklib.unlockDatabaseDialogsNoUnlockLib(getActivity(), new SPDBManager(getActivity()), spAppManager.getSpCredentials().getMasterPassword(), null)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    allConfirmed(method);
                }, (error) -> {
                    SpLog.log("Unlocking database failed");
                });
    }


}
