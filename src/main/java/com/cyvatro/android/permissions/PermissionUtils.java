package com.cyvatro.android.permissions;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;

import java.util.HashMap;
import java.util.List;

/**
 * Checks of runtime permissions and of the special grants (overlay, usage stats, notifications,
 * battery optimisation) the app asks for through PermissionRequestActivity.
 */
public class PermissionUtils {

    public static boolean hasSelfPermissions(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission in the list is granted; an empty list counts as granted.
     */
    public static boolean hasSelfPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!hasSelfPermissions(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The permissions of the list not yet granted, each with its system description ("" when it
     * has none). Empty when all are granted.
     */
    public static HashMap<String, String> getPermissions(Context context, List<String> permissions) {
        final HashMap<String, String> result = new HashMap<>();
        final PackageManager packageManager = context.getPackageManager();
        for (String permission : permissions) {
            if (hasSelfPermissions(context, permission)) {
                continue;
            }
            String description = "";
            try {
                final PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                final CharSequence text = info.loadDescription(packageManager);
                if (text != null) {
                    description = text.toString();
                }
            } catch (Throwable e) {
                SpLog.logException(e);
            }
            result.put(permission, description);
        }
        return result;
    }

    public static boolean isAllowedNotificationsPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Channels exist from API 26. A channel not created yet is not blocked.
     */
    public static boolean isAllowedNotificationsChannelPermission(Context context, String channel) {
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
            return notificationChannel == null || notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static boolean isAllowedOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * The usage-access switch is an app-op; its default mode falls back to the permission itself.
     */
    public static boolean isAllowedPermissionForUsageStat(Context context) {
        try {
            final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return hasSelfPermissions(context, "android.permission.PACKAGE_USAGE_STATS");
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        return false;
    }

    /**
     * True when the system's battery optimisation (Doze, API 23+) applies to this app.
     */
    public static boolean isDeviceHasAppOptimizations(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return false;
    }

    /**
     * The system list of battery optimisation exceptions.
     */
    public static Intent getAppOptimizationIntent(Context context) {
        return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }

    public static void showGenericPermissionDeniedToast(Context context) {
        SpDialogs.showToast(context, context.getString(R.string.permissions_required_title), true, SpDialogs.ToastStyle.ERROR);
    }
}
