/*
 * Shows the items of one group in a list, and picks the toolbar title, the empty-state layout and
 * the type of any new item from the runtime class of the group held by screenItem. Injection
 * happens in onAttach, and onCreateView builds the view, the adapter and the FAB helper.
 * onActivityCreated then styles the list, installs the empty view and wires the long-press action
 * menus. subscribe joins a name-sorted stream of the group's items, which refills the adapter and
 * refreshes the FAB, with feedback-slate state drawn into the feedbackItem view. Taps, edits and
 * new items go to MyDataActivity, while a deletion passes through a confirmation dialog, the
 * database manager, the adapter and a sync request, in that order.
 */
package com.cyvatro.android.lists

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.eset.passwordmanager.R
import com.cyvatro.android.activity.expiration.interceptNewItem
import com.cyvatro.android.activity.mydata.FabHelper
import com.cyvatro.android.activity.mydata.MenuIconsHelper
import com.cyvatro.android.activity.mydata.MyDataActivity
import com.cyvatro.android.apps.AndroidAppLauncher
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.feedback.FeedbackSlateController
import com.cyvatro.android.fragment.ConfirmDeleteDialogHelper
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.ScreenItemOwnerFragment
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.misc.SpItemSortUtils
import com.cyvatro.android.misc.ToolbarUtils
import com.cyvatro.android.misc.drawables.SPDrawableTools
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.SPItemsGroup
import com.cyvatro.android.model.SpItemGroupScreenItem
import com.cyvatro.android.model.acc.AccountApp
import com.cyvatro.android.model.acc.AccountBase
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
import com.cyvatro.android.spsl.SharedItemManager
import com.cyvatro.android.sync.SyncManager
import com.cyvatro.android.ui.SubscribingListFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import javax.inject.Inject

/**
 * Must be hosted by a MyDataActivity, because several handlers cast activity to it without a
 * check, so any other host throws ClassCastException on the first such call.
 */
public class SPItemsListFragment : SubscribingListFragment(), ScreenItemOwnerFragment<SpItemGroupScreenItem<*>> {

    /**
     * Filled by the app injector in onAttach; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var sharedItemManager: SharedItemManager
    @Inject lateinit var spAppManager: SpAppManager
    @Inject lateinit var spItemManager: SpItemManager
    @Inject lateinit var androidAppLauncher: AndroidAppLauncher
    @Inject lateinit var menuIconsHelper: MenuIconsHelper
    @Inject lateinit var feedbackSlateController: FeedbackSlateController
    @Inject lateinit var confirmDeleteDialogHelper: ConfirmDeleteDialogHelper

    /**
     * Set in onCreateView and used by subscribeListData, so list data must not be delivered before
     * the view has been created.
     */
    private lateinit var fabHelper: FabHelper
    /**
     * Backing storage for screenItem; it has to be assigned before onCreateView, because the
     * title, the menu setup and the list subscription all read groupItem through it.
     */
    lateinit var screenItemField: SpItemGroupScreenItem<*>
    override var screenItem: SpItemGroupScreenItem<*>
        get() = screenItemField
        set(value) {
            screenItemField = value
        }
    /**
     * Read again on every access, so replacing screenItem changes the group that later calls act
     * on; every type dispatch below works on this value.
     */
    val groupItem: SPItemsGroup
        get() = screenItem.spItemGroup
    private lateinit var adapter: SPItemsAdapter

