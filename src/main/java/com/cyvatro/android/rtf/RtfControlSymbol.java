/*
 * Holds the name and context of a parsed RTF control symbol, and prints both after the class name
 * for debugging.
 */
package com.cyvatro.android.rtf;

public class RtfControlSymbol extends RtfObject {

    public String controlSymbol;

    public RtfControlSymbol(String controlSymbol, int context) {
        super(context);
        this.controlSymbol = controlSymbol;
    }

    @Override
    public String toString() {
        return RtfControlSymbol.class.getCanonicalName() + ": "
                + controlSymbol + "; " + getContext();
    }
}
