// Stand-in for com.pixplicity.sharp.SvgParseException (part of the Sharp SVG renderer, not served
// by any registry this project reaches): thrown when the data is not usable SVG.
package com.pixplicity.sharp;

public class SvgParseException extends RuntimeException {

    public SvgParseException(String message) {
        super(message);
    }

    public SvgParseException(Throwable cause) {
        super(cause);
    }
}
