package com.cyvatro.android.rtf.parser;

import java.io.OutputStream;
import java.util.List;

/**
 * Receives what RTFParser finds, in document order. Every call carries the context it was found
 * in: one of the IN_* values, where IN_DOCUMENT is the text a reader sees.
 */
public interface RTFParserDelegate {

    /** The document's own text. */
    int IN_DOCUMENT = 0;
    /** The font table; its text is the font names, each ended by ';'. */
    int IN_FONTTABLE = 1;
    int IN_FILETABLE = 2;
    /** The colour table, with \red, \green and \blue words per entry. */
    int IN_COLORTABLE = 3;
    int IN_STYLESHEET = 4;
    int IN_LISTTABLE = 5;
    int IN_REVTABLE = 6;
    /** Document information: title, author and the like. */
    int IN_INFO = 7;
    /** Picture data, as hexadecimal text. */
    int IN_PICT = 8;
    /** Embedded object data. */
    int IN_OBJECT = 9;
    /** A destination marked ignorable ("\*") that this parser does not read. */
    int IN_IGNORABLE = 10;

    void startDocument() throws ParseException;

    /**
     * @param context the context in force where the group opens
     */
    void openGroup(int context) throws ParseException;

    /**
     * @param context the context of the group that closes
     */
    void closeGroup(int context) throws ParseException;

    /**
     * @param text    decoded text: characters, escaped characters, "\n" for a paragraph or line
     *                break and "\t" for a tab
     * @param style   the name of the paragraph style in force (from the style sheet), or null
     */
    void text(String text, String style, int context) throws ParseException;

    /**
     * Asked for the raw data of a \bin word; null skips the data.
     */
    OutputStream getNextOutputStream(int context) throws ParseException;

    /**
     * Called when the style sheet ends, with one Map.Entry per style: its number and its name.
     */
    void styleList(List stylePairsList) throws ParseException;

    void endDocument() throws ParseException;

    /**
     * @param controlSymbolName a backslash and the symbol, e.g. "\*" or "\:"
     */
    void controlSymbol(String controlSymbolName, int context) throws ParseException;

    /**
     * @param controlWordName      a backslash and the word, e.g. "\b"
     * @param controlWordParameter its parameter; words without one get 1, so "\b" means on
     */
    void controlWord(String controlWordName, long controlWordParameter, int context) throws ParseException;
}
