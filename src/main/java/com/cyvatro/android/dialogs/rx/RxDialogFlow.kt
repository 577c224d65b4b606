/*
 * Ties shown screens to Rx lifetimes: dialog builds a screen around a result callback and emits
 * its result once, while the Observable extension keeps only the latest screen shown.
 */
package com.cyvatro.android.dialogs.rx

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun <S, R> ScreenFlow<in S>.dialog(screenFactory: (DialogResultCallback<R>) -> S): Single<R> {
    // The CompositeDisposable holds what show returns, and Single.using disposes it on success or
    // on unsubscription.
    return Single.using<R, CompositeDisposable>({ CompositeDisposable() },
            { dismissScreen ->
                Single.create<R> { emitter ->
                    val callback = object : DialogResultCallback<R> {
                        override fun dismissWithResult(result: R) {
                            emitter.onSuccess(result)
                        }
                    }
                    val screen = screenFactory(callback)
                    dismissScreen.add(show(screen))
                }
            },
            CompositeDisposable::dispose)
}

fun <S> Observable<S>.subscribe(screenDispatcher: ScreenDispatcher<in S>): Disposable {
    // switchMap disposes the previous inner Observable, and with it the previous screen's handle,
    // whenever a new screen arrives; inner Observables never complete.
    return switchMap { screen ->
        Observable.create<Any>({ emitter -> emitter.setDisposable(screenDispatcher.show(screen)); })
    }.subscribe()
}
