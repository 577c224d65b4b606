/*
 * Adds lock protection to SpActivity by forwarding lifecycle calls to ProtectedActivityDelegate.
 * The delegate is built after super.onCreate because it needs the frwCheckDelegate the superclass
 * creates there. Start and resume forward after super, so the frw check runs first. Stop detaches
 * the lock listener before the superclass stops.
 */
package com.cyvatro.android.activity.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

public abstract class SpProtectedActivity extends SpActivity {
    public ProtectedActivityDelegate protectedDelegate;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        protectedDelegate = new ProtectedActivityDelegate(this, frwCheckDelegate);
        protectedDelegate.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        protectedDelegate.onStart();
    }

    @CallSuper
    @Override
    public void onStop() {
        protectedDelegate.onStop();
        super.onStop();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        protectedDelegate.onResume();
    }
}
