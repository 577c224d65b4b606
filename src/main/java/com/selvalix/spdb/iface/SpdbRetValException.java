/*
 * Unchecked exception carrying the numeric result code that RetVal.checkRetValOk throws for any
 * non-zero code.
 */
package com.selvalix.spdb.iface;

public class SpdbRetValException extends RuntimeException {

    public final int retVal;

    public SpdbRetValException(int val) {
        super("Unexpected retVal: " + val);
        retVal = val;
    }

    public int getRetVal() {
        return retVal;
    }
}
