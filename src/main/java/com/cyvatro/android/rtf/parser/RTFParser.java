package com.cyvatro.android.rtf.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an RTF document and reports its groups, control words, control symbols and text to an
 * {@link RTFParserDelegate}. Text comes decoded: escaped characters (\'hh in the code page of the
 * document or of the current font), Unicode (\\uN, skipping its \\ucN fallback characters) and the
 * special characters (\\tab, \\emdash, quotes and the like); \\par and \\line come as "\n". Each
 * call carries the context it was found in (document, font table, colour table, style sheet, ...),
 * so the delegate can keep to the document's own text.
 */
public class RTFParser {

    /**
     * Longest control word read: after 32 letters the word ends and any further letters are read
     * as text.
     */
    private static final int MAX_WORD_LENGTH = 32;

    /** Destinations that are not document text, and the context of their group. */
    private static final Map<String, Integer> DESTINATIONS = new HashMap<>();
    /** Control words that stand for characters. */
    private static final Map<String, String> SPECIAL_CHARACTERS = new HashMap<>();

    static {
        // Used only when the word is the first in its group: {\\fonttbl{\\f0 Arial;}} reports
        // "Arial;" with IN_FONTTABLE, because the inner group copies its parent's context.
        DESTINATIONS.put("fonttbl", RTFParserDelegate.IN_FONTTABLE);
        DESTINATIONS.put("filetbl", RTFParserDelegate.IN_FILETABLE);
        DESTINATIONS.put("colortbl", RTFParserDelegate.IN_COLORTABLE);
        DESTINATIONS.put("stylesheet", RTFParserDelegate.IN_STYLESHEET);
        DESTINATIONS.put("listtable", RTFParserDelegate.IN_LISTTABLE);
        DESTINATIONS.put("listoverridetable", RTFParserDelegate.IN_LISTTABLE);
        DESTINATIONS.put("revtbl", RTFParserDelegate.IN_REVTABLE);
        DESTINATIONS.put("info", RTFParserDelegate.IN_INFO);
        DESTINATIONS.put("pict", RTFParserDelegate.IN_PICT);
        DESTINATIONS.put("object", RTFParserDelegate.IN_OBJECT);
        DESTINATIONS.put("objdata", RTFParserDelegate.IN_OBJECT);
        // The ANSI copy of text whose Unicode copy follows in the "ud" destination.
        DESTINATIONS.put("upr", RTFParserDelegate.IN_IGNORABLE);

        // Turned into text only in IN_DOCUMENT. In any other context these words reach the
        // delegate as ordinary control words.
        SPECIAL_CHARACTERS.put("par", "\n");
        SPECIAL_CHARACTERS.put("line", "\n");
        SPECIAL_CHARACTERS.put("sect", "\n");
        SPECIAL_CHARACTERS.put("page", "\n");
        SPECIAL_CHARACTERS.put("tab", "\t");
        SPECIAL_CHARACTERS.put("emdash", "\u2014");
        SPECIAL_CHARACTERS.put("endash", "\u2013");
        SPECIAL_CHARACTERS.put("emspace", "\u2003");
        SPECIAL_CHARACTERS.put("enspace", "\u2002");
        SPECIAL_CHARACTERS.put("qmspace", "\u2005");
        SPECIAL_CHARACTERS.put("bullet", "\u2022");
        SPECIAL_CHARACTERS.put("lquote", "\u2018");
        SPECIAL_CHARACTERS.put("rquote", "\u2019");
        SPECIAL_CHARACTERS.put("ldblquote", "\u201C");
        SPECIAL_CHARACTERS.put("rdblquote", "\u201D");
        SPECIAL_CHARACTERS.put("zwj", "\u200D");
        SPECIAL_CHARACTERS.put("zwnj", "\u200C");
        SPECIAL_CHARACTERS.put("ltrmark", "\u200E");
        SPECIAL_CHARACTERS.put("rtlmark", "\u200F");
    }

