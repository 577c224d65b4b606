package com.cyvatro.android.misc.clipboardcompat;

/**
 * Compat interface of {@link android.content.ClipboardManager}; instances come from
 * {@link ClipboardManagerCompatFactory}.
 */
public abstract class ClipboardManagerCompat {

    public abstract void addPrimaryClipChangedListener(OnPrimaryClipChangedListener listener);

    public abstract void removePrimaryClipChangedListener(OnPrimaryClipChangedListener listener);

    public abstract CharSequence getText();

    public abstract void setText(CharSequence text);

    public abstract boolean hasText();
}
