/*
 * Filters a list of stored items against a typed query and returns the matches as an Rx Single.
 * filterRx normalizes the query, then keeps each item for which any string from getSearchStrings
 * contains it. getSearchStrings collects the item's name plus fields that depend on its type, each
 * passed through normalizeString, so both sides are compared in the same lower-cased, trimmed
 * form. spItemManager must be injected before web or app accounts are filtered, because their
 * logins are read from it.
 */
package com.cyvatro.android.lists

import android.text.TextUtils

import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.acc.AccountApp
import com.cyvatro.android.model.acc.AccountBase
import com.cyvatro.android.model.acc.AccountWeb
import com.cyvatro.android.model.bm.Bookmark
import com.cyvatro.android.model.id.Identity
import com.cyvatro.android.model.memo.Memo

import io.reactivex.Observable
import io.reactivex.Single

import java.util.Locale

import javax.inject.Inject

class AccountsFilter @Inject constructor() {
    @Inject
    lateinit var spItemManager: SpItemManager

    /**
     * Read once at construction, so this instance lower-cases with that locale even if the app
     * locale changes later.
     */
    val locale: Locale = CyvaTroApp.getLocale()

    fun <T : SPItem> filterRx(list: List<T>, cons: CharSequence): Single<List<T>> {
        // An empty query returns the list as is. A query of spaces is not empty: it normalizes to
        // "", which is contained in every non-empty field, so every item with one matches.
        return if (!TextUtils.isEmpty(cons)) {
            val constraint = normalizeString(cons.toString())
            Observable.fromIterable(list).filter({ item ->
                getSearchStrings(item).any { checkField(it, constraint) }
            }).toList()
        } else {
            Single.just(list)
        }
    }

    fun getSearchStrings(item: SPItem): List<String> {
        val strings = ArrayList<String>()
        // identities are excluded from search
        if (item is Identity) return strings
        // An item with an empty name yields no strings, so it never matches a non-empty query.
        val nameLoc = item.name
        if (TextUtils.isEmpty(nameLoc)) return strings
        strings.add(normalizeString(nameLoc!!))
        when (item) {
            is AccountWeb, is AccountApp -> {
                val logins = spItemManager.getAccountLogins(item as AccountBase)
                for (login in logins) {
                    strings.add(normalizeString(login.username!!))
                    strings.add(normalizeString(login.description!!))
                }
                when (item) {
                    is AccountWeb -> {
                        strings.add(normalizeString(item.url!!))
                        strings.add(normalizeString(item.comment!!))
                    }
                    is AccountApp -> {
                        strings.add(normalizeString(item.url!!))
                        strings.add(normalizeString(item.link))
                        strings.add(normalizeString(item.comment!!))
                    }
                }
            }
            is Bookmark -> {
                strings.add(normalizeString(item.url!!))
            }
            is Memo -> {
                strings.add(normalizeString(item.plainDoc!!))
            }
        }
        return strings
    }

    fun normalizeString(str: String): String {
        // The query "  GMail " becomes "gmail", which matches a name "My Gmail" normalized to "my
        // gmail"; the trim predicate also strips control characters at both ends.
        return str.toLowerCase(locale).trim { it <= ' ' }
    }

    fun checkField(valueToTest: String, filter: String): Boolean {
        // An empty field never matches, not even an empty filter.
        return if (!TextUtils.isEmpty(valueToTest)) valueToTest.contains(filter) else false
    }
}
