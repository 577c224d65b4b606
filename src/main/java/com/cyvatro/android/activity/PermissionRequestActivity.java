/*
 * Shows a translucent activity that drives the one pending permission request held by the injected
 * controller, either through a runtime permission prompt or through a dialog that opens a system
 * settings screen. onCreate branches on the intent action: each known action builds a
 * non-cancelable dialog whose positive button tries a chain of settings intents in order and shows
 * an error toast when none can be started. An intent without a known action goes to the runtime
 * path, where string array extras are requested directly or after a background lookup of their
 * descriptions. Most paths end in onPermissionDone, reached from a dialog button, the settings
 * result, the permission callback, the static finish relay or a one-second focus timer. The
 * request's done relay and the static relay are subscribed in onCreate and disposed in onDestroy.
 */
package com.cyvatro.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.extensions.ff.FFUtils;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.permissions.PermissionRequest;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.permissions.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionRequestActivity extends AppCompatActivity{

  /**
   * Supplies the single current request; a null result means none is pending, which onCreate and
   * onPermissionDone both check. Injected in onCreate before any lookup.
   */
  @Inject public PermissionRequestController permissionRequestController;
  /**
   * Checks that an intent resolves before it is started, so the next fallback can be tried instead
   * of starting something with no handler.
   */
  @Inject public AndroidAppUtils androidAppUtils;

  /**
   * Self reference set in onCreate and used by the anonymous listeners and the background task.
   */
  public PermissionRequestActivity activity;
  /**
   * The dialog currently on screen; the permanently-denied branch overwrites it, and onDestroy
   * dismisses it if it is still showing.
   */
  public SPDialog dialog;
  /**
   * Posted one second after the window gains focus. If the window still has focus when it runs,
   * nothing such as a system prompt or settings screen has taken the focus away, so the request is
   * treated as finished.
   */
  public Runnable rationalDialogCancelHack = new Runnable() {
    @Override
    public void run() {
      if(hasWindowFocus()) {
        onPermissionDone();
      }
    }
  };

  /**
   * onCreate matches these actions to choose a settings dialog; any other or missing action falls
   * through to the runtime-permission path.
   */
  final static String ACTION_FFSTORAGE = "com.cyvatro.android.perm.ACTION_FFSTORAGE";
  final static String ACTION_USAGESTAT = "com.cyvatro.android.perm.ACTION_USAGESTAT";
  final static String ACTION_OVERLAY = "com.cyvatro.android.perm.ACTION_OVERLAY";
  final static String ACTION_NOTIFICATIONS = "com.cyvatro.android.perm.ACTION_NOTIFICATIONS";
  final static String ACTION_NOTIFICATIONS_CHANNEL = "com.cyvatro.android.perm.ACTION_NOTIFICATIONS_CHANNEL";
  final static String ACTION_APPOPTIMIZATION = "com.cyvatro.android.perm.ACTION_APPOPTIMIZATION";
  final static String ACTION_DEVOPTIONS = "com.cyvatro.android.perm.ACTION_DEVOPTIONS";

  /**
   * Rationale text for the runtime request; when it is empty, descriptions are looked up from the
   * permission names instead.
   */
  final static String EXTRA_TEXT = "com.cyvatro.android.perm.request_perm_TEXT";
  final static String EXTRA_EXTRAS = "com.cyvatro.android.perm.request_perm_EXTRAS";
  /**
   * Read only by the ACTION_NOTIFICATIONS_CHANNEL branch and passed on as the channel to open.
   */
  final static String EXTRA_NOTIFICATIONS_CHANNEL_ID = "NOTIFICATIONS_CHANNEL";

  /**
   * Both are disposed in onDestroy; onFinishSubscriptions stays null when onCreate exits early
   * because no request exists.
   */
  public Disposable onCreateSubscriptions;
  public Disposable onFinishSubscriptions;

  /**
   * Shared by every instance. Being a BehaviorRelay, it replays its latest value, so a true
   * accepted while no activity is subscribed is delivered to the next instance when it subscribes
   * in onCreate.
   */
  public static final BehaviorRelay<Boolean> finishActivity = BehaviorRelay.createDefault(false);

  /**
   * hide() exposes the relay only as an Observable, so subscribers cannot push values into it.
   */
  public final Observable<Boolean> getFinishActivityObservable() {
    return finishActivity.hide();
  }

  /**
   * Lets code outside the activity close it; the subscriber in onCreate turns this into
   * onPermissionDone.
   */
  public static void finishActivity() {
    finishActivity.accept(true);
  }

  /**
   * The returned intent carries only the action; the caller must add the target component before
   * starting it.
   */
  public static Intent createActionIntent(String action) {
    return new Intent().setAction(action);
  }

  /**
   * The list is copied into a String array because onCreate reads it back with
   * getStringArrayExtra. With no action set, the intent takes the runtime path; for example, text
   * "Needed to scan" with one permission goes straight to askPermsHack.
   */
  public static Intent createIntent(String text, List<String> permissions) {
    return new Intent().putExtra(EXTRA_TEXT, text).putExtra(EXTRA_EXTRAS, permissions.toArray(new String[permissions.size()]));
  }

  /**
   * Carries the channel id under EXTRA_NOTIFICATIONS_CHANNEL_ID, which the channel branch later
   * reads from getIntent().
   */
  public static Intent createNotificationChannelIntent(String channelId) {
    return new Intent().setAction(PermissionRequestActivity.ACTION_NOTIFICATIONS_CHANNEL).putExtra(PermissionRequestActivity.EXTRA_NOTIFICATIONS_CHANNEL_ID, channelId);
  }

  @Override
  public void onDestroy() {
    SpLog.logError("PermissionRequestActivity onDestroy");
    // Dismissing here keeps the dialog's window from outliving the activity.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }

    // These checks are needed because onFinishSubscriptions is never assigned when onCreate
    // finishes early for a missing request.
    if (onCreateSubscriptions != null) {
      onCreateSubscriptions.dispose();
    }
    if (onFinishSubscriptions != null) {
      onFinishSubscriptions.dispose();
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The translucent full-screen theme is set before super.onCreate so it applies to the window
    // being created.
    super.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    super.onCreate(savedInstanceState);

    // Injection must come before getPermissionRequest, which reads the injected controller.
    InjectorKt.getAppInjector(this).inject(this);

    SpLog.logError("PermissionRequestActivity started " + MiscMethods.intentToString(getIntent()));

    setContentView(R.layout.activity_permissionrequest);

    Intent intent = getIntent();

    activity = this;
    activity.setTheme(R.style.Theme_StyledActionBar);
    PermissionRequest permissionRequest = getPermissionRequest();
    // With no pending request there is nothing to mark done, so the activity only closes itself
    // and skips all dialogs.
    if (permissionRequest == null) {
      onCreateSubscriptions = Disposables.empty();
      SpLog.logError("PermissionRequestActivity onCreate with no permissionRequest (probably killed)");
      finishMyActivity();
      return;
    } else {
      // When the request is completed elsewhere and its done relay emits, this activity closes as
      // well.
      onCreateSubscriptions = permissionRequest.doneRelay.subscribe(o -> finishMyActivity());
    }

    // The relay is reset to false before handling, so each true is consumed once and a later
    // instance subscribing does not receive it again.
    onFinishSubscriptions = getFinishActivityObservable().subscribe(shouldFinish -> {
      if (shouldFinish) {
        finishActivity.accept(false);
        onPermissionDone();
      }
    });

    if (intent != null) {
      if (intent.getAction() != null) {
        if (intent.getAction().equals(ACTION_FFSTORAGE)) {
          // The package is passed to the settings opener; the app name is inserted into the
          // message and also searched for to bold it.
          final String pkgName = intent.getStringExtra("pkg");
          String appName = intent.getStringExtra("app");

          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.permissions_required_title));
          String message =  getString(R.string.permissions_required_text, getString(R.string.app_name), appName);

          // A regular-weight span covers the whole message, then a medium-weight span is laid over
          // each occurrence of the app name.
          SpannableString spanStr = new SpannableString(message);

          AssetsFontSpan font = new AssetsFontSpan(this, "fonts/Roboto-Regular.ttf");
          spanStr.setSpan(font, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          // Finds each occurrence from the current index. For the message "Allow Notes for Notes"
          // and the app name "Notes", the first match is 6 to 11, the search resumes at 12 and
          // finds 16 to 21, then resumes at 22 and gets -1, which ends the loop.
          int index = 0;
          while ((index = message.indexOf(appName, index)) > -1) {
            int end = index + appName.length();

            if (end > message.length()) {
              end = message.length() - index;
            }

            AssetsFontSpan boldFont = new AssetsFontSpan(this, "fonts/Roboto-Medium.ttf");
            spanStr.setSpan(boldFont, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The search resumes one character past the end of the match just styled.
            index = end + 1;
          }

          dialog.setMessage(spanStr);
          // The dialog cannot be dismissed by back or an outside tap, so it is left only through
          // its two buttons.
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Only a false return ends the request here; on success the dialog stays and the
                  // request ends through one of the other completion paths.
                  if(!FFUtils.openFFSettings(PermissionRequestActivity.this, pkgName)) {
                    SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                    onPermissionDone();
                  }
                }
              });

          dialog.show();
          return;
        } else if (intent.getAction().equals(ACTION_USAGESTAT)) {
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          dialog.setMessage(getString(R.string.request_perm, getString(R.string.app_name), getString(R.string.allow_usagestat_perm)));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View view) {
                  // Four targets are tried in order: the explicit usage-access activity, the
                  // usage-access action, security settings, and the main settings screen. The
                  // first one that resolves and starts wins; a thrown error is logged and the next
                  // is tried.
                  Intent tmpIntent = Intent.makeMainActivity(new ComponentName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity"));

                  if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                    try {
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  tmpIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                  if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                    try {
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  tmpIntent = new Intent("android.settings.SECURITY_SETTINGS");
                  if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                    try {
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  // The last fallback is started without a resolve check, so only a thrown error
                  // falls through to the toast.
                  tmpIntent = new Intent("android.settings.SETTINGS");
                  try {
                    startSettingsActivity(tmpIntent);
                    return;
                  } catch (Throwable e) {
                    SpLog.logException(e);
                  }

                  // Reached only when every attempt above either did not resolve or threw.
                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();

          return;
        } else if (intent.getAction().equals(ACTION_OVERLAY)) {
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          dialog.setMessage(getString(R.string.request_perm, getString(R.string.app_name), getString(R.string.allow_overlaywindow_perm)));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View view) {
                  Intent tmpIntent;
                  // On API 23 and above the overlay screen is opened for this package through a
                  // package: URI. It is not resolve-checked, so only a thrown error moves on to
                  // the app details screen and then the app list.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                      tmpIntent =
                          new Intent(
                              "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                              Uri.parse("package:" + getPackageName()));
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  // App details for this package, then the general application list, each started
                  // only if it resolves.
                  try {
                    tmpIntent = new Intent();
                    tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    tmpIntent.setData(Uri.fromParts("package", getPackageName(), null));

                    if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  try {
                    tmpIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                    tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  // Reached only when no overlay, details or app-list screen could be started.
                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();

          return;
        } else if (intent.getAction().equals(ACTION_NOTIFICATIONS)) {
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          dialog.setMessage(getString(R.string.request_perm, getString(R.string.app_name), getString(R.string.allow_notifications_perm)));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View view) {
                  Intent tmpIntent;
                  // On API 26 and above the per-app notification screen is opened using the
                  // platform package extra.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                      tmpIntent =
                          new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                              .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  try {
                    tmpIntent = new Intent();
                    // On API 21 and above the notification screen is addressed with string extras
                    // for package and uid; API 19 and older fall back to app details. If the API
                    // 26 attempt threw, newer devices also take the first branch here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      tmpIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                      tmpIntent.putExtra("app_package", getPackageName());
                      tmpIntent.putExtra("app_uid", getApplicationInfo().uid);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                      tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                      tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      tmpIntent.setData(Uri.parse("package:" + getPackageName()));
                    } else {
                      tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                      tmpIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    }

                    if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  try {
                    tmpIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                    tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  // Reached only when every notification screen and the app-list fallback failed.
                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();
          return;
        } else if (intent.getAction().equals(ACTION_NOTIFICATIONS_CHANNEL)) {
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          dialog.setMessage(getString(R.string.request_perm, getString(R.string.app_name), getString(R.string.allow_notifications_channel_perm)));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View view) {
                  Intent tmpIntent;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                      tmpIntent =
                          new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                              .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                              .putExtra(Settings.EXTRA_CHANNEL_ID, getIntent().getStringExtra(PermissionRequestActivity.EXTRA_NOTIFICATIONS_CHANNEL_ID));
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  try {
                    tmpIntent = new Intent();
                    // Same version ladder as the notification branch, but without a channel, since
                    // these screens are opened only by package.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      tmpIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                      tmpIntent.putExtra("app_package", getPackageName());
                      tmpIntent.putExtra("app_uid", getApplicationInfo().uid);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                      tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                      tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      tmpIntent.setData(Uri.parse("package:" + getPackageName()));
                    } else {
                      tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                      tmpIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    }

                    if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  try {
                    tmpIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                    tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                      return;
                    }
                  } catch (Throwable e) {
                    SpLog.logException(e);
                    //continue
                  }

                  // Reached only when no notification or app-list screen could be started.
                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();
          return;
        } else if (intent.getAction().equals(ACTION_APPOPTIMIZATION)) {
          //Doze mode
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          // Unlike the other branches, the message has only the app name filled in.
          dialog.setMessage(getString(R.string.battery_saving_permission, getString(R.string.app_name)));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // The intent is built by PermissionUtils and started only if it resolves;
                  // otherwise, or if starting throws, the error toast ends the request.
                  Intent tmpIntent = PermissionUtils.getAppOptimizationIntent(activity);

                  if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                    try {
                      startSettingsActivity(tmpIntent);
                      return;
                    } catch (Throwable e) {
                      SpLog.logException(e);
                      //continue
                    }
                  }

                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();
          return;
        } else if (intent.getAction().equals(ACTION_DEVOPTIONS)) {
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(getString(R.string.app_name));
          dialog.setMessage(getString(R.string.please_turnoff_dont_keep_activities));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    // The developer settings screen is started without a resolve check, so a
                    // missing screen surfaces only as a thrown error that leads to the toast.
                    Intent tmpIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startSettingsActivity(tmpIntent);
                    return;
                  } catch (Throwable e) {
                    SpLog.logException(e);
                  }

                  SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                  onPermissionDone();
                }
              });

          dialog.show();
          return;
        }
      }
    }

    // Reached only when the intent has no action or an action not matched above.
    String[] extras = intent.getStringArrayExtra(EXTRA_EXTRAS);
    String text = intent.getStringExtra(EXTRA_TEXT);

    // Non-empty text means the request is shown at once with that text; otherwise descriptions are
    // looked up first. Without a permission array there is nothing to ask, so the request ends
    // immediately.
    if (extras != null) {
      if (!TextUtils.isEmpty(text)) {
        askPermsHack(text, extras);
      } else {
        extractDescriptionsForPermissions(extras);
      }
    } else {
      //finish
      onPermissionDone();
    }
  }

  /**
   * Builds a list from the keys on a background thread, and PermissionUtils turns it into a map.
   * onPostExecute runs on the main thread and requests the map's keys as permissions, using their
   * non-empty values as the message.
   */
  @SuppressLint("StaticFieldLeak")
  public final void extractDescriptionsForPermissions(final String[] keys){
    SpLog.logError("extractDescriptionsForPermissions:"+ Arrays.asList(keys));

    AsyncTask<Void, Void, HashMap<String, String>> task =
        new AsyncTask<Void, Void, HashMap<String, String>>() {
          @Override
          protected HashMap<String, String> doInBackground(Void... voids) {
            ArrayList<String> arrayList = new ArrayList<>();
            if (keys != null) {
              for (String item : keys) {
                arrayList.add(item.toString());
              }
            }
            return PermissionUtils.getPermissions(activity, arrayList);
          }

          @Override
          protected void onPostExecute(HashMap<String, String> map) {
            // With nothing to ask for, the request completes and the activity closes directly.
            if (map.isEmpty()) {
              onPermissionDone();
            } else {
              // Each key becomes a requested permission, and each non-empty value is appended
              // after a newline. For example, a map with camera mapped to "take photos" and audio
              // mapped to "" gives the message "\ntake photos" and requests both keys, in the
              // map's iteration order.
              StringBuilder message = new StringBuilder();
              String[] values = new String[map.size()];
              int index = 0;
              for(Object key:map.keySet()) {
                values[index] = (String) key;
                String value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                  message.append("\n");
                  message.append(value);
                }
                index++;
              }

              askPermsHack(message.toString(), values);
            }
          }
        };

    MiscMethods.executeTask(task);
  }

  /**
   * Tries app details for the package, then a vendor security screen that takes the package as an
   * extra, then the application list. It returns true as soon as one resolves and starts, and
   * false if none does. Each intent is kept out of recents.
   */
  public final boolean openSettings(Activity activity, String pkgName) {
    // workaround for meizu permissions
    try {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", pkgName, null));
      if (androidAppUtils.intentCanBeResolved(intent)) {
        startSettingsActivity(intent);
        return true;
      }
    } catch (Throwable e) {
      SpLog.logException(e);
      //continue
    }

    try {
      Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
      intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("packageName", pkgName);
      if (androidAppUtils.intentCanBeResolved(intent)) {
        startSettingsActivity(intent);
        return true;
      }
    } catch (Throwable e) {
      SpLog.logException(e);
      //continue
    }

    try {
      Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
      intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      if (androidAppUtils.intentCanBeResolved(intent)) {
        startSettingsActivity(intent);
        return true;
      }
    } catch (Throwable e) {
      SpLog.logException(e);
      //continue
    }
    return false;
  }

  public final PermissionRequest getPermissionRequest() {
    return permissionRequestController.getPermissionRequest();
  }

  /**
   * Below API 23 the settings screen is tried first and returning stops here; if no screen starts,
   * the code falls through to EasyPermissions.
   */
  public final void askPermsHack(String message, String... perms) {
    SpLog.logError("EasyPermissions.requestPermissions:"+Arrays.asList(perms).toString());
    // before Android M, open the app settings screen instead of a runtime request
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if(openSettings(this, getPackageName())) {
        return;
      }
    }

    // The request code must equal the value in @AfterPermissionGranted(123) on onDone, or the
    // all-granted callback will not run.
    int rc = 123;
    // The message is wrapped in the shared request_perm template together with the app name before
    // EasyPermissions shows it.
    EasyPermissions.requestPermissions(activity, getString(R.string.request_perm, getString(R.string.app_name), message), rc, perms);
  }

  /**
   * Marks settings screens started here, so that onActivityResult ends the request for this code
   * whatever resultCode comes back.
   */
  private final static int ACTIVITY_SETTINGS_REQUEST_CODE = 142;

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Every focus change cancels the pending timer, so only a focus gain that lasts a full second
    // fires it. If focus is gained at 0 ms and a prompt takes it at 300 ms, the callback is
    // removed and nothing fires.
    MiscMethods.MAIN_THREAD.removeCallbacks(rationalDialogCancelHack);
    if (hasFocus) {
      MiscMethods.MAIN_THREAD.postDelayed(rationalDialogCancelHack, TimeUnit.SECONDS.toMillis(1));
    }
  }

  /**
   * All settings screens go through here with the same request code, so their return always lands
   * in onActivityResult.
   */
  public final void startSettingsActivity(Intent intent) {
    startActivityForResult(intent, ACTIVITY_SETTINGS_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    SpLog.logError("PermissionRequestActivity onActivityResult "+requestCode+" "+resultCode);
    // Any result from a settings screen ends the request; other codes go to the superclass.
    if (requestCode == ACTIVITY_SETTINGS_REQUEST_CODE) {
      onPermissionDone();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public final void onPermissionDone() {
    // The timer is removed first so it cannot call back in after the request has ended.
    MiscMethods.MAIN_THREAD.removeCallbacks(rationalDialogCancelHack);
    PermissionRequest permissionRequest = getPermissionRequest();
    // The task is brought forward and the request marked done only while a request still exists;
    // the activity is finished in every case.
    if (permissionRequest != null) {
      appToTop();
      permissionRequest.done();
    }
    finishMyActivity();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    SpLog.logError("onRequestPermissionsResult:"+requestCode+":"+Arrays.asList(permissions).toString());
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // EasyPermissions matches the result to request code 123, calls the granted or denied
    // callbacks, and when every permission was granted runs the @AfterPermissionGranted method on
    // the callback object.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {
      @Override
      public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SpLog.log("EasyPermissions.onRequestPermissionsResult:"+requestCode+":"+Arrays.asList(permissions).toString());
      }

      @Override
      public void onPermissionsGranted(int requestCode, List<String> perms) {
        SpLog.log("EasyPermissions.onPermissionsGranted:"+requestCode+":"+perms.toString());
      }

      @Override
      public void onPermissionsDenied(int requestCode, List<String> perms) {
        SpLog.log("EasyPermissions.onPermissionsDenied:"+requestCode+":"+perms.toString());
        // If any denied permission can no longer be prompted for, a dialog offers the app details
        // screen; a plain denial ends the request at once.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
          //settings
          MiscMethods.MAIN_THREAD.removeCallbacks(rationalDialogCancelHack);

          // Replaces the dialog field; the focus timer was removed just before so that it cannot
          // end the request while this dialog waits for the user.
          dialog = new SPDialog(activity);
          dialog.setStyle(3);
          dialog.setTitle(R.string.title_settings_dialog);
          dialog.setMessage(getString(R.string.rationale_ask_again));
          dialog.setCancelable(false);

          dialog.setNeutralButton(getString(R.string.cancel),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onPermissionDone();
                }
              });

          dialog.setPositiveButton(getResources().getString(R.string.ok),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    Intent tmpIntent = new Intent();
                    tmpIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    tmpIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    // When the details screen starts, the request ends through onActivityResult
                    // with the settings request code.
                    if(androidAppUtils.intentCanBeResolved(tmpIntent)) {
                      startSettingsActivity(tmpIntent);
                    }
                  } catch (Throwable e) {
                    // Only a thrown error leads to the toast and ends the request from this
                    // button.
                    SpLog.logException(e);
                    SpDialogs.showToast(activity, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                    onPermissionDone();
                  }
                }
              });

          dialog.show();

        } else {
          // An ordinary denial ends the request.
          onPermissionDone();
        }
      }

      // @AfterPermissionGranted will be called here
      @AfterPermissionGranted(123)
      public void onDone() {
        // Runs only after every requested permission was granted.
        SpLog.logError("EasyPermissions.onDone");
        onPermissionDone();
      }
    }, new EasyPermissions.RationaleCallbacks() {
      @Override
      public void onRationaleAccepted(int requestCode) {
        SpLog.log("EasyPermissions.onRationaleAccepted:"+requestCode);
      }

      @Override
      public void onRationaleDenied(int requestCode) {
        SpLog.log("EasyPermissions.onRationaleDenied:"+requestCode);
      }
    });
  }

  public final void finishMyActivity() {
    // On API 21 and above the whole task is finished and removed from recents; on older versions
    // this activity and those below it with the same affinity are finished.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAndRemoveTask();
    } else {
      ActivityCompat.finishAffinity(this);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every key event is reported as user presence before normal dispatch.
    CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
    return super.dispatchKeyEvent(event);
  }

  public final void appToTop() {
    // Moves this activity's task to the front, flagged as a move not made by the user; nothing
    // happens if the service is unavailable.
    final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null) {
      am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }
  }
}
