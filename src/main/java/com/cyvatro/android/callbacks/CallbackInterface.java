package com.cyvatro.android.callbacks;

/**
 * What the page-side autofill interfaces need from the page they serve: a way to run script in
 * it (now or after a delay) and its address and title.
 */
public interface CallbackInterface {
    void inject(String js);

    void inject(String js, long delayMillis);

    String getUrl();

    String getTitle();
}
