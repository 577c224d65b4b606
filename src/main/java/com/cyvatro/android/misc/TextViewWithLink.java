/*
 * Turns parts of a message into clickable links on a TextView. Each map key is searched for in the
 * message and covered by a ClickableSpan that keeps the view's text color. Clicking a span runs
 * the listener mapped to that key, passing the TextView rather than the span's widget.
 */
package com.cyvatro.android.misc;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class TextViewWithLink {

    public static void process(TextView text, String msg, final Map<String, View.OnClickListener> linkPartFromMsg) {
        SpannableString spannableString = new SpannableString(msg);
        for (final String link : linkPartFromMsg.keySet()) {
            // Only the first occurrence of each key is linked, and a key missing from msg gets no
            // span.
            int startIndexOfLink = msg.indexOf(link);
            if (startIndexOfLink == -1) continue;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // After the default link styling, the color is reset to the TextView's current
                    // text color, so the link differs from plain text only by the rest of the
                    // default style.
                    ds.setColor(text.getCurrentTextColor());
                }

                @Override
                public void onClick(View widget) {
                    // The listener is looked up in the map when the click happens, so a key with
                    // no listener, or with a null one, makes the click do nothing.
                    View.OnClickListener onClickListener = linkPartFromMsg.get(link);
                    if (onClickListener != null) {
                        onClickListener.onClick(text);
                    }
                }
            }, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spannableString);
        // Without LinkMovementMethod, taps would never reach the ClickableSpans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
