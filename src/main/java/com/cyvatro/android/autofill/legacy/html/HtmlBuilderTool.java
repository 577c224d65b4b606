/*
 * Builds a standalone HTML page from window nodes. startHtml gives an empty buffer and addTag
 * appends each node's markup without field values. endHtml then wraps everything collected in a
 * document with a single post form, after stripping comments, repeated spaces and any inner form
 * tags. endHtml reads the buffer only once, so every addTag call must come before it.
 */
package com.cyvatro.android.autofill.legacy.html;

import com.cyvatro.android.autofill.windowtree.model.WindowNode;

public class HtmlBuilderTool {

    public static StringBuilder startHtml() {
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder;
    }

    public static void addTag(StringBuilder stringBuilder, WindowNode windowNode) {
        stringBuilder.append(windowNode.asHtmlWithoutValues());
    }

    public static String endHtml(StringBuilder stringBuilder, String title) {
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<title>" + title + "</title>\n" +
                "</head>\n\n" +
                "<body>\n" +
                "<form method=\"post\" action=\"index.html\">" +
                cleanupFromFormTags(stringBuilder.toString()) +
                "</form>\n" +
                "</body>\n" +
                "</html>\n";
    }

    public static String cleanupFromFormTags(String input) {
        String html = input;

        // The non-greedy match removes each comment on its own. Because `.` does not match line
        // breaks here, a comment that spans several lines is left in place.
        html = html.replaceAll("<!--(.*?)-->", "");

        // Repeats until a pass changes nothing, because one pass can leave new double spaces or ">
        // <" pairs behind; for example, four spaces become two, then one.
        while (true) {
            String newHtml = html
                    .replace("  ", " ") //remove multiple spaces
                    .replace("> <", "><") //remove spaces between tags
                    .replace("<form>", "") //remove nested form tags
                    .replace("</form>", "");

            if (html.equals(newHtml)) {
                html = newHtml;
                break;
            }
            html = newHtml;
        }

        return html;
    }

}
