/*
 * Manages a floating overlay button that shows login and password values from a stored account
 * over other apps, so they can be copied to the clipboard. Showing the button always goes through
 * a permission check, and the button itself is built only once, through FloatingViewManager.
 * Tapping it either closes an open popup or finds which app is in front, fetches matching
 * credentials, and opens a popup of copy buttons anchored to the button. The held credentials,
 * target package and popup windows are shared mutable fields. setLoginPass fills them, and
 * clearLoginPass, clearCredentials and hideFab empty them. A main-thread Handler runs the delayed
 * popups, a debounced position save and a repeating permission check, and hideFab undoes all of
 * it.
 */
package com.cyvatro.android.fab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.callbacks.LoginCallbackInterface;
import com.cyvatro.android.callbacks.LoginSelectHelper;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.extensions.ff.FFServiceManager;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.BroadcastTools;
import com.cyvatro.android.misc.ClipboardReceiver;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.permissions.CheckFabPermissions;
import com.cyvatro.android.permissions.PermissionUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

@Singleton
public class FloatingButton implements FloatingViewListener {

    public Context context;

    /**
     * At most one of these two popups is open at a time, and a non-null value means that popup is
     * showing; each is nulled again once it has been dismissed.
     */
    public PopupWindow loginPopupWindow;
    public PopupWindow searchPopupWindow;
    public LoginSelectHelper js;
    /**
     * Cutout safe area shared by every instance. It stays an empty Rect of height 0 until
     * updateCutout is called; showFabImpl subtracts its height from the usable screen height and
     * passes it to FloatingViewManager as the safe inset.
     */
    public static Rect cutout = new Rect();

    @Inject public SpNotificationManager spNotificationManager;
    @Inject public AndroidAppUtils androidAppUtils;
    @Inject public PackageManagerHelper packageManagerHelper;
    @Inject public PackageManager packageManager;
    @Inject public SpAppManager spAppManager;
    @Inject public TopAppTools topAppTools;
    @Inject public PkgInfoManager pkgInfoManager;

    /**
     * Current visibility, starting at false. showFabImpl sets it to true and hideFab sets it to
     * false, and a new subscriber receives the latest value straight away.
     */
    public final BehaviorRelay<Boolean> fabVisible = BehaviorRelay.createDefault(false);
    /**
     * Bound to the main looper, so every delayed popup, position save and permission check posted
     * here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Credentials used by the popup's copy buttons. They are held from setLoginPass until
     * clearLoginPass, which resets acclogin and targetPkg but leaves accName as it was.
     */
    public AccountLogin acclogin = null;
    public PkgInfo targetPkg;
    public String accName;

    /** The {@link FloatingViewManager}. */
    public FloatingViewManager mFloatingViewManager;

    /**
     * Built in showFabImpl and not nulled by hideFab. Both popups use it as their anchor, and
     * savePosition reads its location.
     */
    public FloatingActionButtonFrame fab = null;
    /**
     * Icon inside the button; rotateFab animates it and does nothing while it is null.
     */
    public View fabIcon = null;

    /**
     * FloatingButton constructor.
     */
    @Inject
    public FloatingButton(Application context) {
        this.context = context;
        js = new LoginSelectHelper(context);
    }

