/*
 * Finds the input fields that a processing step changed. mapTwoHtmls takes the attribute text of
 * every input tag from the original and the processed HTML. It keeps the processed inputs whose
 * attribute text does not appear word for word among the originals. Each one is then mapped back,
 * by its id attribute, to a WindowNode found recursively by findWindowNode. If either string is
 * empty or lacks a form tag, an empty list is returned.
 */
package com.cyvatro.android.autofill.legacy.html;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeGroup;
import com.cyvatro.android.logging.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlMapper {

    /**
     * The group captures everything between "<input" and the first ">" after it, so an attribute
     * value that contains ">" ends the capture early.
     */
    public final static Pattern INPUT_PATTERN = Pattern.compile("<input(.*?)>");

    public static List<WindowNode> mapTwoHtmls(List<WindowNode> windowNodes, String originHtml, String proccessedHtml) {
        List<WindowNode> result = new ArrayList<>();
        if (!StringTool.isEmpty(originHtml) && !StringTool.isEmpty(proccessedHtml)) {
            if (!originHtml.contains("<form")){
                SpLog.log("HtmlMapper: originHtml dont have form: ");
                return result;
            }

            if (!proccessedHtml.contains("<form")){
                SpLog.log("HtmlMapper: proccessedHtml dont have form: ");
                return result;
            }

            ArrayList<String> list1 = new ArrayList<>();
            ArrayList<String> list2 = new ArrayList<>();
            // Single quotes are turned into double quotes so the id lookup below, which searches
            // for id=", works for both quoting styles.
            Matcher matcher = INPUT_PATTERN.matcher(originHtml.replace('\'', '\"'));
            while(matcher.find()) {
                list1.add(matcher.group(1));
            }

            matcher = INPUT_PATTERN.matcher(proccessedHtml.replace('\'', '\"'));
            while(matcher.find()) {
                String s = matcher.group(1);
                // Inputs whose data-sticky-type is empty are dropped, so they can never count as
                // changed.
                if(s.contains("data-sticky-type=\"\"")) {
                   continue;
                }
                list2.add(s);
            }

            SpLog.log("HtmlMapper: list1: "+list1);
            SpLog.log("HtmlMapper: list2: "+list2);

            // removeAll compares whole attribute strings. An input whose attributes are unchanged
            // drops out, while any difference, such as an added attribute, keeps the processed
            // input in list2.
            list2.removeAll(list1);

            SpLog.log("HtmlMapper: final list: "+list2);


            for(String strValues : list2) {
                // Takes the text after the first id=" up to the next quote; for ` type="text"
                // id="user"` this gives user.
                String strId = strValues.substring(strValues.indexOf("id=\"")+4, strValues.indexOf("\"", strValues.indexOf("id=\"")+4));
                SpLog.log("HtmlMapper: strValues: "+strId);
                // Every original with the same id produces a match, so an id shared by several
                // originals adds its node once per match.
                for(String sValues : list1) {
                    String sId = sValues.substring(sValues.indexOf("id=\"")+4, sValues.indexOf("\"", sValues.indexOf("id=\"")+4));
                    SpLog.log("HtmlMapper: sId: "+sId);
                    if(strId.equals(sId)) {
                        WindowNode node = findWindowNode(windowNodes, sId);
                        if(node != null) {
                            SpLog.logError("HtmlMapper: node: "+node);
                            result.add(node);
                        }
                    }
                }
            }
        } else {
            SpLog.log("HtmlMapper: one of html's is empty ");
        }
        return result;
    }

    /**
     * Depth-first search in list order. Elements are compared by id, groups are searched through
     * their inner elements, and the first match wins; returns null when nothing matches.
     */
    public static WindowNode findWindowNode(List<WindowNode> windowNodes, String id) {
        for (WindowNode windowNode : windowNodes) {
            if (windowNode instanceof WindowNodeElement) {
                if (((WindowNodeElement) windowNode).getId().equals(id)) {
                    return windowNode;
                }
            } else if (windowNode instanceof WindowNodeGroup) {
                WindowNode node = findWindowNode(((WindowNodeGroup) windowNode).getInnerElements(), id);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }
}