    /** What a group carries into its subgroups. */
    private static final class GroupState {
        /**
         * Set by a destination word and handed to subgroups by copy.
         */
        int context;
        /** The context where this group opened. */
        int parentContext;
        /** Number of fallback characters after \\uN. */
        int uc = 1;
        /**
         * Font number from \\f, or -1 while none is set. It selects the charset used for \'hh
         * bytes.
         */
        int font = -1;
        /**
         * Style number from \\s, \\cs, \\ds or \\ts, reset to 0 by \\pard. Each text call looks it
         * up in styleNames.
         */
        int style = 0;
        /** True until the group's first control word or text. */
        boolean atStart = true;
        /** The group began with \*. */
        boolean ignorable;
        /** This group is the style sheet itself, not one of its entries. */
        boolean isStyleSheet;

        GroupState copy() {
            GroupState s = new GroupState();
            s.context = context;
            s.parentContext = context;
            s.uc = uc;
            s.font = font;
            s.style = style;
            return s;
        }
    }

    private final Reader reader;
    private RTFParserDelegate delegate;

    /**
     * The whole input, read by parse before parsing begins; pos is the index of the next
     * character.
     */
    private String data;
    private int pos;

    /**
     * Enclosing states, innermost on top. state is null before the first '{' and after the
     * outermost '}'.
     */
    private final Deque<GroupState> groups = new ArrayDeque<>();
    private GroupState state;

    private final StringBuilder text = new StringBuilder();
    /**
     * Holds \'hh bytes together, so a multibyte character written as several escapes decodes as
     * one character. When 16 bytes are held, a partial decode makes room.
     */
    private final ByteBuffer pendingBytes = ByteBuffer.allocate(16);

    private Charset documentCharset = charsetForCodePage(1252);
    private final Map<Integer, Charset> fontCharsets = new HashMap<>();
    /**
     * Filled as style sheet entries close. A later entry with the same number replaces the name.
     */
    private final Map<Integer, String> styleNames = new HashMap<>();
    private final StringBuilder styleName = new StringBuilder();

    public RTFParser(Reader reader) {
        this.reader = reader;
    }

