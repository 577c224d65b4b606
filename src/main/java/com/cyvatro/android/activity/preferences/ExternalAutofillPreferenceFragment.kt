/*
 * Builds a settings screen for external autofill. It shows one checkbox per browser from
 * FFUtils.retrieveFirefoxList, a floating-button toggle (enable_fab), a notification override
 * toggle and a default-browser chooser. Checking a browser box never takes effect directly: it
 * goes through a help dialog, storage permission checks and installToFF, which installs a package
 * from FFUtils.getXPI in the background and checks the box only on success. Three stores are kept
 * in step: per-package flags in settingsPref, the enabled-apps list kept by FFUtils, and the
 * checkbox states. Browser and fab changes end with FFServiceManager.updateService, and onResume
 * re-validates notification permission and the remembered default browser.
 */
package com.cyvatro.android.activity.preferences

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.eset.passwordmanager.R
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.apps.AndroidAppInfoArrayAdapter
import com.cyvatro.android.config.BrandConfiguration
import com.cyvatro.android.core.async.AsyncTaskWithDialog
import com.cyvatro.android.core.preferences.DefaultPref
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.di.getLegacyInjector
import com.cyvatro.android.extensions.ff.FFServiceManager
import com.cyvatro.android.extensions.ff.FFUtils
import com.cyvatro.android.fontviews.AssetsFontSpan
import com.cyvatro.android.fragment.AndroidAppInfo
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.MiscMethods
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.misc.drawables.SPDrawableTools
import com.cyvatro.android.notifications.SpNotificationPermissions
import com.cyvatro.android.permissions.PermissionRequestController
import com.cyvatro.android.permissions.PermissionUtils
import com.cyvatro.android.spc.SpcManager

import android.net.Uri

import javax.inject.Inject

class ExternalAutofillPreferenceFragment : PreferenceFragment() {

    @Inject lateinit var spcManager: SpcManager
    @Inject lateinit var settingsPref: SettingsPref
    @Inject lateinit var permissionRequestController: PermissionRequestController
    @Inject lateinit var brandConfiguration: BrandConfiguration

    /**
     * Set only after the list view has been restyled, so the styling in onResume runs once per
     * fragment instance.
     */
    private var mListStyled = false
    private lateinit var defaultBrowser: Preference
    private lateinit var override_notifications: CheckBoxPreference
    private lateinit var enable_fab: CheckBoxPreference
    private lateinit var fflistpreferences: PreferenceCategory

