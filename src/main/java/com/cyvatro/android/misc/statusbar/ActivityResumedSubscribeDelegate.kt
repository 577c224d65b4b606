package com.cyvatro.android.misc.statusbar

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import io.reactivex.disposables.Disposable

/**
 * Subscribes on given observable from Activity onResume, stores disposable and disposes subscription
 * onActivityPaused
 */
internal class ActivityResumedSubscribeDelegate(
        private val subscribeResumed: () -> Disposable) : DefaultLifecycleObserver {

    /**
     * lateinit: it is only assigned in onResume, which the lifecycle always calls before onPause.
     */
    private lateinit var subscribeActivity: Disposable

    override fun onResume(owner: LifecycleOwner) {
        // Each resume starts a fresh subscription, and onPause disposes it, so at most one is
        // active at a time.
        subscribeActivity = subscribeResumed()
    }

    override fun onPause(owner: LifecycleOwner) {
        subscribeActivity.dispose()
    }
}
