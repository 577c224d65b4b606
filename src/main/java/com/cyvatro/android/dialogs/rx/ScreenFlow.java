/*
 * Same show-and-return-Disposable contract as ScreenDispatcher, typed by ScreenType.
 */
package com.cyvatro.android.dialogs.rx;

import io.reactivex.disposables.Disposable;

public interface ScreenFlow<ScreenType> {
    public Disposable show(ScreenType screen);
}
