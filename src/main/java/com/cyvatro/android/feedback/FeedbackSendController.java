/*
 * Injectable controller, created through its no-argument @Inject constructor, that exposes
 * sendPendingFeedback to callers.
 */
package com.cyvatro.android.feedback;

import javax.inject.Inject;

public final class FeedbackSendController {
    @Inject
    public FeedbackSendController() {}
    public final void sendPendingFeedback() {

    }
}
