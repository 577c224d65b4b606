/*
 * A full-screen waiting dialog showing an indeterminate spinner over a dimmed window, which the
 * user cannot cancel by default. show() first runs the overlay permission check. On success it
 * records the context's toString() in the shared indeterminateShowed set, so a second dialog for
 * the same context is skipped until dismiss() or cancel() removes that entry. Every dismissal
 * passes through an internal listener that clears drawing caches, calls the caller's listener,
 * unregisters the window and emits on dismissRelay. Touches and key events in the dialog keep the
 * app's autolock unlocked.
 */
package com.cyvatro.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.github.taltalin.TaltaLinHelper;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.fontviews.AssetsFontTextView;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MaxSizeLinearLayout;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.permissions.OverlayPermissionsCheck;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class AsyncTaskDialog extends Dialog {
    /**
     * Emits once per dismissal of any instance, from the internal listener set in the constructor;
     * being static, one subscription sees every dialog.
     */
    public static final PublishRelay<Unit> dismissRelay = PublishRelay.create();

    /**
     * Holds the toString() of each context that currently has a waiting dialog; the synchronized
     * wrapper makes each single add, remove or contains call atomic.
     */
    public static Set<String> indeterminateShowed = Collections.synchronizedSet(new HashSet<String>());

    public MaxSizeLinearLayout dialogLayout = null;
    public ImageView iconView = null;
    public TextView titleView = null;
    public AssetsFontTextView messageView = null;
    /**
     * Kept in a field rather than installed on the Dialog, because the overridden
     * setOnDismissListener must leave the internal listener in place.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    public ProgressBar progressBar;
    /**
     * Key into indeterminateShowed, taken once in the constructor.
     */
    public String contextDesc = null;

    public OverlayPermissionsCheck permissionsCheck;
    /**
     * Mirrors the last flag passed to setCancelable, because Dialog offers no getter and
     * onTouchEvent needs it.
     */
    public boolean cancelable;

    public final Context context;

    public AsyncTaskDialog(Context context) {
        super(context, R.style.Theme_SPDialog);
        contextDesc = context.toString();

        // A non-Activity context has no Activity window token, so the window type is switched to
        // SPDialog.WINDOW_TYPE.
        if(!(context instanceof Activity)) {
            getWindow().setType(SPDialog.WINDOW_TYPE);
        }

        this.context = context;
        // ARGB colour with alpha aa (170 of 255), about two-thirds opaque black, which dims
        // whatever is behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
        // Goes through the override below, so the cancelable field is false from the start.
        setCancelable(false);

        permissionsCheck = new OverlayPermissionsCheck(this.context);

        // super is needed because this class's setOnDismissListener only stores the caller's
        // listener; this internal listener stays for the dialog's whole life.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                destroyDrawingCache();

                if(onDismissListener != null) {
                    onDismissListener.onDismiss(di);
                }
                // Undoes the registerDialogWindow call made in show().
                TaltaLinHelper.getInstance().unregisterDialogWindow(AsyncTaskDialog.this);

                dismissRelay.accept(Unit.INSTANCE);
            }
        });
    }

    /**
     * Frees cached drawing bitmaps of the spinner and the content root; the null checks let this
     * run before onCreate has built any views.
     */
    public final void destroyDrawingCache() {
        if(progressBar != null) {
            progressBar.destroyDrawingCache();
        }

        View view = findViewById(android.R.id.content);

        if(view != null) {
            view.destroyDrawingCache();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan rather than resize, so the window shifts instead of shrinking when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.asynctask_dialog_layout);

        dialogLayout = findViewById(R.id.dialogLayout);
        titleView = findViewById(R.id.titleView);
        iconView = findViewById(R.id.iconView);

        messageView = new AssetsFontTextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        // Runs after dialogLayout and titleView are found, making the layout full width, the title
        // two lines and messageView three lines.
        setUseMaxWidth();

        iconView.setVisibility(View.GONE);

        messageView.setGravity(Gravity.CENTER);
        setUseMaxWidth();

        progressBar = findViewById(R.id.indeterminateBar);

        // On Chromium the spinner gets its own drawable with stepped rotation and a software
        // layer; elsewhere it uses the plain indeterminate drawable.
        if(MiscMethods.isChromium()) {
            Drawable indeterminateDrawable = SPDrawableTools.getDrawable(getContext(), R.drawable.progress_indeterminate_chromeos);

            // AnimatedRotateDrawable frame settings are hidden API, so they are set via reflection
            try {
                Class AnimatedRotateDrawable = Class.forName("android.graphics.drawable.AnimatedRotateDrawable");
                int framesCount = 12;
                Method method = AnimatedRotateDrawable.getDeclaredMethod("setFramesCount", int.class);
                method.invoke(indeterminateDrawable, framesCount);
                // One second spread over 12 frames: 1000 / 12f = 83.33, rounded to 83 ms per
                // frame.
                int framesDurationMilis = Math.round(TimeUnit.SECONDS.toMillis(1) / (float) framesCount);

                SpLog.logError("framesCount: " + framesCount + " frameDuration:" + framesDurationMilis);

                method = AnimatedRotateDrawable.getDeclaredMethod("setFramesDuration", int.class);
                method.invoke(indeterminateDrawable, framesDurationMilis);
            }
            catch(Exception e) {
                // A reflection failure is only logged; the drawable is still applied below with
                // its default frame settings.
                SpLog.logException(e);
            }

            progressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        }
        else {
            progressBar.setIndeterminateDrawable(SPDrawableTools.getDrawable(getContext(), R.drawable.progress_indeterminate));
        }

        // Transparent, so only the dimmed window background shows around the spinner.
        dialogLayout.setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.titleLayout).setVisibility(View.GONE);

        // Invisible full-size view that keeps the app unlocked while the user touches the dialog
        View autoUnlockDialogView = new View(new ContextWrapper(getContext()));
        // Tagged with the class name so this view can later be found by tag.
        autoUnlockDialogView.setTag(AsyncTaskDialog.class.getName());
        autoUnlockDialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Invisible and not focusable or clickable, so it takes no focus or clicks from the
        // dialog, yet its touch listener still sees each touch.
        autoUnlockDialogView.setAlpha(0.0f);
        autoUnlockDialogView.setFocusable(false);
        autoUnlockDialogView.setClickable(false);
        autoUnlockDialogView.setLongClickable(false);
        autoUnlockDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SpLog.log("OnTouchDetected #2");
                CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().keepAliveUnlocked();
                // Returning false leaves the touch unconsumed, so it still reaches the dialog's
                // normal handling.
                return false;
            }
        });
        ((ViewGroup) findViewById(R.id.mainLayout)).addView(autoUnlockDialogView);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when cancelable does a touch outside dialogLayout's on-screen rectangle cancel the
        // dialog. For example, with the layout at (0,400)-(1080,800), a touch at y=200 cancels and
        // returns true. If the layout is not visible, the event goes to default handling.
        if(cancelable) {
            if(dialogLayout != null) {
                Rect rect = new Rect();
                if(dialogLayout.getGlobalVisibleRect(rect)) {
                    if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        cancel();
                        return true;
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        try {
            // A second dialog for a context that already has one is not shown, and its dismiss
            // listener is not called either.
            if(indeterminateShowed.contains(contextDesc)) {
                Log.i("SPDialog", "Not show because indeterminate already Showed");
                return;
            }
            else {
                // The first runnable runs when the overlay permission is available, the second
                // when it is not.
                permissionsCheck.checkForPermissions(new Runnable() {
                    @Override
                    public void run() {
                        // Added before super.show(), so isContextInWaitingState reports true from
                        // this point.
                        indeterminateShowed.add(contextDesc);
                        AsyncTaskDialog.super.show();
                        TaltaLinHelper.getInstance().registerDialogWindow(AsyncTaskDialog.this);
                        Log.i("SPDialog", "Showed dialog '" + AsyncTaskDialog.this.toString() + "', isshown: " + isShowing());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Passing null tells the caller the dialog ended even though it never
                        // appeared.
                        if(onDismissListener != null) {
                            onDismissListener.onDismiss(null);
                        }
                    }
                });
            }
        }
        catch(Throwable e) {
            // Any failure is logged and swallowed; the caller gets no signal.
            SpLog.logException(e);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public final void fixCursorLeak(View view) {
        if(view == null) {
            return;
        }

        try {
            if(view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                for(int i = 0; i < group.getChildCount(); i++) {
                    fixCursorLeak(group.getChildAt(i));
                }
            }
            else if(view instanceof EditText) {
                if(((EditText) view).isCursorVisible()) {
                    ((EditText) view).setCursorVisible(false);
                }
            }
        }
        catch(Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override
    public void dismiss() {
        // Cursors are hidden while the views are still attached, before the window goes away.
        fixCursorLeak(findViewById(android.R.id.content));

        // The key is removed only while this dialog is showing. Dismissing an instance that show()
        // skipped therefore leaves the entry of the dialog actually shown for that context.
        if(isShowing()) {
            if(indeterminateShowed.contains(contextDesc)) {
                indeterminateShowed.remove(contextDesc);
            }
        }

        try {
            super.dismiss();

            Log.i("SPDialog", "Dissmiss dialog '" + this.toString());
        }
        catch(Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override
    public void cancel() {
        fixCursorLeak(findViewById(android.R.id.content));

        // Same rule as in dismiss(): only a showing dialog frees its context's key.
        if(isShowing()) {
            if(indeterminateShowed.contains(contextDesc)) {
                indeterminateShowed.remove(contextDesc);
            }
        }

        try {
            super.cancel();
        }
        catch(Throwable e) {
            SpLog.logException(e);
        }
    }

    /**
     * Does nothing until onCreate has found dialogLayout. After that, the layout fills the width
     * and wraps its height, the title is fixed at two lines and the message at three.
     */
    public final void setUseMaxWidth() {
        if(dialogLayout == null) {
            return;
        }

        // Expects dialogLayout to already have layout params, which it has once inflated into its
        // parent.
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogLayout.setLayoutParams(params);

        if(titleView != null) {
            titleView.setMaxLines(2);
            titleView.setLines(2);
        }

        if(messageView != null) {
            messageView.setMaxLines(3);
            messageView.setLines(3);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press refreshes the autolock before normal dispatch.
        CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().keepAliveUnlocked();
        return super.dispatchKeyEvent(event);
    }

    /**
     * True only while a waiting dialog is registered under a context with the same toString(); a
     * null context gives false.
     */
    public static boolean isContextInWaitingState(Context context) {
        if(context == null) {
            return false;
        }

        return indeterminateShowed.contains(context.toString());
    }
}
