/*
 * Forms one node of a tree built from brace-delimited RTF groups, holding text runs, control
 * words, control symbols and nested groups, and renders that tree to HTML. The parser delegate
 * appends objects in parse order and links each new group to the current one as its parent.
 * getHtml walks the list in that same order with a fresh RtfToHtmlDelegate, so a control word only
 * affects text that follows it within this group. Each nested group renders itself first with its
 * own state, and the result is passed through putText, so it gets wrapped in this group's active
 * tags and styles.
 */
package com.cyvatro.android.rtf;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class RtfObjectsGroup {

    /**
     * Null for the root group; the delegate's closeGroup moves back up through this link.
     */
    @Setter
    public RtfObjectsGroup parentGroup;
    /**
     * The delegate adds entries in the order the parser reports them, and that order decides which
     * formatting applies to which text.
     */
    public List<Object> objects = new ArrayList<>();

    public RtfObjectsGroup() {}

    public RtfObjectsGroup(int context) {

    }

    public final void log(String message) {
    }

    public String getHtml() {
        RtfToHtmlDelegate htmlDelegate = new RtfToHtmlDelegate();
        for (Object o : objects) {
            if (o instanceof RtfObjectsGroup) {
                // The child uses its own RtfToHtmlDelegate, so a \b or \pard inside it never
                // changes this group's state; an empty result is dropped by putText.
                htmlDelegate.putText(((RtfObjectsGroup) o).getHtml());
            } else if (o instanceof RtfObject && ((RtfObject)o).getContext() == 0) {
                if (o instanceof RtfControlWord) {
                    final RtfControlWord cW = (RtfControlWord) o;
                    String word = cW.getControlWord();
                    switch (word) {
                        case "\\pard":
                            // \pard only drops the font tags; bold, italics, underline, strike and
                            // size stay set until \plain.
                            htmlDelegate.clearTags();
                            break;
                        case "\\plain":
                            // Clears the font tags and every character style, but keeps the
                            // current alignment.
                            htmlDelegate.resetStyle();
                            break;
                        case "\\par":
                            htmlDelegate.putDirectly("<div>");
                            break;
                        case "\\row":
                            htmlDelegate.putDirectly("<br/>");
                            break;
                        case "\\b":
                            // A parameter of 0, as in \b0, turns the style off; any other value
                            // turns it on.
                            if (cW.getValue() == 0)
                                htmlDelegate.setBold(false);
                            else
                                htmlDelegate.setBold(true);
                            break;
                        case "\\i":
                            if (cW.getValue() == 0)
                                htmlDelegate.setItalics(false);
                            else
                                htmlDelegate.setItalics(true);
                            break;
                        case "\\ul":
                            if (cW.getValue() == 0)
                                htmlDelegate.setUnderline(false);
                            else
                                htmlDelegate.setUnderline(true);
                            break;
                        case "\\ulnone":
                            htmlDelegate.setUnderline(false);
                            break;
                        case "\\strike":
                            if (cW.getValue() == 0)
                                htmlDelegate.setStrike(false);
                            else
                                htmlDelegate.setStrike(true);
                            break;
                        // The alignment codes match RtfToHtmlDelegate: 1 is left, 2 is right and 0
                        // is center; \ltrpar and \rtlpar reuse left and right.
                        case "\\ql":
                            htmlDelegate.setAlign(1);
                            break;
                        case "\\qr":
                            htmlDelegate.setAlign(2);
                            break;
                        case "\\qc":
                            htmlDelegate.setAlign(0);
                            break;
                        case "\\ltrpar":
                            htmlDelegate.setAlign(1);
                            break;
                        case "\\rtlpar":
                            htmlDelegate.setAlign(2);
                            break;
                        case "\\fs":
                            // font size is given in half-points
                            htmlDelegate.setTextSize((int) (cW.getValue() / 2));
                            break;
                        case "\\cf":
                            // The components were resolved from the colour table by the parser
                            // delegate, with an out-of-range index already mapped to entry 0;
                            // merging into the existing font tag replaces an earlier color but
                            // keeps the face.
                            htmlDelegate.addTag("font", new HashMap<String, String>() {{
                                put("color", "\"rgb(" + cW.getMiscObjects().get("r") + "," + cW.getMiscObjects().get("g") + "," + cW.getMiscObjects().get("b") + ")\"");
                            }});
                            break;
                        case "\\f":
                            htmlDelegate.addTag("font", new HashMap<String, String>() {{
                                // If no font-table name was stored for that number, the value is
                                // null and String.valueOf turns it into the text "null"; the name
                                // is HTML-escaped before it is quoted.
                                put("face", "\"" + TextUtils.htmlEncode(String.valueOf(cW.getMiscObjects().get("face"))) + "\"");
                            }});
                            break;
                        case "\\cell":
                            htmlDelegate.putDirectly("&nbsp;&nbsp;&nbsp;&nbsp;");
                            break;
                        // Both cases fall through to the default branch and produce no output.
                        case "\\trowd":
                        case "\\intbl":

                        default:
                            break;
                    }

                } else if (o instanceof RtfText && ((RtfText)o).getContext() == 0){
                    RtfText rtfText = (RtfText)o;
                    switch (rtfText.getText()) {
                        // A run made of a single newline or tab becomes raw markup without the
                        // current styles; any other run is escaped, its newlines and tabs are
                        // replaced the same way, and it is then styled by putText.
                        case "\n":
                            htmlDelegate.putDirectly("<br/>");
                            break;
                        case "\t":
                            htmlDelegate.putDirectly("&nbsp;&nbsp;&nbsp;&nbsp;");
                            break;
                        default:
                            htmlDelegate.putText(TextUtils.htmlEncode(rtfText.getText()).replace("\n", "<br/>").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;"));
                            break;
                    }
                } else if (o instanceof RtfControlSymbol) {
                    // Control symbols produce no HTML; they are only logged.
                    log("symbol");
                }

            }
        }
        return htmlDelegate.getHtml();
    }
}
