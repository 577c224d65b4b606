/*
 * Holds a parsed RTF control word and its numeric parameter, plus a map of extra values that the
 * parser delegate fills in and that the HTML conversion reads back.
 */
package com.cyvatro.android.rtf;

import java.util.HashMap;
import java.util.Map;

public class RtfControlWord extends RtfObject {

    public String controlWord;
    public long value;
    /**
     * The parser delegate stores keys "r", "g" and "b" for \cf and "face" for \f, and
     * RtfObjectsGroup.getHtml reads them back under those exact keys.
     */
    public Map<String, Object> miscObjects = new HashMap<>();


    public RtfControlWord(String controlWord, @SuppressWarnings("SameParameterValue") long value, int context) {
        super(context);
        this.controlWord = controlWord;
        this.value = value;
    }

    public Map<String, Object> getMiscObjects() {
        return miscObjects;
    }

    public String getControlWord() {
        return controlWord;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return RtfControlWord.class.getCanonicalName() + ": "
                + controlWord + "; " + value + "; " + getContext();
    }
}
