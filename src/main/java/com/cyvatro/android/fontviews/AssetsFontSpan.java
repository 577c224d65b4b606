/*
 * Text span that applies a typeface loaded from an asset path through TypefaceCache. It sets the
 * typeface both when text is measured and when it is drawn, so layout widths match the glyphs
 * shown.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class AssetsFontSpan extends MetricAffectingSpan {

    public final Typeface mTypeface;

    public AssetsFontSpan(Context context, String typeface) {
        mTypeface = TypefaceCache.getTypeface(typeface, context);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }
}
