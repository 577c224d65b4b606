/*
 * Sets up crash, hang and analytics reporting for the app, and reports screen views and custom
 * events. The constructor registers activity lifecycle callbacks, starts Firebase and Fabric setup
 * on two background tasks and starts an ANR watchdog. On each resume the callbacks add an
 * invisible, full-size overlay tagged with the activity class name to the content view, to notice
 * touches and to anchor the fragment watcher. That overlay is removed again on pause. All
 * reporting goes through the static trackScreen and trackEvent methods: trackScreen turns an
 * activity or fragment into a screen name, and trackEvent sends it to Answers and, once it exists,
 * to Firebase.
 */
package com.cyvatro.android.misc.tracker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.webkit.WebViewCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.eset.passwordmanager.R;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.activity.changepassword.EnterMasterPasswordStep1Fragment;
import com.cyvatro.android.activity.changepassword.EnterMasterPasswordStep2Fragment;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.frw.PinVerificationActivity;
import com.cyvatro.android.activity.preferences.AboutFragment;
import com.cyvatro.android.activity.preferences.AccountPreferencesFragment;
import com.cyvatro.android.activity.preferences.ExternalAutofillPreferenceFragment;
import com.cyvatro.android.activity.preferences.ImportExportFragmentNew;
import com.cyvatro.android.activity.preferences.LockPatternSetupActivity;
import com.cyvatro.android.activity.preferences.PinSetupActivity;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.preferences.SyncPreferenceFragment;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.filechooser.FileUtils;
import com.cyvatro.android.fragment.AppAccountFragment;
import com.cyvatro.android.fragment.BookmarkFragment;
import com.cyvatro.android.fragment.MemoFragment;
import com.cyvatro.android.fragment.PasswordGeneratorFragment;
import com.cyvatro.android.fragment.WebAccountFragment;
import com.cyvatro.android.fragment.identity.BankAccountFragment;
import com.cyvatro.android.fragment.identity.CreditCardFragment;
import com.cyvatro.android.fragment.identity.IdentityFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterFragment;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.webview.oreocompatible.internal.WebViewTerminationHandler;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.acc.AccountsAppGroup;
import com.cyvatro.android.model.acc.AccountsWebGroup;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.bm.BookmarksGroup;
import com.cyvatro.android.model.memo.Memo;
import com.cyvatro.android.model.memo.MemosGroup;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spsl.SharedItemManager;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the application and installs app-wide hooks when constructed; every reporting method is
 * static and catches or ignores its own failures, apart from trackSPItemsCount and
 * trackLaunchEvent.
 */
@SuppressLint("NewApi")
@TargetApi(14)
public class TrackersWrapper {
    /**
     * Stays null until the Firebase background task sets it, or for good if getInstance throws;
     * trackEvent sends nothing to Firebase while it is null.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Used by the background tasks to build Firebase and Fabric, and by CustomCrashHandler.
     */
    public final Application app;

