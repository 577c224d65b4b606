/*
 * An injectable controller that exposes FeedbackSlateState values through a relay.
 */
package com.cyvatro.android.feedback

import android.view.View

import com.jakewharton.rxrelay2.BehaviorRelay

import javax.inject.Inject

class FeedbackSlateController @Inject constructor() {

    class FeedbackSlateState {
        fun updateView(view: View) {

        }
    }

    fun onUnlock() {

    }

    /**
     * The relay starts empty, then replays the latest accepted state to each new subscriber.
     */
    val state: BehaviorRelay<FeedbackSlateState> = BehaviorRelay.create()
}
