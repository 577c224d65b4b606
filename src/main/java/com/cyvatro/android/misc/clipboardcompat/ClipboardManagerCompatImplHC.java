/*
 * Adapts the platform ClipboardManager to the ClipboardManagerCompat contract. The base class
 * keeps the compat listeners in mPrimaryClipChangedListeners. This class attaches one platform
 * listener when that collection reaches a single entry and detaches it when it becomes empty,
 * forwarding each platform change through notifyPrimaryClipChanged. getText reads the primary clip
 * first and falls back to the legacy text API, while setText writes a plain-text clip.
 */
package com.cyvatro.android.misc.clipboardcompat;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * The compat implementation for {@link android.content.ClipboardManager} that is used
 * starting from Honeycomb.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ClipboardManagerCompatImplHC extends ClipboardManagerCompatImplBase {
    public final ClipboardManager mClipboardManager;
    public final Context context;

    /**
     * One bridge object is registered with the platform on behalf of all compat listeners.
     */
    public final ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    notifyPrimaryClipChanged();
                }
            };

    public ClipboardManagerCompatImplHC(Context context) {
        this.context = context;
        mClipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void addPrimaryClipChangedListener(OnPrimaryClipChangedListener listener) {
        // The base add runs first, so a size of one means this was the first listener and the
        // platform listener must be attached now.
        super.addPrimaryClipChangedListener(listener);
        synchronized (mPrimaryClipChangedListeners) {
            if (mPrimaryClipChangedListeners.size() == 1) {
                mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
            }
        }
    }

    @Override
    public void removePrimaryClipChangedListener(OnPrimaryClipChangedListener listener) {
        // After the base removal, an empty collection means the last listener is gone, so the
        // platform listener is detached.
        super.removePrimaryClipChangedListener(listener);
        synchronized (mPrimaryClipChangedListeners) {
            if (mPrimaryClipChangedListeners.isEmpty()) {
                mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
            }
        }
    }

    @Override
    public CharSequence getText() {
        // getSystemService can yield null; reads then report no text.
        if (mClipboardManager == null) {
            return null;
        }

        if (mClipboardManager.hasPrimaryClip()) {
            ClipData clipData = mClipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Returns the first item whose raw text is non-empty, coerced to text with the
                // context; items without text are skipped.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    if (!TextUtils.isEmpty(clipData.getItemAt(i).getText())) {
                        return clipData.getItemAt(i).coerceToText(context).toString();//get the current data in the clipboard
                    }
                }
            }
        }

        // Legacy fallback for when no clip item carries text.
        if (mClipboardManager.hasText()) {
            CharSequence text = mClipboardManager.getText();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }

        return null;
    }

    @Override
    public void setText(CharSequence text) {
        if (mClipboardManager != null) {
            // The clip label is the current time in milliseconds, written as a string.
            ClipData clipData = ClipData.newPlainText(String.valueOf(System.currentTimeMillis()), text);
            if (clipData != null) {
                mClipboardManager.setPrimaryClip(clipData);
            }

            // If the legacy read still differs from text after setting the clip, text is written
            // again through the legacy setter; a null legacy read skips this.
            if (mClipboardManager.getText() != null && !mClipboardManager.getText().equals(text)) {
                mClipboardManager.setText(text);
            }
        }
    }

    @Override
    public boolean hasText() {
        // Follows the same reading rules as getText, so it is true only when non-empty text is
        // found.
        return !TextUtils.isEmpty(getText());
    }

}
