/*
 * Returns a new ClipboardManagerCompatImplHC for the given context on every call.
 */
package com.cyvatro.android.misc.clipboardcompat;

import android.content.Context;

public class ClipboardManagerCompatFactory {
    public static ClipboardManagerCompat create(Context context) {
        return new ClipboardManagerCompatImplHC(context);
    }
}
