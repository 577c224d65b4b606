package com.cyvatro.android.misc.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots for drawing an unlock pattern. A drag through the dots adds each new dot's
 * value ("1" to "9", row by row) to the pattern; lifting the finger completes it and tells the
 * listener once. The completed pattern stays shown until reset() or until a new drawing starts on
 * the grid, which begins a new pattern.
 */
public class PasswordGrid extends ViewGroup implements PasswordListener {

    public static final int SIZE = 3;

    public final List<PasswordButton> buttons = new ArrayList<>();
    public final List<PasswordButton> touchedButtons = new ArrayList<>();
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OnPasswordCompleteListener listener;
    public PasswordStateObject state;
    public float lastX;
    public float lastY;
    public boolean drawing = false;

    public PasswordGrid(Context context) {
        this(context, null);
    }

    public PasswordGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setColor(ContextCompat.getColor(context, R.color.accent));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < SIZE * SIZE; i++) {
            PasswordButton button = new PasswordButton(context, String.valueOf(i + 1));
            buttons.add(button);
            addView(button);
        }
        state = newState();
    }

    public void setListener(OnPasswordCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the drawn pattern and takes input again.
     */
    public void reset() {
        for (PasswordButton button : touchedButtons) {
            button.setTouched(false);
        }
        touchedButtons.clear();
        drawing = false;
        state = newState();
        invalidate();
    }

    public final PasswordStateObject newState() {
        return new PasswordStateObject() {
            @Override
            public void onPasswordComplete(String password) {
                PasswordGrid.this.onPasswordComplete(password);
            }
        };
    }

    @Override
    public void onPasswordComplete(String password) {
        if (listener != null) {
            listener.onPasswordComplete(password);
        }
    }

    @Override
    public void onPasswordButtonTouched(PasswordButton passwordButton) {
        passwordButton.setTouched(true);
        touchedButtons.add(passwordButton);
        state.append(passwordButton.getValue());
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A square grid that fits the space given.
        int side;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = height;
        } else {
            side = Math.min(width, height);
        }
        int cell = side / SIZE;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (PasswordButton button : buttons) {
            button.measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int cell = Math.min(width, height) / SIZE;
        int left = (width - cell * SIZE) / 2;
        int top = (height - cell * SIZE) / 2;
        for (int i = 0; i < buttons.size(); i++) {
            int x = left + (i % SIZE) * cell;
            int y = top + (i / SIZE) * cell;
            buttons.get(i).layout(x, y, x + cell, y + cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && state.ended && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (!isEnabled() || state.ended) {
            return false;
        }
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                touchButtonAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    touchButtonAt(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                touchButtonAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!touchedButtons.isEmpty()) {
                    state.passwordComplete();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public final void touchButtonAt(float x, float y) {
        for (PasswordButton button : buttons) {
            if (!button.isTouched() && button.containsPoint(x, y)) {
                onPasswordButtonTouched(button);
                return;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines run under the dots.
        for (int i = 1; i < touchedButtons.size(); i++) {
            PasswordButton from = touchedButtons.get(i - 1);
            PasswordButton to = touchedButtons.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), linePaint);
        }
        if (drawing && !touchedButtons.isEmpty()) {
            PasswordButton last = touchedButtons.get(touchedButtons.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), lastX, lastY, linePaint);
        }
        super.dispatchDraw(canvas);
    }
}
