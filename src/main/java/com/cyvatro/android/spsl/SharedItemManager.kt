/*
 * Wraps the Spsl library layer (SpslApi) for the app. It starts the library and registers its UI
 * callbacks, and answers the library's requests for the database handle. It loads all shared web
 * items into a SharedItemCache and exposes filtered, sorted views of that cache. Callers run
 * cache() to reload and then notifyDataChanges() to push the new set to every observable here.
 * Each observable recomputes its list from the cache when it emits. Lookups by account or login id
 * scan the cached items, and destroy() empties the cache and shuts the library down.
 */
package com.cyvatro.android.spsl

import android.app.Application

import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.core.exception.SpUnexpectedStateException
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.model.acc.AccountLogin
import com.cyvatro.android.model.acc.AccountWeb
import com.cyvatro.android.spsl.api.SpslApi
import com.cyvatro.android.spsl.api.helpers.SpslTs
import com.cyvatro.android.spsl.api.ifc.SpslException
import com.cyvatro.android.spsl.api.ifc.SpslJniApi
import com.cyvatro.android.spsl.loader.SharedItemLoader
import com.cyvatro.android.spsl.model.SharedItem
import com.cyvatro.android.spsl.model.SharedItemStatus
import com.cyvatro.android.spsl.model.SharedItemType
import com.cyvatro.android.spsl.model.SharedItemUser
import com.cyvatro.android.spsl.model.SharedWebItem

import io.reactivex.Observable

