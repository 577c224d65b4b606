package com.cyvatro.android.misc.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;

/**
 * One dot of the pattern grid. It carries the value it adds to the pattern and shows whether it
 * has been touched in the pattern being drawn.
 */
public class PasswordButton extends View {

    public final String value;
    public boolean touched = false;

    public final Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint touchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordButton(Context context, String value) {
        super(context);
        this.value = value;
        idlePaint.setColor(ContextCompat.getColor(context, R.color.gray));
        touchedPaint.setColor(ContextCompat.getColor(context, R.color.accent));
        setContentDescription(value);
    }

    public String getValue() {
        return value;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
        invalidate();
    }

    public float getCenterX() {
        return getLeft() + getWidth() / 2f;
    }

    public float getCenterY() {
        return getTop() + getHeight() / 2f;
    }

    /**
     * The touch area is the inner circle, so a drag along the gap between two dots takes neither.
     */
    public boolean containsPoint(float x, float y) {
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float radius = touched ? size / 6f : size / 10f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, touched ? touchedPaint : idlePaint);
    }
}
