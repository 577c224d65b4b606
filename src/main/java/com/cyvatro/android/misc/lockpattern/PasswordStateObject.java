/*
 * Collects password text through append until passwordComplete passes the text once to
 * onPasswordComplete and clears the buffer; while ended stays true, later completions do nothing.
 */
package com.cyvatro.android.misc.lockpattern;

public class PasswordStateObject {

    public StringBuilder builder = new StringBuilder("");
    public boolean ended = false;

    public StringBuilder append(String string) {
        return builder.append(string);
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    public void passwordComplete() {
        if(!ended) {
            ended = true;
            onPasswordComplete(toString());
            builder = new StringBuilder("");
        }
    }

    public void onPasswordComplete(String password) {}
}
