/*
 * Fades views in or out with the YoYo animation library over the platform medium animation
 * duration, switching them between VISIBLE and GONE. Null views are ignored, and each method acts
 * only when the view starts in the matching state.
 */
package com.cyvatro.android.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class ViewVisibilityHelper {

    public static void hideView(final View view) {
        if(view == null) return;
        // Only VISIBLE views are faded out; INVISIBLE or GONE views are left untouched.
        if (view.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE is set at the end so the view keeps its place in the layout
                            // while it fades.
                            view.setVisibility(View.GONE);
                        }
                    })
                    .playOn(view);
        }
    }

    public static void showView(final View view) {
        if(view == null) return;
        // Only GONE views are faded in, so an INVISIBLE view stays invisible.
        if (view.getVisibility() == View.GONE) {
            YoYo.with(Techniques.FadeIn)
                    .duration(view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Alpha is zeroed before the view becomes visible, so it does not
                            // flash at full opacity before the fade-in starts.
                            view.setAlpha(0.0f);
                            view.setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(view);
        }
    }
}
