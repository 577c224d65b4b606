/*
 * Dagger factory with one shared, stateless INSTANCE that create() returns. Every get() call
 * constructs a new FeedbackSendController.
 */
package com.cyvatro.android.feedback;

import dagger.internal.Factory;

public final class FeedbackSendController_Factory implements Factory<FeedbackSendController> {
  public static final FeedbackSendController_Factory INSTANCE = new FeedbackSendController_Factory();

  @Override
  public FeedbackSendController get() {
    return new FeedbackSendController();
  }

  public static FeedbackSendController_Factory create() {
    return INSTANCE;
  }
}