    /**
     * Injection has to happen here, before onCreateView, because onCreateView reads settingsPref
     * right away.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        context.getAppInjector().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = super.onCreateView(inflater, container, savedInstanceState)

        // The XML must be loaded before any findPreference call below; otherwise those lookups
        // return null and the casts throw.
        addPreferencesFromResource(R.xml.preferences_exterautofill)

        activity.title = getString(R.string.autofill_external)

        val ffInstalled = FFUtils.isFirefoxInstalled(activity)

        // Receives the browser checkboxes built below. Later loops cast every child of this
        // category to CheckBoxPreference, so only checkboxes may be added to it.
        fflistpreferences = findPreference("ff_list") as PreferenceCategory

        // Without an installed browser, every stored per-package flag is reset and the enabled
        // list is emptied, so no box can come up checked from stale settings.
        if (!ffInstalled) {
            // clean all
            for (pkg in FFUtils.loadFFEnabledApps(activity)) {
                settingsPref.setEnabledFF_X(pkg,false)
            }
            FFUtils.clearFFEnabledApps(activity)
        }

        val allnotnamed = FFUtils.retrieveFirefoxList(activity)
        // An empty list still gets one placeholder row with a fixed package name, so the screen is
        // never empty. If ffInstalled is also false, checking that row only shows the not-found
        // alert.
        if (allnotnamed.size == 0) {
            // no ff in system!
            allnotnamed.add(AndroidAppInfo(getString(R.string.ff_browser), null, null, "org.mozilla.firefox"))
        }
        for (afi in allnotnamed) {
            // Only the first and fourth components are used: the display name and the package name
            // that keys every per-browser setting.
            val (ffName, _, _, pkg) = afi
            val ffpref = CheckBoxPreference(activity)

            ffpref.layoutResource = R.layout.preference_simple_white
            ffpref.widgetLayoutResource = R.layout.widget_checkbox

            ffpref.title = getString(R.string.enable_addon_in_X, ffName)
            fflistpreferences.addPreference(ffpref)

            // Reads the stored flag per package. After the cleanup above, every box is unchecked
            // when no browser is installed.
            ffpref.isChecked = settingsPref.isEnabledFF_X(pkg)

            // Enabling returns false, so the box stays unchecked until installToFF succeeds and
            // checks it itself. Disabling returns true, so the box unchecks right away after the
            // stored state is cleared.
            ffpref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    val newBooleanValue = newValue as Boolean
                    // enable
                    if (newBooleanValue) {
                        if (!ffInstalled) {
                            // Severity 2 alert; the false return below keeps the box unchecked.
                            SpDialogs.showAlert(2, getString(R.string.error), getString(R.string.X_not_found, ffName), activity)
                        } else {
                            // show install help dialog
                            val sMessage: String =
                                    getString(R.string.ff_install_help, ffName)
                            val ss = SpannableString(sMessage)
                            // The regular font covers the whole message. The medium span below
                            // then marks the browser name, which relies on the formatted message
                            // containing ffName. Only its first occurrence is styled: for a
                            // 7-character name found at index 10, the span covers 10 to 17.
                            ss.setSpan(
                                    AssetsFontSpan(
                                            activity,
                                            "fonts/Roboto-Regular.ttf"
                                    ), 0, sMessage.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val roboBoldMonoSpan =
                                    AssetsFontSpan(
                                            activity,
                                            "fonts/Roboto-Medium.ttf"
                                    )
                            ss.setSpan(
                                    roboBoldMonoSpan, sMessage.indexOf(ffName),
                                    sMessage.indexOf(ffName) + ffName.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val builder: SPDialog =
                                    SPDialog(activity)
                            builder.setStyle(3)
                            builder.setTitle(preference.title)
                            builder.setMessage(ss)
                            builder.setPositiveButton(
                                    getString(R.string.ok),
                                    object : View.OnClickListener {
                                        // Storage permission is checked on every press. If it is
                                        // missing, the request's grant callback re-runs this same
                                        // onClick, and the return stops the rest from running now.
                                        // The tracking name is the trk_ff_installation prefix plus
                                        // the lowercased name with spaces turned into underscores,
                                        // so "Some Name" becomes prefix + "some_name". A second,
                                        // per-package permission from FFUtils decides between
                                        // installing now and asking first.
                                        override fun onClick(view: View) {
                                            // storage access is needed first; retry this click once granted
                                            val permissions = arrayListOf(
                                                    "android.permission.READ_EXTERNAL_STORAGE",
                                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                                            if (!PermissionUtils.hasSelfPermissions(activity, permissions)) {
                                                permissionRequestController.askPermission(activity,
                                                        activity.getString(R.string.fs_access_desc), permissions,
                                                        Runnable { onClick(view) },
                                                        Runnable { PermissionUtils.showGenericPermissionDeniedToast(activity) })
                                                return
                                            }
                                            val ffPkgName = getString(R.string.trk_ff_installation) +
                                                    ffName.toLowerCase(CyvaTroApp.getLocale()).replace(" ", "_")
                                            if (FFUtils.isPermissionGranted(activity, pkg)) {
                                                installToFF(pkg, ffName, ffPkgName, ffpref)
                                            } else {
                                                askForPermissions(ffName, pkg, ffpref)
                                            }
                                        }
                                    })
                            builder.setNeutralButton(
                                    getString(R.string.cancel),
                                    object : View.OnClickListener {
                                        // Cancel undoes the enable attempt the same way the
                                        // disable branch below does: flag off, package removed
                                        // from the enabled list, service refreshed.
                                        override fun onClick(view: View) {
                                            ffpref.isChecked = false

                                            settingsPref.setEnabledFF_X(pkg, false)

                                            val usedApps = FFUtils.loadFFEnabledApps(activity)
                                            usedApps.remove(pkg)
                                            FFUtils.saveFFEnabledApps(usedApps, activity)
                                            FFServiceManager.updateService(activity)
                                        }
                                    })
                            builder.show()
                        }
                        // Reached on both paths of enabling, so a checked state only ever comes
                        // from installToFF's success path.
                        return false
                        // disable ff..
                    } else {
                        // The flag is cleared first, then the package is removed from the
                        // persisted list; removing a package that is absent leaves the list
                        // unchanged.
                        settingsPref.setEnabledFF_X(pkg, false)

                        val usedApps = FFUtils.loadFFEnabledApps(activity)
                        usedApps.remove(pkg)
                        FFUtils.saveFFEnabledApps(usedApps, activity)
                        FFServiceManager.updateService(activity)
                    }
                    return true
                }
            }
        }


        // Starts as "none selected" on every creation; invalidateBrowsersList, run from onResume,
        // replaces it with the remembered browser when one is still present.
        defaultBrowser = findPreference("default_browser")
        defaultBrowser.setSummary(getString(R.string.none_selected))
        defaultBrowser.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {

                openChooser()

                return false
            }
        }

        enable_fab = findPreference("enable_fab") as CheckBoxPreference
        enable_fab.title = getString(R.string.enable_fab)

        enable_fab.isChecked = settingsPref.isEnabledFab()

        // Turning the fab on is stored at once. Turning it off while no browser box is checked
        // disables everything directly. If any box is checked, a warning dialog appears and false
        // is returned, so the box stays checked unless OK leads to disableNotification unchecking
        // it.
        enable_fab.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {

            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                val newBooleanValue = newValue as Boolean

                if (newBooleanValue) {
                    settingsPref.setEnabledFab(true)
                    FFServiceManager.updateService(activity)
                } else {
                    // is some ff enabled?
                    var ffall = false
                    // Stops at the first checked browser row; one is enough to need the warning.
                    for (i in 0 until fflistpreferences.preferenceCount) {
                        val ffli = fflistpreferences.getPreference(i) as CheckBoxPreference
                        if (ffli.isChecked) {
                            ffall = true
                            break
                        }
                    }
                    // warning?
                    if (ffall) {
                        val builder = SPDialog(activity)
                        builder.setStyle(1)
                        builder.setTitle(getString(R.string.warning))
                        builder.setMessage(getString(R.string.enable_fab_msg))
                        builder.setPositiveButton(getString(R.string.ok), object : View.OnClickListener {
                            override fun onClick(view: View) {
                                disableNotification()
                            }
                        })
                        builder.setNegativeButton(getString(R.string.cancel), object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Cancel and back-dismissal both keep the fab enabled by writing
                                // the flag again, refreshing the service and keeping the box
                                // checked.
                                settingsPref.setEnabledFab(true)
                                FFServiceManager.updateService(activity)
                                enable_fab.isChecked = true
                            }
                        })
                        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                            override fun onCancel(di: DialogInterface) {
                                settingsPref.setEnabledFab(true)
                                FFServiceManager.updateService(activity)
                                enable_fab.isChecked = true
                            }
                        })
                        builder.show()
                        return false
                    } else {
                        disableNotification()
                    }
                }
                return true
            }

            // Declared inside the listener object, so only this listener can call it. The
            // background part clears the fab flag, every stored browser flag and the enabled list.
            // onPostExecute then runs on the UI thread to uncheck all browser rows and the fab box
            // and to refresh the service, so the service only sees the state after it has been
            // cleared.
            fun disableNotification() {
                MiscMethods.executeTask(object : AsyncTask<Void, Void, Boolean>() {
                    override fun doInBackground(vararg voids: Void): Boolean? {
                        settingsPref.setEnabledFab(false)
                        for (pkg in FFUtils.loadFFEnabledApps(activity)) {
                            settingsPref.setEnabledFF_X(pkg, false)
                        }
                        FFUtils.clearFFEnabledApps(activity)
                        // The result type is Boolean, but null is returned and onPostExecute
                        // ignores it.
                        return null
                    }

                    override fun onPostExecute(aBoolean: Boolean?) {
                        for (i in 0 until fflistpreferences.preferenceCount) {
                            val ffli = fflistpreferences.getPreference(i) as CheckBoxPreference
                            ffli.isChecked = false
                        }
                        FFServiceManager.updateService(activity)
                        enable_fab.isChecked = false
                    }
                })
            }
        }

        // Add override notifications
        override_notifications = findPreference("override_notifications") as CheckBoxPreference

        override_notifications.title = getString(R.string.protect_notifications_settings)

        // Mirrors the checkbox straight into settingsPref; unlike the other toggles, it does not
        // refresh the service.
        override_notifications.isChecked = settingsPref.isOverrideNotifications()
        override_notifications.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                settingsPref.setOverrideNotifications(newValue as Boolean)
                return true
            }

        }

        // The preferences were added to the framework's own list view, so the view from super is
        // returned unchanged.
        return root
    }

    override fun onResume() {
        super.onResume()

        // The view can still be null here; in that case the flag stays false and styling is tried
        // again on the next resume.
        if (!mListStyled) {
            if (view != null) {
                val list = view.findViewById(android.R.id.list) as ListView
                // A transparent selector, divider and cache hint, plus zero padding, let the
                // custom preference layouts draw their own look.
                list.selector = ColorDrawable(0)
                list.setDivider(ColorDrawable(0))
                list.cacheColorHint = 0
                list.setPadding(0, 0, 0, 0)
                mListStyled = true
            }
        }

        // check notification state
        if (enable_fab.isChecked && !SpNotificationPermissions.isNotificationPermissionsGranted(activity, "sp_channel_silent")) {
            // A checked fab without notification permission for the silent channel gets the same
            // full shutdown as disableNotification: stores are cleared in the background and the
            // checkboxes are updated afterwards on the UI thread.
            MiscMethods.executeTask(object : AsyncTask<Void, Void, Boolean>() {
                override fun doInBackground(vararg voids: Void): Boolean? {
                    settingsPref.setEnabledFab(false)
                    for (pkg in FFUtils.loadFFEnabledApps(activity)) {
                        settingsPref.setEnabledFF_X(pkg, false)
                    }
                    FFUtils.clearFFEnabledApps(activity)
                    return null
                }

                override fun onPostExecute(aBoolean: Boolean?) {
                    for (i in 0 until fflistpreferences.preferenceCount) {
                        val ffli = fflistpreferences.getPreference(i) as CheckBoxPreference
                        ffli.isChecked = false
                    }
                    FFServiceManager.updateService(activity)
                    enable_fab.isChecked = false
                }
            })
        }

        // Runs on every resume, so the summary catches a remembered browser that was uninstalled
        // while the screen was in the background.
        invalidateBrowsersList()
    }

    /**
     * The parameter named ffPkgName receives the browser's package. The tracking name is rebuilt
     * on grant exactly as the positive-button handler builds it, so both routes pass the same
     * value to installToFF. A denial only shows a toast and leaves the box unchecked.
     */
    fun askForPermissions(ffName: String, ffPkgName: String, ffpref: CheckBoxPreference) {
        permissionRequestController.askFFStoragePermission(ffName, ffPkgName, activity,
                {
                    val ffPkgNameTrk = getString(R.string.trk_ff_installation) +
                            ffName.toLowerCase(CyvaTroApp.getLocale()).replace(" ", "_")
                    installToFF(ffPkgName, ffName, ffPkgNameTrk, ffpref)
                },
                { PermissionUtils.showGenericPermissionDeniedToast(activity) })
    }

