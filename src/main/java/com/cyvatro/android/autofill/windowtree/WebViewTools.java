/*
 * Helpers for web-content nodes. One builds an element from a node's HTML attribute list; the
 * other derives a page URL from the node's web scheme and domain, or from its text. Candidate URLs
 * are normalised to an http or https form and rejected when UrlUtils.isWebUrl refuses them.
 */
package com.cyvatro.android.autofill.windowtree;

import android.util.Pair;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.UrlUtils;

import java.util.List;

public class WebViewTools {


    /**
     * Needs getHtmlInfo() and its getAttributes() list of name/value pairs. The type, label, name
     * and checked attributes are matched case-insensitively, and a later duplicate overwrites an
     * earlier one. Null pair entries are skipped.
     */
    public static WindowNodeElement tryToExtractHtmlFromViewNode(Object o) {
        Object info = ReflTools.callGetter(o, "getHtmlInfo");
        if (info != null) {

            StringBuilder sb = new StringBuilder();

            List<Pair<String, String>> attr = (List<Pair<String, String>>) ReflTools.callGetter(info, "getAttributes");
            if (attr != null) {


                InputMode mode = null;
                String attributeName = null;
                String attributeLabel = null;
                String attributeChecked = null;

                for (Pair<String, String> p : attr) {
                    if (p != null){

                    if (p.first.equalsIgnoreCase("type")) {
                        // An unrecognised type value yields MODE_UNKNOWN, not null, so any type
                        // attribute satisfies the mode check below.
                        mode = InputMode.getInputModeByTag(p.second);
                    }else if(p.first.equalsIgnoreCase("label")) {
                        attributeLabel = p.second;
                    }else if (p.first.equalsIgnoreCase("name")) {
                        attributeName = p.second;
                    } else if (p.first.equalsIgnoreCase("checked")) {
                        attributeChecked = p.second;
                    }
                    sb.append(p.first);
                    sb.append("='");
                    sb.append(p.second);
                    sb.append("' ");
                    }
                }


                if (mode != null && !StringTool.isEmpty(attributeName) && !StringTool.isEmpty(attributeLabel) && !StringTool.isEmpty(attributeChecked)) {
                    // The checked flag is true only when the attribute value equals "checked"
                    // ignoring case. A value of "true" gives false.
                    return new WindowNodeElement(o, mode, attributeName, attributeLabel, "checked".equalsIgnoreCase(attributeChecked));
                }else if (mode != null && !StringTool.isEmpty(attributeName) && !StringTool.isEmpty(attributeLabel)) {
                    return new WindowNodeElement(o, mode, attributeName, attributeLabel);
                }

            }

        }
        return null;
    }

    public static String searchWebViewUrl(Object o) {
        CharSequence text = null;
        try {
            text = ReflTools.getText(o);
            //check if its valid email
            if (!StringTool.isEmpty(text) && MiscMethods.EmailValidator.getInstance().isValid(text.toString())) {
                return null;
            }

            String webDomain = (String) ReflTools.callGetter(o, "getWebDomain");
            String webScheme = (String) ReflTools.callGetter(o, "getWebScheme");

            if (!StringTool.isEmpty(webScheme) && !StringTool.isEmpty(webDomain)) {
                text = webScheme + "://" + webDomain;
            } else if (!StringTool.isEmpty(webDomain)) {
                text = webDomain;
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        return checkUrl(text);
    }

    public static String checkUrl(CharSequence text) {
        String clean = null;
        if (!StringTool.isEmpty(text)) {
            if ((text.toString().startsWith("http://") || text.toString().startsWith("https://")) && UrlUtils.isWebUrl(text.toString())) {
                clean = text.toString();
            } else if (UrlUtils.isWebUrl("http://" + text)) {
                clean = "http://" + text;
            } else {
                clean = null;
            }
        }
        return clean;
    }
}