    public void setDelegate(RTFParserDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Stops at the brace that closes the outermost group and never reads what follows it.
     */
    public void parse() throws ParseException {
        if (delegate == null) {
            throw new ParseException("No delegate set");
        }
        try {
            data = readAll(reader);
        } catch (IOException e) {
            throw new ParseException("Cannot read the RTF data", e);
        }
        pos = 0;

        skipWhitespace();
        // Empty input, or anything other than whitespace before '{', is rejected.
        if (pos >= data.length() || data.charAt(pos) != '{') {
            throw new ParseException("RTF data must start with '{'");
        }

        delegate.startDocument();
        boolean started = false;
        while (pos < data.length()) {
            char c = data.charAt(pos++);
            switch (c) {
                case '{':
                    openGroup();
                    started = true;
                    break;
                case '}':
                    closeGroup();
                    break;
                case '\\':
                    readControl();
                    break;
                case '\r':
                case '\n':
                    // Line ends in RTF source are not text.
                    break;
                default:
                    // Text of every context lands here, and the context passed with it lets the
                    // delegate tell document text apart.
                    addText(String.valueOf(c));
                    break;
            }
            if (started && state == null) {
                // The outermost group is closed: the document ends here.
                break;
            }
        }
        // A document cut short is closed as if its groups had ended.
        while (state != null) {
            closeGroup();
        }
        delegate.endDocument();
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int r;
        while ((r = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, r);
        }
        return sb.toString();
    }

    private void skipWhitespace() {
        while (pos < data.length() && Character.isWhitespace(data.charAt(pos))) {
            pos++;
        }
    }

    private int currentContext() {
        return state == null ? RTFParserDelegate.IN_DOCUMENT : state.context;
    }

    /**
     * Pending text is flushed in the context in force before the brace. The delegate hears of the
     * group before the new state exists, so it gets the parent's context; the outermost group
     * starts in IN_DOCUMENT.
     */
    private void openGroup() throws ParseException {
        flushText();
        delegate.openGroup(currentContext());
        if (state != null) {
            groups.push(state);
            state = state.copy();
        } else {
            state = new GroupState();
        }
    }

    /**
     * Flushing first reports the group's last text in the group's own context, and in a style
     * sheet entry adds it to styleName before the entry ends. The parent state is restored before
     * any delegate call. Closing the style sheet sends a snapshot of every name collected; closing
     * one of its entries stores that entry's name.
     */
    private void closeGroup() throws ParseException {
        flushText();
        if (state == null) {
            throw new ParseException("Unbalanced '}' at " + pos);
        }
        GroupState closed = state;
        state = groups.isEmpty() ? null : groups.pop();
        if (closed.context == RTFParserDelegate.IN_STYLESHEET) {
            if (closed.isStyleSheet) {
                List<Map.Entry<Integer, String>> pairs = new ArrayList<>();
                for (Map.Entry<Integer, String> e : styleNames.entrySet()) {
                    pairs.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
                }
                delegate.styleList(pairs);
            } else {
                endStyleName(closed.style);
            }
        }
        delegate.closeGroup(closed.context);
    }

    /**
     * A backslash at the very end of the data is dropped. A letter starts a control word; any
     * other character is a control symbol handled here.
     */
    private void readControl() throws ParseException {
        if (pos >= data.length()) {
            return;
        }
        char c = data.charAt(pos);
        if (isLetter(c)) {
            readControlWord();
            return;
        }
        pos++;
        switch (c) {
            case '\\':
            case '{':
            case '}':
                addText(String.valueOf(c));
                break;
            case '~':
                addText("\u00A0");
                break;
            case '_':
                addText("\u2011");
                break;
            case '-':
                // optional hyphen: not shown
                break;
            // A backslash before a line end counts as a paragraph break.
            case '\r':
            case '\n':
                addText("\n");
                break;
            case '\'':
                readHexByte();
                break;
            // atStart stays true, so the word after \* still counts as the group's first word and
            // can name the destination.
            case '*':
                flushText();
                if (state != null && state.atStart) {
                    state.ignorable = true;
                }
                delegate.controlSymbol("\\*", currentContext());
                break;
            default:
                flushText();
                delegate.controlSymbol("\\" + c, currentContext());
                break;
        }
    }

    /**
     * A missing or non-hex digit stops the parse. A full byte buffer is partly decoded before the
     * new byte goes in.
     */
    private void readHexByte() throws ParseException {
        if (pos + 2 > data.length()) {
            throw new ParseException("Incomplete \\' escape at " + pos);
        }
        int value;
        try {
            value = Integer.parseInt(data.substring(pos, pos + 2), 16);
        } catch (NumberFormatException e) {
            throw new ParseException("Bad \\' escape at " + pos, e);
        }
        pos += 2;
        if (state != null) state.atStart = false;
        if (!pendingBytes.hasRemaining()) {
            decodeCompleteBytes();
        }
        pendingBytes.put((byte) value);
    }

    /**
     * The parameter is an optional '-' and up to 10 digits. A '-' with no digits after it is left
     * unread and becomes text. Examples: \\fs24 gives fs and 24, \\li-360 gives li and -360, and
     * \\b gives b and 1.
     */
    private void readControlWord() throws ParseException {
        int start = pos;
        while (pos < data.length() && isLetter(data.charAt(pos)) && pos - start < MAX_WORD_LENGTH) {
            pos++;
        }
        String word = data.substring(start, pos);

        boolean hasParam = false;
        long param = 1;
        int numStart = pos;
        if (pos < data.length() && data.charAt(pos) == '-') {
            pos++;
        }
        int digitsStart = pos;
        // At most 10 digits with a sign always fit a long, so parseLong cannot overflow.
        while (pos < data.length() && Character.isDigit(data.charAt(pos)) && pos - digitsStart < 10) {
            pos++;
        }
        if (pos > digitsStart) {
            hasParam = true;
            param = Long.parseLong(data.substring(numStart, pos));
        } else {
            pos = numStart;
        }
        // One space ends the word and is part of it.
        if (pos < data.length() && data.charAt(pos) == ' ') {
            pos++;
        }

        handleControlWord(word, hasParam, param);
    }

    private void handleControlWord(String word, boolean hasParam, long param) throws ParseException {
        GroupState s = state;
        boolean first = s != null && s.atStart;
        if (s != null) s.atStart = false;

        if (word.equals("u") && hasParam) {
            addText(String.valueOf((char) (param < 0 ? param + 65536 : param)));
            skipFallback(s == null ? 1 : s.uc);
            return;
        }
        if (word.equals("bin") && hasParam) {
            readBinary((int) Math.max(0, param));
            return;
        }
        String special = SPECIAL_CHARACTERS.get(word);
        if (special != null && currentContext() == RTFParserDelegate.IN_DOCUMENT) {
            addText(special);
            return;
        }

        // Decodes pending bytes with the font in force before this word, so a \\f change applies
        // only to later bytes.
        flushText();
        if (s != null) {
            // A destination word opens its group (after the \* of an ignorable one).
            if (first) {
                Integer destination = DESTINATIONS.get(word);
                if (word.equals("ud")) {
                    // The Unicode copy ("ud") of an "upr" group reads as the text around that group.
                    GroupState upr = groups.peek();
                    s.context = upr != null ? upr.parentContext : RTFParserDelegate.IN_DOCUMENT;
                } else if (destination != null) {
                    s.context = destination;
                    s.isStyleSheet = destination == RTFParserDelegate.IN_STYLESHEET;
                } else if (s.ignorable && (groups.peek() == null || !groups.peek().isStyleSheet)) {
                    s.context = RTFParserDelegate.IN_IGNORABLE;
                }
            }
            switch (word) {
                case "uc":
                    // A negative count becomes 0, and then no fallback characters are skipped.
                    if (hasParam) s.uc = (int) Math.max(0, param);
                    break;
                case "f":
                    if (hasParam) s.font = (int) param;
                    break;
                case "fcharset":
                    // Applies only inside the font table, after the entry's \\f has set the
                    // number: {\\f1\\fcharset204 ...} maps font 1 to windows-1251. An unlisted
                    // \\fcharset leaves the font on the document charset.
                    if (hasParam && s.context == RTFParserDelegate.IN_FONTTABLE && s.font >= 0) {
                        Charset cs = charsetForFontCharset((int) param);
                        if (cs != null) fontCharsets.put(s.font, cs);
                    }
                    break;
                case "s":
                case "cs":
                case "ds":
                case "ts":
                    if (hasParam) s.style = (int) param;
                    break;
                case "pard":
                    s.style = 0;
                    break;
                case "ansicpg": {
                    // An unsupported code page gives windows-1252 or ISO-8859-1, not the charset
                    // in force before.
                    Charset cs = hasParam ? charsetForCodePage((int) param) : null;
                    if (cs != null) documentCharset = cs;
                    break;
                }
                case "mac":
                    setDocumentCharset("x-MacRoman");
                    break;
                case "pc":
                    setDocumentCharset("IBM437");
                    break;
                case "pca":
                    setDocumentCharset("IBM850");
                    break;
                default:
                    break;
            }
        }
        delegate.controlWord("\\" + word, param, currentContext());
    }

    private void setDocumentCharset(String name) {
        try {
            documentCharset = Charset.forName(name);
        } catch (Exception ignored) {
            // keep the one in force
        }
    }

    /** Skips the fallback characters after \\uN: plain characters and \'hh escapes. */
    private void skipFallback(int count) {
        while (count > 0 && pos < data.length()) {
            char c = data.charAt(pos);
            if (c == '\r' || c == '\n') {
                pos++;
            } else if (c == '\\' && pos + 1 < data.length() && data.charAt(pos + 1) == '\'') {
                // Clamped so a cut-off escape cannot move pos past the end of the data.
                pos = Math.min(data.length(), pos + 4);
                count--;
            } else if (c == '{' || c == '}' || c == '\\') {
                break;
            } else {
                pos++;
                count--;
            }
        }
    }

    /**
     * Writes the low 8 bits of each of the next length characters to the delegate's stream. A null
     * stream skips the data, and a length past the end stops at the end of the data.
     */
    private void readBinary(int length) throws ParseException {
        flushText();
        int end = Math.min(data.length(), pos + length);
        OutputStream out = delegate.getNextOutputStream(currentContext());
        if (out != null) {
            try {
                for (int i = pos; i < end; i++) {
                    out.write(data.charAt(i) & 0xFF);
                }
                out.flush();
            } catch (IOException e) {
                throw new ParseException("Cannot write \\bin data", e);
            }
        }
        pos = end;
    }

    /**
     * Pending \'hh bytes are decoded first, so escaped and plain characters keep their input
     * order.
     */
    private void addText(String s) {
        if (state != null) state.atStart = false;
        decodePendingBytes();
        text.append(s);
    }

    /**
     * Decodes every pending byte, including an unfinished sequence, which Charset.decode replaces.
     */
    private void decodePendingBytes() {
        if (pendingBytes.position() == 0) {
            return;
        }
        pendingBytes.flip();
        text.append(pendingCharset().decode(pendingBytes));
        pendingBytes.clear();
    }

    /** The current font's charset, or the document's when the font names none. */
    private Charset pendingCharset() {
        Charset cs = null;
        if (state != null && state.font >= 0) {
            cs = fontCharsets.get(state.font);
        }
        if (cs == null) {
            cs = documentCharset;
        }
        return cs;
    }

    /** Decodes the whole characters in the pending bytes and keeps an unfinished one. */
    private void decodeCompleteBytes() {
        // With endOfInput false the decoder stops before a trailing incomplete sequence, and
        // compact keeps those bytes for the next escape. If the buffer is still full, nothing
        // could be decoded, and all 16 bytes are forced out.
        pendingBytes.flip();
        CharBuffer out = CharBuffer.allocate(pendingBytes.remaining() * 2);
        pendingCharset().newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE).decode(pendingBytes, out, false);
        out.flip();
        text.append(out);
        pendingBytes.compact();
        if (!pendingBytes.hasRemaining()) {
            decodePendingBytes();
        }
    }

