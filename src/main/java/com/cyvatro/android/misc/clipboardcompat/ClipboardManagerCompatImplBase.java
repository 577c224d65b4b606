package com.cyvatro.android.misc.clipboardcompat;

import java.util.ArrayList;

/**
 * Keeps the added listeners and tells each of them about a change. Subclasses lock on the list
 * when they read its size.
 */
public abstract class ClipboardManagerCompatImplBase extends ClipboardManagerCompat {

    public final ArrayList<OnPrimaryClipChangedListener> mPrimaryClipChangedListeners = new ArrayList<>();

    @Override
    public void addPrimaryClipChangedListener(OnPrimaryClipChangedListener listener) {
        synchronized (mPrimaryClipChangedListeners) {
            mPrimaryClipChangedListeners.add(listener);
        }
    }

    @Override
    public void removePrimaryClipChangedListener(OnPrimaryClipChangedListener listener) {
        synchronized (mPrimaryClipChangedListeners) {
            mPrimaryClipChangedListeners.remove(listener);
        }
    }

    /**
     * Calls a copy of the list, so a listener may remove itself while being called.
     */
    public final void notifyPrimaryClipChanged() {
        final OnPrimaryClipChangedListener[] listeners;
        synchronized (mPrimaryClipChangedListeners) {
            listeners = mPrimaryClipChangedListeners.toArray(new OnPrimaryClipChangedListener[0]);
        }
        for (OnPrimaryClipChangedListener listener : listeners) {
            listener.onPrimaryClipChanged();
        }
    }
}
