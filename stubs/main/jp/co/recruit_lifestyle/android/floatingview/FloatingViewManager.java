// Stand-in for jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager (floating view
// library, not served by any registry this project reaches). It adds a view to the WindowManager
// as an overlay window, lets the user drag it (it settles at the nearer side edge), shows a trash
// target at the bottom while dragging, and removes the view and tells the listener when it is
// dropped on the trash. Positions count from the bottom-left corner of the screen, as in the
// library.
package jp.co.recruit_lifestyle.android.floatingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class FloatingViewManager {

    /** Shape of a round floating view (the library's width-to-height ratio constant). */
    public static final float SHAPE_CIRCLE = 1.0f;
    /** Shape of a rectangular floating view. */
    public static final float SHAPE_RECTANGLE = 1.4142f;

    public static class Options {
        public float shape = SHAPE_CIRCLE;
        /** How far the view may stand out past the side edges, in pixels. */
        public int overMargin = 0;
        /** Start position of the left edge from the screen's left; MIN_VALUE puts it at the right edge. */
        public int floatingViewX = Integer.MIN_VALUE;
        /** Start position of the bottom edge from the screen's bottom; MIN_VALUE centres it. */
        public int floatingViewY = Integer.MIN_VALUE;
    }

    private final Context context;
    private final WindowManager windowManager;
    private final FloatingViewListener listener;

    private FloatingContainer floatingView;
    private WindowManager.LayoutParams floatingParams;
    private Options options;

    private ImageView trashView;
    private WindowManager.LayoutParams trashParams;
    private int fixedTrashIconId;
    private int actionTrashIconId;
    private boolean overTrash;

    private final Rect safeInsetRect = new Rect();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    public void setFixedTrashIconImage(int drawableId) {
        fixedTrashIconId = drawableId;
        if (trashView != null && !overTrash) trashView.setImageResource(drawableId);
    }

    public void setActionTrashIconImage(int drawableId) {
        actionTrashIconId = drawableId;
    }

    /**
     * The display cutout's area in screen coordinates (see {@link #findCutoutSafeArea}); the
     * floating view is kept out of the rows it covers.
     */
    public void setSafeInsetRect(Rect rect) {
        if (rect == null) {
            safeInsetRect.setEmpty();
        } else {
            safeInsetRect.set(rect);
        }
    }

    /**
     * The area the display cutouts cover, in screen coordinates (the union of their bounding
     * rectangles), so its height is the cutout's height. Empty before Android P, when there is no
     * cutout, or when the window has no insets yet.
     */
    public static Rect findCutoutSafeArea(Activity activity) {
        final Rect area = new Rect();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return area;
        }
        final WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return area;
        }
        final DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return area;
        }
        final List<Rect> rects = cutout.getBoundingRects();
        for (Rect r : rects) {
            area.union(r);
        }
        return area;
    }

    public void addViewToWindow(View view, Options options) {
        this.options = options != null ? options : new Options();

        final DisplayMetrics metrics = getMetrics();
        floatingView = new FloatingContainer(context);
        ViewParent oldParent = view.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(view);
        }
        floatingView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatingView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        floatingParams = new WindowManager.LayoutParams();
        floatingParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        floatingParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        floatingParams.type = overlayType();
        floatingParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        floatingParams.format = PixelFormat.TRANSLUCENT;
        floatingParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        floatingParams.x = this.options.floatingViewX != Integer.MIN_VALUE ? this.options.floatingViewX
                : metrics.widthPixels - floatingView.getMeasuredWidth() + this.options.overMargin;
        floatingParams.y = this.options.floatingViewY != Integer.MIN_VALUE ? this.options.floatingViewY
                : (metrics.heightPixels - floatingView.getMeasuredHeight()) / 2;

        windowManager.addView(floatingView, floatingParams);
    }

    public void removeAllViewToWindow() {
        removeTrash();
        if (floatingView != null) {
            try {
                windowManager.removeViewImmediate(floatingView);
            } catch (IllegalArgumentException ignored) {
                // not attached any more
            }
            floatingView.removeAllViews();
            floatingView = null;
        }
    }

    private static int overlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        //noinspection deprecation
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private void showTrash() {
        if (trashView != null || fixedTrashIconId == 0) return;
        trashView = new ImageView(context);
        trashView.setImageResource(fixedTrashIconId);
        trashParams = new WindowManager.LayoutParams();
        trashParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        trashParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        trashParams.type = overlayType();
        trashParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        trashParams.format = PixelFormat.TRANSLUCENT;
        trashParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        trashParams.y = (int) (32 * context.getResources().getDisplayMetrics().density);
        overTrash = false;
        windowManager.addView(trashView, trashParams);
    }

    private void removeTrash() {
        if (trashView == null) return;
        try {
            windowManager.removeViewImmediate(trashView);
        } catch (IllegalArgumentException ignored) {
            // not attached any more
        }
        trashView = null;
        overTrash = false;
    }

    /** Whether the floating view's centre is over the trash icon. */
    private boolean isOverTrash() {
        if (trashView == null || floatingView == null) return false;
        final DisplayMetrics metrics = getMetrics();
        final int trashW = Math.max(trashView.getWidth(), trashView.getDrawable() != null ? trashView.getDrawable().getIntrinsicWidth() : 0);
        final int trashH = Math.max(trashView.getHeight(), trashView.getDrawable() != null ? trashView.getDrawable().getIntrinsicHeight() : 0);
        final int trashCenterX = metrics.widthPixels / 2;
        final int trashCenterY = trashParams.y + trashH / 2;
        final int centerX = floatingParams.x + floatingView.getWidth() / 2;
        final int centerY = floatingParams.y + floatingView.getHeight() / 2;
        final int reach = Math.max(trashW, trashH) / 2 + Math.max(floatingView.getWidth(), floatingView.getHeight()) / 2;
        final long dx = centerX - trashCenterX;
        final long dy = centerY - trashCenterY;
        return dx * dx + dy * dy <= (long) reach * reach;
    }

    private void updateTrashIcon() {
        final boolean over = isOverTrash();
        if (over != overTrash && trashView != null) {
            overTrash = over;
            final int icon = over && actionTrashIconId != 0 ? actionTrashIconId : fixedTrashIconId;
            trashView.setImageResource(icon);
        }
    }

    /** Keeps the view on screen, out of the cutout rows, and moves it to the nearer side edge. */
    private void settle() {
        final DisplayMetrics metrics = getMetrics();
        final int w = floatingView.getWidth();
        final int h = floatingView.getHeight();
        final int overMargin = options.overMargin;

        final int centerX = floatingParams.x + w / 2;
        floatingParams.x = centerX < metrics.widthPixels / 2 ? -overMargin : metrics.widthPixels - w + overMargin;

        int minY = 0;
        int maxY = metrics.heightPixels - h;
        if (!safeInsetRect.isEmpty()) {
            if (safeInsetRect.top <= 0) {
                // cutout at the top: the view's top stays below it
                maxY = Math.min(maxY, metrics.heightPixels - safeInsetRect.bottom - h);
            } else if (safeInsetRect.bottom >= metrics.heightPixels) {
                // cutout at the bottom: the view's bottom stays above it
                minY = Math.max(minY, metrics.heightPixels - safeInsetRect.top);
            }
        }
        floatingParams.y = Math.max(minY, Math.min(floatingParams.y, Math.max(minY, maxY)));
        windowManager.updateViewLayout(floatingView, floatingParams);
    }

    /**
     * Holds the floating view. Taps go through to the view; once a touch moves past the touch
     * slop it becomes a drag of the whole window.
     */
    private class FloatingContainer extends FrameLayout {
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;

        FloatingContainer(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(ev);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && (Math.abs(ev.getRawX() - downRawX) > touchSlop
                            || Math.abs(ev.getRawY() - downRawY) > touchSlop)) {
                        dragging = true;
                        showTrash();
                        return true;
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging && floatingParams != null) {
                        listener.onTouchFinished(false, floatingParams.x, floatingParams.y);
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (floatingParams == null) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && (Math.abs(ev.getRawX() - downRawX) > touchSlop
                            || Math.abs(ev.getRawY() - downRawY) > touchSlop)) {
                        dragging = true;
                        showTrash();
                    }
                    if (dragging) {
                        floatingParams.x = downX + (int) (ev.getRawX() - downRawX);
                        // y counts from the bottom, raw y from the top
                        floatingParams.y = downY - (int) (ev.getRawY() - downRawY);
                        windowManager.updateViewLayout(this, floatingParams);
                        updateTrashIcon();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endTouch();
                    return true;
                default:
                    return true;
            }
        }

        private void startTouch(MotionEvent ev) {
            dragging = false;
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            downX = floatingParams != null ? floatingParams.x : 0;
            downY = floatingParams != null ? floatingParams.y : 0;
        }

        private void endTouch() {
            final boolean finishing = dragging && isOverTrash();
            dragging = false;
            removeTrash();
            if (finishing) {
                listener.onTouchFinished(true, floatingParams.x, floatingParams.y);
                removeAllViewToWindow();
                listener.onFinishFloatingView();
            } else {
                settle();
                listener.onTouchFinished(false, floatingParams.x, floatingParams.y);
            }
        }
    }
}