    /**
     * Only five group kinds map to a title string; credit-card, bank-account and any other groups
     * fall to the else branch and get an empty title.
     */
    val title: String
        get() {
            return when (groupItem) {
                is AccountsWebGroup -> getString(R.string.web_accounts)
                is AccountsAppGroup -> getString(R.string.app_accounts)
                is BookmarksGroup -> getString(R.string.bookmarks)
                is IdentitiesGroup -> getString(R.string.identities)
                is MemosGroup -> getString(R.string.memos)
                else -> ""
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate, so every @Inject field is ready for the rest of the lifecycle.
        context.getAppInjector().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance, and with it screenItem, survives configuration changes, while
        // views and the adapter are still rebuilt in onCreateView.
        retainInstance = true
    }

    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {
        SpLog.log(SPItemsListFragment::class.java.simpleName + ".onListItemClick")
        val item = adapter.getItem(position) as SPItem

        // Scrolls smoothly to the row that is already first visible before the activity switches
        // screens for the tapped item.
        listView.smoothScrollToPosition(listView.firstVisiblePosition)
        (activity as MyDataActivity).showSpItemOrGroupScreen(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_spitem_list_with_toolbar_and_fab, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbarItemList)
        val activity1 = activity as MyDataActivity
        activity1.setToolbarBackNavWhenNotLast(toolbar)
        ToolbarUtils.setTitleWithFont(toolbar, title)
        initToolbarMenu(toolbar)

        // context!! throws if the fragment is not attached; the adapter starts empty and is filled
        // only when subscribeListData emits.
        adapter = SPItemsAdapter(context!!)
        listAdapter = adapter
        val activity = activity as MyDataActivity
        fabHelper = ItemListFabHelper(activity, view)
        return view
    }

    /**
     * Both streams end together when the returned CompositeDisposable is disposed.
     */
    public override fun subscribe(): Disposable {
        return CompositeDisposable(
            subscribeListData(),
            feedbackSlateController.state.subscribe({
                // view!! throws if a feedback state arrives while the fragment has no view.
                val view: View = view!!.findViewById(R.id.feedbackItem)
                it.updateView(view)
            }))
    }

    fun initToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.activity_my_data)
        val menu = toolbar.menu
        // Bank-account and credit-card groups hide the search entry, so only the other group types
        // can start a search from this toolbar.
        if (groupItem is BankAccountsGroup || groupItem is CreditCardsGroup) {
            val search = menu.findItem(R.id.menu_search)
            search.isVisible = false
        }
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {

                // Only search is handled here; returning false for other ids leaves those menu
                // items unconsumed by this listener.
                return when (item.itemId) {
                    R.id.menu_search -> {
                        activity!!.onSearchRequested()
                        true
                    }
                    else -> false
                }
            }
        })
        // Runs after inflation and after the search visibility change, so it sees the final menu.
        menuIconsHelper.handleMenuIcons(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each of the five titled group kinds has its own empty layout; credit-card, bank-account
        // and any other groups use the generic one.
        val emptyLayout = when (groupItem) {
            is AccountsWebGroup -> R.layout.empty_list_view_webaccounts
            is AccountsAppGroup -> R.layout.empty_list_view_appaccounts
            is BookmarksGroup -> R.layout.empty_list_view_bookmarks
            is IdentitiesGroup -> R.layout.empty_list_view_identities
            is MemosGroup -> R.layout.empty_list_view_memos
            else -> R.layout.empty_list_view
        }

        val listView = listView
        // Drops the cache colour hint and dividers, turns on fading edges and fast scroll, and
        // draws scrollbars over the content outside the padding.
        listView.setCacheColorHint(0)
        listView.setVerticalFadingEdgeEnabled(true)
        listView.setDivider(null)
        listView.setFastScrollEnabled(true)
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent and attached below to the list's own parent, so the list can
        // switch between itself and this view.
        val emptyView = inflater.inflate(emptyLayout, null)

        val createButton = emptyView.findViewById<View>(R.id.createButton)
        // Not every empty layout contains a createButton, so the click handler is wired only when
        // the lookup finds one.
        if (createButton != null) {
            createButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val activity1 = activity as MyDataActivity

                    // When interceptNewItem returns true, no item is created and the handler
                    // returns at once.
                    if (interceptNewItem(activity1)) {
                        return
                    }

                    val groupItem = groupItem


                    // A group with a negative id stops creation here, so the button does nothing
                    // for such a group.
                    if (groupItem.id < 0) {
                        return
                    }

                    var newItem: SPItem? = null

                    // Account, bookmark and memo items take the group's id as groupID, while
                    // credit cards and bank accounts take the group's identityID instead.
                    if (groupItem is AccountsAppGroup) {
                        val accountApp = AccountApp()
                        accountApp.groupID = groupItem.id
                        newItem = accountApp
                    } else if (groupItem is AccountsWebGroup) {
                        val accountWeb = AccountWeb()
                        accountWeb.groupID = groupItem.id
                        newItem = accountWeb
                    } else if (groupItem is BookmarksGroup) {
                        val bookmark = Bookmark()
                        bookmark.groupID = groupItem.id
                        newItem = bookmark
                    } else if (groupItem is IdentitiesGroup) {
                        // A new Identity gets no group or identity id from this handler.
                        newItem = Identity()
                    } else if (groupItem is CreditCardsGroup) {
                        val creditCard = IdentityCreditCard()
                        creditCard.identityID = groupItem.identityID
                        newItem = creditCard
                    } else if (groupItem is BankAccountsGroup) {
                        val bankAccount = IdentityBankAccount()
                        bankAccount.identityID = groupItem.identityID
                        newItem = bankAccount
                    } else if (groupItem is MemosGroup) {
                        val memo = Memo()
                        memo.memo = ""
                        memo.groupID = groupItem.id
                        newItem = memo
                    }

                    // newItem stays null for any group type that is not listed, and then nothing
                    // opens; the FAB path throws in that case instead.
                    if (newItem != null) {
                        activity1.showSpItemScreen(newItem)
                    }
                }
            })
        }

        (listView.parent as ViewGroup).addView(emptyView)
        // The list shows this view whenever the adapter is empty.
        listView.emptyView = emptyView
        // A transparent selector means pressed or focused rows get no highlight drawable.
        listView.setSelector(ColorDrawable(Color.TRANSPARENT))
        listView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            // Dialog positions follow the order of these arrays: with fullActions, 0 is Launch, 1
            // is Edit and 2 is Delete; with shortActions, 0 is Edit and 1 is Delete.
            private val fullActions = arrayOf<CharSequence>(resources.getString(R.string.launch), resources.getString(R.string.edit), resources.getString(R.string.delete))
            private val shortActions = arrayOf<CharSequence>(resources.getString(R.string.edit), resources.getString(R.string.delete))

            override fun onItemLongClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
                val itemAtPosition = adapterView.getItemAtPosition(position)
                // Returning false for null or non-SPItem rows leaves the long press unconsumed, so
                // no dialog appears.
                if (itemAtPosition == null || itemAtPosition !is SPItem) {
                    return false
                }
                // Group rows also get no action dialog.
                if (itemAtPosition is SPItemsGroup) {
                    return false
                }
                val dialog = SPDialog(activity)
                dialog.setTitle(resources.getString(R.string.select_action))
                dialog.setCancelable(true)

                // Apps, web accounts and bookmarks get the three-entry menu with Launch;
                // identities, cards, bank accounts and memos get the two-entry menu.
                if (itemAtPosition is AccountApp) {
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, fullActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> androidAppLauncher.openAppForItem(activity, itemAtPosition as AccountApp)
                                1 -> startEditItem(itemAtPosition)
                                2 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is AccountWeb) {
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, fullActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                // Launch for a web account opens the browser chooser only when the
                                // account has at least one login; with none, choosing Launch does
                                // nothing.
                                0 -> if (!spItemManager.getAccountLogins(itemAtPosition as AccountBase).isEmpty()) {
                                    androidAppLauncher.openBrowserChooser(activity as MyDataActivity, itemAtPosition as AccountWeb)
                                }
                                1 -> startEditItem(itemAtPosition)
                                2 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is Bookmark) {
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, fullActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> androidAppLauncher.openBrowserChooser(activity as MyDataActivity, itemAtPosition as Bookmark?)
                                1 -> startEditItem(itemAtPosition)
                                2 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is Identity) {
                    // With shortActions, position 0 edits and position 1 deletes.
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, shortActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> startEditItem(itemAtPosition)
                                1 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is IdentityCreditCard) {
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, shortActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> startEditItem(itemAtPosition)
                                1 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is IdentityBankAccount) {
                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, shortActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> startEditItem(itemAtPosition)
                                1 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                } else if (itemAtPosition is Memo) {

                    dialog.setItems(ArrayAdapter(ContextThemeWrapper(activity!!, android.R.style.Theme_Light), R.layout.simple_list_item, shortActions.asList()), object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            when (position) {
                                0 -> startEditItem(itemAtPosition)
                                1 -> showDeleteDialog(itemAtPosition)
                            }
                        }
                    })
                }
                // Any SPItem type outside the listed branches still gets a titled dialog, but with
                // no action entries.
                dialog.show()
                return true
            }
        }
    }

    /**
     * Leaves the edit screen to the activity; item may be null and is passed on unchanged.
     */
    fun startEditItem(item: SPItem?) {
        val activity1 = activity as MyDataActivity
        activity1.showEditSpItemScreen(item)
    }

    /**
     * Nothing is deleted until the user confirms in the helper's dialog; the listener below runs
     * only on confirmation.
     */
    fun showDeleteDialog(item: SPItem) {
        confirmDeleteDialogHelper.showConfirmDeleteDialog(activity!!, item, View.OnClickListener {
            val spdbManager = spAppManager.spdbManager
            try {
                // The database delete comes first; if it throws, the success toast, the adapter
                // removal and the sync are all skipped, and the row stays in the list.
                spdbManager.deleteItem(item, spItemManager)
                SpDialogs.showToast(activity, resources.getString(R.string.record_deleted),
                    false, SpDialogs.ToastStyle.SUCCESS)
                removeItemFromAdapter(item)
                syncManager.syncOnItemModified(activity!!, item)
            } catch (e: Exception) {
                // Any exception from the steps above is logged and reported with an error toast
                // instead of reaching the caller.
                SpLog.logException(e)
                SpDialogs.showToast(activity, resources.getString(R.string.could_not_delete_record), false, SpDialogs.ToastStyle.ERROR)
            }
        })
    }

    /**
     * Removes the row directly from the adapter, without waiting for the group observable, then
     * tells the list's observers that the data has changed and been invalidated.
     */
    fun removeItemFromAdapter(item: SPItem) {
        adapter.remove(item)
        adapter.notifyDataSetChanged()
        adapter.notifyDataSetInvalidated()
    }

    /**
     * Each emission is sorted by name before the adapter receives it, so the list order does not
     * depend on the order the manager produces.
     */
    fun subscribeListData(): Disposable {
        return spItemManager.getGroupItemsObservable(groupItem)
            .map(SpItemSortUtils::sortSPItemsByName)
            .subscribe({ list ->
                adapter.setItems(list)
                // Runs after setItems, so the FAB helper sees the updated adapter count.
                fabHelper.applyStateToFab()
            })
    }

    /**
     * Inner class, so it reads the fragment's groupItem and adapter directly.
     */
    inner class ItemListFabHelper(activity: MyDataActivity, view: View) :
        FabHelper(activity, view) {
        /**
         * Sets the ripple colour, the background tint and a tinted plus icon from colour
         * resources.
         */
        override fun updateFabColor() {
            fab.rippleColor = ContextCompat.getColor(context, R.color.fab_ripple)
            fab.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.fab_background)
            )
            fab.setImageDrawable(
                SPDrawableTools.getTintedDrawable(context, R.drawable.ic_plus, R.color.fab_icon)
            )
        }

        override fun onFabClick() {
            // The same new-item interception as the empty-view button; when it returns true, the
            // FAB does nothing.
            if (interceptNewItem(activity!!)) {
                return
            }

            val newItem: SPItem
            if (groupItem is AccountsAppGroup) {
                val accountApp = AccountApp()
                accountApp.groupID = groupItem.id
                newItem = accountApp
            } else if (groupItem is AccountsWebGroup) {
                val accountWeb = AccountWeb()
                accountWeb.groupID = groupItem.id
                newItem = accountWeb
            } else if (groupItem is BookmarksGroup) {
                val bookmark = Bookmark()
                bookmark.groupID = groupItem.id
                newItem = bookmark
            } else if (groupItem is IdentitiesGroup) {
                newItem = Identity()
            } else if (groupItem is CreditCardsGroup) {
                val creditCard = IdentityCreditCard()
                // groupItem is a custom getter, so the explicit casts are needed to reach
                // identityID after the type check.
                creditCard.identityID = (groupItem as CreditCardsGroup).identityID
                newItem = creditCard
            } else if (groupItem is BankAccountsGroup) {
                val bankAccount = IdentityBankAccount()
                bankAccount.identityID = (groupItem as BankAccountsGroup).identityID
                newItem = bankAccount
            } else if (groupItem is MemosGroup) {
                val memo = Memo()
                memo.memo = ""
                memo.groupID = groupItem.id
                newItem = memo
            } else {
                // Unlike the empty-view button, this path has no negative-id check, and an
                // unlisted group type throws instead of being ignored.
                throw IllegalStateException("Unhandled groupItem")
            }

            (activity as MyDataActivity).showSpItemScreen(newItem)
        }

        /**
         * Reports true only when the adapter holds at least one item; an empty list relies on the
         * empty view's own create button instead.
         */
        override fun shouldShowFab(): Boolean {
            return adapter.count > 0
        }
    }
}
