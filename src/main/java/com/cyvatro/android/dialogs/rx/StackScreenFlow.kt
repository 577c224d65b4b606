package com.cyvatro.android.dialogs.rx

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the shown screens on a stack. Only the top screen is passed to a subscribed dispatcher;
 * [emptyScreen] is passed while the stack is empty. Disposing the result of [show] takes that screen
 * off the stack, wherever it is, so the screen below becomes the top again.
 *
 * The top screen is remembered while no dispatcher is subscribed, so a dispatcher subscribed later
 * (e.g. an activity that was restarted) shows it again.
 */
open class StackScreenFlow<S>(emptyScreen: S) : ScreenFlow<S> {

    /** Each show() gets its own entry, so the same screen shown twice is two stack entries. */
    private class Entry<S>(val screen: S)

    private val stack = ArrayList<Entry<S>>()
    private val emptyEntry = Entry(emptyScreen)
    private val top = BehaviorSubject.createDefault(emptyEntry)

    override fun show(screen: S): Disposable {
        val entry = Entry(screen)
        synchronized(stack) {
            stack.add(entry)
            publishTop()
        }
        return Disposables.fromAction {
            synchronized(stack) {
                stack.remove(entry)
                publishTop()
            }
        }
    }

    /**
     * Shows the current top screen on [screenDispatcher] and each later one in its place. Disposing
     * the result dismisses the screen shown last.
     */
    fun subscribe(screenDispatcher: ScreenDispatcher<in S>): Disposable =
            top.distinctUntilChanged()
                    .map { it.screen }
                    .subscribe(screenDispatcher)

    private fun publishTop() {
        top.onNext(if (stack.isEmpty()) emptyEntry else stack[stack.size - 1])
    }
}