    /**
     * Run fab and show Login and pass copy
     */
    public final void showFabWithLoginPopup() {
        // Shows the button through the permission check, then opens the login popup 350 ms later.
        // showLoginPopup does nothing if fab is still null or a login popup is already open.
        showFab(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoginPopup(fab);
                    }
                }, 350);
            }
        });

    }

    /**
     * Entry point from an activity, and no denial callback is passed. Once the button's
     * permissions are granted, the service is temporarily allowed and updated, and the button is
     * shown with the given credentials. The package from info is resolved to a PkgInfo, or null
     * when info is null, and the optional callback runs on the activity's UI thread afterwards.
     */
    public void startFloatWindow(final Activity activity, final AccountBase item,
                 final AccountLogin login, final AndroidAppInfo info, final Runnable callback) {
        new CheckFabPermissions().checkPermissions(activity, new Runnable() {
            @Override
            public void run() {
                FFServiceManager.setTemporaryAllowService(true);
                FFServiceManager.updateService(activity, new Runnable() {
                    @Override
                    public void run() {
                        showQuickAccessButton(activity, item, login, (info != null) ? pkgInfoManager.getPkgInfo(info.getPackageName()): null);
                        SpLog.logError("startFloatWindow: showQuickAccessButton");
                        if (callback != null) {
                            activity.runOnUiThread(callback);
                        }
                    }
                });

            }
        }, null);

    }

    /**
     * Updates the service first, then hands the account, login and package to handleGetValue,
     * which stores them and shows the button with its login popup.
     */
    public final void showQuickAccessButton(final Context context, final AccountBase account, final AccountLogin login, final PkgInfo pkg) {
        FFServiceManager.updateService(context, new Runnable() {
            @Override
            public void run() {
                handleGetValue(account, login, pkg);
                SpLog.log("Target1: "+pkg);
            }
        });
    }

    /**
     * Get application context
     *
     * @return application context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Hides the floating button.
     */
    public void destroy() {
        hideFab();
    }

    /**
     * Returns the relay's latest value, which is false until the button is first shown.
     */
    public Boolean isFabVisible() {
        return fabVisible.getValue();
    }

    /**
     * hide() exposes the relay only as an Observable, so subscribers can watch visibility but
     * cannot push values into it.
     */
    public Observable<Boolean> getFabVisibleObservable() {
        return fabVisible.hide();
    }

    /**
     * Replaces the held credentials. Both account and login must be non-null, because their
     * getters are called before anything is stored; accName is later shown by showCopiedToast.
     */
    public final void setLoginPass(final AccountBase account, final AccountLogin login, PkgInfo pkg) {
        SpLog.logError("setLoginPass "+ accName + " ->"+ pkg + " loginExists: " + TextUtils.isEmpty(login.getUsername())
                + " passExists: " + TextUtils.isEmpty(login.getPassword()));
        acclogin = login;
        targetPkg = pkg;
        accName = account.getName();
    }

    /**
     * After this, getLogin and getPass return null. accName is not reset.
     */
    public final void clearLoginPass() {
        SpLog.logError("clearLoginPass");
        acclogin = null;
        targetPkg = null;
    }

    /**
     * Returns null when no credentials are held; an empty username is returned as it is.
     */
    public final String getLogin() {
        return (acclogin != null ? acclogin.getUsername() : null);
    }

    public final String getPass() {
        return (acclogin != null ? acclogin.getPassword() : null);
    }

    /**
     * Set if floating button is visible
     *
     * @param visible ... true if visible
     */
    public void setFloatingButtonVisible(boolean visible) {
        // While spAppManager reports unlocked, showing fetches credentials with secondTry set to
        // true, so a launcher in front gets the bare button without the search popup. While
        // locked, permissions are checked and then unlock() handles the rest; hiding goes straight
        // to hideFab.
        if (visible) {
            if (spAppManager.isUnlocked()) {
                showFab(new Runnable() {
                    @Override
                    public void run() {
                        retrieveCredentials(null, true);
                    }
                });
            } else {
                askForPermissions(new Runnable() {
                    @Override
                    public void run() {
                        unlock();
                    }
                });
            }
        } else {
            hideFab();
        }
    }

    /**
     * Always returns true. The old credentials are cleared before the new ones are stored. Once
     * the button is up, the login popup follows 350 ms later and the autolock is told to keep the
     * unlocked state alive.
     */
    public final boolean handleGetValue(final AccountBase account, final AccountLogin login, final PkgInfo pkg) {

        SpLog.log("clearLoginPass1()");
        clearLoginPass();
            setLoginPass(account, login, pkg);
            showFab(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoginPopup(fab);
                        }
                    }, 350);
                    spAppManager.getSpAutolock().keepAliveUnlocked();
                }
            });
            return true;
    }

    /**
     * Chooses between reusing the held credentials and looking up new ones for the app now in
     * front. The callback is posted only on the reuse path; when getValue runs instead, the
     * callback is ignored.
     */
    public final void retrieveCredentials(Runnable callback, boolean secondTry) {
        final PkgInfo topAppInfo = topAppTools.getTopAppInfo();
        SpLog.log(topAppInfo + ", "+ targetPkg);
        // Held credentials are dropped when a different, non-launcher app is in front. With target
        // com.a and com.b in front they are cleared; with a launcher or the system UI in front, or
        // either name empty, they are kept.
        if ((targetPkg != null && topAppInfo != null &&
                !TextUtils.isEmpty(targetPkg.getPkgName()) &&
                !TextUtils.isEmpty(topAppInfo.getPkgName()) &&
                !isLauncher(topAppInfo.getPkgName()) &&
                !topAppInfo.getPkgName().equals(targetPkg.getPkgName()))) {
            SpLog.log("clearLoginPass2()");
            clearLoginPass();
        }
        // When neither a login nor a password is held, credentials are looked up for the app in
        // front. Otherwise the button and login popup are shown for what is already held.
        if (TextUtils.isEmpty(getLogin()) && TextUtils.isEmpty(getPass())) {
            getValue(topAppInfo, secondTry);
        } else {
            showFab(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoginPopup(fab);
                        }
                    }, 350);
                    if (callback != null) {
                        handler.post(callback);
                    }
                }
            });
        }
    }

    /**
     * A null pkg only logs, and nothing is shown. A launcher in front shows only the button, plus
     * the search popup 350 ms later unless secondTry is set. For any other app, the callback
     * stores the account and login against pkg and shows the button with the login popup.
     */
    public final void getValue(final PkgInfo pkg, final boolean secondTry) {
        if (pkg == null) {
            SpLog.logError("getTopAppInfo is NULL");
            return;
        }
        if (isLauncher(pkg.getPkgName())) {
            showFab(new Runnable() {
                @Override
                public void run() {
                    if (secondTry) return;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSearchPopup(fab);
                        }
                    }, 350);
                }
            });
            return;
        }
        js.getAllValues(pkg, new LoginCallbackInterface() {
            @Override
            public void passCredentials(final AccountBase account, final AccountLogin login) {
                setLoginPass(account, login, pkg);
                showFabWithLoginPopup();
            }
        });
    }

    /**
     * The package in front is read before unlocking is requested, so that app can be brought back
     * once the unlock has finished. Any failure while setting this up is logged.
     */
    public final void unlock() {
        try {
            FFServiceManager.updateService(getContext(), new Runnable() {
                @Override
                public void run() {
                    final String nameOfTargetApp = topAppTools.getAppFromTop();
                    spAppManager.requestUnlock(new SpAppManager.UnlockListener() {
                        @Override
                        public void onUnlock() {
                            // After a successful unlock, autolock is held off for 120 seconds and
                            // permissions are checked again; the remaining steps wait another 1000
                            // ms.
                            spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(120);
                            askForPermissions(new Runnable() {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Last step on every path: update the service, show
                                            // the button, and fetch credentials with secondTry set
                                            // to true, so a launcher in front gets no search
                                            // popup.
                                            final Runnable showAfterReturn = new Runnable() {
                                                @Override
                                                public void run() {
                                                    FFServiceManager.updateService(getContext(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showFab(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    retrieveCredentials(null, true);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            };
                                            // Bring back the app that was on top before unlocking and wait until it is in front
                                            // or this app has left the foreground
                                            if (nameOfTargetApp != null && !nameOfTargetApp.equals(getContext().getPackageName())
                                                    && getContext().getPackageName().equals(topAppTools.getAppFromTop())) {
                                                // If the earlier app is not back in front yet, it is
                                                // relaunched and showAfterReturn waits on
                                                // waitForApp. If starting it throws, the error is
                                                // logged and showAfterReturn runs at once instead.
                                                if (!nameOfTargetApp.equals(topAppTools.getAppFromTop())) {
                                                    try {
                                                        getContext().startActivity(packageManager.getLaunchIntentForPackage(nameOfTargetApp));
                                                        waitForApp(nameOfTargetApp, showAfterReturn);
                                                        return;
                                                    } catch (Throwable e) {
                                                        SpLog.logException(e);
                                                    }
                                                }
                                            }
                                            // Reached when the earlier app is unknown, was this
                                            // app, or this app is no longer in front, and also
                                            // when relaunching failed.
                                            showAfterReturn.run();

                                        }
                                    }, 1000);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    /**
     * Checks the app in front every 100 ms and runs then as soon as pkgName is in front or this
     * app has left the front. While this app stays in front without pkgName appearing, it keeps
     * reposting the same Runnable.
     */
    private void waitForApp(final String pkgName, final Runnable then) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String top = topAppTools.getAppFromTop();
                if (!pkgName.equals(top) && getContext().getPackageName().equals(top)) {
                    handler.postDelayed(this, 100L);
                    return;
                }
                then.run();
            }
        }, 100L);
    }

    /**
     * Counts a package as a launcher when it is "android", the system UI package, or the package
     * of any ACTION_MAIN/CATEGORY_HOME activity, skipping home apps that packageManagerHelper
     * reports as blacklisted. A null or empty name returns false, and so does a null or empty
     * query result.
     */
    public final boolean isLauncher(String topActivity) {
        if (TextUtils.isEmpty(topActivity)) return false;
        if (topActivity.equals("android")) return true;
        if (topActivity.equals("com.android.systemui")) return true;
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        if (infoList == null) {
            return false;
        }
        int total = infoList.size();
        if (total > 0) {
            for (ResolveInfo resInfo : infoList) {
                if (resInfo != null) {
                    if (packageManagerHelper.isAppInBlackList(resInfo.activityInfo.packageName)) {
                        continue;
                    }
                    if (resInfo.activityInfo.applicationInfo.packageName.equals(topActivity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a success toast with the account name and, if there is one, the login, each cut to 20
     * characters plus "..." (a 25-character name keeps its first 20). The cut name is written back
     * to accName, so later toasts reuse the shortened form.
     */
    public final void showCopiedToast(Context context) {
        SpLog.log("Target2: "+targetPkg);
        accName = (accName.length() > 20) ? accName.substring(0, 20) + "..." : accName;
        String login = getLogin();
        String name = accName;
        if (!TextUtils.isEmpty(login)) {
            login = (login.length() > 20) ? login.substring(0, 20) + "..." : login;
            name = accName + "\n" + login;
        }
        SpDialogs.showToast(context, context.getString(R.string.copied)+"\n"+name, true, SpDialogs.ToastStyle.SUCCESS);
    }

    /**
     * Copies text through ClipboardUtils and passes it a callback that shows the copied toast for
     * context.
     */
    public final void copy(String text, final Context context) {
        ClipboardUtils.copy(text, context, () -> showCopiedToast(context));
    }

    @Override
    public void onFinishFloatingView() {
        setFloatingButtonVisible(false);
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // While the touch is not finishing, any pending save is cancelled and scheduled again
        // after the platform's long animation time. A quick series of drags therefore saves only
        // the final position.
        if (! isFinishing) {
            handler.removeCallbacks(savePosition);
            handler.postDelayed(savePosition,
                    getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    /**
     * Stores the button's top-left screen corner, with negative values clamped to 0. The keys end
     * in the current orientation constant, so each orientation keeps its own position. It needs
     * fab to be set, which is true once showFabImpl has run.
     */
    public Runnable savePosition = new Runnable() {
        public void run() {
            int[] location = new int[2];
            fab.getLocationOnScreen(location);

            int x = Math.max(location[0], 0);
            int y = Math.max(location[1], 0);

            SpLog.logError("onTouchFinished: save "+x+"x"+y);
            SharedPreferencesProvider.getCustomSharedPreferences(getContext()).edit()
                    .putInt("fab_x_orientation-"+getScreenOrientation(), x)
                    .putInt("fab_y_orientation-"+getScreenOrientation(), y)
                    .apply();
        }
    };

    /**
     * Checks the clipboard before dropping the held credentials. Only when it holds exactly the
     * held password or username is an intent with that text, and a timestamp 1500 ms before now,
     * broadcast to ClipboardReceiver. The credentials are cleared in every case.
     */
    public final void clearCredentials() {
        SpLog.logError("clearCredentials");
        if (acclogin != null) {
            final String copiedText = MiscMethods.getTextFromClipboard();
            if (!TextUtils.isEmpty(copiedText)) {
                if (copiedText.equals(acclogin.getPassword()) || copiedText.equals(acclogin.getUsername())) {
                    SpLog.log(FloatingButton.class.getSimpleName() + " clearCredentials()");
                    final Intent intent = new Intent(getContext(), ClipboardReceiver.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("copiedText", copiedText);
                    intent.putExtra("pending_intent_send_timestamp", System.currentTimeMillis() - 1500L);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BroadcastTools.sendGlobalBroadcastIntent(getContext(), intent);
                }
            }
        }
        clearLoginPass();
    }
    /**
     * Tears down in this order: credentials, both popups, the floating view, permission polling,
     * the temporary service allowance, the visibility flag and the autolock hold. Each popup is
     * dismissed in its own try, so a failure there does not stop the rest. Nulling
     * mFloatingViewManager lets the next showFabImpl build the view again.
     */
    public final void hideFab() {
        try {
            clearCredentials();
            if (loginPopupWindow != null) {
                try {
                    loginPopupWindow.dismiss();
                    loginPopupWindow = null;
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
            if (searchPopupWindow != null) {
                try {
                    searchPopupWindow.dismiss();
                    searchPopupWindow = null;
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
            if (mFloatingViewManager != null) {
                mFloatingViewManager.removeAllViewToWindow();
                mFloatingViewManager = null;
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
        stopTrackPermissions();
        FFServiceManager.setTemporaryAllowService(false);
        fabVisible.accept(false);
        freeAutolock();
    }

    /**
     * Animates the icon's rotation from 0 to the given angle with an overshoot, over the long
     * animation time. Every call starts at 0, so 180 on a tap and -180 when a popup is dismissed
     * are each a half turn.
     */
    public final void rotateFab(float rotate) {
        if (fabIcon != null) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(fabIcon, PropertyValuesHolder.ofFloat("rotation", 0.0f, rotate));
            anim.setInterpolator(new OvershootInterpolator());
            anim.setDuration(fabIcon.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
            anim.start();

        }
    }

    /**
     * Inflates one fab_item view and sets its image to the given drawable id, tinted white.
     */
    public final View getImageView(final int id) {
        View actView = LayoutInflater.from(getContext()).inflate(R.layout.fab_item, null);
        ((ImageView)actView.findViewById(R.id.imageView)).setImageDrawable(SPDrawableTools.getTintedDrawable(getContext(), id, R.color.white));
        return actView;
    }

    /**
     * Show FAB
     */

    public final void showFab(final Runnable runnable) {
        // The runnable is posted only after permissions pass and showFabImpl has run. On denial,
        // askForPermissions hides the button and shows a toast, and the runnable never runs.
        askForPermissions(new Runnable() {
            @Override
            public void run() {
                showFabImpl();
                handler.post(runnable);
            }
        });

    }

    /**
     * Builds and attaches the button only once. A non-null mFloatingViewManager means it is
     * already shown, so repeat calls return without touching visibility or permission tracking;
     * any exception is logged.
     */
    public final void showFabImpl() {
        try {
            if (mFloatingViewManager != null) {
                return;
            }

            // Visibility is published and permission polling starts before the view is added.
            fabVisible.accept(true);
            startTrackPermissions();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            fabIcon = getImageView(R.drawable.icon_autofill);

            // set the custom view
            FloatingActionButtonFrame.Builder builder = new FloatingActionButtonFrame.Builder(getContext());
            builder.setContentView(fabIcon);
            builder.setBackgroundDrawable(R.drawable.button_action_blue_selector);
            fab = builder.build();

            ViewHelper.setAlpha(fab, 0.75f);
            // A tap closes an open popup and stops there, also clearing the credentials if it was
            // the login popup. With no popup open, it rotates the icon and fetches credentials
            // with secondTry set to false, so a launcher in front opens the search popup.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginPopupWindow != null) {
                        try {
                            loginPopupWindow.dismiss();
                            loginPopupWindow = null;
                            clearCredentials();
                            return;
                        } catch (Throwable e) {
                            SpLog.logException(e);
                        }
                    }
                    if (searchPopupWindow != null) {
                        try {
                            searchPopupWindow.dismiss();
                            searchPopupWindow = null;
                            return;
                        } catch (Throwable e) {
                            SpLog.logException(e);
                        }
                    }
                    rotateFab(180);
                    retrieveCredentials(null, false);
                }
            });
            // This object is the listener, so touch-end and finish events come back to
            // onTouchFinished and onFinishFloatingView.
            mFloatingViewManager = new FloatingViewManager(getContext(), FloatingButton.this);
            mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

            final FloatingViewManager.Options options = new FloatingViewManager.Options();
            options.shape = FloatingViewManager.SHAPE_CIRCLE;
            // Converts 16 dp to pixels; for example, density 2.75 gives 44.
            options.overMargin = (int) (16 * displayMetrics.density);

            SharedPreferences pref = SharedPreferencesProvider.getCustomSharedPreferences(getContext());

            final int screenWidth = displayMetrics.widthPixels;
            // With no saved position for this orientation, X defaults to screen width minus button
            // width, e.g. 1080 - 150 = 930, which puts the button at the right edge.
            options.floatingViewX = pref.getInt("fab_x_orientation-"+getScreenOrientation(), screenWidth - getViewWidth(fab));

            // Usable height excludes the button height and the cutout height: 2000 - (150 + 80) =
            // 1770. savePosition stores a top-based screen y, which is subtracted from this
            // height; with nothing saved, the default 1770 / 4 = 442 gives 1770 - 442 = 1328.
            final int screenHeight = displayMetrics.heightPixels - (getViewHeight(fab) + cutout.height());
            options.floatingViewY = screenHeight - pref.getInt("fab_y_orientation-"+getScreenOrientation(), screenHeight / 4);

            SpLog.logError("onTouchFinished: restore "+options.floatingViewX+"x"+options.floatingViewY);

            mFloatingViewManager.addViewToWindow(fab, options);
            mFloatingViewManager.setSafeInsetRect(cutout);
        }  catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Show popup for credentials lookup and copy
     */
    public final void showLoginPopup(final View showView) {
        // Does nothing if the login popup is already open or there is no anchor. An open search
        // popup is closed first, so only one popup shows at a time.
        try {
            if (loginPopupWindow != null) {
                return;
            }
            if (showView == null) {
                return;
            }
            if (searchPopupWindow != null) {
                try {
                    searchPopupWindow.dismiss();
                    searchPopupWindow = null;
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
            // A vertical list of three buttons, in order: copy login, copy password, manual
            // search.
            final FrameLayout frame = new FrameLayout(getContext());
            final LinearLayout list = new LinearLayout(getContext());

            list.setOrientation(LinearLayout.VERTICAL);
            list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            list.setGravity(Gravity.CENTER);

            ArrayList<FrameLayout> fabList = new ArrayList<>();

            View loginIcon = getImageView(R.drawable.icon_person_fab);
            FloatingActionButtonFrame.Builder builder = new FloatingActionButtonFrame.Builder(getContext());
            builder.setContentView(loginIcon);
            builder.setBackgroundDrawable(R.drawable.button_action_blue_selector);
            FrameLayout loginFab = builder.build();
            loginFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing or empty login shows an error toast instead of copying; the
                    // password button below follows the same rule.
                    if (!TextUtils.isEmpty(getLogin())) {
                        copy(getLogin(), getContext());
                    } else {
                        SpDialogs.showToast(getContext(), getContext().getString(R.string.credentials_not_found),
                                false, SpDialogs.ToastStyle.ERROR);
                    }
                }
            });
            fabList.add(loginFab);

            View passIcon = getImageView(R.drawable.icon_key_white);
            FloatingActionButtonFrame.Builder builder2 = new FloatingActionButtonFrame.Builder(getContext());
            builder2.setContentView(passIcon);
            builder2.setBackgroundDrawable(R.drawable.button_action_blue_selector);
            FrameLayout passFab = builder2.build();
            passFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(getPass())) {
                        copy(getPass(), getContext());
                    } else {
                        SpDialogs.showToast(getContext(), getContext().getString(R.string.credentials_not_found),
                                false, SpDialogs.ToastStyle.ERROR);
                    }
                }
            });
            fabList.add(passFab);

            View searchIcon = getImageView(R.drawable.icon_search);
            final FloatingActionButtonFrame.Builder builder3 = new FloatingActionButtonFrame.Builder(getContext());
            builder3.setContentView(searchIcon);
            builder3.setBackgroundDrawable(R.drawable.button_action_blue_selector);
            FrameLayout searchFab = builder3.build();
            searchFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app in front is read at tap time. Credentials chosen through the
                    // callback are stored for that package, and then showFabWithLoginPopup is
                    // called.
                    final PkgInfo pkg = topAppTools.getTopAppInfo();
                    js.getAllValuesForManualSelect(pkg, new LoginCallbackInterface() {
                        @Override
                        public void passCredentials(final AccountBase account, final AccountLogin login) {
                            setLoginPass(account, login, pkg);
                            showFabWithLoginPopup();
                        }
                    });
                }
            });
            fabList.add(searchFab);

            for (FrameLayout fab: fabList) {
                ViewHelper.setAlpha(fab, 0.75f);
                list.addView(fab);
            }
            frame.addView(list);

            loginPopupWindow = new PopupWindow(
                    frame,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Dismissing turns the icon back by 180 degrees, undoing the rotation from the tap.
            loginPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateFab(-180);
                }
            });
            showWindow(loginPopupWindow, showView);
        } catch (Exception e) {
            // Any failure while building the popup is logged and tears down the whole button
            // through hideFab.
            SpLog.logException(e);
            hideFab();
        }
    }

    /**
     * Show popup for credentials search
     */
    public final void showSearchPopup(final View showView) {
        // Uses the same guards as showLoginPopup with the two popups' roles swapped. It holds a
        // single search button, whose choice stores credentials and then moves on to the login
        // popup.
        try {
            if (searchPopupWindow != null) {
                return;
            }
            if (showView == null) {
                return;
            }
            if (loginPopupWindow != null) {
                try {
                    loginPopupWindow.dismiss();
                    loginPopupWindow = null;
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
            final FrameLayout frame = new FrameLayout(getContext());
            final LinearLayout list = new LinearLayout(getContext());

            list.setOrientation(LinearLayout.VERTICAL);
            list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            list.setGravity(Gravity.CENTER);

            ArrayList<FrameLayout> fabList = new ArrayList<>();

            View searchIcon = getImageView(R.drawable.icon_search);
            FloatingActionButtonFrame.Builder builder = new FloatingActionButtonFrame.Builder(getContext());
            builder.setContentView(searchIcon);
            builder.setBackgroundDrawable(R.drawable.button_action_blue_selector);
            FrameLayout loginFab = builder.build();
            loginFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PkgInfo pkg = topAppTools.getTopAppInfo();
                    js.getAllValuesForManualSelect(pkg, new LoginCallbackInterface() {
                        @Override
                        public void passCredentials(final AccountBase account, final AccountLogin login) {
                            setLoginPass(account, login, pkg);
                            showFabWithLoginPopup();
                        }
                    });
                }
            });
            fabList.add(loginFab);

            for (FrameLayout fab: fabList) {
                ViewHelper.setAlpha(fab, 0.75f);
                list.addView(fab);
            }
            frame.addView(list);

            searchPopupWindow = new PopupWindow(
                    frame,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            searchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateFab(-180);
                }
            });
            showWindow(searchPopupWindow, showView);
        } catch (Exception e) {
            SpLog.logException(e);
            hideFab();
        }
    }

    /**
     * The popup drops down from the anchor at offset 0,0 with TOP|START gravity and is then
     * resized to wrap its content on every API level except 24; any failure is logged.
     */
    public final void showWindow(final PopupWindow window, final View showView) {
        // Show the popup only after the anchor view has been added to the window
        showView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // setAttachedInDecor exists only from API 22 (LOLLIPOP_MR1), so older versions
                    // skip it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        window.setAttachedInDecor(false);
                    }
                    PopupWindowCompat.showAsDropDown(window, showView, 0, 0, Gravity.TOP | Gravity.START);
                    if (Build.VERSION.SDK_INT != 24) {
                        window.update(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
        });
    }

    /**
     * Runs okCallback once the button's permissions are granted; otherwise it hides the button and
     * shows a permission-denied toast.
     */
    public final void askForPermissions(final Runnable okCallback) {
        new CheckFabPermissions().checkPermissions(context, okCallback, new Runnable() {
            @Override
            public void run() {
                hideFab();
                PermissionUtils.showGenericPermissionDeniedToast(getContext());
            }
        });
    }

    /**
     * Start checking permissions after 1 second
     */
    public final void startTrackPermissions() {
        // Removing before posting keeps a single pending check, so repeated starts do not run
        // parallel loops.
        handler.removeCallbacks(checkPermissions);
        handler.postDelayed(checkPermissions, 1000L);
    }

    /**
     * Stop periodically(after 500 ms) check permissions
     */
    public final void stopTrackPermissions() {
        handler.removeCallbacks(checkPermissions);
    }

    /**
     * This handler checks permission and then rewind to "checkPermissions"
     */
    public Runnable checkPermissions = new Runnable() {@Override public void run() {
        // Scheduling the next run first means that hideFab's stopTrackPermissions removes it,
        // which ends the loop. The button is hidden when the overlay or usage-stats permission is
        // missing, but only while spAppManager reports unlocked.
        handler.postDelayed(checkPermissions, 500);
        if (!PermissionUtils.isAllowedOverlayPermission(getContext()) || !PermissionUtils.isAllowedPermissionForUsageStat(getContext())) {
            if (spAppManager.isUnlocked()) {
                hideFab();
            }
        }
    }};
    /**
     * Allow autolock
     */
    public final void freeAutolock() {
        // Releases the autolock hold; hideFab calls this as its last step.
        spAppManager.getSpAutolock().freeAutolock();
    }

    /**
     * Size 0 in UNSPECIFIED mode lets a measured view take whatever size it asks for, so the
     * result is its natural size.
     */
    public int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Measures the view again on every call, with no parent constraint; showFabImpl uses this for
     * default placement before the view is attached.
     */
    public final int getViewHeight(View view) {
        view.measure(UNBOUNDED, UNBOUNDED);
        return view.getMeasuredHeight();
    }

    public final int getViewWidth(View view) {
        view.measure(UNBOUNDED, UNBOUNDED);
        return view.getMeasuredWidth();
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant, inferring the natural
     * orientation from rotation plus current width and height. A natural-portrait phone at
     * ROTATION_90 that is 2000 wide and 1080 high takes the first branch and gives LANDSCAPE. A
     * natural-landscape tablet at ROTATION_0 with width above height fails both tests, and the
     * second switch also gives LANDSCAPE.
     */
    public final int getScreenOrientation() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    SpLog.logError("Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Square displays also land here, because neither strict comparison holds, so a square
            // screen at ROTATION_0 counts as landscape.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    SpLog.logError("Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }


    /**
     * Replaces the shared cutout rectangle with the activity's safe area, which later showFabImpl
     * calls read.
     */
    public static void updateCutout(Activity activity) {
        cutout = FloatingViewManager.findCutoutSafeArea(activity);
    }
}
