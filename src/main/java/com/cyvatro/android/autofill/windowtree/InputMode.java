/*
 * Enumerates field kinds, each paired with an HTML-style type string. getInputModeByTag turns a
 * type attribute read from web content back into a mode.
 */
package com.cyvatro.android.autofill.windowtree;

public enum InputMode {


    MODE_UNKNOWN("unknown"),
    MODE_PLAINTEXT("plaintext"),
    MODE_TEXT("text"),
    MODE_URL("url"),
    MODE_EMAIL("email"),
    MODE_IM("im"),
    MODE_PHONE("tel"),
    MODE_NUMBER("number"),
    MODE_DATE("date"),
    MODE_TIME("time"),
    MODE_DATETIME("datetime"),
    MODE_PASSWORD("password"),
    MODE_SUBMIT("submit"),
    MODE_CHECKBOX("checkbox"),
    MODE_RADIO("radio");

    public final String tagName;

    private InputMode(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Linear scan with an exact, case-sensitive match. "tel" gives MODE_PHONE, while "TEL" or null
     * gives MODE_UNKNOWN, because equals(null) is false.
     */
    public static InputMode getInputModeByTag(String tag) {

        for (InputMode mode : values()) {
            if (mode.getTagName().equals(tag)) {
                return mode;
            }
        }

        return MODE_UNKNOWN;
    }

    public String getTagName() {
        return tagName;
    }


}
