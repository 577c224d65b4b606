/*
 * Keeps an in-memory copy of the database records in one hash set per kind: app and web accounts,
 * their logins, bookmarks, memos, identities with their credit cards and bank accounts, and the
 * group trees of the accounts, bookmarks and memos. cache() fills the sets from the database
 * manager in a fixed order and skips the reload while the database modification timestamp matches
 * the one seen at the last load. The add, update and delete methods keep the sets in step with
 * single-record edits, and group item counts are recomputed by a recursive walk over parentGroupID
 * and groupID links. Readers get direct children, whole subtrees, lookups by id, or an Observable
 * that re-reads a group's children each time notifyDataChanges() is called.
 */
package com.cyvatro.android.core.data

import com.jakewharton.rxrelay2.BehaviorRelay
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.getCollator
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.SPItemsGroup
import com.cyvatro.android.model.acc.AccountApp
import com.cyvatro.android.model.acc.AccountBase
import com.cyvatro.android.model.acc.AccountLogin
import com.cyvatro.android.model.acc.AccountWeb
import com.cyvatro.android.model.acc.AccountsAppGroup
import com.cyvatro.android.model.acc.AccountsWebGroup
import com.cyvatro.android.model.bm.Bookmark
import com.cyvatro.android.model.bm.BookmarksGroup
import com.cyvatro.android.model.id.BankAccountsGroup
import com.cyvatro.android.model.id.CreditCardsGroup
import com.cyvatro.android.model.id.IdentitiesGroup
import com.cyvatro.android.model.id.Identity
import com.cyvatro.android.model.id.IdentityBankAccount
import com.cyvatro.android.model.id.IdentityCreditCard
import com.cyvatro.android.model.memo.Memo
import com.cyvatro.android.model.memo.MemosGroup

import io.reactivex.Observable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
open class SpItemManager @Inject constructor() {

    /**
     * One set per record kind; the item sets sit next to the group sets whose ids their groupID
     * values point to.
     */
    internal var appAccounts: MutableSet<AccountApp> = HashSet()
    var appGroups: MutableSet<AccountsAppGroup> = HashSet()
        /**
         * Group sets can only be replaced inside this class, by clear(), though callers can still
         * change their contents through the returned set.
         */
        private set

    internal open var webAccounts: MutableSet<AccountWeb> = HashSet()
    var webGroups: MutableSet<AccountsWebGroup> = HashSet()
        private set

    /**
     * Filled per account in cache(), so after a load it holds the logins of accounts in
     * appAccounts and webAccounts, plus any added later through addAccountLogin.
     */
    var logins: MutableSet<AccountLogin> = HashSet()
        private set
    internal var bookmarks: MutableSet<Bookmark> = HashSet()
    var bookmarkGroups: MutableSet<BookmarksGroup> = HashSet()
        private set

    internal var identities: MutableSet<Identity> = HashSet()

    /**
     * Cards and bank accounts of all identities share one set each; getCreditCards and
     * getBankAccounts filter them by identityID.
     */
    var identityCreditCards: MutableSet<IdentityCreditCard> = HashSet()
        private set
    var identityBankAccounts: MutableSet<IdentityBankAccount> = HashSet()
        private set

    internal var memos: MutableSet<Memo> = HashSet()
    var memoGroups: MutableSet<MemosGroup> = HashSet()
        private set

    /**
     * Created with a default value, so each new subscriber of getGroupItemsObservable gets one
     * emission at once and another for every notifyDataChanges() call.
     */
    private val updates: BehaviorRelay<Unit> = BehaviorRelay.createDefault(Unit)
    /**
     * Database modification timestamp at the last full load, compared in cache() to decide whether
     * a reload is needed.
     */
    private var lastCachedTimestamp = 0L

    /**
     * These getters return the live sets, so callers see and can change the cache; a set obtained
     * before clear() keeps its old contents.
     */
    fun getAppAccounts() = appAccounts
    fun getWebAccounts() = webAccounts
    fun getMemos() = memos
    fun getBookmarks() = bookmarks
    fun getIdentities() = identities

