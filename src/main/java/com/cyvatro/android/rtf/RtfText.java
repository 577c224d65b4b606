/*
 * Holds a run of parsed text with its style name and context; toString shows spaces as dashes so
 * they stand out in debug output.
 */
package com.cyvatro.android.rtf;

public class RtfText extends RtfObject {

    public String text;
    public String style;

    public RtfText(String text, String style, int context) {
        super(context);
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return RtfText.class.getCanonicalName() + ": \""
                + text.replace(" ", "-") + "\"; " + style + "; " + getContext();
    }
}
