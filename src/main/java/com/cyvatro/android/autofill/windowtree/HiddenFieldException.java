/*
 * Unchecked exception that carries only a message string, so it needs no throws clause.
 */
package com.cyvatro.android.autofill.windowtree;

public class HiddenFieldException extends RuntimeException {
    public HiddenFieldException(String exceptionText) {
        super(exceptionText);
      }
}
