package com.cyvatro.android.rtf;

/**
 * A piece of a parsed RTF document: text, a control word or a control symbol, with the parser
 * context it came from (0 for the document's own text).
 */
public abstract class RtfObject {

    public int context;

    public RtfObject(int context) {
        this.context = context;
    }

    public int getContext() {
        return context;
    }
}
