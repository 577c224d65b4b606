/*
 * Abstract base for a floating action button on MyDataActivity screens: subclasses decide whether
 * it should show, what colour it has and what a click does. The button's tag holds "true" or
 * "false" for whether it is meant to be shown, and starts as "false" with the button GONE.
 * applyStateToFab animates between the two: a shown button always fades out first and fades back
 * in only if shouldShowFab still holds when the fade-out ends, so calling it on a visible button
 * replays the entrance.
 */
package com.cyvatro.android.activity.mydata;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eset.passwordmanager.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvatro.android.logging.SpLog;

public abstract class FabHelper {
    public Context context;
    public Resources resources;
    public FloatingActionButton fab;

    public FabHelper(MyDataActivity activity, View layout) {
        context = activity.getApplicationContext();
        resources = activity.getResources();
        fab = layout.findViewById(R.id.fab);
        fab.setTag("false");
        fab.setVisibility(View.GONE);
        // Runs from the base constructor, so a subclass override executes before that subclass's
        // own field initialisers have run.
        updateFabColor();
        fab.setOnClickListener(view -> {
            onFabClick();
        });
    }

    public abstract boolean shouldShowFab();

    public abstract void updateFabColor();

    public abstract void onFabClick();

    public void applyStateToFab() {
        SpLog.log("applyStateToFab");
        if (fab.getTag().equals("true")) {
            SpLog.log("applyStateToFab: hide fab");
            // The tag flips before the animation starts, so the re-show check in onAnimationEnd
            // sees the hidden state.
            fab.setTag("false");
            YoYo.with(Techniques.FadeOutDown)
                    .duration(resources.getInteger(android.R.integer.config_mediumAnimTime))
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fab.setVisibility(View.GONE);
                            // Re-checked when the fade-out ends, so a change in shouldShowFab
                            // during the animation decides whether the button returns.
                            if (shouldShowFab() && fab.getTag().equals("false")) {
                                fab.setTag("true");
                                YoYo.with(Techniques.FadeInUp)
                                        .duration(resources.getInteger(android.R.integer.config_mediumAnimTime))
                                        .withListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                // Made visible as the fade-in starts so the button
                                                // is on screen while it animates in.
                                                fab.setVisibility(View.VISIBLE);
                                            }
                                        })
                                        .playOn(fab);
                            }
                        }
                    })
                    .playOn(fab);

        } else {
            // A hidden button is shown only when the subclass asks for it; otherwise nothing
            // happens.
            if (shouldShowFab() && fab.getTag().equals("false")) {
                fab.setTag("true");
                YoYo.with(Techniques.FadeInUp)
                        .duration(resources.getInteger(android.R.integer.config_mediumAnimTime))
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        })
                        .playOn(fab);
            }
        }
    }

}
