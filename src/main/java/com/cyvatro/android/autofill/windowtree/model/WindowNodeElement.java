package com.cyvatro.android.autofill.windowtree.model;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.windowtree.InputMode;
import com.cyvatro.android.autofill.windowtree.ReflTools;

/**
 * A single field, button or label. The id is the view's resource name (or a web field's name
 * attribute) and doubles as the HTML id and name, so HtmlMapper finds the node again by it. The
 * value is the element's text (a web field's label).
 */
public class WindowNodeElement extends WindowNode {

    public final InputMode inputMode;
    public final String id;
    public final String value;
    public final boolean checked;
    public final String className;

    public WindowNodeElement(Object windowElementReference, InputMode inputMode, String id, String value) {
        this(windowElementReference, inputMode, id, value, false);
    }

    public WindowNodeElement(Object windowElementReference, InputMode inputMode, String id, String value, boolean checked) {
        super(windowElementReference);
        this.inputMode = inputMode;
        this.id = id != null ? id : "";
        this.value = value != null ? value : "";
        this.checked = checked;
        this.className = ReflTools.getClassName(windowElementReference);
    }

    @Override
    public InputMode getInputMode() {
        return inputMode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Null or empty for web content nodes.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Text inputs give an input with an empty value (and the view's hint as placeholder), buttons
     * a button with their text, check boxes and radios an input plus their label, other elements
     * their text in a span. An element with neither input role nor text gives nothing.
     */
    @Override
    public String asHtmlWithoutValues() {
        final String attrs = "id=\"" + escapeAttribute(id) + "\" name=\"" + escapeAttribute(id) + "\"";
        final InputMode mode = inputMode != null ? inputMode : InputMode.MODE_UNKNOWN;
        switch (mode) {
            case MODE_SUBMIT:
                return "<button " + attrs + " type=\"submit\">" + escapeText(value) + "</button>";
            case MODE_CHECKBOX:
            case MODE_RADIO:
                return "<input " + attrs + " type=\"" + mode.getTagName() + "\" value=\"\"" + (checked ? " checked=\"checked\"" : "") + ">"
                        + (StringTool.isEmpty(value) ? "" : "<label for=\"" + escapeAttribute(id) + "\">" + escapeText(value) + "</label>");
            case MODE_UNKNOWN:
            case MODE_PLAINTEXT:
                return StringTool.isEmpty(value) ? "" : "<span id=\"" + escapeAttribute(id) + "\">" + escapeText(value) + "</span>";
            default:
                final Object hint = ReflTools.callGetter(windowElementReference, "getHint");
                return "<input " + attrs + " type=\"" + mode.getTagName() + "\""
                        + (hint instanceof CharSequence && !StringTool.isEmpty((CharSequence) hint) ? " placeholder=\"" + escapeAttribute(hint.toString()) + "\"" : "")
                        + " value=\"\">";
        }
    }

    @Override
    public String toString() {
        // The value is left out, since it may be a typed password.
        return "WindowNodeElement{id=" + id + ", mode=" + inputMode + ", class=" + className + "}";
    }
}
