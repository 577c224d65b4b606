/*
 * Shows a searchable list of stored items split into five titled sections. onCreateView builds one
 * SPItemsAdapter per section inside a SeparatedListAdapter and sends each query change from the
 * SearchView into a BehaviorRelay. subscribe ties each section to that relay: the section's items
 * are loaded and sorted by name once, filtered again on a computation thread for every new query,
 * and handed to the section adapter on the main thread. Injection in onAttach and adapter creation
 * in onCreateView must both happen before subscribe runs, because subscribe reads those lateinit
 * fields. Tapping a row opens the item through MyDataActivity.
 */
package com.cyvatro.android.lists

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import com.eset.passwordmanager.R
import com.jakewharton.rxrelay2.BehaviorRelay
import com.cyvatro.android.activity.mydata.MyDataActivity
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.EditTextFocus
import com.cyvatro.android.misc.ScreenItemOwnerFragment
import com.cyvatro.android.misc.SpItemSortUtils
import com.cyvatro.android.misc.ToolbarUtils
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.SearchScreenItem
import com.cyvatro.android.ui.SubscribingFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class SPItemsSearchListFragment : SubscribingFragment(), ScreenItemOwnerFragment<SearchScreenItem> {


    //Sub-views:
    private lateinit var searchView: SearchView
    //View data
    private lateinit var adapter: SeparatedListAdapter

    //Menu section adapters:
    private lateinit var webAccountsAdapter: SPItemsAdapter
    private lateinit var appAccountsAdapter: SPItemsAdapter
    private lateinit var bookmarksAdapter: SPItemsAdapter
    private lateinit var identitiesAdapter: SPItemsAdapter
    private lateinit var memosAdapter: SPItemsAdapter
    //Search adapters:
    @Inject lateinit var accountsFilter: AccountsFilter

    /**
     * Starts with an empty query, so each section is filtered and filled as soon as it subscribes,
     * before anything is typed.
     */
    private val searchStringRelay = BehaviorRelay.createDefault<String>("")

    @Inject lateinit var spItemManager: SpItemManager
    @Inject lateinit var spAppManager: SpAppManager

    //Data
    override lateinit var screenItem: SearchScreenItem

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills the @Inject fields, which the listeners set up in onCreateView and subscribe read
        // later.
        context.getAppInjector().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_spitem_list_with_search_toolbar, container, false)
        ToolbarUtils.setBackNav(view.findViewById<Toolbar>(R.id.toolbar_actionbar), activity)

        searchView = view.findViewById(R.id.searchView)
        val listView = view.findViewById<ListView>(android.R.id.list)
        listView.divider = ColorDrawable(Color.parseColor("#009cd6"))
        // dividerHeight is in pixels, so the divider is a one-pixel line at any screen density.
        listView.dividerHeight = 1

        listView.emptyView = view.findViewById(android.R.id.empty)

        //List adapters:
        webAccountsAdapter = SPItemsAdapter(context!!)
        appAccountsAdapter = SPItemsAdapter(context!!)
        bookmarksAdapter = SPItemsAdapter(context!!)
        identitiesAdapter = SPItemsAdapter(context!!)
        memosAdapter = SPItemsAdapter(context!!)

        // Sections appear in the order they are added: web accounts, app accounts, identities,
        // bookmarks, memos.
        adapter = SeparatedListAdapter()
        adapter.addSection(resources.getString(R.string.web_accounts), webAccountsAdapter)
        adapter.addSection(resources.getString(R.string.app_accounts), appAccountsAdapter)
        adapter.addSection(resources.getString(R.string.identities), identitiesAdapter)
        adapter.addSection(resources.getString(R.string.bookmarks), bookmarksAdapter)
        adapter.addSection(resources.getString(R.string.memos), memosAdapter)

        listView.adapter = adapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                SpLog.log("SPItemsSearchListFragment.onListItemClick")

                // The click position counts across all sections. The separated adapter's getItem
                // resolves it, and the result is cast to SPItem.
                val item = adapter.getItem(position) as SPItem
                (activity as MyDataActivity).showSpItemScreen(item)
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke, including clearing the field, pushes a new query that filters
                // all five sections again and also counts as user activity.
                searchStringRelay.accept(newText)
                spAppManager.spUserPresence.notifyAboutUserPresence()
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is consumed with no further action, because filtering already follows
                // each text change.
                return true
            }
        })

        //Always show the search field expanded.
        searchView.isIconified = false
        return view
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, so the expanded search field is ready for typing.
        EditTextFocus.requestFocus(searchView)
    }

    /**
     * Disposing the returned composite stops all five section subscriptions at once.
     */
    override fun subscribe(): Disposable {
        return CompositeDisposable(
                subscribeSectionAdapter({ spItemManager.getWebAccounts() }, webAccountsAdapter),
                subscribeSectionAdapter({ spItemManager.getAppAccounts() }, appAccountsAdapter),
                subscribeSectionAdapter({ spItemManager.getBookmarks() }, bookmarksAdapter),
                subscribeSectionAdapter({ spItemManager.getIdentities() }, identitiesAdapter),
                subscribeSectionAdapter({ spItemManager.getMemos() }, memosAdapter))
    }

    /**
     * The item collection is read only once here, so later changes in spItemManager appear only
     * after a new subscription. switchMapSingle drops a filter that is still running when a newer
     * query arrives. For example, typing "a" and then "ab" quickly discards the "a" result, so a
     * slower, stale result never overwrites the adapter.
     */
    fun subscribeSectionAdapter(function: () -> Collection<SPItem>, adapter: SPItemsAdapter): Disposable {
        // Copied into a separate mutable list before sorting by name.
        val items = ArrayList(function())
        val sortedItems = SpItemSortUtils.sortSPItemsByName(items)
        return searchStringRelay.switchMapSingle { searchString ->
            accountsFilter.filterRx(sortedItems, searchString).subscribeOn(Schedulers.computation())
        }.observeOn(AndroidSchedulers.mainThread()).subscribe { spItems -> adapter.setItems(spItems) }
    }
}
