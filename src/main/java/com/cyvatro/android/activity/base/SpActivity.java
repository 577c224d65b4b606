/*
 * Base activity for the app. onCreate injects settingsPref, creates the frw check and multi-window
 * helpers, and subscribes to multi-window and secure-screen updates until onDestroy. onStart and
 * onResume repeat frwCheckDelegate.checkFrw. onResume also subscribes to the system bar colors,
 * and onPause disposes that subscription. Every key event reports user presence before normal
 * dispatch.
 */
package com.cyvatro.android.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.frw.FrwCheckDelegate;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.misc.multiwindow.MultiWindowSupport;
import com.cyvatro.android.misc.statusbar.ActivityStatusBarUtilsKt;
import com.cyvatro.android.misc.statusbar.SystemBarColors;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

public abstract class SpActivity extends AppCompatActivity {

    public MultiWindowSupport multiWindowSupport;

    @Inject
    public SettingsPref settingsPref;

    public FrwCheckDelegate frwCheckDelegate;

    public final EditTextHighlightNotifier editTextHighlightNotifier = new EditTextHighlightNotifier();

    /**
     * onCreateSubscriptions lives from onCreate to onDestroy. subscriptions lives from onResume to
     * onPause.
     */
    public Disposable onCreateSubscriptions;
    public Disposable subscriptions;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SpLog.log(this + " " + "SpActivity onCreate(" + (savedInstanceState == null ? "null" : "*") + ")");
        super.onCreate(savedInstanceState);

        // Must come before the CompositeDisposable below, which uses settingsPref.
        InjectorKt.getAppInjector(this).inject(this);

        // Created here so that subclasses such as SpProtectedActivity can read it after
        // super.onCreate returns.
        frwCheckDelegate = new FrwCheckDelegate(this);
        multiWindowSupport = new MultiWindowSupport(this);
        frwCheckDelegate.checkFrw(this);

        onCreateSubscriptions = new CompositeDisposable(
                multiWindowSupport.subscribe(),
                settingsPref.subscribeSecureScreen(this)
        );
    }

    @CallSuper
    @Override
    public void onStart() {
        SpLog.log(this + " " + "SpActivity onStart");
        super.onStart();
        frwCheckDelegate.checkFrw(this);
    }

    @CallSuper
    @Override
    public void onResume() {
        SpLog.log(this + " " + "SpActivity onResume");
        super.onResume();
        frwCheckDelegate.checkFrw(this);
        subscriptions = ActivityStatusBarUtilsKt.subscribeActivity(this, getSystemBarColorsObservable());
    }

    /**
     * Subclasses override this to change the bar colors. The default is white and background_main.
     */
    public Observable<SystemBarColors> getSystemBarColorsObservable() {
        return Observable.just(new SystemBarColors(this, R.color.white, R.color.background_main));
    }

    @CallSuper
    @Override
    public void onRestart() {
        SpLog.log(this + " " + "SpActivity onRestart");
        super.onRestart();
    }

    @CallSuper
    @Override
    public void onPause() {
        SpLog.log(this + " " + "SpActivity onPause");
        subscriptions.dispose();
        super.onPause();
    }

    @CallSuper
    @Override
    public void onStop() {
        SpLog.log(this + " " + "SpActivity onStop");
        // Checks the screen state before the activity stops.
        multiWindowSupport.checkScreenState();
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        SpLog.log(this + " " + "SpActivity onDestroy");
        onCreateSubscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event counts as user presence before it is dispatched normally.
        CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
        return super.dispatchKeyEvent(event);
    }
}
