/*
 * Works around the input method manager keeping a reference to a focused view after that view's
 * window is gone, on versions below API 29. fixFocusedViewLeak looks up the hidden
 * InputMethodManager members by reflection once, gives up if any lookup fails, and registers
 * activity callbacks. These attach one shared ReferenceCleaner to the resumed activity's global
 * focus changes and remove it on pause. The cleaner follows the focused view. When that view
 * detaches, the cleaner schedules itself as an idle handler. On the next idle pass it checks the
 * manager's served view under the manager's handler lock, then either refocuses the decor view or
 * calls finishInputLocked to drop the reference.
 */
package com.cyvatro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.cyvatro.android.logging.SpLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public class IMMLeaks {

  public static void fixFocusedViewLeak(final Application application) {
    // The workaround is applied only below API 29.
    if (Build.VERSION.SDK_INT >= 29) {
      return;
    }

    final InputMethodManager inputMethodManager =
            (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);

    final Field mHField;
    final Field mServedViewField;
    final Method finishInputLockedMethod;

    try {
      mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
      mServedViewField.setAccessible(true);
      mHField = InputMethodManager.class.getDeclaredField("mH");
      mHField.setAccessible(true);

      finishInputLockedMethod = InputMethodManager.class.getDeclaredMethod("finishInputLocked");
      finishInputLockedMethod.setAccessible(true);

      Method focusInMethod = InputMethodManager.class.getDeclaredMethod("focusIn", View.class);
      focusInMethod.setAccessible(true);
    } catch (Throwable unexpected) {
      SpLog.logException(unexpected);

      Log.e("IMMLeaks", "Unexpected reflection exception", unexpected);
      return;
    }

    // One cleaner instance, built in the instance initializer, is shared by every activity.
    application.registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
              public ReferenceCleaner cleaner;

              {
                cleaner = new ReferenceCleaner(
                        inputMethodManager,
                        mHField,
                        mServedViewField,
                        finishInputLockedMethod
                );
              }

              @Override
              public void onActivityResumed(Activity activity) {
                // Added on resume and removed on pause, so only the foreground activity's content
                // view reports focus changes to the cleaner; a missing content view throws and is
                // only logged.
                try {
                  activity.findViewById(android.R.id.content)
                          .getViewTreeObserver()
                          .addOnGlobalFocusChangeListener(cleaner);
                } catch (Throwable e) {
                  SpLog.logException(e);
                }
              }

              @Override
              public void onActivityPaused(Activity activity) {
                try {
                  activity.findViewById(android.R.id.content)
                          .getViewTreeObserver()
                          .removeOnGlobalFocusChangeListener(cleaner);
                } catch (Throwable e) {
                  SpLog.logException(e);
                }
              }

              @Override
              public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
              }

              @Override
              public void onActivityStarted(Activity activity) {
              }

              @Override
              public void onActivityStopped(Activity activity) {
              }

              @Override
              public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
              }

              @Override
              public void onActivityDestroyed(Activity activity) {
              }
            });
  }

  /**
   * Takes three listener roles so the same object can follow focus, watch for detachment and run
   * once when the thread is idle.
   */
  public static class ReferenceCleaner
          implements MessageQueue.IdleHandler,
          ViewTreeObserver.OnGlobalFocusChangeListener,
          View.OnAttachStateChangeListener {
    public final InputMethodManager inputMethodManager;

    public final Field mHField;
    public final Field mServedViewField;
    public final Method finishInputLockedMethod;

    public ReferenceCleaner(
            InputMethodManager inputMethodManager,
            Field mHField,
            Field mServedViewField,
            Method finishInputLockedMethod) {
      this.inputMethodManager = inputMethodManager;
      this.mHField = mHField;
      this.mServedViewField = mServedViewField;
      this.finishInputLockedMethod = finishInputLockedMethod;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
      // A null new focus is ignored, so the detach listener stays on the old view.
      if (newFocus == null) {
        return;
      }
      if (oldFocus != null) {
        oldFocus.removeOnAttachStateChangeListener(this);
      }
      // Cancels any pending idle cleanup because a view has just gained focus, then moves the
      // detach listener to the new view.
      Looper.myQueue().removeIdleHandler(this);
      newFocus.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
      // The idle handler is removed before it is added so it is never queued twice; cleanup then
      // runs at this thread's next idle moment.
      v.removeOnAttachStateChangeListener(this);
      Looper.myQueue().removeIdleHandler(this);
      Looper.myQueue().addIdleHandler(this);
    }

    @Override
    public boolean queueIdle() {
      clearInputMethodManagerLeak();
      // Returning false removes the handler after this single run.
      return false;
    }

    public final void clearInputMethodManagerLeak() {
      try {
        // The manager's handler object is used as the lock; a null handler ends the check.
        Object lock = mHField.get(inputMethodManager);
        if (lock == null) return;

        // This is highly dependent on the InputMethodManager implementation.
        synchronized (lock) {
          View servedView = (View) mServedViewField.get(inputMethodManager);

          if (servedView == null) {
            return;
          }

          // Window visibility other than GONE is taken to mean the view is still attached.
          boolean servedViewAttached = servedView.getWindowVisibility() != View.GONE;
          if (servedViewAttached) {
            // The view held by the IMM is still attached to a window, keep watching it for detachment.
            servedView.removeOnAttachStateChangeListener(this);
            servedView.addOnAttachStateChangeListener(this);
          } else {
            // The view held by the IMM is detached from any window.
            // The below code will reset this state to avoid leaking the focused view.
            Activity activity = extractActivity(servedView.getContext());
            // Without an activity or window there is nowhere to move focus, so the manager's input
            // is finished to release the view.
            if (activity == null || activity.getWindow() == null) {
              finishInputLockedMethod.invoke(inputMethodManager);
              return;
            }
            View decorView = activity.getWindow().peekDecorView();

            servedViewAttached = decorView.getWindowVisibility() != View.GONE;
            if (!servedViewAttached) {
              // The decor view is gone too, release the IMM's reference.
              finishInputLockedMethod.invoke(inputMethodManager);
            } else {
              // Move the focus to the decor view.
              decorView.requestFocusFromTouch();
            }
          }
        }
      } catch (Throwable unexpected) {
        SpLog.logException(unexpected);

        Log.e("IMMLeaks", "Unexpected reflection exception", unexpected);
      }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. An Application, a context that
     * is not a wrapper, or a wrapper whose base is itself ends the search with null. For example,
     * a ContextThemeWrapper around an Activity yields that Activity.
     */
    public final Activity extractActivity(Context context) {
      while (true) {
        if (context instanceof Application) {
          return null;
        } else if (context instanceof Activity) {
          return (Activity) context;
        } else if (context instanceof ContextWrapper) {
          Context baseContext = ((ContextWrapper) context).getBaseContext();
          if (baseContext == context) return null;

          context = baseContext;
        } else {
          return null;
        }
      }
    }
  }
}