    /**
     * Each step of the constructor runs once per instance, so creating a second instance would
     * register the callbacks, the tasks and the watchdog again.
     */
    @SuppressLint("StaticFieldLeak")
    public TrackersWrapper(final Application application) {
        app = application;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @TargetApi(Build.VERSION_CODES.O)
                public final void disable3rdPartyAutoFill(Activity activity) {
                    try {
                        final View decorView = activity.getWindow().getDecorView();
                        decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                    } catch (Exception e) {
                        SpLog.logException(e);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    SpLog.log("onActivityCreated for " + activity.getClass().getName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        disable3rdPartyAutoFill(activity);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    SpLog.log("onActivityStarted for " + activity.getClass().getName());
                }

                @Override
                public void onActivityResumed(final Activity activity) {
                    try {
                        SpLog.log("onActivityResumed for " + activity.getClass().getName());
                        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                        // The overlay is found by its tag, the activity class name. If it is
                        // already there, the early return also skips the fragment watcher and
                        // trackScreen, so the screen is not reported twice.
                        if (viewGroup.findViewWithTag(activity.getClass().getName()) != null) {
                            SpLog.log("OnTouchListener for " + activity.getClass().getName() + " already registered");
                            return;
                        }
                        SpLog.log("register OnTouchListener for " + activity.getClass().getName());
                        // Invisible full-size overlay that reports user touches without consuming them
                        View dummyView = new View(new ContextWrapper(activity));
                        // The tag is how onActivityPaused and startFragmentWatcher find this view
                        // again.
                        dummyView.setTag(activity.getClass().getName());
                        dummyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Zero alpha and no focus or click handling keep the overlay invisible and
                        // inert, so only its touch listener has any effect.
                        dummyView.setAlpha(0f);
                        dummyView.setFocusable(false);
                        dummyView.setClickable(false);
                        dummyView.setLongClickable(false);
                        dummyView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                SpLog.log("OnTouchDetected #2");
                                // Any touch that reaches the overlay counts as user presence.
                                CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
                                // Returning false leaves the event unconsumed, so it goes on to
                                // the views beneath the overlay.
                                return false;
                            }
                        });

                        // The view is added last, so it lies on top of the content and sees
                        // touches first.
                        viewGroup.addView(dummyView);
                        // Settings activities get neither a fragment watcher nor an activity-level
                        // report from this callback.
                        if (!(activity instanceof SettingsActivity)) {
                            startFragmentWatcher(activity);
                        }
                    } catch (Throwable t) {
                        SpLog.logException(t);
                    }
                    // This sits outside the try, so a failure while adding the overlay still
                    // reports the screen.
                    if (!(activity instanceof SettingsActivity)) {
                        trackScreen(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    SpLog.log("onActivityPaused for " + activity.getClass().getName());
                    try {
                        SpLog.log("onActivityDestroyed for " + activity.getClass().getName());
                        // Removing the overlay fires its detach listener from
                        // startFragmentWatcher, which drops that resume's layout listener. The
                        // next resume therefore adds a new overlay, a new watcher and a new screen
                        // report.
                        ViewGroup vg = activity.findViewById(android.R.id.content);
                        if (vg.findViewWithTag(activity.getClass().getName()) != null) {
                            vg.removeView(vg.findViewWithTag(activity.getClass().getName()));
                        }
                    } catch (Throwable t) {
                        SpLog.logException(t);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    SpLog.log("onActivityStopped for " + activity.getClass().getName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    SpLog.log("onActivitySaveInstanceState for " + activity.getClass().getName());
                }
            });
        }

        // Each crash-reporting setup runs on its own background task. This set gathers the default
        // uncaught-exception handlers seen along the way, in order, starting with the one in place
        // before either task runs; CustomCrashHandler calls them last first, so Fabric's runs
        // before that one ends the process. The map records which tasks have finished.
        final Set<Thread.UncaughtExceptionHandler> crashHandlers = Collections.synchronizedSet(new LinkedHashSet<Thread.UncaughtExceptionHandler>());
        final Map<String, Boolean> finished = Collections.synchronizedMap(new HashMap<String, Boolean>());
        // The handler in place before either task runs is recorded first.
        crashHandlers.add(Thread.getDefaultUncaughtExceptionHandler());
        // Both keys start as false, so only the task that finishes second finds every value true.
        finished.put("Firebase", false);
        finished.put("Fabric", false);
        MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // Obtain the FirebaseAnalytics instance.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
                    SpLog.logError("Firebase installed");
                } catch (Exception e) {
                    SpLog.logException(e);
                }
                // The flag is set even when Firebase failed, so the crash handler can still be
                // installed.
                finished.put("Firebase", true);
                // Installation happens only once both flags are true. For example, if Firebase
                // finishes first the map is {Firebase:true, Fabric:false} and nothing is
                // installed; when Fabric then finishes both flags are true and that task installs
                // the handler.
                boolean installAllHere = true;
                for (boolean flag : finished.values()) {
                    if (!flag) installAllHere = false;
                }
                if (installAllHere) {
                    Thread.setDefaultUncaughtExceptionHandler(new CustomCrashHandler(app, crashHandlers));
                    SpLog.logError("CustomCrashHandler installed");
                }
                return null;
            }
        }, new Void[0]);

        MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Crashlytics is first built together with the NDK kit. If building
                // CrashlyticsNdkWrapper or either kit throws, the builder falls back to
                // Crashlytics alone.
                Fabric.Builder fabricBuilder = new Fabric.Builder(app);
                try {
                    new CrashlyticsNdkWrapper();
                    fabricBuilder.kits(new Crashlytics(), new CrashlyticsNdk());
                    SpLog.logError("init crashlytics #1");
                } catch (Exception e) {
                    SpLog.logException(e);
                    fabricBuilder.kits(new Crashlytics());
                    SpLog.logError("init crashlytics #2");
                }
                // No exception from Fabric.with is caught here. If it throws, the Fabric flag
                // stays false and neither task installs CustomCrashHandler.
                Fabric.with(fabricBuilder.build());
                // Records whatever default handler is in place once Fabric has started, after the
                // one added before both tasks.
                crashHandlers.add(Thread.getDefaultUncaughtExceptionHandler());
                SpLog.logError("Fabric installed");
                finished.put("Fabric", true);
                boolean installAllHere = true;
                for (boolean flag : finished.values()) {
                    if (!flag) installAllHere = false;
                }
                if (installAllHere) {
                    Thread.setDefaultUncaughtExceptionHandler(new CustomCrashHandler(app, crashHandlers));
                    SpLog.logError("CustomCrashHandler installed");
                }
                return null;
            }
        }, new Void[0]);

        // The watchdog ignores stalls while a debugger is attached and reports only main-thread
        // stack traces. An interruption of its thread is just logged.
        new ANRWatchDog().setIgnoreDebugger(true).setReportMainThreadOnly().setInterruptionListener(new ANRWatchDog.InterruptionListener() {
            @Override
            public void onInterrupted(InterruptedException exception) {
                SpLog.logException(exception);
            }
        })
        .setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {

                // If no WebView provider package can be found, the hang cannot be tied to WebView,
                // so it is logged as an ordinary exception.
                PackageInfo webview = WebViewCompat.getCurrentWebViewPackage(application);
                if (webview == null ) {
                    SpLog.logException(error);
                    return;
                }
                String webViewPackage = webview.packageName;
                // If any frame's class name starts with the WebView provider's package name, the
                // hang is treated as a WebView hang. It is passed to WebViewTerminationHandler and
                // not logged; otherwise it is logged below.
                StackTraceElement[] traces = error.getStackTrace();
                if (traces != null) {
                    for (StackTraceElement trace : traces) {
                        if (trace != null) {
                            if (trace.getClassName().startsWith(webViewPackage)) {
                                WebViewTerminationHandler.INSTANCE.notifyAboutTerminationAll();
                                return;
                            }
                        }
                    }
                }
                SpLog.logException(error);
            }
        }).start();
    }
    /**
     * Only AppCompatActivity instances are watched, since the watcher needs the support
     * FragmentManager. It must run after onActivityResumed has added the tagged overlay, because
     * it looks that overlay up to learn when to unregister itself.
     */
    public static void startFragmentWatcher(final Activity activity) {
        if (activity instanceof AppCompatActivity) {
            final ViewGroup vg = activity.findViewById(android.R.id.content);

            // A weak reference keeps the listener from holding the activity alive. If it has been
            // cleared, get() yields null, and the resulting exception is swallowed in
            // onGlobalLayout.
            final WeakReference<AppCompatActivity> currentActivity = new WeakReference<>((AppCompatActivity) activity);
            ViewTreeObserver.OnGlobalLayoutListener currentOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Also weak, and initially empty, so the first visible fragment always counts as
                // new.
                private WeakReference<Fragment> lastFragment = new WeakReference<>(null);

                // Returns the first fragment, in FragmentManager order, whose view
                // MiscMethods.isVisible accepts with the argument 100. It returns null when there
                // is no manager, no fragment or no visible one.
                private Fragment getVisibleFragment() {
                    FragmentManager fragmentManager = currentActivity.get().getSupportFragmentManager();
                    if (fragmentManager == null) return null;
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    if (fragmentList == null || fragmentList.isEmpty()) return null;
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            if (MiscMethods.isVisible(fragment.getView(), 100)) {
                                return fragment;
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void onGlobalLayout() {
                    try {
                        // Layout passes are ignored while the activity's content view itself fails
                        // the same visibility check.
                        if (!MiscMethods.isVisible(currentActivity.get().findViewById(android.R.id.content), 100)) {
                            return;
                        }
                        Fragment fragment = getVisibleFragment();
                        // The main list wrapper is replaced by the fragment it returns from
                        // getFragment, so the inner fragment is the one reported. If getFragment
                        // returns null, nothing is reported on this pass.
                        if (fragment != null && fragment instanceof SPItemsMainListFragment) {
                            fragment = ((SPItemsMainListFragment) fragment).getFragment();
                        }
                        if (fragment != null) {
                            if (MiscMethods.isVisible(fragment.getView(), 100)) {
                                // A fragment is reported only when it differs from the one
                                // reported last, so repeated layouts stay silent. For example,
                                // visible fragments A, A, B, A produce reports for A, B, A.
                                if (!fragment.equals(lastFragment.get())) {
                                    trackScreen(fragment);
                                    lastFragment = new WeakReference<>(fragment);
                                }
                            }
                        }
                    } catch (Throwable ignored) {

                    }
                }
            };

            vg.getViewTreeObserver().addOnGlobalLayoutListener(currentOnGlobalLayoutListener);
            // The listener is tied to the overlay's lifetime rather than the activity's; the
            // overlay must already be attached for findViewWithTag to find it.
            vg.findViewWithTag(activity.getClass().getName()).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The listener is dropped when the overlay is removed on pause, so only the
                    // listener of the current resume reports screens.
                    vg.getViewTreeObserver().removeOnGlobalLayoutListener(currentOnGlobalLayoutListener);
                }
            });
        }

    }


    /**
     * Attaches the public value StickyIDHash, an unauthorized flag and the device id to
     * Crashlytics. Any failure while doing so is ignored, and the exception is reported either
     * way.
     */
    public static void trackDeviceUnauthorized(Throwable e) {
        try {
            String stickyIdHash = CyvaTroApp.getAppContext().getSpAppManager().getSpcManager().getPublicValueManager().getPublicValue("StickyIDHash");
            Crashlytics.setUserIdentifier(stickyIdHash);
            Crashlytics.setString("StickyIDHash", stickyIdHash);
            Crashlytics.setString("Device Is Not Authorized", "1");
            Crashlytics.setString("DeviceID", CyvaTroApp.getAppContext().getSpAppManager().getDevice().getDeviceId());

        } catch (Exception ignored) {
        }
        reportException(e);
    }

    /**
     * Every generic screen report uses this one event name, which trackEvent sends as
     * App_Screen_Displayed with a single Screen attribute.
     */
    public static void trackAppScreenDisplayed(String screen) {
        HashMap<String, String> screenMap = new HashMap<>();
        screenMap.put("Screen", screen);
        trackEvent("App Screen Displayed", screenMap);
    }

    public static void trackEvent(String eventTitle) {
        trackEvent(eventTitle, null);
    }

    public static void trackEvent(String eventTitle, Map<String, String> map) {
        try {
            // Only spaces in the title are changed; keys and values go out as given. For example,
            // "Browser Launched" is sent as Browser_Launched to both Answers and Firebase.
            eventTitle = eventTitle.replace(' ', '_');
            StringBuilder debugLog = new StringBuilder(eventTitle);
            CustomEvent event = new CustomEvent(eventTitle);
            Bundle bundle = new Bundle();
            // A null or empty map produces an event with no attributes and an empty bundle. Each
            // entry is copied into the debug log, the Answers event and the Firebase bundle.
            if (map != null && !map.isEmpty()) {
                for (String key : map.keySet()) {
                    debugLog.append("; ").append(key).append(":").append(map.get(key));
                    event.putCustomAttribute(key, map.get(key));
                    bundle.putString(key, map.get(key));
                }
            }
            SpLog.log("trackEvent " + debugLog.toString());
            Answers.getInstance().logCustom(event);
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(eventTitle, bundle);
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    /**
     * The checks run in a fixed order. A brand-specific match ends the method first, then the
     * specific classes are checked, then the frw, settings and item plugins, each of which reports
     * and returns true on a match. Only an object matched by none of these falls back to a name
     * built from its class.
     */
    public static void trackScreen(Object object) {
        try {
            SpLog.log("trackEventClass: " + object);
            if (BrandTrackers.trackExpirationActivity(object)) return;
            if (object instanceof PasswordGeneratorFragment) {
                trackAppScreenDisplayed("Password Generator Screen");
            } else if (object instanceof WebActivity) {
                trackAppScreenDisplayed("Sticky Browser Screen");
            } else if (object instanceof SPItemsMainListFragment) {
                trackAppScreenDisplayed("Category List Screen");
            } else if (object instanceof SPItemsListFragment) {
                String screen = null;
                SPItemsListFragment fragment = (SPItemsListFragment) object;
                // A list fragment is named by the type of its first adapter item. An empty list,
                // or a first item that is not an SPItem, reports nothing.
                if (!fragment.getListAdapter().isEmpty()) {
                    if (fragment.getListAdapter().getItem(0) instanceof SPItem) {
                        SPItem item = (SPItem) fragment.getListAdapter().getItem(0);
                        // For example, a Memo or MemosGroup first item gives "Memos List Screen".
                        // Any SPItem not matched by the four pairs counts as an identity.
                        if (item instanceof AccountApp || item instanceof AccountsAppGroup) {
                            screen = "App Accounts List Screen";
                        } else if (item instanceof AccountWeb || item instanceof AccountsWebGroup) {
                            screen = "Web Accounts List Screen";
                        } else if (item instanceof Bookmark || item instanceof BookmarksGroup) {
                            screen = "Bookmarks List Screen";
                        } else if (item instanceof Memo || item instanceof MemosGroup) {
                            screen = "Memos List Screen";
                        } else {
                            screen = "Identities List Screen";
                        }
                    }

                }
                if (screen != null) {
                    trackAppScreenDisplayed(screen);
                }
            } else if (frwTrackScreenPlugin(object)) {
                //do nothing
            } else if (settingsTrackScreenPlugin(object)) {
                //do nothing
            } else if (itemsTrackScreenPlugin(object)) {
                //do nothing
            } else {
                // Every "Activity" and "Fragment" in the simple class name is removed and "
                // Screen" is appended. For example, an object of a class named FooFragment is
                // reported as "Foo Screen".
                trackAppScreenDisplayed(object.getClass().getSimpleName().replace("Activity", "").replace("Fragment", "") + " Screen");
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    public static boolean frwTrackScreenPlugin(Object object) {
        String screen = null;
        // The brand hook is called with a null second argument, and its result does not affect the
        // return value.
        BrandTrackers.brandFrwTrackScreenPlugin(object, null);
        // These screens are sent as FRW Screen Displayed rather than through
        // trackAppScreenDisplayed.
        if (object instanceof FrwActivity_3_1) {
            screen = "Connect to Account Screen";
        }
        if (object instanceof PinVerificationActivity) {
            screen = "One-time PIN Screen";
        }
        if (screen != null) {
            HashMap<String, String> screenMap = new HashMap<>();
            screenMap.put("Screen", screen);
            trackEvent("FRW Screen Displayed", screenMap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The checks are independent ifs, so an object of several matching types gets the name from
     * the last one checked. The method returns true only when it reported something.
     */
    public static boolean settingsTrackScreenPlugin(Object object) {
        String screen = null;
        if (object instanceof SettingsActivity) {
            screen = "Settings General Screen";
        }
        if (object instanceof AboutFragment) {
            screen = "Settings About Screen";
        }
        if (object instanceof AccountPreferencesFragment) {
            screen = "Settings My Account Screen";
        }
        if (object instanceof ExternalAutofillPreferenceFragment) {
            screen = "Settings Autofill in External Apps Screen";
        }
        if (object instanceof ImportExportFragmentNew) {
            screen = "Settings Import-Export Screen";
        }
        if (object instanceof LockPatternSetupActivity) {
            screen = "Settings Lock Pattern Setup Screen";
        }
        if (object instanceof PinSetupActivity) {
            screen = "Settings PIN Setup Screen";
        }
        if (object instanceof SyncPreferenceFragment) {
            screen = "Settings Synchronization Screen";
        }
        if (object instanceof AppProtectionPreferenceFragment) {
            screen = "Settings App Protection Screen";
        }
        if (object instanceof EnterMasterPasswordStep1Fragment) {
            screen = "Settings Change Password Screen";
        }
        if (object instanceof EnterMasterPasswordStep2Fragment) {
            screen = "Settings Change Password Confirm Screen";
        }

        if (screen != null) {
            trackAppScreenDisplayed(screen);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like the settings plugin, the last matching check wins and true means a screen was reported.
     */
    public static boolean itemsTrackScreenPlugin(Object object) {
        // Track app screen displayed
        String screen = null;

        if (object instanceof BookmarkFragment) {
            screen = "Bookmark View Screen";
        }
        if (object instanceof MemoFragment) {
            screen = "Memo View Screen";
        }
        if (object instanceof IdentityFragment) {
            screen = "Identity View Screen";
        }
        if (object instanceof CreditCardFragment) {
            screen = "Identitity CC View Screen";
        }
        if (object instanceof BankAccountFragment) {
            screen = "Identitity BA View Screen";
        }
        if (object instanceof WebAccountFragment) {
            screen = "Web Account View Screen";
        }
        if (object instanceof AppAccountFragment) {
            screen = "App Account View Screen";
        }
        if (object instanceof SharingCenterFragment) {
            StickyAccountInfo stickyAccountInfo = CyvaTroApp.getAppContext().getSpAppManager().getStickyAccountInfo();
            // The free variant is chosen only when account info exists and says free or expired;
            // with null info the regular Sharing Center name is used.
            if (stickyAccountInfo != null && stickyAccountInfo.isFreeOrExpired()) {
                screen = "Sharing Center Free Screen";
            } else {
                screen = "Sharing Center Screen";
            }
        }

        if (screen != null) {
            trackAppScreenDisplayed(screen);
            return true;
        } else {
            return false;
        }
    }


    /**
     * The key records the outcome and the value records the class name, so each event carries
     * exactly one of the two attributes.
     */
    public static void trackAutofillEvent(boolean success, String className) {
        HashMap<String, String> autofillData = new HashMap<>();
        if (success) {
            autofillData.put("Autofill_Successfull", className);
        } else {
            autofillData.put("Autofill_Unsuccessfull", className);
        }
        trackEvent("Autofill Event", autofillData);
    }

    @SuppressWarnings("unused")
    public static void trackLowMemory(long avalibleBytesRAM, double avalibleRAMPercentage, long avalibleBytesNativeHeap, double avalibleNativeHeapPercentage) {
        Map<String, String> lowMemoryMap = new HashMap<>();
        // Each value pairs FileUtils' readable size with the raw percentage. For example, a
        // percentage of 12.5 becomes "(12.5%)" after the size.
        lowMemoryMap.put("FreeRAM", FileUtils.getReadableFileSize(avalibleBytesRAM) + " (" + String.valueOf(avalibleRAMPercentage) + "%)");
        lowMemoryMap.put("FreeNativeHeap", FileUtils.getReadableFileSize(avalibleBytesNativeHeap) + " (" + String.valueOf(avalibleNativeHeapPercentage) + "%)");
        trackEvent("Low Memory", lowMemoryMap);
    }

    /**
     * A Browser Launched event is sent only for the two known launch-button sources, with
     * LaunchType set to the item's simple class name, for example AccountWeb. A Sticky Browser
     * Event carrying the raw source is sent every time, even when the source is null or empty.
     */
    public static void trackOpenBrowserEvent(String from) {
        String launchType = null;
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("launchButton_for_WebAccount")) {
                launchType = AccountWeb.class.getSimpleName();
            }
            if (from.equals("launchButton_for_Bookmark")) {
                launchType = Bookmark.class.getSimpleName();
            }
        }
        if (!TextUtils.isEmpty(launchType)) {
            Map<String, String> closeBrowserMap = new HashMap<>();
            closeBrowserMap.put("Browser", CyvaTroApp.getAppContext().getString(R.string.brand_browser) + "(" + CyvaTroApp.getAppContext().getPackageName() + ")");
            closeBrowserMap.put("LaunchType", launchType);
            trackEvent("Browser Launched", closeBrowserMap);
        }
        HashMap<String, String> screenMap = new HashMap<>();
        screenMap.put("LaunchSource", from);
        trackEvent("Sticky Browser Event", screenMap);
    }


    /**
     * Any failure inside Crashlytics is swallowed, so reporting never throws to the caller.
     */
    public static void reportException(Throwable e) {
        try {
            Crashlytics.logException(e);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The counts go to Answers only, not to Firebase. This method has no try, so a failure in
     * either manager or in Answers reaches the caller.
     */
    public static void trackSPItemsCount(SpItemManager spItemManager, SharedItemManager sharedItemManager) {

        Answers.getInstance().logCustom(
                new CustomEvent("Items_on_average")
                        .putCustomAttribute("SharedItemsActive", sharedItemManager.getSharedItemActiveList().size())
                        .putCustomAttribute("SharedItemsPending", sharedItemManager.getSharedItemPendingList().size())
                        .putCustomAttribute("WebAccounts", spItemManager.getWebAccounts().size())
                        .putCustomAttribute("AppAccounts", spItemManager.getAppAccounts().size())
                        .putCustomAttribute("Bookmarks", spItemManager.getBookmarks().size())
                        .putCustomAttribute("Memos", spItemManager.getMemos().size())
                        .putCustomAttribute("Identities", spItemManager.getIdentities().size())
                        .putCustomAttribute("IdentityBankAccounts", spItemManager.getIdentityBankAccounts().size())
                        .putCustomAttribute("IdentityCreditCards", spItemManager.getIdentityCreditCards().size())
        );
    }


    /**
     * Browser is the trimmed label of the resolved activity followed by its package in
     * parentheses, and LaunchType is the item's simple class name. Unlike most methods here, it
     * has no try around building these values.
     */
    public static void trackLaunchEvent(SPItem spItem, ResolveInfo activityInfo) {
        String launchType = spItem.getClass().getSimpleName();
        Map<String, String> launchMap = new HashMap<>();
        launchMap.put("Browser", MiscMethods.trimString(activityInfo.loadLabel(CyvaTroApp.getAppContext().getPackageManager()).toString()) + "(" + activityInfo.activityInfo.applicationInfo.packageName + ")");
        launchMap.put("LaunchType", launchType);
        trackEvent("Browser Launched", launchMap);
    }
}
