package com.cyvatro.android.misc.clipboardcompat;

/**
 * Compat form of {@link android.content.ClipboardManager.OnPrimaryClipChangedListener}.
 */
public interface OnPrimaryClipChangedListener {
    void onPrimaryClipChanged();
}
