package com.cyvatro.android.autofill.windowtree.model;

import com.cyvatro.android.autofill.windowtree.InputMode;

/**
 * One node of a parsed window: a single element or a group of nodes. The reference is the platform
 * object it was read from (an AccessibilityNodeInfo or an AssistStructure.ViewNode), which the fill
 * code casts back to fill the field.
 */
public abstract class WindowNode {

    public final Object windowElementReference;

    public WindowNode(Object windowElementReference) {
        this.windowElementReference = windowElementReference;
    }

    public Object getWindowElementReference() {
        return windowElementReference;
    }

    /**
     * Null for a group, which has no input mode of its own.
     */
    public abstract InputMode getInputMode();

    /**
     * HTML for the form detector. Inputs carry value="" and never the field's text, so no typed
     * value leaves the device in the snapshot, and an input the detector leaves alone reads the
     * same after its live value is copied into the value attribute.
     */
    public abstract String asHtmlWithoutValues();

    /**
     * Escapes text for a double-quoted attribute value.
     */
    public static String escapeAttribute(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String escapeText(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