    /**
     * The style name comes from the current group's style number; it is null when no group is open
     * or the number has no name.
     */
    private void flushText() throws ParseException {
        decodePendingBytes();
        if (text.length() == 0) {
            return;
        }
        String t = text.toString();
        text.setLength(0);
        int context = currentContext();
        if (context == RTFParserDelegate.IN_STYLESHEET && state != null) {
            styleName.append(t);
        }
        delegate.text(t, state == null ? null : styleNames.get(state.style), context);
    }

    /** A style sheet entry ends: its name is the text up to ';'. */
    private void endStyleName(int style) {
        String name = styleName.toString();
        styleName.setLength(0);
        // "Heading 1;" gives "Heading 1". An entry with no text leaves its number unnamed.
        int semicolon = name.indexOf(';');
        if (semicolon >= 0) {
            name = name.substring(0, semicolon);
        }
        name = name.trim();
        if (!name.isEmpty()) {
            styleNames.put(style, name);
        }
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Unlisted numbers become "windows-" plus the number, so 1251 gives windows-1251. An
     * unsupported name falls back to windows-1252 and then ISO-8859-1, so the result is never
     * null.
     */
    private static Charset charsetForCodePage(int codePage) {
        String name;
        switch (codePage) {
            case 437:
                name = "IBM437";
                break;
            case 850:
                name = "IBM850";
                break;
            case 932:
                name = "Shift_JIS";
                break;
            case 936:
                name = "GBK";
                break;
            case 949:
                name = "EUC-KR";
                break;
            case 950:
                name = "Big5";
                break;
            case 10000:
                name = "x-MacRoman";
                break;
            case 65001:
                name = "UTF-8";
                break;
            default:
                name = "windows-" + codePage;
                break;
        }
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            try {
                return Charset.forName("windows-1252");
            } catch (Exception e2) {
                return Charset.forName("ISO-8859-1");
            }
        }
    }

    /**
     * RTF \\fcharset number to code page, then to charset: 204 gives 1251, which gives
     * windows-1251.
     */
    private static Charset charsetForFontCharset(int fcharset) {
        int codePage;
        switch (fcharset) {
            case 0: codePage = 1252; break;
            case 77: codePage = 10000; break;
            case 128: codePage = 932; break;
            case 129: codePage = 949; break;
            case 134: codePage = 936; break;
            case 136: codePage = 950; break;
            case 161: codePage = 1253; break;
            case 162: codePage = 1254; break;
            case 163: codePage = 1258; break;
            case 177: codePage = 1255; break;
            case 178: codePage = 1256; break;
            case 186: codePage = 1257; break;
            case 204: codePage = 1251; break;
            case 222: codePage = 874; break;
            case 238: codePage = 1250; break;
            case 255: codePage = 437; break;
            default: return null; // default (1), symbol (2) and the rest: the document's code page
        }
        return charsetForCodePage(codePage);
    }
}
