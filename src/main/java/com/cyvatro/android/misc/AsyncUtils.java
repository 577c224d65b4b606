/*
 * Runs actions on RxJava schedulers and guards methods by thread. The start methods wrap an Action
 * in a Completable and subscribe, discarding the Disposable, so the caller cannot cancel the
 * action. isMain compares the current thread with the main looper's thread, or with
 * mainThreadTestOverride when that is set. The check methods throw IllegalStateException on the
 * wrong thread.
 */
package com.cyvatro.android.misc;

import android.os.Looper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class AsyncUtils {

    public static void startOnMain(Action action) {
        Completable.fromAction(action).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public static void startOnComputation(Action action) {
        Completable.fromAction(action).subscribeOn(Schedulers.computation()).subscribe();
    }

    public static void startOnIo(Action action) {
        Completable.fromAction(action).subscribeOn(Schedulers.io()).subscribe();
    }

    public static void checkNotMain() {
        if (isMain()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
    }

    public static void checkMain() {
        if (!isMain()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    public static boolean isMain() {
        // A non-null override replaces the looper check entirely, so tests can pick any thread as
        // main.
        if (mainThreadTestOverride != null) {
            return mainThreadTestOverride == Thread.currentThread();
        } else {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        }
    }

    // Override main thread for testing
    @Deprecated
    public static Thread mainThreadTestOverride;
}
