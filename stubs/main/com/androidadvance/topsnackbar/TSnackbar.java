// Stand-in for com.androidadvance.topsnackbar.TSnackbar (a snackbar at the top of the screen, not
// served by any registry this project reaches). It shows a bar with the text and an optional
// action at the top of the content view that holds the given view, dismisses it after its
// duration or on the action, and tells its Callback when it is shown and dismissed. A newer bar
// replaces the one showing. Swipe-to-dismiss is not part of this stand-in.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final long ANIMATION_DURATION = 250L;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** The bar currently on screen, replaced (and dismissed) by the next one shown. */
    private static TSnackbar current;

    public static abstract class Callback {
        public static final int DISMISS_EVENT_SWIPE = 0;
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    private final ViewGroup targetParent;
    private final SnackbarLayout view;
    private int duration;
    private Callback callback;
    private boolean shown;
    private boolean dismissed;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dispatchDismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    private TSnackbar(ViewGroup parent) {
        targetParent = parent;
        view = new SnackbarLayout(parent.getContext());
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        TSnackbar snackbar = new TSnackbar(parent);
        snackbar.setText(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * The nearest CoordinatorLayout, else the window's content frame, else the outermost
     * FrameLayout above the view.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View v = view;
        while (v != null) {
            if (v instanceof CoordinatorLayout) {
                return (ViewGroup) v;
            } else if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                }
                fallback = (ViewGroup) v;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public TSnackbar setText(CharSequence message) {
        view.getMessageView().setText(message);
        return this;
    }

    public TSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        final Button actionView = view.getActionView();
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
                }
            });
        }
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        view.getActionView().setTextColor(color);
        return this;
    }

    public TSnackbar setMaxWidth(int maxWidth) {
        view.setMaxWidth(maxWidth);
        return this;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return shown && !dismissed;
    }

    public void show() {
        // A bar that is already showing, or one that was dismissed, ignores show() in this stub;
        // in the library, showing the current bar again restarts its timeout.
        if (shown || dismissed) return;
        if (current != null && current != this) {
            // The bar on screen is dismissed with DISMISS_EVENT_CONSECUTIVE and this one is added
            // at once; the library instead queues the new bar until the old one has been hidden.
            current.dispatchDismiss(Callback.DISMISS_EVENT_CONSECUTIVE);
        }
        current = this;
        shown = true;

        ViewGroup.LayoutParams lp;
        if (targetParent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams clp = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp = clp;
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        targetParent.addView(view, lp);
        view.setAlpha(0f);
        // The bar fades in here; the library's bar slides down from above the top edge.
        view.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();

        if (callback != null) {
            // onShown runs right after the view is added, not after the entry animation ends as it
            // does in the library.
            callback.onShown(this);
        }
        if (duration != LENGTH_INDEFINITE && !dismissed) {
            HANDLER.postDelayed(timeout, duration == LENGTH_LONG ? LONG_DURATION_MS
                    : duration == LENGTH_SHORT ? SHORT_DURATION_MS : duration);
        }
    }

    public void dismiss() {
        dispatchDismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dispatchDismiss(int event) {
        if (dismissed) return;
        dismissed = true;
        HANDLER.removeCallbacks(timeout);
        if (current == this) {
            current = null;
        }
        if (!shown) return;

        view.animate().cancel();
        view.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }).start();

        if (callback != null) {
            // onDismissed runs as the fade-out starts, while the view is still attached; the
            // library reports it only after the view has been removed.
            callback.onDismissed(this, event);
        }
    }

    /**
     * The bar itself: the message (id snackbar_text) and the action button (id snackbar_action)
     * side by side, at most maxWidth wide.
     */
    public static class SnackbarLayout extends LinearLayout {
        private final TextView messageView;
        private final Button actionView;
        private int maxWidth;

        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0xFF323232);
            setClickable(true);
            float density = context.getResources().getDisplayMetrics().density;
            int padH = (int) (12 * density);
            int padV = (int) (14 * density);

            messageView = new TextView(context);
            messageView.setId(com.google.android.material.R.id.snackbar_text);
            messageView.setTextColor(0xFFFFFFFF);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setMaxLines(2);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setPadding(padH, padV, padH, padV);
            addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            actionView = new Button(context, null, android.R.attr.borderlessButtonStyle);
            actionView.setId(com.google.android.material.R.id.snackbar_action);
            actionView.setVisibility(GONE);
            addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public TextView getMessageView() {
            return messageView;
        }

        public Button getActionView() {
            return actionView;
        }

        void setMaxWidth(int maxWidth) {
            if (this.maxWidth != maxWidth) {
                this.maxWidth = maxWidth;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (maxWidth > 0 && getMeasuredWidth() > maxWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
