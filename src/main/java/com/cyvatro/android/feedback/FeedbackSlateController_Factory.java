/*
 * Stateless Dagger factory for FeedbackSlateController. create() always returns the single
 * INSTANCE, while each get() call builds a new controller through its no-argument constructor.
 */
package com.cyvatro.android.feedback;

import dagger.internal.Factory;

public final class FeedbackSlateController_Factory implements Factory<FeedbackSlateController> {
  public static final FeedbackSlateController_Factory INSTANCE = new FeedbackSlateController_Factory();

  @Override
  public FeedbackSlateController get() {
    return new FeedbackSlateController();
  }

  public static FeedbackSlateController_Factory create() {
    return INSTANCE;
  }
}
