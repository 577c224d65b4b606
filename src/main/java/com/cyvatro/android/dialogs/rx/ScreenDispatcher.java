/*
 * Contract for showing a screen value and getting back an RxJava Disposable.
 */
package com.cyvatro.android.dialogs.rx;

import io.reactivex.disposables.Disposable;

public interface ScreenDispatcher<S> {
    public Disposable show(S screen);
}
