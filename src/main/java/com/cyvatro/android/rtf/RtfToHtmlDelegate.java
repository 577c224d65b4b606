/*
 * Builds HTML for one group while tracking the current character formatting, size and alignment.
 * The style setters only change state. Each putText call wraps its text in the state current at
 * that moment, while putDirectly appends markup unchanged, so the order of calls decides which
 * text gets which styles.
 */
package com.cyvatro.android.rtf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.Getter;

public class RtfToHtmlDelegate {


    @Getter
    public String html = "";
    /**
     * Maps each tag name to its attributes; because it is a HashMap, the nesting order of several
     * active tags follows its iteration order.
     */
    public final Map<String, Map<String, String>> tagAndAttribuesMap = new HashMap<>();
    public boolean bold = false;
    public boolean italics = false;
    public boolean underline = false;
    public boolean strike = false;
    /**
     * -1 means no size is set, so putText emits no font-size span.
     */
    public int textSize = -1;
    // 0 = center, 1 = left, 2 = right
    public int align = 1;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Setting the alignment that is already current emits nothing, so a first \ql emits nothing
     * because the start value is 1; changing from left to right appends a right-aligned div.
     */
    public void setAlign(int align) {
        if (this.align == align)
            return;

        this.align = align;
        switch (this.align) {
            case 0:
                putDirectly("<div style=\"text-align:center;\">");
                break;
            case 1:
                putDirectly("<div style=\"text-align:left;\">");
                break;
            case 2:
                putDirectly("<div style=\"text-align:right;\">");
                break;

        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalics(boolean italics) {
        this.italics = italics;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public void putText(String text) {
        // Empty text is dropped, so no empty tag pairs are produced.
        if (text.isEmpty())
            return;

        StringBuilder openTags = new StringBuilder();
        StringBuilder closeTags = new StringBuilder();

        for (String tag : tagAndAttribuesMap.keySet()) {
            StringBuilder openTag = new StringBuilder();
            for (String tagAttr_ : tagAndAttribuesMap.get(tag).keySet()){
                String tagAttr = tagAttr_ + "=" + tagAndAttribuesMap.get(tag).get(tagAttr_);
                openTag.append(openTag.toString().isEmpty() ? "" : " ").append(tagAttr);
            }
            openTags.append("<").append(tag).append(openTag.toString().isEmpty() ? ">" : " " + openTag + " >");
            // Close tags are prepended so they come out in the reverse order of the open tags; for
            // example, a font tag with color "rgb(1,2,3)" opens as <font color="rgb(1,2,3)" >.
            closeTags.insert(0, "</" + tag + ">");
        }

        // The size span is outermost, then the attribute tags, then b, i, u and strike, and all of
        // them close in reverse order around the text.
        html +=
                ((textSize != -1) ? "<span style=\"font-size:" + textSize + "pt;\">" : "") +
                        openTags +
                        (bold ? "<b>" : "") +
                        (italics ? "<i>" : "") +
                        (underline ? "<u>" : "") +
                        (strike ? "<strike>" : "") +
                        text +
                        (strike ? "</strike>" : "") +
                        (underline ? "</u>" : "") +
                        (italics ? "</i>" : "") +
                        (bold ? "</b>" : "") +
                        closeTags +
                        ((textSize != -1) ? "</span>" : "");

    }

    public void putDirectly(final String html) {
        this.html += html;
    }

    /**
     * Attributes merge into an existing entry for the same tag, so a later value for a key
     * replaces the earlier one and the other keys stay.
     */
    public void addTag(String tag, Map<String,String> attributes) {
        Map<String, String> map = tagAndAttribuesMap.get(tag);
        if (map == null)
            map = new HashMap<>();
        map.putAll(attributes);
        tagAndAttribuesMap.put(tag, map);
    }

    public void clearTags() {
        tagAndAttribuesMap.clear();
    }

    /**
     * Alignment is left as it is, so no new div is opened.
     */
    public void resetStyle() {
        clearTags();
        bold = false;
        italics = false;
        underline = false;
        strike = false;
        textSize = -1;
    }

}
