/*
 * Holds the current set of shared items for observers: the observable re-reads the set each time
 * notifyDataChanges fires, so cache() and clear() reach subscribers only after that call.
 */
package com.cyvatro.android.spsl

import com.jakewharton.rxrelay2.BehaviorRelay
import com.cyvatro.android.spsl.model.SharedItem

import io.reactivex.Observable

import java.util.HashSet

class SharedItemCache {

    /**
     * Seeded with a value, so each new subscriber gets the current set at once.
     */
    private val updates: BehaviorRelay<Unit> = BehaviorRelay.createDefault(Unit)
    private var sharedItemSet: Set<SharedItem> = HashSet()

    init {
        clear()
    }

    fun getAllItems(): MutableSet<SharedItem> {
        return HashSet(sharedItemSet)
    }

    fun getAllItemsObservable(): Observable<Set<SharedItem>> {
        return updates.hide().map {
            sharedItemSet
        }
    }

    fun clear() {
        sharedItemSet = HashSet()
    }

    fun cache(siSet: Set<SharedItem>) {
        sharedItemSet = siSet
    }

    fun findById(id: String): SharedItem? = sharedItemSet.firstOrNull { id == it.id }

    fun notifyDataChanges() {
        updates.accept(Unit)
    }
}
