/*
 * Turns diagnostic logging on and off, captures logcat into sp_log.txt, and builds feedback emails
 * with that log attached. setupCrashHandler works on an AsyncTask: it first stops any running
 * capture and, when enabling, deletes old logs through cleanupLogs. It then picks a log directory,
 * shows or clears the logging notification, and publishes the state in CyvaTroApp.DEBUG,
 * SPDBInterfaceImpl.LOGGING and CyvaTroApp.log_path before startLogging begins capture. The static
 * isRunning flag is shared between startLogging's reader loop and cleanupLogs, which clears it to
 * end that loop. composeFeedbackEmail and sendFeedback read the same log_path to copy the log into
 * the report they attach.
 */
package com.cyvatro.android.misc.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.DeviceName;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.NotificationBlockersFixService;
import com.cyvatro.android.misc.NotificationBlockersFixServiceStop;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.UserAgentUtils;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.permissions.PermissionUtils;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.biometric.BiometricPromptCompat;
import com.cyvatro.biometric.engine.BiometricAuthentication;
import com.cyvatro.localsync.discovery.Discovery;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CrashReportHandler {

    /**
     * Set by startLogging and cleared by cleanupLogs or by capture errors. It is volatile so the
     * background reader loop sees a clear made from another thread.
     */
    public static volatile boolean isRunning;

    /**
     * isEnabled chooses between starting capture and tearing it down; log_path is only a hint,
     * replaced by the cache directory when empty or missing, and by public Downloads whenever
     * logging is enabled.
     */
    public static void setupCrashHandler(final Application app, final boolean isEnabled, final String log_path)
    {
        SpLog.logError(CrashReportHandler.class.getName()+" setupCrashHandler() " + isEnabled + " log_path: " + log_path);
        new AsyncTask<Void, Void, Void>()
        {
            // Created lazily on the first updateNotification call and reused when the method is
            // called again through the clear-check callback.
            public NotificationManagerCompat notificationManager;
            public Notification notification;

            // Shows or removes the ongoing logging notification with id 9999 together with a
            // matching toast. When notification override is set, the enabling path hands the
            // notification over to NotificationBlockersFixService instead of posting it here.
            public final void updateNotification(String p_log_path, boolean isEnabled)
            {
                Context context = app.getApplicationContext();
                if (notificationManager == null)
                {
                    notificationManager = NotificationManagerCompat.from(context);
                }


                if (!isEnabled)
                {
                    // With override on, the blocker-fix service is told to shut down before the
                    // local notification is cancelled.
                    if (SettingsPref.getInstance().isOverrideNotifications()) {
                        NotificationBlockersFixService
                                .sendShutdown(new NotificationBlockersFixServiceStop(1));

                    }

                    try
                    {
                        // Failures from cancelling or from the toast are logged and do not stop
                        // the rest of setup.
                        notificationManager.cancel(9999);
                        SpDialogs.showToast(context, "Logging disabled", true, SpDialogs.ToastStyle.INFO);
                    }
                    catch (Throwable t)
                    {
                        SpLog.logException(t);
                    }
                }
                else
                {
                    if (SettingsPref.getInstance().isOverrideNotifications()) {
                        NotificationBlockersFixService
                                .sendShutdown(new NotificationBlockersFixServiceStop(1));

                    }

                    // The service was just shut down and is started again with action_tag 1 and
                    // the new path; the return skips building the local notification.
                    if (SettingsPref.getInstance().isOverrideNotifications()) {
                        NotificationBlockersFixService.startService(app,
                                new Intent().putExtra("action_tag", 1)
                                        .putExtra("path", p_log_path));
                        return;
                    }
                    // Broadcast fired when the notification is tapped or dismissed
                    Intent broadcastIntent = new Intent("com.cyvatro.android.LOGGING");
                    // Records in the broadcast when the intent was built; the same intent backs
                    // both the content and delete actions below.
                    broadcastIntent.putExtra("pending_intent_send_timestamp", System.currentTimeMillis());
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sp_channel_default");
                    // Ongoing and not auto-cancelled, so the notification stays visible while
                    // logging is on; request codes 0 and 1 keep the content and delete
                    // PendingIntents distinct.
                    builder.setAutoCancel(false);
                    builder.setOngoing(true);
                    builder.setContentTitle("Logging enabled, logs dir:");
                    builder.setContentText(p_log_path);
                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0, broadcastIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
                    builder.setDeleteIntent(PendingIntent.getBroadcast(context, 1, broadcastIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
                    builder.setSmallIcon(R.drawable.icon_autofill);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(p_log_path);
                    builder.setStyle(bigTextStyle);

                    SpLog.logError(CrashReportHandler.class.getName() + " publish notification");
                    notification = builder.build();
                    SpLog.logError(CrashReportHandler.class.getName() + " show toast");
                    SpDialogs.showToast(context, "Logging enabled", true, SpDialogs.ToastStyle.INFO);

                    // Gives SpNotificationManager a callback that calls this method again with the
                    // same path and flag, which rebuilds and reposts the notification.
                    SpNotificationManager.startNotificationClearCheck(() -> updateNotification(p_log_path, isEnabled));

                    // Posted under the same fixed id 9999 that the disabling branch cancels.
                    notificationManager.notify(9999, notification);
                }
            }

            // Runs off the main thread; the order below matters because startLogging reads
            // CyvaTroApp.log_path.
            @Override
            public Void doInBackground(Void... params)
            {
                SpLog.logError(CrashReportHandler.class.getName()+" isEnabled: " + isEnabled + " log_path: " + log_path);
                try
                {
                    // Runs before log_path is reassigned, so it stops any earlier capture and,
                    // when enabling, deletes sp_log.txt and SPDB.txt under the previous path.
                    cleanupLogs(isEnabled);

                    String p_log_path;
                    // Example: an empty log_path or a missing directory becomes the cache
                    // directory plus "/". When isEnabled is true, the Downloads path below
                    // replaces either choice, so this fallback is kept only when disabling.
                    if (TextUtils.isEmpty(log_path) || !new File(log_path).exists()) {
                        p_log_path = app.getCacheDir().getAbsolutePath() + "/";
                    } else {
                        p_log_path = log_path;
                    }

                    if (isEnabled) {
                        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        p_log_path = directory.getAbsolutePath();
                    }

                    // Ensures the trailing slash that composeFeedbackEmail and sendFeedback rely
                    // on when they append "sp_log.txt".
                    if (!p_log_path.endsWith("/")) {
                        p_log_path += "/";
                    }

                    updateNotification(p_log_path, isEnabled);

                    // These globals are set only after the notification is updated; log_path must
                    // hold the normalised path before startLogging opens its file.
                    CyvaTroApp.DEBUG = isEnabled;
                    SPDBInterfaceImpl.LOGGING = isEnabled;
                    CyvaTroApp.log_path = p_log_path;

                    SpLog.logError(CrashReportHandler.class.getName()+" clean logs ");

                    // Capture logcat output into the log file
                    if (isEnabled) {
                        SpLog.logError(CrashReportHandler.class.getName()+" enable loggers ");
                        // Starts a second background task that appends logcat output to sp_log.txt
                        // under the path just published.
                        startLogging();
                        SpLog.log("Start logging...");
                    }
                    SpLog.logError(CrashReportHandler.class.getName()+" finish setup");
                }
                catch (Throwable t)
                {
                    // Any failure is logged and swallowed; flags set before the failure keep their
                    // new values.
                    SpLog.logException(t);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Storage permissions are requested only when a non-empty log exists to attach. If there is no
     * such log, or the permissions are already held, the mail is composed right away; on denial
     * only a toast is shown and no mail is sent.
     */
    public static void composeFeedbackEmail( final Activity activity)
    {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(CyvaTroApp.log_path + "sp_log.txt");
        if (!file.exists() || file.length() == 0 || PermissionUtils.hasSelfPermissions(activity, permissions)) {
            sendFeedback(activity);
        } else {
            InjectorKt.getLegacyInjector().getPermissionRequestController().askPermission(activity, activity.getString(R.string.fs_access_desc), permissions, () -> sendFeedback(activity), () -> PermissionUtils.showGenericPermissionDeniedToast(activity));
        }
    }

    /**
     * Without storage permissions, uri stays null and the mail is offered with the tech-details
     * text but no attachment.
     */
    public static void sendFeedback(Activity activity) {
        try
        {
            Uri uri = null;
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
                String lePathtoLogs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                File lePathtoLogsFile = new File(lePathtoLogs);
                // If public Downloads is missing and cannot be created, the report goes to the
                // external storage root instead.
                if (!lePathtoLogsFile.exists()) {
                    if (!lePathtoLogsFile.mkdirs()) {
                        lePathtoLogs = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                }
                if (!lePathtoLogs.endsWith("/")) {
                    lePathtoLogs += "/";
                }

                // Copy the log into the report file that gets attached
                File zipFile = new File(CyvaTroApp.log_path + "sp_log.txt");
                // A missing or empty log leaves uri null, so nothing is attached.
                if (zipFile.exists() && zipFile.length() > 0)
                {
                    File zip = new File(lePathtoLogs + "sp_report" + ".txt");
                    MiscMethods.copy(zipFile, zip);
                    uri = Uri.parse("file://" + lePathtoLogs + "sp_report.txt");
                }
            }

            String extraText = CrashReportHandler.getExtraText(activity);
            // mailClientPicker's boolean decides between clearing logs and showing the type-2
            // error alert.
            boolean isSuccess = InjectorKt.getLegacyInjector().getAndroidAppUtils().mailClientPicker(activity, uri, activity.getString(R.string.feedback_mailbox), activity.getString(R.string.feedback), extraText);

            if (isSuccess)
            {
                // Remove the collected logs once they were handed to the mail client
                cleanupLogs(CyvaTroApp.DEBUG);
            }
            else
            {
                SpDialogs.showAlert(2, activity.getString(R.string.error), activity.getString(R.string.error_occured), activity);
            }

        }
        catch (Exception e)
        {
            // Any exception, including one from the copy, is logged and shown with the same alert
            // as a failed mail pick.
            SpLog.logException(e);
            SpDialogs.showAlert(2, activity.getString(R.string.error), activity.getString(R.string.error_occured), activity);
        }
    }

    /**
     * Builds the plain-text block of account, app and device details that is added to feedback
     * mail. The user name comes from stored credentials, then from sticky account info, then a
     * placeholder. The license type is upper-cased in the app locale and falls back to the
     * upper-cased free-subscription label. Example: with no credentials and no account info, the
     * block shows the placeholder account, that free label, and the unknown resource as expiry.
     */
    public static String getExtraText(Context context)
    {

        String deviceName = DeviceName.getDeviceName();

        SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();

        String userName = null;
        if (spAppManager.getSpCredentials() != null) {
            userName = spAppManager.getSpCredentials().getUsername();
        }

        String accExpiration = context.getResources().getString(R.string.unknown);
        String licType = null;
        StickyAccountInfo accountInfo = spAppManager.getStickyAccountInfo();

        if (TextUtils.isEmpty(userName) && (accountInfo != null)) {
            userName = accountInfo.getUsername();
        }

        if (accountInfo != null)
        {
            licType = accountInfo.getLicType().toString();
            Date dateExpiration = accountInfo.getDateExpiration();
            if (dateExpiration != null) {
                try {
                    // A formatting failure is logged and leaves the unknown-string resource in
                    // place.
                    accExpiration = DateFormat.getDateFormat(context).format(dateExpiration);
                } catch (Exception e) {
                    SpLog.logException(e);
                }
            }
        }

        if (!TextUtils.isEmpty(licType)){
            licType = licType.toUpperCase(CyvaTroApp.getLocale());
        }

        if (TextUtils.isEmpty(licType)) {
            licType = context.getString(R.string.subscription_type_free).toUpperCase(CyvaTroApp.getLocale());
        }

        if (TextUtils.isEmpty(userName)) {
            userName = "!!!User Not Connected!!!";
        }

        String ssid = "";
        // Joins the SSID and the local-sync discovery IP with "; "; without a WifiManager the LAN
        // line stays empty.
        WifiManager myWifiManager = (WifiManager) CyvaTroApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (myWifiManager != null) {
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            ssid = myWifiInfo.getSSID() + "; " + Discovery.getInstance().getIp();
        }

        String gmsVer;
        try {
            // A missing Play services package makes getPackageInfo throw, and the version becomes
            // "unknown".
            gmsVer = context.getApplicationContext().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (Exception e) {
            SpLog.logException(e);
            gmsVer = "unknown";
        }

        StringBuilder extras = new StringBuilder();
        extras.append("----------------").append("\n");
        extras.append("Tech details").append("\n");
        extras.append("-Account: ").append(userName).append("\n");
        extras.append("-License: ").append(licType).append("\n");
        extras.append("-Expired: ").append(accExpiration).append("\n");
        extras.append("-Language: ").append(CyvaTroApp.getLocale().getLanguage()).append("\n");
        extras.append("-System time: ").append(Calendar.getInstance().getTime().toString()).append("\n");
        extras.append("-App name: ").append(context.getString(R.string.app_name)).append("\n");
        extras.append("-App version: ").append("2.0.4332").append("\n");
        extras.append("-Notifications allowed: ").append(PermissionUtils.isAllowedNotificationsPermission(CyvaTroApp.getAppContext())).append("\n");
        extras.append("-Overlay allowed: ").append(PermissionUtils.isAllowedOverlayPermission(CyvaTroApp.getAppContext())).append("\n");
        extras.append("-UsageStat allowed: ").append(PermissionUtils.isAllowedPermissionForUsageStat(CyvaTroApp.getAppContext())).append("\n");
        extras.append("-WebView version: ").append(UserAgentUtils.USER_AGENT_MOBILE).append("\n");
        extras.append("-Device model: ").append(deviceName).append("\n");
        extras.append("-GooglePlayServices version: ").append(gmsVer).append("\n");
        extras.append("-Platform version: ").append(MiscMethods.getSDKCodeName()).append("\n");
        extras.append("-BiometricPrompt Check: isHardwareDetected: ").append(BiometricPromptCompat.isHardwareDetected())
                .append(",  hasEnrolled: ").append(BiometricPromptCompat.hasEnrolled())
                .append("; ").append(BiometricAuthentication.getAvailableBiometrics()).append("\n");
        extras.append("-LAN: ").append(ssid).append("\n");
        extras.append("----------------").append("\n");
        return extras.toString();
    }

    /**
     * Checks the fixed directories in order and returns the first path that is an existing,
     * executable, non-directory file, or null when none matches.
     */
    public static String findPathForBinary(String binary) 
    {
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

        for (String current : places)
        {
            File f = new File(current + binary);
            if (f.exists() && !f.isDirectory() && f.canExecute())
            {
                return current + binary;
            }
        }

        return null;
    }

    /**
     * isRunning is set before the task is scheduled, so a cleanupLogs call made before the task
     * starts still keeps the loop from running. The task runs logcat and appends its output to
     * sp_log.txt under CyvaTroApp.log_path, stopping when isRunning is cleared, logcat's output
     * ends, or an error occurs.
     */
    @SuppressLint("StaticFieldLeak")
    public static void startLogging() throws Exception
    {
        isRunning = true;
        MiscMethods.executeTask(new AsyncTask<Void, String, Void>()
        {
            public final String LOGCAT_CMD[] = new String[] { "logcat" };
            public BufferedWriter writer;
            public FileOutputStream fos;
            public Process logprocess = null;
            public BufferedReader reader = null;

            @Override
            public Void doInBackground(Void... voids)
            {
                // If exec fails, logprocess stays null, the next line throws and is caught with
                // isRunning cleared, and the read loop is skipped.
                try {logprocess = Runtime.getRuntime().exec(LOGCAT_CMD);} catch (final IOException e) {SpLog.logException(e); isRunning = false;}
                try {reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream(), "UTF-8"), 1024);} catch (final Exception e) {SpLog.logException(e); isRunning = false;}
                try
                {
                    File downloadDir = new File(CyvaTroApp.log_path);
                    if (!downloadDir.exists())
                    {
                        downloadDir.mkdirs();
                    }
                    File logLeFile = new File(downloadDir, "sp_log.txt");
                    if (!logLeFile.exists())
                    {
                        logLeFile.createNewFile();
                    }
                    // Opened in append mode, so output from earlier captures stays until
                    // cleanupLogs deletes the file.
                    fos = new FileOutputStream(logLeFile, true);
                    writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                } catch (IOException e) {SpLog.logException(e); isRunning = false;}

                try
                {
                    // A cleared flag is only noticed after readLine returns, so the loop can stay
                    // blocked until logcat prints another line.
                    while (isRunning)
                    {
                        String line = reader.readLine();
                        if (line == null)
                        {
                            break;
                        }
                        if (!TextUtils.isEmpty(line) && (writer != null))
                        {
                            writer.write(line);
                            // readLine strips line terminators, so this branch adds the newline
                            // for each written line.
                            if (!line.endsWith("\n"))
                            {
                                writer.write("\n");
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    SpLog.logException(t);
                    isRunning =  false;
                }

                return null;
            }

            // Runs after the loop ends: closes the writer, which flushes buffered lines, then the
            // file stream, then kills logcat. An exception from one close skips the later steps
            // and is logged.
            @Override
            public void onPostExecute(Void aVoid) {
                try
                {
                    if (writer != null)
                    {
                        writer.close();
                    }
                    if (fos != null)
                    {
                        fos.close();
                    }
                    if (logprocess != null)
                    {
                        logprocess.destroy();
                    }
                }
                catch (Exception e)
                {
                    SpLog.logException(e);
                }
            }
        }, new Void[0]);
    }

    /**
     * Always clears isRunning to stop a running capture, but deletes files only when isEnabled is
     * true. Example: cleanupLogs(false) stops capture and keeps sp_log.txt, while
     * cleanupLogs(true) also removes sp_log.txt and SPDB.txt anywhere under CyvaTroApp.log_path.
     */
    public static void cleanupLogs(boolean isEnabled)
    {
        try
        {
            isRunning = false;

            if (!isEnabled)
            {
                return;
            }

            File file_to_delete = null;
            // A null or empty log_path leaves nothing to delete.
            if (!TextUtils.isEmpty(CyvaTroApp.log_path))
            {
                file_to_delete = new File(CyvaTroApp.log_path);
            }

            if ((file_to_delete != null) && file_to_delete.exists())
            {
                deleteRecursive(file_to_delete);
            }
        }
        catch (Exception e)
        {
            SpLog.logException(e);
        }
    }

    /**
     * Walks the tree depth-first but deletes only files named sp_log.txt or SPDB.txt; directories
     * and all other files stay. When log_path is Downloads, the whole Downloads tree is walked.
     */
    public static void deleteRecursive(File fileOrDirectory)
    {
        final List<String> filesToDelete = Arrays.asList("sp_log.txt", "SPDB.txt");

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        if (filesToDelete.contains(fileOrDirectory.getName()))
        {
            try
            {
                // A successful delete ends here; a false return or a throw falls through to the
                // shell step.
                if (fileOrDirectory.delete())
                {
                    return;
                }
            }
            catch (Throwable t)
            {
                SpLog.logException(t);
            }

            // Fall back to removing the file through a shell
            try
            {
                // Uses the shell path found by findPathForBinary, writes the rm command and exit
                // to its stdin, and waits for the shell to finish before destroying it.
                Process p = Runtime.getRuntime().exec(findPathForBinary("sh") + " -");
                DataOutputStream os = new DataOutputStream(p.getOutputStream());
                try { os.writeBytes("rm -f -r " + fileOrDirectory.getAbsolutePath() + "\n"); } catch (Exception e) {}
                os.writeBytes("exit\n");
                os.close();
                p.waitFor();
                p.destroy();
            }
            catch (Throwable t)
            {
                SpLog.logException(t);
            }
        }
    }


}
