/*
 * Marker class that implements ScreenItem and adds no fields or methods.
 */
package com.cyvatro.android.feedback;

import com.cyvatro.android.misc.ScreenItem;

public final class FeedbackScreenItem implements ScreenItem {
}