import java.text.Collator
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet
import java.util.TreeMap

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class SharedItemManager @Inject constructor(private val application: Application,
                                            private val spAppManager: Provider<SpAppManager>,
                                            private val spItemManager: SpItemManager

) : SpslJniApi.SpslSpdbGetHandleCallback {

    /**
     * Single cache behind every list and observable below; cache() replaces it wholesale and
     * clear() empties it.
     */
    private val sharedItemCache = SharedItemCache()
    private val spslApi = SpslApi(this)
    private var sharedWebItemsTs: SpslTs? = null

    /**
     * Runs during construction, before collator and the comparators below are assigned, so
     * initialize() must not touch them; a thrown SpslException aborts construction.
     */
    init {
        initialize()
    }

    private val collator: Collator = com.cyvatro.android.misc.collator

    /**
     * Orders pending items by name, then by owner; e.g. two items named "Mail" owned by "b" and
     * "a" sort with owner "a" first.
     */
    private val sortPendingItemsComparator: Comparator<SharedItem> = object : Comparator<SharedItem> {
        override fun compare(t1: SharedItem, t2: SharedItem): Int {
            val c = collator.compare(t1.name, t2.name)
            return if (c == 0) {
                collator.compare(t1.sharedItemOwner, t2.sharedItemOwner)
            } else c
        }
    }

    /**
     * Orders users by email, then item name, and by account name only when both items are web
     * accounts; every branch ends by returning c.
     */
    private val sortByUserComparator: Comparator<SharedItemUser> = object : Comparator<SharedItemUser> {
        override fun compare(t1: SharedItemUser, sharedItemUser2: SharedItemUser): Int {
            var c = collator.compare(t1.email, sharedItemUser2.email)

            if (c == 0) {
                val si1 = t1.sharedItem
                val si2 = sharedItemUser2.sharedItem

                c = collator.compare(si1.name, si2.name)

                if (c == 0 && si1.type == SharedItemType.WEB_ACCOUNT && si2.type == SharedItemType.WEB_ACCOUNT) {
                    c = collator.compare((si1 as SharedWebItem).accountName, (si2 as SharedWebItem).accountName)
                } else {
                    return c
                }
            } else {
                return c
            }
            return c
        }

    }

    /**
     * Orders items by name; two web accounts with equal names fall back to account name, then
     * owner, while other types with equal names compare as 0.
     */
    private val sortByItemsComparator: Comparator<SharedItem> = object : Comparator<SharedItem> {
        override fun compare(t1: SharedItem, t2: SharedItem): Int {
            var c = collator.compare(t1.name, t2.name)

            if (c == 0 && t1.type == SharedItemType.WEB_ACCOUNT && t2.type == SharedItemType.WEB_ACCOUNT) {
                c = collator.compare((t1 as SharedWebItem).accountName, (t2 as SharedWebItem).accountName)
                if (c == 0) {
                    c = collator.compare(t1.sharedItemOwner, t2.sharedItemOwner)
                }
            }
            return c
        }
    }

    fun getAllItems(): MutableSet<SharedItem> {
        return sharedItemCache.getAllItems()
    }

    fun getAllItemsObservable(): Observable<Set<SharedItem>> {
        return sharedItemCache.getAllItemsObservable()
    }

    /**
     * Items with a null status are skipped; only WAITING1, WAITING2 and PENDING count as pending.
     */
    fun getSharedItemPendingList(): List<SharedItem> {
        val ret = ArrayList<SharedItem>()

        sharedItemCache.getAllItems().forEach { si ->
            val status = si.status ?: return@forEach
            when (status) {
                SharedItemStatus.WAITING1, SharedItemStatus.WAITING2, SharedItemStatus.PENDING -> ret.add(si)
                else -> {
                }
            }
        }

        Collections.sort(ret, sortPendingItemsComparator)

        return ret
    }

    /**
     * The emitted set is ignored; each emission re-reads the cache through
     * getSharedItemPendingList.
     */
    fun getSharedItemPendingListObservable(): Observable<List<SharedItem>> {
        return sharedItemCache.getAllItemsObservable().map {
            getSharedItemPendingList()
        }
    }

    /**
     * Works on a copy of the cache and returns the ACTIVE items as an unsorted ArrayList.
     */
    fun getSharedItemActiveList() = sharedItemCache.getAllItems()
            .filter { it.status == SharedItemStatus.ACTIVE }
            .mapTo(ArrayList(), { it })

    fun getSharedItemUsersMap(): Map<String, Int> = groupByUser()

    fun getSharedItemUsersMapObservable(): Observable<Map<String, Int>> {
        return sharedItemCache.getAllItemsObservable().map {
            groupByUser()
        }
    }

    /**
     * Counts, per lower-cased email, how many user entries it has across active items, with keys
     * kept sorted by the TreeMap; e.g. "Ann@x" on one item and "ann@x" on another give
     * {"ann@x"=2}.
     */
    private fun groupByUser(): Map<String, Int> {
        val ret = TreeMap<String, Int>()

        getSharedItemActiveList().forEach { si ->
            si.sharedItemUserSet.forEach {
                val userEml = it.email.toLowerCase()
                if (ret.containsKey(userEml).not()) {
                    ret.put(it.email.toLowerCase(), 1)
                } else {
                    ret.put(it.email.toLowerCase(), ret.get(it.email.toLowerCase())!! + 1)
                }
            }
        }

        return ret
    }

    fun getSharedItemUserByItemsObservable(): Observable<List<SharedItem>> {
        return sharedItemCache.getAllItemsObservable()
                .map {
                    val ret = ArrayList<SharedItem>()
                    ret.addAll(getSharedItemActiveList())
                    Collections.sort(ret, sortByItemsComparator)
                    ret
                }
    }

    /**
     * Starts the library, resets the web-item timestamp to SpslTs(null), then registers the UI
     * message callback; init calls it once.
     */
    @Throws(SpslException::class)
    fun initialize() {
        spslApi.initialize()
        sharedWebItemsTs = SpslTs(null)
        spslApi.registerUiMessageCallback(SharedUiMessagesCallbackWrapper(application))
    }

    @Throws(SpslException::class)
    fun unlockSharedUser() {
        spslApi.unlockSharedUser()
    }

    @Throws(SpslException::class)
    fun removeSharedData(nativeDbHandle: Long) {
        spslApi.removeSharedData(nativeDbHandle)
    }

    @Throws(SpslException::class)
    override fun onSpdbGetHandle(): Long {
        val spdbManager = spAppManager.get().spdbManager ?: throw SpslException(4, "spdbManager is null")

        return spdbManager.dbHandle?.value
                ?: throw SpslException(4, "spdbManager.dbHandle is null")
    }

    /**
     * Full reload: enumerates all web items from an empty timestamp, loads each item's details
     * through SharedItemLoader, then swaps the whole set into the cache. Observers are not
     * notified here; call notifyDataChanges() afterwards.
     */
    @Throws(SpslException::class)
    fun cache() {
        SpLog.log("SPSL SharedItemManager, reloadCache start")

        val timeStart = System.currentTimeMillis()

        // Collecting into a HashSet drops items that are equal by SharedItem.equals.
        val items = HashSet<SharedItem>()
        items.addAll(spslApi.enumerateSharedWebItem(SpslTs(null)))

        SpLog.log("SPSL SharedItemManager, delta items ${items.size}")

        val sharedItemLoader = SharedItemLoader(spslApi)
        items.forEach { si ->
            sharedItemLoader.loadAll(si)
        }

        sharedItemCache.cache(items)

        val msg = "SPSL SharedItemManager, reloadCache finished. It took ${System.currentTimeMillis() - timeStart} millis"
        SpLog.log(msg)

        if (CyvaTroApp.DEBUG)
            SpDialogs.showToast(CyvaTroApp.getAppContext(), msg,
                    true, SpDialogs.ToastStyle.INFO)
    }

    fun notifyDataChanges() {
        sharedItemCache.notifyDataChanges()
    }

    /**
     * Every SpslException is caught here: code 6 passes silently, and others are logged and shown
     * as a toast in debug builds. The last-sync time is stored only when spslApi.synchronize()
     * returns normally.
     */
    fun synchronize() {
        try {
            SpLog.log("SPSL SharedItemManager, synchronize start")

            val timeStart = System.currentTimeMillis()
            spslApi.synchronize()

            SpLog.log("SPSL SharedItemManager, synchronize took ${System.currentTimeMillis() - timeStart} millis")
            SettingsPref.getInstance().lastSyncTimestamp = System.currentTimeMillis()
        } catch (e: SpslException) {
            if (e.spslRet != 6) {
                SpLog.logException(e)
                if (CyvaTroApp.DEBUG)
                    SpDialogs.showToast(CyvaTroApp.getAppContext(), "Could not synchronize shared items",
                            true, SpDialogs.ToastStyle.WARNING)
            }
        }
    }

    /**
     * Linear scan over a copy of the cache that matches only SharedWebItem entries whose idAccount
     * equals the given id.
     */
    fun isSharedWebAccount(accountIdFromSPDB: Long): Boolean {
        sharedItemCache.getAllItems().forEach {
            if (it is SharedWebItem && it.idAccount!!.toLong() == accountIdFromSPDB) {
                return true
            }
        }
        return false
    }

    /**
     * Negative ids return null without scanning; otherwise the first web item with a matching
     * idLogin is returned.
     */
    fun getSharedWebItemByLoginId(loginIdFromSPDB: Long): SharedWebItem? {
        if (loginIdFromSPDB < 0) {
            return null
        }
        sharedItemCache.getAllItems().forEach {
            if (it is SharedWebItem && it.idLogin!!.toLong() == loginIdFromSPDB) {
                return it
            }
        }
        return null
    }

    fun isSharedLogin(loginIdFromSPDB: Long): Boolean {
        sharedItemCache.getAllItems().forEach {
            if (it is SharedWebItem && it.idLogin!!.toLong() == loginIdFromSPDB) {
                return true
            }
        }
        return false
    }

    fun findById(id: String): SharedItem? = sharedItemCache.findById(id)

    /**
     * Passes a one-element id array to the library; this method does not change the cache.
     */
    @Throws(SpslException::class)
    fun sharedItemReject(sharedItem: SharedItem) {
        spslApi.sharedItemReject(arrayOf(sharedItem.id))
    }

    @Throws(SpslException::class)
    fun sharedItemAccept(sharedItem: SharedItem) {
        spslApi.sharedItemAccept(arrayOf(sharedItem.id))
    }

    /**
     * Empties the cache before shutting down, without notifying observers. Errors from
     * unregistering or finalizing are logged rather than rethrown, and the timestamp is reset
     * either way.
     */
    @Throws(SpslException::class)
    fun destroy() {
        clear()
        try {
            spslApi.unregisterUiMessageCallback()
            spslApi.spslFinalize()
        } catch (e: SpslException) {
            SpLog.logException(e)
        }
        sharedWebItemsTs = SpslTs(null)
    }

    fun clear() {
        sharedItemCache.clear()
    }

    /**
     * Collects every user entry on active items whose email matches ignoring case, sorted with
     * sortByUserComparator.
     */
    fun getSharedItemUserByUser(email: String): List<SharedItemUser> {
        val users = ArrayList<SharedItemUser>()
        getSharedItemActiveList().forEach { si ->
            si.sharedItemUserSet.forEach { siu ->
                if (email.equals(siu.email, true)) {
                    users.add(siu)
                }
            }
        }

        Collections.sort(users, sortByUserComparator)

        return users
    }

    fun getSharedItemUserByUserObservable(email: String): Observable<List<SharedItemUser>> = getAllItemsObservable().map {
        getSharedItemUserByUser(email)
    }

    /**
     * Resolves the item's account in SpItemManager and throws SpUnexpectedStateException if no
     * account has that id.
     */
    fun getSpItem(item: SharedWebItem): AccountWeb {
        return spItemManager.getAccountWebById(item.idAccount!!.toLong())
                ?: throw SpUnexpectedStateException("accountWeb with idAccount ${item.idAccount} not exists")
    }

    fun getSpItemLogin(item: SharedWebItem): AccountLogin {
        return spItemManager.getAccountLoginById(item.idLogin!!.toLong())
                ?: throw SpUnexpectedStateException("accountLogin with idLogin ${item.idLogin} not exists")
    }

    fun getSortByUserComparator(): Comparator<SharedItemUser> {
        return sortByUserComparator
    }
}
