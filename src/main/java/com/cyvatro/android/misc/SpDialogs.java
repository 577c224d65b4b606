/*
 * Shows user messages as top snackbars, Toasty toasts or SPDialog alerts, and turns SpcException
 * result codes into localized strings. makeSnackbar builds every snackbar on the UI thread and
 * shares static state with the rest of the app. snackBarCount counts visible snackbars,
 * snackbarColorOverride publishes the system bar color to use while one is shown, and
 * dismissSnackbarsEvents lets dismissSnackbars close indefinite ones. Given an Activity, showToast
 * uses a snackbar. Otherwise it queues toasts on AsyncTask's serial executor so they appear one
 * after another, and with a toast crash flag set it draws the toast view as an overlay window,
 * falling back to a heads-up notification. The Spc helpers pick the text that
 * showAlertForSpcException then shows as a snackbar or dialog.
 */
package com.cyvatro.android.misc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.statusbar.SystemBarColors;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.permissions.PermissionUtils;
import com.cyvatro.android.spc.api.ifc.SpcException;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public class SpDialogs {

    /**
     * Number of snackbars shown by makeSnackbar and not yet dismissed: raised before each show and
     * lowered in onDismissed; when it reaches zero or below, the bar color override is reset.
     */
    public static AtomicInteger snackBarCount = new AtomicInteger(0);

    /**
     * Emitting here closes the snackbars shown with LENGTH_INDEFINITE that are still on screen;
     * only those subscribe, in onShown, so short and long ones just time out.
     */
    public static final PublishRelay<Unit> dismissSnackbarsEvents = PublishRelay.create();

    /**
     * Carries the system bar colors for a visible snackbar: the snackbar background color when one
     * is built, and a null/null pair once the last one is dismissed.
     */
    public static final PublishRelay<SystemBarColors> snackbarColorOverride = PublishRelay.create();

    /**
     * hide stops subscribers from pushing values into the relay, and startWith gives a new
     * subscriber the same null/null value used when no snackbar remains, so it has a value at
     * once.
     */
    public static Observable<SystemBarColors> systemBarColorsOverride() {
        return snackbarColorOverride.hide().startWith(new SystemBarColors(null, null));
    }

    /**
     * Chooses both the Toasty factory used by showToast and, through getBgColor, the snackbar
     * background; ERROR also makes a snackbar stay until dismissed.
     */
    public enum ToastStyle {
        ERROR, SUCCESS, INFO, WARNING, NORMAL
    }

    // Reads Toasty's private "<STYLE>_COLOR" field to reuse its palette.
    public static int getBgColor(ToastStyle style) {
        // The field name is built from the enum name, so WARNING looks up WARNING_COLOR and
        // renaming a constant breaks the lookup; any reflection failure is logged and yields 0, an
        // ARGB color with zero alpha, which makes the background fully transparent.
        try {
            String toastStyle = style.name();
            Field f = Toasty.class.getDeclaredField(toastStyle + "_COLOR");
            f.setAccessible(true);
            // The field is static, so the object passed to get is ignored; the Integer is
            // auto-unboxed on return.
            Integer bgColor = (Integer) (f.get(Toasty.class));
            return bgColor;
        } catch (Exception e) {
            SpLog.logException(e);
            return 0;
        }
    }

    /**
     * A null context counts as finished so callers just return, while a non-Activity context never
     * counts as finished; isDestroyed exists only from API 17, so older devices check isFinishing
     * alone.
     */
    public static boolean isActivityFinished(Context ctx){
        if(ctx == null) return true;
        if( ctx instanceof Activity){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return ((Activity) ctx).isDestroyed() || ((Activity) ctx).isFinishing();
            } else {
                return ((Activity) ctx).isFinishing();
            }
        }
        return false;
    }





    //    /////////////////////////////////////////////////////////////////////////////////////////
    //    ////////////////////////////////// Show snackbar
    //    /////////////////////////////////////////////////////////////////////////////////////////

    public static void showSnackbar(final Activity ctx, final String msg, boolean longT, ToastStyle s) {
        // Plain message with no action button, links or dismiss callback.
        showSnackbar(ctx, msg, null, null, null, longT, s);
    }

    /**
     * okMsg and onClick form the action button, which makeSnackbar adds only when okMsg is
     * non-null.
     */
    public static void showSnackbar(final Activity ctx, final String msg, String okMsg, final View.OnClickListener onClick, final Runnable onDismiss, boolean longT, ToastStyle s) {
        final SnackbarData si = new SnackbarData(msg, null, okMsg, onClick, onDismiss, longT, s);

        makeSnackbar(ctx, si);
    }

    /**
     * llist is passed with msg to TextViewWithLink.process when it is non-empty; no action button
     * is set on this path.
     */
    public static void showSnackbarWithLinks(final Activity ctx, final String msg, Map<String, View.OnClickListener> llist, final Runnable onDismiss, boolean longT, ToastStyle style) {
        final SnackbarData si = new SnackbarData(msg, llist, null, null, onDismiss, longT, style);

        makeSnackbar(ctx, si);
    }

    /**
     * Returns at once for a null or finishing Activity; all view work goes through runOnUiThread
     * so callers may be on any thread.
     */
    public static void makeSnackbar(final Activity ctx, final SnackbarData data) {
        if (isActivityFinished(ctx)) return;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duration rule: ERROR is always indefinite whatever longT is; otherwise longT
                // true picks LENGTH_LONG and false picks LENGTH_SHORT.
                int duration = TSnackbar.LENGTH_SHORT;

                if (data.getStyle() == ToastStyle.ERROR) {
                    duration = TSnackbar.LENGTH_INDEFINITE;
                } else if (data.getLongT()) {
                    duration = TSnackbar.LENGTH_LONG;
                }

                // The snackbar is attached to the activity's content view, whose size also bounds
                // the snackbar width.
                final View root = ctx.findViewById(android.R.id.content);

                final TSnackbar snackbar = TSnackbar.make(root, data.getMsg(), duration);
                if (data.getActionOk() != null) {
                    snackbar.setActionTextColor(ContextCompat.getColor(ctx, R.color.textColor));
                    snackbar.setAction(data.getActionOk(), data.getCallbackOK());
                }

                // The layout gets the touch listener, text styling and background color below.
                TSnackbar.SnackbarLayout snackbarLayout = (TSnackbar.SnackbarLayout) snackbar.getView();

                // Taking the larger side lets the snackbar span the screen in either orientation:
                // a 1080x1920 root gives a max width of 1920 in portrait and landscape alike; the
                // layout listener re-applies this after resizes.
                snackbar.setMaxWidth( Math.max(root.getHeight(), root.getWidth()) );

                final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        snackbar.setMaxWidth( Math.max(root.getHeight(), root.getWidth()) );
                    }
                };
                // The listener holds root and snackbar, so onDismissed removes it; without that
                // every snackbar would leave a listener on the content view.
                root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

                // Any touch on the snackbar tells the autolock to keep the app unlocked; returning
                // false leaves the touch to the snackbar itself, such as swipes and the action.
                snackbarLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        SpLog.log("OnTouchDetected #3");
                        CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().keepAliveUnlocked();
                        return false;
                    }
                });

                // Raised before the callback is set so each decrement in onDismissed has a
                // matching increment.
                snackBarCount.set(snackBarCount.get() + 1);

                // Final copy so the anonymous callback can read the chosen duration.
                final int mDuration = duration;
                snackbar.setCallback(new TSnackbar.Callback() {

                    // Starts as an already-disposed Disposable, so disposing it in onDismissed
                    // does nothing if no subscription was made.
                    public Disposable dismissObserverDisposable = Disposables.disposed();

                    @Override
                    public void onShown(TSnackbar snackbar) {
                        // Only indefinite snackbars listen for dismissSnackbarsEvents, since short
                        // and long ones close on their own.
                        if (mDuration == TSnackbar.LENGTH_INDEFINITE){
                            dismissObserverDisposable = dismissSnackbarsEvents.subscribe(unit -> snackbar.dismiss());
                        }
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(TSnackbar snackbar, int event) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

                        if (mDuration == TSnackbar.LENGTH_INDEFINITE){
                            dismissObserverDisposable.dispose();
                        }

                        // The caller's onDismiss runs on every dismissal, whether by timeout,
                        // swipe, action or dismissSnackbars.
                        if (data.getCallbackDismiss() != null) {
                            data.getCallbackDismiss().run();
                        }
                        super.onDismissed(snackbar, event);
                        // With two snackbars shown, the first dismissal leaves the count at 1 and
                        // the color untouched; the second brings it to 0 and publishes null/null
                        // so observers of systemBarColorsOverride drop the snackbar color.
                        snackBarCount.set(snackBarCount.get() - 1);
                        if (snackBarCount.get() <= 0) {
                            snackbarColorOverride.accept(new SystemBarColors(null, null));
                        }
                    }
                });
                // The text may wrap without a line limit and is centered in white over the style
                // color.
                TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                int bgColor = getBgColor(data.getStyle());
                snackbarLayout.setBackgroundColor(bgColor);
                // Published before show, so the bar color is set when the snackbar appears; each
                // new snackbar replaces the previous color.
                snackbarColorOverride.accept(new SystemBarColors(bgColor, null));
                // A null or empty link map leaves the plain message text.
                if (data.getLinkPartFromMsg() != null && !data.getLinkPartFromMsg().isEmpty()) {
                    TextViewWithLink.process(textView, data.getMsg(), data.getLinkPartFromMsg());
                }



                // show comes last, so the callback, colors and text setup are all in place before
                // onShown can run.
                snackbar.show();
            }
        });
    }

    /**
     * Reaches only the indefinite snackbars currently shown; others ignore it.
     */
    public static void dismissSnackbars() {
        dismissSnackbarsEvents.accept(Unit.INSTANCE);
    }

    //    /////////////////////////////////////////////////////////////////////////////////////////
    //    ////////////////////////////////// Toast
    //    /////////////////////////////////////////////////////////////////////////////////////////

    public static void showToast(final Context ctx, final String msg, final boolean longT, final ToastStyle style) {
        // With an Activity the message becomes a snackbar and the method returns; a finished
        // Activity makes makeSnackbar return quietly, and any throwable is logged before the toast
        // path is tried.
        if( (ctx instanceof Activity) ) {
            try {
                showSnackbar((Activity) ctx, msg, longT, style);
                return;
            } catch (Throwable e) {
                SpLog.logException(e);
            }
        }
        if (isActivityFinished(ctx)) return;
        // Without notification permission the request is made, and the runnable passed as its
        // second argument calls showToast again with the same arguments.
        if (!PermissionUtils.isAllowedNotificationsPermission(ctx)) {
            InjectorKt.getLegacyInjector().getPermissionRequestController().askNotificationsPermission(ctx, new Runnable() {
                @Override
                public void run() {
                    showToast(ctx, msg, longT, style);
                }
            }, null);
        } else {
            // The serial executor runs one task at a time, and each task blocks below until state
            // turns false, so a queued toast waits until the previous one is gone.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Stays true while the toast is up; each path that ends the toast, and the
                    // refused overlay request, sets it to false to release the executor.
                    final AtomicBoolean state = new AtomicBoolean(true);

                    MiscMethods.MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            final Toast toast;
                            // Each style maps to its Toasty factory; longT picks LENGTH_LONG, else
                            // LENGTH_SHORT.
                            switch (style) {
                                case NORMAL:
                                    toast = Toasty.normal(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                break;
                                case ERROR:

                                    toast = Toasty.error(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                    break;
                                case INFO:
                                    toast = Toasty.info(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                    break;
                                case SUCCESS:
                                    toast = Toasty.success(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                    break;
                                case WARNING:
                                    toast = Toasty.warning(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    toast = Toasty.normal(ctx, msg, longT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                                    break;
                            }

                            // Turns the duration constant into milliseconds: LENGTH_LONG becomes
                            // 3500 and LENGTH_SHORT 2000, which the overlay and notification paths
                            // use as delays.
                            int duration = toast.getDuration();
                            if (duration == Toast.LENGTH_LONG) {
                                duration = 3500;
                            } else if (duration == Toast.LENGTH_SHORT) {
                                duration = 2000;
                            }

                            // The toast_crash_detected preference, read with a default of false,
                            // selects the path: Toast.show while it is unset, otherwise the toast
                            // view is added straight to the WindowManager.
                            if (!SharedPreferencesProvider.getCustomSharedPreferences(ctx).getBoolean("toast_crash_detected", false)) {
                                toast.show();
                                // The first check runs at duration + 500 ms, so 4000 ms for a long
                                // toast; while the view is still shown it re-checks every 500 ms,
                                // and once it is gone state is cleared so the executor loop ends.
                                MiscMethods.MAIN_THREAD.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (toast.getView().isShown()) {
                                            MiscMethods.MAIN_THREAD.removeCallbacks(this);
                                            MiscMethods.MAIN_THREAD.postDelayed(this, 500);
                                        } else {
                                            MiscMethods.MAIN_THREAD.removeCallbacks(null);
                                            MiscMethods.MAIN_THREAD.removeCallbacks(null);
                                            state.set(false);
                                        }
                                    }
                                }, duration + 500);
                            } else {

                                // Final copies for the runnable, which may run later through the
                                // overlay permission request.
                                final Toast ftoast = toast;
                                final int fduration = duration;
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        View mNextView = ftoast.getView();
                                        final WindowManager.LayoutParams params;

                                        // The window copies the toast's gravity, offsets and
                                        // margins so it sits where the toast would, and is neither
                                        // focusable nor touchable so input goes to the windows
                                        // below.
                                        params = new WindowManager.LayoutParams();
                                        params.gravity = ftoast.getGravity();
                                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                                        params.format = PixelFormat.TRANSLUCENT;
                                        params.windowAnimations = android.R.style.Animation_Toast;
                                        params.y = ftoast.getYOffset();
                                        params.x = ftoast.getXOffset();
                                        params.horizontalMargin = ftoast.getHorizontalMargin();
                                        params.verticalMargin = ftoast.getVerticalMargin();

                                        // The window type comes from SPDialog.TOAST_TYPE.
                                        params.type = SPDialog.TOAST_TYPE;

                                        // On API 23 and up, a null service result is retried with
                                        // the class-based lookup.
                                        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (wm == null) {
                                                wm = ctx.getSystemService(WindowManager.class);
                                            }
                                        }

                                        try {
                                            // After fduration milliseconds the view is removed,
                                            // removal errors are only logged, and state is
                                            // cleared.
                                            wm.addView(mNextView, params);
                                            final WindowManager fwm = wm;
                                            MiscMethods.MAIN_THREAD.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        fwm.removeViewImmediate(mNextView);
                                                    } catch (Exception e) {
                                                        SpLog.logException(e);
                                                    }

                                                    MiscMethods.MAIN_THREAD.removeCallbacks(null);
                                                    state.set(false);
                                                }
                                            }, fduration);
                                        } catch (Throwable e) {
                                            // Overlay failed: fall back to a heads-up notification
                                            SpLog.logException(e);
                                            final int NOTIFICATION_ID = 1235;
                                            final NotificationManagerCompat nMgr = NotificationManagerCompat.from(ctx);

                                            final Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            // Posts on the sp_channel_headups channel with max
                                            // priority, vibration and public visibility, showing
                                            // msg as both short and expanded text.
                                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, "sp_channel_headups");
                                            mBuilder.setContentTitle(ctx.getString(R.string.app_name));
                                            mBuilder.setContentText(msg);

                                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                            bigTextStyle.bigText(msg);
                                            mBuilder.setStyle(bigTextStyle);
                                            mBuilder.setVibrate(new long[]{100});
                                            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                                            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                                            // Both intents wrap the same empty Intent as
                                            // broadcasts, but distinct request codes keep the
                                            // content and delete PendingIntents separate.
                                            mBuilder.setContentIntent(PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
                                            mBuilder.setDeleteIntent(PendingIntent.getBroadcast(ctx, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT));

                                            mBuilder.setSmallIcon(R.drawable.icon_autofill);

                                            // The same NOTIFICATION_ID is cancelled after
                                            // fduration, so the heads-up lasts about as long as
                                            // the toast would, and state is then cleared.
                                            nMgr.notify(NOTIFICATION_ID, mBuilder.build());

                                            MiscMethods.MAIN_THREAD.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nMgr.cancel(NOTIFICATION_ID);
                                                    MiscMethods.MAIN_THREAD.removeCallbacks(null);
                                                    state.set(false);
                                                }
                                            }, fduration);
                                        }
                                    }
                                };

                                // With overlay permission the window is added at once; otherwise r
                                // goes to the permission request, and the third runnable only
                                // clears state, releasing the executor.
                                if (PermissionUtils.isAllowedOverlayPermission(ctx)) {
                                    r.run();
                                } else {
                                    InjectorKt.getLegacyInjector().getPermissionRequestController().askOverlayPermission(ctx, r, new Runnable() {
                                        @Override
                                        public void run() {
                                            state.set(false);
                                        }
                                    });
                                }
                            }
                        }
                    });

                    // Keep the serial executor busy until the toast is gone, so toasts don't overlap
                    while (state.get()) {
                        // Polls every 50 ms; interruptions are swallowed so the loop ends only
                        // through state.
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            //ignored
                        }
                    }
                }
            });
        }
    }




    //    /////////////////////////////////////////////////////////////////////////////////////////
    //    ////////////////////////////////// Show dialog
    //    /////////////////////////////////////////////////////////////////////////////////////////


    public static void showAlert(int iconResId, String title, String msg, Context ctx) {
        // useSPIcon defaults to false.
        showAlert(iconResId, title, msg, ctx, false);
    }

    /**
     * Skips null or finished contexts, then shows an SPDialog with a single close button that has
     * no listener.
     */
    public static void showAlert(int iconResId, String title, String msg, Context ctx, boolean useSPIcon) {
        if (isActivityFinished(ctx)) return;
        SPDialog efi = new SPDialog(ctx);
        efi.setUseSPIcon(useSPIcon);
        efi.setStyle(iconResId);
        efi.setTitle(title);
        efi.setMessage(msg);
        efi.setPositiveButton(ctx.getResources().getString(R.string.close), null);
        efi.show();
    }

    /**
     * Same as the String overload but hands a SpannableString to setMessage.
     */
    public static void showAlert(int iconResId, String title, SpannableString msg, Context ctx) {
        showAlert(iconResId, title, msg, ctx, false);
    }

    /**
     * Same steps as the String variant with useSPIcon, only the message type differs.
     */
    public static void showAlert(int iconResId, String title, SpannableString msg, Context ctx, boolean useSPIcon) {
        if (isActivityFinished(ctx)) return;
        SPDialog efi = new SPDialog(ctx);
        efi.setUseSPIcon(useSPIcon);
        efi.setStyle(iconResId);
        efi.setTitle(title);
        efi.setMessage(msg);
        efi.setPositiveButton(ctx.getResources().getString(R.string.close), null);
        efi.show();
    }

    /**
     * Passes no cancel listener.
     */
    public static void showAlert(int iconResId, String title, String msg, Context ctx, View.OnClickListener okListener) {
        showAlert(iconResId, title, msg, ctx, okListener, null);
    }

    /**
     * useSPIcon defaults to false.
     */
    public static void showAlert(int iconResId, String title, String msg, Context ctx, View.OnClickListener okListener, DialogInterface.OnCancelListener onCancelListener) {
        showAlert(iconResId, title, msg, ctx, okListener, onCancelListener, false);
    }

    /**
     * Uses an OK button wired to okListener; the cancel listener is attached only after show.
     */
    public static void showAlert(int iconResId, String title, String msg, Context ctx, View.OnClickListener okListener, DialogInterface.OnCancelListener onCancelListener, boolean useSPIcon) {
        if (isActivityFinished(ctx)) return;
        SPDialog efi = new SPDialog(ctx);
        efi.setUseSPIcon(useSPIcon);
        efi.setStyle(iconResId);
        efi.setTitle(title);
        efi.setMessage(msg);
        efi.setPositiveButton(ctx.getResources().getString(R.string.ok), okListener);
        efi.show();
        efi.setOnCancelListener(onCancelListener);
    }




    //    /////////////////////////////////////////////////////////////////////////////////////////
    //    ////////////////////////////////// Spc exception messages
    //    /////////////////////////////////////////////////////////////////////////////////////////


    public static String getMessageForSpcResultCode(int resultCode, String message) {
        // Uses the application context, so no Activity is needed to look up the strings.
        final Context ctx = CyvaTroApp.getAppContext();

        // Listed codes map to localized texts, some filled in with the app name, brand name or
        // master password label; codes 2 and 3 share one text.
        switch (resultCode){
            // Code 0 and any unlisted code fall through to the generic text below.
            case 0:
                break;
            case 1:
                return ctx.getResources().getString(R.string.err0001_msg);
            case 2:
            case 3:
                return ctx.getResources().getString(R.string.err0003_msg, ctx.getString(R.string.app_name));
            case 1001:
                return ctx.getResources().getString(R.string.err1001_msg, ctx.getString(R.string.master_password));
            case 1002:
                return ctx.getResources().getString(R.string.err1002_msg);
            case 1003:
                return ctx.getResources().getString(R.string.err1003_msg);
            case 1004:
                return ctx.getResources().getString(R.string.err1004_msg);
            case 1006:
                return ctx.getResources().getString(R.string.err1006_msg, ctx.getString(R.string.brand_id));
            case 1007:
                return ctx.getResources().getString(R.string.err1007_msg, ctx.getString(R.string.brand_account));
            case 1008:
                return ctx.getResources().getString(R.string.err1008_msg);
            case 1053:
                return ctx.getResources().getString(R.string.err1053_msg);
            case 2001:
                return ctx.getResources().getString(R.string.err2001_msg, ctx.getString(R.string.brand_id));
            case 2002:
                return ctx.getResources().getString(R.string.err2002_msg, ctx.getString(R.string.brand_id));
            case 2011:
                return ctx.getResources().getString(R.string.err2011_msg, ctx.getString(R.string.master_password));
            case 2021:
                return ctx.getResources().getString(R.string.err2021_msg);
            case 2022:
                return ctx.getResources().getString(R.string.err2022_msg);
            case 2023:
                return ctx.getResources().getString(R.string.err2023_msg);
            case 2025:
                return ctx.getResources().getString(R.string.err2025_msg);
            case 4001:
                return ctx.getResources().getString(R.string.err4001_msg,ctx.getString(R.string.brand_account));
            case 4003:
                return ctx.getResources().getString(R.string.err4003_msg);
            case 4053:
                return ctx.getResources().getString(R.string.err4053_msg);
            case 5001:
                return ctx.getResources().getString(R.string.err5001_msg);
            case 5002:
                return ctx.getResources().getString(R.string.err5002_msg);
            case 5003:
                return ctx.getResources().getString(R.string.err5003_msg);
            case 5004:
                return ctx.getResources().getString(R.string.err5004_msg);
            case 5005:
                return ctx.getResources().getString(R.string.err5005_msg);
            case 5006:
                return ctx.getResources().getString(R.string.err5006_msg);
            case 5007:
                return ctx.getResources().getString(R.string.err5007_msg);
            case 5008:
                return ctx.getResources().getString(R.string.err5008_msg);
            case 9100:
                return ctx.getResources().getString(R.string.err9100_msg);
            case 9101:
                return ctx.getResources().getString(R.string.err9101_msg);
            case 9102:
                return ctx.getResources().getString(R.string.err9102_msg);
            case 9103:
                return ctx.getResources().getString(R.string.err9103_msg);
            case 9104:
                return ctx.getResources().getString(R.string.err9104_msg);
            case 9105:
                return ctx.getResources().getString(R.string.err9105_msg);
            case 9106:
                return ctx.getResources().getString(R.string.err9106_msg);
            case 9107:
                return ctx.getResources().getString(R.string.err9107_msg);
            case 9108:
                return ctx.getResources().getString(R.string.err9108_msg);
            case 9109:
                return ctx.getResources().getString(R.string.err9109_msg);
            case 9110:
                return ctx.getResources().getString(R.string.err9110_msg);
            case 9111:
                return ctx.getResources().getString(R.string.err9111_msg);
            case 9112:
                return ctx.getResources().getString(R.string.err9112_msg);
            case 9113:
                return ctx.getResources().getString(R.string.err9113_msg);
            case 9114:
                return ctx.getResources().getString(R.string.err9114_msg);
            case 9116:
                return ctx.getResources().getString(R.string.err9116_msg);
            case 9154:
                return ctx.getResources().getString(R.string.err9154_msg);
            case 9155:
                return ctx.getResources().getString(R.string.err9155_msg);
            case 9157:
                return ctx.getResources().getString(R.string.err9157_msg);
            case 9160:
                return ctx.getResources().getString(R.string.err9160_msg);
            case 9165:
                return ctx.getResources().getString(R.string.err9165_msg);
            case 9200:
                return ctx.getResources().getString(R.string.err9200_msg);
            case 9201:
                return ctx.getResources().getString(R.string.err9201_msg);
            case 9202:
                return ctx.getResources().getString(R.string.err9202_msg);
            case 9203:
                return ctx.getResources().getString(R.string.err9203_msg);
            case 9250:
                return ctx.getResources().getString(R.string.err9250_msg);
            case 9252:
                return ctx.getResources().getString(R.string.err9252_msg);
            case 9253:
                return ctx.getResources().getString(R.string.err9253_msg);
        }
        // Generic text with the code and raw message appended: code 42 with message "timeout"
        // gives general_error followed by " 42. timeout"; a null message prints as "null".
        return ctx.getResources().getString(R.string.general_error) + " " + resultCode + ". " + message;
    }


    /**
     * The error_X title, filled with the last Spc code, is used only on the dialog path; with an
     * Activity the text becomes an ERROR snackbar, which stays until dismissed.
     */
    public static void showAlertForSpcException(SpcException e, Context ctx) {
        String title = ctx.getResources().getString(R.string.error_X, String.valueOf(e.getLastSpcCode()));

        String messageForSpcException = getMessageForSpcException(e);

        if( ctx instanceof  Activity ) {
            showSnackbar((Activity)ctx, messageForSpcException, true, ToastStyle.ERROR);
        } else {
            // Contexts that are not an Activity get an SPDialog alert instead.
            showAlert(2, title, messageForSpcException, ctx);
        }
    }

    /**
     * I/O errors always give the no-connection text whatever the code; other exceptions are mapped
     * by their last Spc code, with their message as the fallback detail.
     */
    public static String getMessageForSpcException(SpcException e) {
        final Context ctx = CyvaTroApp.getAppContext();

        if (e.isIoError()) {
            return ctx.getResources().getString(R.string.you_are_not_connected_to_the_internet);
        } else {
            return getMessageForSpcResultCode(e.getLastSpcCode(), e.getMessage());
        }
    }
}
