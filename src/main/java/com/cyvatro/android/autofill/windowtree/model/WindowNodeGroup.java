/*
 * Renders a group of window nodes as one HTML div that holds its children's markup in list order;
 * the group has no input mode of its own.
 */
package com.cyvatro.android.autofill.windowtree.model;

import com.cyvatro.android.autofill.windowtree.InputMode;

import java.util.List;

/**
 * A container with two or more surviving children, in screen order.
 */
public class WindowNodeGroup extends WindowNode {

    public final List<WindowNode> innerElements;

    public WindowNodeGroup(Object windowElementReference, List<WindowNode> innerElements) {
        super(windowElementReference);
        this.innerElements = innerElements;
    }

    public List<WindowNode> getInnerElements() {
        return innerElements;
    }

    @Override
    public InputMode getInputMode() {
        return null;
    }

    @Override
    public String asHtmlWithoutValues() {
        StringBuilder sb = new StringBuilder("<div>");
        for (WindowNode node : innerElements) {
            // A null child adds nothing to the markup and causes no failure.
            if (node != null) {
                sb.append(node.asHtmlWithoutValues());
            }
        }
        // An empty list gives "<div></div>".
        return sb.append("</div>").toString();
    }

    @Override
    public String toString() {
        // Each child's own toString is used; the element nodes leave their values out.
        return "WindowNodeGroup{" + innerElements + "}";
    }
}
