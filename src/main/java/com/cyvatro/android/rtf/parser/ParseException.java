package com.cyvatro.android.rtf.parser;

/**
 * Thrown when the RTF data cannot be parsed, or by a delegate to stop the parse.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