    /**
     * Builds a new set from the five item kinds only; groups, logins, credit cards and bank
     * accounts are left out.
     */
    fun getAllItems(): Set<SPItem> {
        val items = HashSet<SPItem>()
        items.addAll(getWebAccounts())
        items.addAll(getAppAccounts())
        items.addAll(getBookmarks())
        items.addAll(getIdentities())
        items.addAll(getMemos())
        return items
    }

    /**
     * Resets every set and the timestamp so the instance starts in the state clear() leaves.
     */
    init {
        clear()
    }

    /**
     * Removes all items
     */
    fun clear() {
        // Each set is replaced with a new HashSet rather than emptied, which is why references
        // handed out earlier are not affected.
        appAccounts = HashSet()
        appGroups = HashSet()

        webAccounts = HashSet()
        webGroups = HashSet()

        logins = HashSet()
        bookmarks = HashSet()
        bookmarkGroups = HashSet()
        identities = HashSet()
        identityCreditCards = HashSet()
        identityBankAccounts = HashSet()
        memos = HashSet()
        memoGroups = HashSet()
        // With the timestamp reset, the next cache() call reloads unless the database reports the
        // same value.
        lastCachedTimestamp = 0
    }

    /**
     * Caches all records from database to memory
     */
    fun cache(): Boolean {
        // Returns false only when the database manager is missing; both a reload and an unchanged
        // database give true. The StringBuilder collects counts and timings per step and is logged
        // once at the end.
        val startTime = System.currentTimeMillis()
        var execTime: Long

        val application = CyvaTroApp.getAppContext()
        val spAppManager = application.spAppManager
        val spDatabaseManager = spAppManager.spdbManager
        val result = StringBuilder()
        if (spDatabaseManager == null) {
            SpLog.logError("cache(): SPDBManager is null :(")
            return false
        }

        val modificationTimestamp = spDatabaseManager.lastModificationUnixTimestamp

        // When the database reports the same modification timestamp as the last load, the sets are
        // kept as they are and only the total is logged.
        if (this.lastCachedTimestamp == modificationTimestamp) {
            SpLog.logError("cache(): DB not changed\n${result.append("SPItems Cached total: ").append(totalItems())
                    .append(", exec.time: ").append(System.currentTimeMillis() - startTime)}")
            return true
        } else {
            SpLog.logError("cache(): Cache DB")
            // Every set is emptied before refilling, since the loads below only add and would
            // otherwise keep records deleted from the database.
            clear()
        }
        // Stored after clear(), which resets it to 0.
        lastCachedTimestamp = modificationTimestamp

        execTime = System.currentTimeMillis()
        // Groups load first; each section logs the list size, or null when the database returns no
        // list, in which case that set stays empty.
        val list = spDatabaseManager.appGroups
        result.append("AccountsAppGroup: ").append(list?.size ?: "null").append(" ")
        list?.let {
            appGroups.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")


        execTime = System.currentTimeMillis()
        val webList = spDatabaseManager.webGroups
        result.append("AccountsWebGroup: ").append(webList?.size ?: "null").append(" ")
       webList?.let {
           webGroups.addAll(it)
       }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")

        execTime = System.currentTimeMillis()
        val bookmarksList = spDatabaseManager.bookmarkGroups
        result.append("BookmarksGroup: ").append(bookmarksList?.size ?: "null").append(" ")
        bookmarksList?.let {
            bookmarkGroups.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")

        execTime = System.currentTimeMillis()
        val memosList = spDatabaseManager.memoGroups
        result.append("MemosGroup: ").append(memosList?.size ?: "null").append(" ")
        memosList?.let {
            memoGroups.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")


        execTime = System.currentTimeMillis()
        // Accounts must be in place before the login step below, which walks appAccounts and
        // webAccounts.
        val appAccountsList = spDatabaseManager.appAccounts
        result.append("AccountApp: ").append(appAccountsList?.size ?: "null").append(" ")
        appAccountsList?.let {
            appAccounts.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")


        execTime = System.currentTimeMillis()
        val webAccountsList = spDatabaseManager.webAccounts
        result.append("AccountWeb: ").append(webAccountsList?.size ?: "null").append(" ")
        webAccountsList?.let {
            webAccounts.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")


        execTime = System.currentTimeMillis()
        val bookmarksList1 = spDatabaseManager.bookmarks
        result.append("Bookmark: ").append(bookmarksList1?.size ?: "null").append(" ")
        bookmarksList1?.let {
            bookmarks.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")

        execTime = System.currentTimeMillis()
        val memosList1 = spDatabaseManager.memos
        result.append("Memo: ").append(memosList1?.size ?: "null").append(" ")
        memosList1?.let {
            memos.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")

        execTime = System.currentTimeMillis()
        // One database call per app or web account; an account whose lookup returns null adds no
        // logins.
        for (account in appAccounts) {
            spDatabaseManager.getLoginsForAccount(account.id)?.let {
                logins.addAll(it)
            }
        }

        for (account in webAccounts) {
            spDatabaseManager.getLoginsForAccount(account.id)?.let {
                logins.addAll(it)
            }
        }

        result.append("AccountLogin: ").append(logins.size).append(" ")
                .append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")


        execTime = System.currentTimeMillis()
        // Identities load before their cards and bank accounts because the next loop iterates this
        // set.
        val identitiesList = spDatabaseManager.identities
        result.append("Identity: ").append(identitiesList?.size ?: "null").append(" ")
        identitiesList?.let {
            identities.addAll(it)
        }
        result.append("cache exec.time: " + (System.currentTimeMillis() - execTime)).append("\n")

        execTime = System.currentTimeMillis()
       // For each identity the card and bank account lists go into the shared sets and their sizes
       // into creditCardsCount and bankAccountsCount; a null list leaves that count as the
       // identity came from the database.
       for (identity in identities) {
           spDatabaseManager.getCreditCards(identity.id)?.let {
               identity.creditCardsCount = it.size
               identityCreditCards.addAll(it)
           }
           spDatabaseManager.getBankAccounts(identity.id)?.let {
                identity.bankAccountsCount = it.size
               identityBankAccounts.addAll(it)
           }
       }

        result.append("IdentityCreditCard: ").append(identityCreditCards.size).append(" ")
                .append("IdentityBankAccount: ").append(identityBankAccounts.size).append(" ")
                .append("cache exec.time: ").append(System.currentTimeMillis() - execTime).append("\n")

        execTime = System.currentTimeMillis()
        // Runs last because the counts read every group and item set filled above; null selects
        // all four group kinds.
        updateGroupsCount(null)
        result.append("Update Counts: ").append(" ")
            .append("cache exec.time: ").append(System.currentTimeMillis() - execTime).append("\n")

        // The total counts groups, logins, cards and bank accounts as well as items.
        result.append("SPItems Cached total: ").append(totalItems()).append(", exec.time: ")
                .append(System.currentTimeMillis() - startTime)
        SpLog.log(result.toString())
        return true
    }

    /**
     * Picks the group kinds touched by the item: the matching kind for an app, web, bookmark or
     * memo item, all four for null, none for anything else such as identities. For each kind a
     * freshly constructed group serves as the root whose id is matched against parentGroupID and
     * groupID; every subgroup gets its itemsCount set along the way, while the root total is only
     * logged.
     */
    private fun updateGroupsCount(item: SPItem?) {
        SpLog.log("updateGroupsCount")
        val groupsList: List<SPItemsGroup> = when (item) {
            is AccountWeb -> listOf(AccountsWebGroup())
            is AccountApp -> listOf(AccountsAppGroup())
            is Bookmark -> listOf(BookmarksGroup())
            is Memo -> listOf(MemosGroup())
            null -> listOf(AccountsAppGroup(), AccountsWebGroup(), MemosGroup(), BookmarksGroup())
            else -> listOf()
        }

        for (group in groupsList.toList()) {
            val itemsCount = getGroupCountRecursively(group)
            SpLog.log("Count of $group is $itemsCount")
        }
    }

    /**
     * Each direct subgroup counts as one plus its own subtree total, which is also written to that
     * subgroup's itemsCount, and each item whose groupID equals the group id counts as one.
     * Example: a root with one direct account and a subgroup holding two accounts gives the
     * subgroup itemsCount 2 and returns 1 + (2 + 1) = 4. Group kinds without a branch return 0.
     */
    private fun getGroupCountRecursively(group: SPItemsGroup): Int {
        var itemsCount = 0
        val groupId = group.id
        when (group) {
            is AccountsWebGroup ->  {
                for (item in webGroups) {
                    if (item.parentGroupID == groupId) {
                        val count = getGroupCountRecursively(item)
                        item.itemsCount = count
                        itemsCount += count + 1
                    }
                }

                for (item in getWebAccounts()) {
                    if (item.groupID  == groupId) {
                        itemsCount ++
                    }
                }
            }
            is AccountsAppGroup ->  {
                for (item in appGroups) {
                    if (item.parentGroupID  == groupId) {
                        val count = getGroupCountRecursively(item)
                        item.itemsCount = count
                        itemsCount += count + 1
                    }
                }

                for (item in getAppAccounts()) {
                    if (item.groupID  == groupId) {
                        itemsCount ++
                    }
                }
            }
            is MemosGroup -> {
                for (item in memoGroups) {
                    if (item.parentGroupID  == groupId) {
                        val count = getGroupCountRecursively(item)
                        item.itemsCount = count
                        itemsCount += count + 1
                    }
                }
                for (item in getMemos()) {
                    if (item.groupID  == groupId) {
                        itemsCount ++
                    }
                }
            }
            is BookmarksGroup -> {
                for (item in bookmarkGroups) {
                    if (item.parentGroupID  == groupId) {
                        val count = getGroupCountRecursively(item)
                        item.itemsCount = count
                        itemsCount += count + 1
                    }
                }
                for (item in getBookmarks()) {
                    if (item.groupID  == groupId) {
                        itemsCount ++
                    }
                }
            }
        }
        return itemsCount
    }

    /**
     * Signals every observable from getGroupItemsObservable to re-read its group; the add, update
     * and delete methods do not call this themselves.
     */
    fun notifyDataChanges() {
        updates.accept(Unit)
    }

    /**
     * The items are computed inside map, so each emission reflects the sets at that moment, not at
     * subscription time.
     */
    fun getGroupItemsObservable(group: SPItemsGroup): Observable<List<SPItem>> {
        return updates.map {  getGroupItems(group)
        }
    }

    /**
     * Account, bookmark and memo groups give direct children only, an identities group gives all
     * identities, and card or bank account groups give the entries of the group's identityID. Any
     * other group type throws IllegalArgumentException, which reaches an observable subscriber as
     * an error.
     */
    private fun getGroupItems(group: SPItemsGroup): List<SPItem> = when (group) {
        is AccountsAppGroup -> getItemsInAppGroup(group.id)
        is AccountsWebGroup -> getItemsInWebGroup(group.id)
        is BookmarksGroup -> getItemsInBookmarkGroup(group.id)
        is MemosGroup -> getItemsInMemoGroup(group.id)
        is IdentitiesGroup -> getIdentities().toList()
        is BankAccountsGroup -> getBankAccounts(group.identityID)
        is CreditCardsGroup -> getCreditCards(group.identityID)
        else -> throw IllegalArgumentException("Unknown group type")
    }

    /**
     * Keeps the logins whose accountID equals the account id, passes each through cloneLogin and
     * sorts by username with the collator from getCollator, falling back to the login id on ties.
     * Example: two logins with the same username and ids 9 and 4 come out as 4, then 9.
     */
    fun getAccountLogins(account: AccountBase): List<AccountLogin> = logins
        .filter { it.accountID == account.id }
            .map { it.cloneLogin() }
            .sortedWith(object  : Comparator<AccountLogin> {
                // One collator per call, held by the comparator object and reused for every
                // comparison in that sort.
                val collator = getCollator()
                override fun compare(lhs: AccountLogin, rhs: AccountLogin): Int = collator.compare(lhs.username, rhs.username).let {
                    if (it == 0) {
                        lhs.id.compareTo(rhs.id)
                    } else {
                        it
                    }
                }
            })

    /**
     * Direct children only: first the subgroups whose parentGroupID matches, then the accounts
     * whose groupID matches, each in set iteration order; deeper levels are not included.
     */
    private fun getItemsInAppGroup(groupId: Long): List<SPItem> {
        val spItemsList = ArrayList<SPItem>()
        for (item in appGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.add(item)
            }
        }

        for (item in appAccounts) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same direct-children lookup as getItemsInAppGroup, over web groups and web accounts.
     */
    private fun getItemsInWebGroup(groupId: Long): List<SPItem> {
        val spItemsList = ArrayList<SPItem>()
        for (item in webGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.add(item)
            }
        }

        for (item in webAccounts) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same direct-children lookup, over bookmark groups and bookmarks.
     */
    private fun getItemsInBookmarkGroup(groupId: Long): List<SPItem> {
        val spItemsList = ArrayList<SPItem>()
        for (item in bookmarkGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.add(item)
            }
        }

        for (item in bookmarks) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same direct-children lookup, over memo groups and memos.
     */
    private fun getItemsInMemoGroup(groupId: Long): List<SPItem> {
        val spItemsList = ArrayList<SPItem>()
        for (item in memoGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.add(item)
            }
        }

        for (item in memos) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Collects accounts from the whole subtree below groupId, depth first: accounts reached
     * through subgroups come before the group's own, and groups never appear in the result.
     * Example: one direct account plus a subgroup holding two gives three accounts, the subgroup's
     * two first.
     */
    fun getCompleteAllAppAccounts(groupId: Long): List<AccountApp> {
        val spItemsList = ArrayList<AccountApp>()

        for (item in appGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.addAll(getCompleteAllAppAccounts(item.id))
            }
        }

        for (item in appAccounts) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same recursive walk as getCompleteAllAppAccounts, over web groups and web accounts.
     */
    fun getCompleteAllWebAccounts(groupId: Long): List<AccountWeb> {
        val spItemsList = ArrayList<AccountWeb>()

        for (item in webGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.addAll(getCompleteAllWebAccounts(item.id))
            }
        }

        for (item in webAccounts) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same recursive walk, over bookmark groups and bookmarks.
     */
    fun getCompleteAllBookmarks(groupId: Long): List<Bookmark> {
        val spItemsList = ArrayList<Bookmark>()

        for (item in bookmarkGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.addAll(getCompleteAllBookmarks(item.id))
            }
        }

        for (item in bookmarks) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Same recursive walk, over memo groups and memos.
     */
    fun getCompleteAllMemos(groupId: Long): List<Memo> {
        val spItemsList = ArrayList<Memo>()

        for (item in memoGroups) {
            if (item.parentGroupID == groupId) {
                spItemsList.addAll(getCompleteAllMemos(item.id))
            }
        }

        for (item in memos) {
            if (item.groupID == groupId) {
                spItemsList.add(item)
            }
        }
        return spItemsList
    }

    /**
     * Linear scan over all bank accounts; an identity with none, or an unknown id, gives an empty
     * list.
     */
    fun getBankAccounts(identityId: Long): List<IdentityBankAccount> {
        val bankAccountList = ArrayList<IdentityBankAccount>()
        for (ba in identityBankAccounts) {
            if (ba.identityID == identityId) {
                bankAccountList.add(ba)
            }
        }

        return bankAccountList
    }

    /**
     * Linear scan over all credit cards, with the same empty-list result for an identity that has
     * none.
     */
    fun getCreditCards(identityId: Long): List<IdentityCreditCard> {
        val creditCardList = ArrayList<IdentityCreditCard>()
        for (cc in identityCreditCards) {
            if (cc.identityID == identityId) {
                creditCardList.add(cc)
            }
        }

        return creditCardList
    }

    /**
     * Sums all twelve sets, groups and logins included; it feeds the log lines in cache().
     */
    private fun totalItems() = appAccounts.size + appGroups.size + webAccounts.size + webGroups.size +
            logins.size + bookmarks.size + bookmarkGroups.size + identities.size +
            identityCreditCards.size + identityBankAccounts.size + memos.size + memoGroups.size

    /**
     * True when get() finds a stored item of the same kind with the same id, so another instance
     * carrying that id also counts.
     */
    operator fun contains(item: SPItem): Boolean {
        return get(item) != null
    }

    /**
     * Looks the item up by id in the set for its runtime type and returns the stored instance,
     * which may differ from the argument. For CreditCardsGroup and BankAccountsGroup it returns
     * the identity whose id equals the group's identityID instead. Types with no branch below
     * return null.
     */
    operator fun <T : SPItem> get(item: T): T? {
        when (item) {
            is AccountApp -> appAccounts.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is AccountWeb -> webAccounts.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is Bookmark -> bookmarks.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is Identity -> identities.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is IdentityBankAccount -> identityBankAccounts.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is IdentityCreditCard -> identityCreditCards.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }
            }

            is CreditCardsGroup -> identities.forEach {
                if (item.identityID == it.getId()) {
                    return it as T
                }

            }

            is BankAccountsGroup -> identities.forEach {
                if (item.identityID == it.getId()) {
                    return it as T
                }

            }

            is Memo -> memos.forEach {
                if (item.getId() == it.getId()) {
                    return it as T
                }

            }
        }

        // not found
        return null
    }

    /**
     * Adds the account, then recounts the app groups so every group's itemsCount includes it.
     */
    fun addAccountApp(accountApp: AccountApp) {
        appAccounts.add(accountApp)
        updateGroupsCount(accountApp)
    }

    /**
     * Removes the stored entry with the same id, then adds the new instance, so the cache holds
     * the caller's object afterwards; group counts are not recomputed here.
     */
    fun updateAccountApp(accountApp: AccountApp) {
        remove(accountApp)
        appAccounts.add(accountApp)
    }

    /**
     * Removes by id, then recounts the app groups.
     */
    fun deleteAccountApp(accountApp: AccountApp) {
        remove(accountApp)
        updateGroupsCount(accountApp)
    }

    /**
     * Web accounts
     */

    fun addAccountWeb(accountWeb: AccountWeb) {

        // Same add-then-recount pattern as addAccountApp, for web groups.
        webAccounts.add(accountWeb)
        updateGroupsCount(accountWeb)
    }

    fun updateAccountWeb(accountWeb: AccountWeb) {
        remove(accountWeb)
        webAccounts.add(accountWeb)
    }

    fun deleteAccountWeb(accountWeb: AccountWeb) {
        remove(accountWeb)
        updateGroupsCount(accountWeb)
    }

    /**
     * Memos
     */

    fun addMemo(memo: Memo) {
        // Same add-then-recount pattern, for memo groups.
        memos.add(memo)
        updateGroupsCount(memo)
    }

    fun updateMemo(memo: Memo) {
        remove(memo)
        memos.add(memo)
    }

    fun deleteMemo(memo: Memo) {
        remove(memo)
        updateGroupsCount(memo)
    }

    /**
     * Bookmarks
     */

    fun addBookmark(bookmark: Bookmark) {
        // Same add-then-recount pattern, for bookmark groups.
        bookmarks.add(bookmark)
        updateGroupsCount(bookmark)
    }

    fun updateBookmark(bookmark: Bookmark) {
        remove(bookmark)
        bookmarks.add(bookmark)
    }

    fun deleteBookmark(bookmark: Bookmark) {
        remove(bookmark)
        updateGroupsCount(bookmark)
    }

    /**
     * Identities
     */

    fun addIdentity(identity: Identity) {
        // Identities have no group tree, so nothing is recounted; creditCardsCount and
        // bankAccountsCount keep whatever the instance carries.
        identities.add(identity)
    }

    fun updateIdentity(identity: Identity) {
        remove(identity)
        identities.add(identity)
    }

    fun deleteIdentity(identity: Identity) {
        // Only the identity is removed; its credit cards and bank accounts stay in their sets.
        remove(identity)
    }

    /**
     * Bank accounts
     */

    fun addIdentityBankAccount(identityBankAccount: IdentityBankAccount) {
        // Also raises the owner's bankAccountsCount by one when an identity with that identityID
        // is cached; with no such identity the count step is skipped.
        identityBankAccounts.add(identityBankAccount)
        identities.firstOrNull { it.id == identityBankAccount.identityID }?.apply {
            this.bankAccountsCount = this.bankAccountsCount + 1
        }
    }

    fun updateIdentityBankAccount(identityBankAccount: IdentityBankAccount) {
        // Replaces the entry by id; the owner's bankAccountsCount is left as it is.
        remove(identityBankAccount)
        identityBankAccounts.add(identityBankAccount)
    }

    fun deleteIdentityBankAccount(identityBankAccount: IdentityBankAccount) {
        // The stored entry is found by id first, so the owner's count drops only when the entry
        // was actually cached; an unknown id changes nothing.
        val baToRomeve = identityBankAccounts.firstOrNull { it.id == identityBankAccount.id }
        baToRomeve?.let {
            identities.firstOrNull { it.id == baToRomeve.identityID }?.apply {
                this.bankAccountsCount = this.bankAccountsCount - 1
            }
            identityBankAccounts.remove(it)
        }

    }

    /**
     * Credit cards
     */

    fun addIdentityCreditCard(identityCreditCard: IdentityCreditCard) {
        // Also raises the owner's creditCardsCount by one when that identity is cached.
        identityCreditCards.add(identityCreditCard)
        identities.firstOrNull { it.id == identityCreditCard.identityID }?.apply {
            this.creditCardsCount = this.creditCardsCount + 1
        }
    }

    fun updateIdentityCreditCard(identityCreditCard: IdentityCreditCard) {
        // Replaces the entry by id; the owner's creditCardsCount is left as it is.
        remove(identityCreditCard)
        identityCreditCards.add(identityCreditCard)
    }

    fun deleteIdentityCreditCard(identityCreditCard: IdentityCreditCard) {
        // Found by id first, so the owner's creditCardsCount drops only for a card that was
        // actually cached.
        val ccToRomeve = identityCreditCards.firstOrNull { it.id == identityCreditCard.id }
        ccToRomeve?.let {
            identities.firstOrNull { it.id == ccToRomeve.identityID }?.apply {
                this.creditCardsCount = this.creditCardsCount - 1
            }
            identityCreditCards.remove(it)
        }
    }

    fun addAccountLogin(accountLogin: AccountLogin) {
        // Logins carry no counts, so add, update and delete touch only the logins set.
        logins.add(accountLogin)
    }

    fun updateAccountLogin(accountLogin: AccountLogin) {
        remove(accountLogin)
        logins.add(accountLogin)
    }

    fun deleteAccountLogin(accountLogin: AccountLogin) =
            remove(accountLogin)

    fun getSpItemForAccountLogin(login: AccountLogin): AccountBase? {
        // App accounts are searched first, then web accounts; null when neither holds the login's
        // accountID.
        appAccounts.forEach {
            if (it.id == login.accountID) {
                return it
            }
        }

        return getAccountWebById(login.accountID)
    }

    fun getAccountWebById(id: Long): AccountWeb? {
        // Linear scan; null when no web account has this id.
        webAccounts.forEach {
            if (it.id == id) {
                return it
            }
        }

        return null
    }

    fun getAccountLoginById(id: Long): AccountLogin? {
        // Linear scan; null when no login has this id.
        logins.forEach {
            if (it.id == id) {
                return it
            }
        }

        return null
    }

    private fun remove(item: SPItem) {
        // Finds the stored element with the same id and removes that instance, so any object
        // carrying the id works as the argument. Group types and other kinds have no branch, so
        // passing them does nothing.
        when (item) {
            is AccountApp -> {
                appAccounts.firstOrNull { it.getId() == item.getId() }?.let {
                    appAccounts.remove(it)
                }
            }

            is AccountWeb -> {
                webAccounts.firstOrNull { it.getId() == item.getId() }?.let {
                    webAccounts.remove(it)
                }
            }

            is Bookmark -> {
                bookmarks.firstOrNull { it.getId() == item.getId() }?.let {
                    bookmarks.remove(it)
                }
            }
            is Memo -> {
                memos.firstOrNull { it.getId() == item.getId() }?.let {
                    memos.remove(it)
                }
            }

            is Identity -> {
                identities.firstOrNull { it.getId() == item.getId() }?.let {
                    identities.remove(it)
                }
            }

            is IdentityCreditCard -> {
                identityCreditCards.firstOrNull { it.getId() == item.getId() }?.let {
                    identityCreditCards.remove(it)
                }
            }
            is IdentityBankAccount -> {
                identityBankAccounts.firstOrNull { it.getId() == item.getId() }?.let {
                    identityBankAccounts.remove(it)
                }
            }
            is AccountLogin -> {
                logins.firstOrNull { it.getId() == item.getId() }?.let {
                   logins.remove(it)
                }
            }
        }

    }
}