    /**
     * Runs the install off the UI thread and returns any Throwable as the result instead of
     * throwing. A null from getXPI or a null URI scheme hits a non-null assertion; the resulting
     * exception is caught and reported like any other failure. http and https URIs are rebuilt
     * through spcManager with the tracking name, while other schemes are passed on unchanged.
     */
    fun installToFF(pkg: String, ffName: String, ffPkgName: String, ffpref: CheckBoxPreference) {
        MiscMethods.executeTask(object : AsyncTaskWithDialog<Throwable>(activity) {
            override fun doInBackground(vararg objects: Any): Throwable? {
                var t: Throwable? = null
                try {
                    var uri: Uri = FFUtils.getXPI(activity, pkg)!!

                    SpLog.logError("URI " + uri.toString())

                    if (uri.scheme!! == "http" || uri.scheme!! == "https") {
                        val s: String = spcManager.getURLWithParameters(uri.toString(), ffPkgName)
                        uri = Uri.parse(s)
                        SpLog.log(s)
                    }

                    FFUtils.install2Mozilla(activity, pkg, uri)

                    // The fab flag is set together with the browser flag, because the success path
                    // also checks the enable_fab box.
                    settingsPref.setEnabledFF_X(pkg, true)
                    settingsPref.setEnabledFab(true)

                    // add to list, if not exists
                    val usedApps = FFUtils.loadFFEnabledApps(activity)
                    // The contains check keeps each package in the persisted list at most once,
                    // even after repeated installs.
                    if (!usedApps.contains(pkg)) {
                        usedApps.add(pkg)
                    }

                    FFUtils.saveFFEnabledApps(usedApps, activity)

                } catch (throwable: Throwable) {
                    SpLog.logException(throwable)
                    t = throwable
                }

                return t
            }

            // FFException code 0 maps to the extraction message and code 1 to the integration
            // message; any other code or exception type shows its toString(). Setting isChecked
            // from code does not run the change listeners, so checking the boxes on success does
            // not start the enable flow again. The service is refreshed whether the install failed
            // or succeeded.
            override fun onPostExecute(result: Throwable?) {
                super.onPostExecute(result)
                var sMessage: String? = null
                // on error
                if (result != null) {
                    sMessage = result.toString()
                    if (result is FFUtils.FFException) {
                        if (result.code == 0) {
                            sMessage = getString(R.string.ff_error_extraction, ffName)
                        } else if (result.code == 1) {
                            sMessage = getString(R.string.ff_error_integration, ffName)
                        }
                    }
                    SpDialogs.showAlert(2, getString(R.string.error), sMessage, activity)

                } else {
                    // success
                    ffpref.isChecked = true
                    enable_fab.isChecked = true
                }
                FFServiceManager.updateService(activity)
            }
        })
    }


