package com.cyvatro.android.rtf;

import android.util.SparseArray;

import com.cyvatro.android.rtf.parser.ParseException;
import com.cyvatro.android.rtf.parser.RTFParserDelegate;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RTFParserDelegateImpl implements RTFParserDelegate {

    public String plain = "";
    public RtfObjectsGroup currentGroup;
    public RtfObjectsGroup documentGroup;

    // Colour table components; index 0 is the default colour
    public final List<Integer> r = new ArrayList<Integer>() {{
        add(0);
    }}, g = new ArrayList<Integer>() {{
        add(0);
    }}, b = new ArrayList<Integer>() {{
        add(0);
    }};
    public final SparseArray<String> fonts = new SparseArray<>();


    @SuppressWarnings("SpellCheckingInspection")
    public final Set<String> tagFilter = new HashSet<String>() {{
        add("\\b");
        add("\\i");
        add("\\ul");
        add("\\ulnone");
        add("\\strike");
        add("\\par");
        add("\\pard");
        add("\\plain");
        add("\\ltrpar");
        add("\\rtlpar");
        add("\\ql");
        add("\\qc");
        add("\\qr");
        add("\\f");
        add("\\fs");
        add("\\cf");
        add("\\row");
        add("\\trowd");
        add("\\cell");
        add("\\intbl");
    }};

    public String lastWord = "";
    public int font = -1;

    public String getPlain() {
        return plain;
    }

    /**
     * Called before parsing the RTF string.
     *
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void startDocument() throws ParseException {
        log("start");
    }

    /**
     * Called when a group starts.
     *
     * @param context the context value for this group
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void openGroup(int context) throws ParseException {
        log("open group");
        RtfObjectsGroup objectsGroup = new RtfObjectsGroup(context);
        if (currentGroup == null) {
            documentGroup = objectsGroup;
            currentGroup = documentGroup;
            return;
        }
        objectsGroup.setParentGroup(currentGroup);
        currentGroup.getObjects().add(objectsGroup);
        currentGroup = objectsGroup;
    }

    /**
     * Called at the end of a group.
     *
     * @param context the context value for this group
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void closeGroup(int context) throws ParseException {
        log("close group");
        currentGroup = currentGroup.getParentGroup();
    }

    /**
     * Called when a portion of text is parsed.
     *
     * @param text    the text
     * @param style   the name of the style for this text
     * @param context the context of the string; 0 for normal text, 1 for the font table
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void text(String text, String style, int context) throws ParseException {
        log("text \"" + text + "\"");

        if (context != 0 || (lastWord.equals("\\generator")
                || lastWord.equals("\\pgdscnxt")
                || lastWord.equals("\\chftnsep")
                || lastWord.equals("\\chftnsepc"))) {
            if (context == 1)
                fonts.put(font, text.replace(";", ""));
            return;
        }

        RtfText t = new RtfText(text, style, context);
        if (currentGroup == null)
            openGroup(1);
        currentGroup.getObjects().add(t);
        plain = plain + text;
    }

    @Override
    public OutputStream getNextOutputStream(int context) throws ParseException {
        log("getNextOutputStream");
        return null;
    }

    /**
     * Called for style key-value pairs.
     *
     * @param stylePairsList a list of style pairs
     */
    @Override
    public void styleList(List stylePairsList) throws ParseException {
        log("stylelist");
    }

    /**
     * Called when the document ends.
     *
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void endDocument() throws ParseException {
        log("end");
    }

    /**
     * Called when a control symbol is parsed.
     *
     * @param controlSymbolName the name of this control symbol
     * @param context           the context of this symbol
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void controlSymbol(String controlSymbolName, int context) throws ParseException {
        log("symbol");
        if (!tagFilter.contains(controlSymbolName))
            return;
        RtfControlSymbol controlSymbol = new RtfControlSymbol(controlSymbolName, context);
        currentGroup.getObjects().add(controlSymbol);
    }

    /**
     * Called when a control word is parsed.
     *
     * @param controlWordName      the name of the control word
     * @param controlWordParameter the parameter of the control word
     * @param context              the context of this word; 0 for normal text, 1 for the font table
     * @throws com.cyvatro.android.rtf.parser.ParseException
     */
    @Override
    public void controlWord(String controlWordName, long controlWordParameter, int context) throws ParseException {
        log("word \"" + controlWordName + "\"");
        lastWord = controlWordName;

        if (controlWordName.equals("\\red")) {
            r.add((int) controlWordParameter);
        } else if (controlWordName.equals("\\green")) {
            g.add((int) controlWordParameter);
        } else if (controlWordName.equals("\\blue")) {
            b.add((int) controlWordParameter);
        } else if (controlWordName.equals("\\f") && context == 1) {
            font = (int) controlWordParameter;
        }

        if (!tagFilter.contains(controlWordName))
            return;

        RtfControlWord controlWord = new RtfControlWord(controlWordName, controlWordParameter, context);
        if (controlWordName.equals("\\cf")) {
            int ci = (int) controlWordParameter;
            if (ci < 0 || ci >= r.size() || ci >= g.size() || ci >= b.size())
                ci = 0;
            controlWord.getMiscObjects().put("r", r.get(ci));
            controlWord.getMiscObjects().put("g", g.get(ci));
            controlWord.getMiscObjects().put("b", b.get(ci));
        } else if (controlWordName.equals("\\f") && context == 0) {
            controlWord.getMiscObjects().put("face", fonts.get((int) controlWordParameter));
        }
        currentGroup.getObjects().add(controlWord);
    }

    public final void log(String message) {
    }

    public String getHtml() {
        return "<HTML>\n" +
                "<HEAD>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">\n" +
                "</HEAD>\n" +
                "<BODY>\n" +
                documentGroup.getHtml() +
                "\n</BODY>\n" +
                "</HTML>";
    }
}
