// Stand-in for com.konifar.fab_transformation.FabTransformation (FAB-to-view transition, not
// served by any registry this project reaches). transformTo hides the FAB and brings the target
// view in where the FAB was; transformFrom hides the target view and brings the FAB back.
// Visibilities change at once; only the alpha and scale are animated.
package com.konifar.fab_transformation;

import android.view.View;

public class FabTransformation {

    private static final long DURATION = 200L;

    private final View fab;

    private FabTransformation(View fab) {
        this.fab = fab;
    }

    public static FabTransformation with(View fab) {
        return new FabTransformation(fab);
    }

    public void transformTo(final View target) {
        if (fab == null || target == null) return;
        if (fab.getVisibility() != View.VISIBLE && target.getVisibility() == View.VISIBLE) return;

        fab.animate().cancel();
        fab.setVisibility(View.INVISIBLE);

        target.animate().cancel();
        // The target grows from the FAB's centre.
        target.setPivotX(fab.getX() + fab.getWidth() / 2f - target.getX());
        target.setPivotY(fab.getY() + fab.getHeight() / 2f - target.getY());
        target.setAlpha(0f);
        target.setScaleX(0.2f);
        target.setScaleY(0.2f);
        target.setVisibility(View.VISIBLE);
        target.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public void transformFrom(final View target) {
        if (fab == null || target == null) return;
        if (fab.getVisibility() == View.VISIBLE && target.getVisibility() != View.VISIBLE) return;

        target.animate().cancel();
        target.setVisibility(View.INVISIBLE);
        target.setAlpha(1f);
        target.setScaleX(1f);
        target.setScaleY(1f);

        fab.animate().cancel();
        fab.setAlpha(0f);
        fab.setScaleX(0f);
        fab.setScaleY(0f);
        fab.setVisibility(View.VISIBLE);
        fab.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
