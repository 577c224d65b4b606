package com.cyvatro.android.core.async

import com.cyvatro.android.dialogs.AsyncTaskDialog
import com.cyvatro.android.dialogs.DialogScreen
import com.cyvatro.android.dialogs.rx.ScreenFlow
import com.cyvatro.android.dialogs.statelessAndroidDialog
import com.cyvatro.android.logging.SpLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AsyncTaskBlockingHelper(flow: ScreenFlow<in DialogScreen>) {
	/**
	 * Unchecked cast. Only the screen-showing side of the flow is used here.
	 */
	val flow : ScreenFlow<DialogScreen> = flow as ScreenFlow<DialogScreen>

	/**
	 * Runs background task and displays a blocking dialog.
	 * Use [background] to lengthy work, make sure to never touch an ui.
	 *
	 * @param background function to run in background
	 */
	fun doInBackground(background: () -> Unit) {
		singleWithBlockingDialog(Single.fromCallable(background)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()))
				.subscribe({ }, { SpLog.logException(it) })
	}

	/**
	 * Runs single and displays a blocking dialog while it is subscribed.
	 *
	 * @param background single to run
	 */
	fun <T : Any> singleWithBlockingDialog(background: Single<T>): Single<T> {
		// The dialog is shown when the result is subscribed. It is dismissed on success, on error
		// or on dispose.
		return Single.using({ blockingDialog().subscribe() }, { background }, Disposable::dispose)
	}

	private fun blockingDialog(): Single<Void> =
			statelessAndroidDialog(flow) { activity, _ ->
				AsyncTaskDialog(activity)
			}
}