    /**
     * Loads the preloaded browser list and sorts it by name in the background. The dialog is built
     * in onPostExecute on the UI thread. Picking a browser turns the remembered choice on with
     * that package; picking the leading "none" row turns it off.
     */
    fun openChooser() {

        MiscMethods.executeTask(object : AsyncTask<Void, Void, List<AndroidAppInfo>>() {


            lateinit var pb: List<AndroidAppInfo>


            override fun onPreExecute() {

            }

            override fun doInBackground(vararg objects: Void): List<AndroidAppInfo>? {
                val packages = getLegacyInjector().packageManagerHelper
                pb = packages.preloadBrowsersList
                return pb.sortedBy { it.name }
            }

            override fun onPostExecute(browsers: List<AndroidAppInfo>) {

                val defaultPref = DefaultPref.getInstance()
                val crbp = defaultPref.rememberChoiceBrowserPreference


                val none: AndroidAppInfo = AndroidAppInfo(getString(R.string.none_selected),
                        SPDrawableTools.getTintedDrawable(activity, R.drawable.ic_cancel, R.color.icons_tint_general),
                        null, "")

                // The none row sits at position 0, so adapter positions index betterArray
                // directly: position 3 is the third browser of the sorted list.
                val betterArray = listOf(none) + browsers


                val builder: SPDialog = SPDialog(activity)
                builder.setTitle(R.string.make_it_default)
                builder.setItems(AndroidAppInfoArrayAdapter(activity, betterArray), object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        val item = betterArray[position]
                        // The none row is recognised by comparing each item with the none instance
                        // built above.
                        if (item != none) {
                            crbp.isRememberChoiceEnabled = true
                            crbp.rememberChoicePackage = item.packageName
                            defaultBrowser.summary = item.name
                        } else {
                            crbp.isRememberChoiceEnabled = false
                            defaultBrowser.summary = getString(R.string.none_selected)
                        }
                    }
                })

                builder.show()
            }
        })
    }

    /**
     * Runs only when a remembered choice is on. It looks the stored package up case-insensitively
     * in the preloaded browser list and shows the match's name. An empty package or no match turns
     * the choice off, clears the package and shows "none selected". With the choice off, nothing
     * changes and the summary keeps its value from onCreateView.
     */
    fun invalidateBrowsersList() {
        MiscMethods.executeTask(object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg voids: Void): Void? {
                val defaultPref = DefaultPref.getInstance()
                val crbp = defaultPref.rememberChoiceBrowserPreference
                if (crbp.isRememberChoiceEnabled) {
                    val pkg = crbp.rememberChoicePackage
                    var found = false
                    if (!TextUtils.isEmpty(pkg)) {
                        val packages = getLegacyInjector().packageManagerHelper
                        val pb = packages.preloadBrowsersList
                        // A linear scan that takes the first match, despite the log text that
                        // follows.
                        val bestMatch = pb.firstOrNull({ it -> it.packageName.equals(pkg, ignoreCase = true) })
                        SpLog.log("Binary search '$pkg' position $bestMatch")
                        // found!
                        if (bestMatch != null) {
                            found = true
                            updateSettings((bestMatch as AndroidAppInfo).name)
                        }
                    }
                    // chosen == true but not found => bad choiced browser
                    // Restore default option + mark in settings
                    if (!found) {
                        crbp.isRememberChoiceEnabled = false
                        crbp.rememberChoicePackage = ""

                        updateSettings(getString(R.string.none_selected))
                    }
                }

                return null
            }

            // doInBackground runs off the main thread, so the summary update is posted to the UI
            // thread through the activity.
            fun updateSettings(name: String) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        defaultBrowser.summary = name
                    }
                })
            }
        })
    }

}
