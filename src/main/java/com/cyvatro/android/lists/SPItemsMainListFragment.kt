/*
 * Shows the main category list of MyDataActivity: web accounts, app accounts and identities, then
 * bookmarks and memos when the brand configuration enables them, and sharing last. A row click is
 * turned into a ScreenItem and handed to the activity. If an SPItemFragment is being edited, the
 * unsaved-changes check runs first. A subscription to the pager's current-screen observable keeps
 * the highlighted row in step with whatever screen is shown. The inner MainListFabHelper expands
 * the floating button into a menu of item types to create, closed by back, by a pick or by a
 * snackbar dismissal. The lateinit adapter and fabHelper are set in onCreateView, so
 * updateSelectedItem, onBack and onDestroyView rely on it having run.
 */
package com.cyvatro.android.lists

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.eset.passwordmanager.R
import com.konifar.fab_transformation.FabTransformation
import com.cyvatro.android.activity.expiration.interceptNewItem
import com.cyvatro.android.activity.mydata.FabHelper
import com.cyvatro.android.activity.mydata.HasBack
import com.cyvatro.android.activity.mydata.MenuIconsHelper
import com.cyvatro.android.activity.mydata.MyDataActivity
import com.cyvatro.android.config.BrandConfiguration
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.fragment.SPItemFragment
import com.cyvatro.android.fragment.sharing.SharingCenterHelper
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.MiscMethods
import com.cyvatro.android.misc.ScreenItem
import com.cyvatro.android.misc.ScreenItemOwnerFragment
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.misc.ToolbarUtils
import com.cyvatro.android.misc.drawables.SPDrawableTools
import com.cyvatro.android.model.MainListScreenItem
import com.cyvatro.android.model.SpItemGroupScreenItem
import com.cyvatro.android.model.SpItemScreenItem
import com.cyvatro.android.model.acc.AccountApp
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
import com.cyvatro.android.model.sharing.AnySharingScreenItem
import com.cyvatro.android.model.sharing.SharingItemTabsScreenItem
import com.cyvatro.android.ui.SubscribingListFragment

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import javax.inject.Inject

class SPItemsMainListFragment : SubscribingListFragment(), ScreenItemOwnerFragment<MainListScreenItem>, HasBack {
    @Inject
    internal lateinit var sharingCenterHelper: SharingCenterHelper
    @Inject
    lateinit var brandConfiguration: BrandConfiguration

    @Inject
    internal lateinit var menuIconsHelper: MenuIconsHelper

    /**
     * Set in onAttach. On tablets the toolbar menu is not inflated, the pager is cleaned before a
     * new screen is shown, and the sharing counter is not force-updated.
     */
    private var tabletScreen = false

    private lateinit var drawer: DrawerLayout
    private lateinit var toolbar: Toolbar

    private lateinit var toggle: ActionBarDrawerToggle

    private lateinit var adapter: SPItemsAdapterForMainList

    /**
     * The hard cast makes this throw if the fragment is not attached to a MyDataActivity.
     */
    val fragment: Fragment
        get() = (activity as MyDataActivity).currentScreenFragment

    private lateinit var fabHelper: MainListFabHelper

    override lateinit var screenItem: MainListScreenItem

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens here so that brandConfiguration and sharingCenterHelper are ready when
        // onCreateView builds the rows.
        context.getAppInjector().inject(this)
        tabletScreen = MiscMethods.isTablet(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_spitem_list_menu_with_toolbar, container, false)

        toolbar = v.findViewById(R.id.toolbarMainList)

        ToolbarUtils.setTitleWithFont(toolbar, R.string.main_list_title)

        initToolbarMenu(toolbar)

        // The drawer is looked up in the activity's layout, not in this fragment's view, so the
        // hosting activity must contain R.id.drawer_layout.
        drawer = activity!!.findViewById(R.id.drawer_layout)

        toggle = ActionBarDrawerToggle(activity, drawer, toolbar, R.string.launch, R.string.close)
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState()

        adapter = SPItemsAdapterForMainList(context!!, sharingCenterHelper,
                initItems())

        // Row positions follow the order from initItems, and onListItemClick reads rows back by
        // that same position.
        listAdapter = adapter

        fabHelper = MainListFabHelper(activity as MyDataActivity, v)
        fabHelper.applyStateToFab()

        return v
    }

    /**
     * Only phones get the toolbar menu. The search item forwards to the activity's search and
     * consumes the click; any other id returns false so it is not consumed.
     */
    private fun initToolbarMenu(toolbar: Toolbar) {
        if (!tabletScreen) {
            toolbar.inflateMenu(R.menu.activity_my_data)

            val menu = toolbar.menu

            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_search -> {
                        activity!!.onSearchRequested()
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                    }
                }
                return@setOnMenuItemClickListener false
            }

            menuIconsHelper.handleMenuIcons(menu)
        }
    }

    /**
     * Each emission ignores the emitted value and reads the activity's currentScreenItem instead,
     * then highlights the matching row.
     */
    override fun subscribe(): Disposable {
        val myDataActivity = activity!! as MyDataActivity

        return myDataActivity.pagerAdapter.currentScreenFragmentObservable()
                .subscribe {
                    val screenItem = myDataActivity.currentScreenItem

                    // update on item changed
                    updateSelectedItem(screenItem)
                }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        SpLog.log(SPItemsMainListFragment::class.java.simpleName + ".onListItemClick")

        // Captured before the runnable is built, so the edit-mode check applies to the fragment
        // shown at click time.
        val fragment = fragment

        val showRunnable = Runnable {
            val mainListItem = adapter.getItem(position)!! as MainListItem
            val selectedScreenItem = getScreenItem(mainListItem)
            listView.smoothScrollToPosition(listView.firstVisiblePosition)
            val activity = activity as MyDataActivity

            // On tablets the pager is cleared so the chosen category replaces what is open instead
            // of stacking on it.
            if (tabletScreen) {
                // close all
                activity.pagerAdapter.clean()
            }

            activity.showScreenItem(selectedScreenItem)
            v.isSelected = true
        }

        // In edit mode the runnable is handed to checkUnsavedChangesAndThen and the method
        // returns, so the runnable is not also run directly below.
        if (fragment is SPItemFragment<*>) {
            if (fragment.isEditMode) {
                fragment.checkUnsavedChangesAndThen(showRunnable)

                return
            }
        }

        showRunnable.run()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        listView.setScrollingCacheEnabled(true)
    }

    /**
     * Label and icon for each type the FAB menu can create. The menu's order comes from
     * onFabClick, not from this declaration order.
     */
    private enum class FabMenuItem constructor(@field:StringRes
                                               val nameRes: Int, @field:DrawableRes
                                               val iconRes: Int) {

        WebAccount(R.string.add_new_web_account, R.drawable.icon_web_fab_menu),
        AppAccount(R.string.add_new_app_account, R.drawable.icon_app_fab_menu),
        Bookmark(R.string.add_new_bookmark, R.drawable.icon_bookmark_fab_menu),
        Identity(R.string.add_new_identity, R.drawable.icon_identity_fab_menu),
        Memo(R.string.add_new_memo, R.drawable.icon_memo_fab_menu)
    }

    /**
     * The first three rows and Sharing are always present, and Sharing is always last. For
     * example, with bookmarks and memos both disabled there are four rows: WebAccounts,
     * AppAccounts, Identities, Sharing.
     */
    private fun initItems(): List<MainListItem> {
        var items = listOf(MainListItem.WebAccounts, MainListItem.AppAccounts, MainListItem.Identities)

        if (brandConfiguration.bookmarksEnabled) items += MainListItem.Bookmarks
        if (brandConfiguration.memosEnabled) items += MainListItem.Memos
        items += MainListItem.Sharing

        return items
    }

    /**
     * Returns true, consuming back, only when the FAB menu was open and has just been closed.
     */
    override fun onBack(): Boolean {
        return fabHelper.onBackFab()
    }

    override fun onDestroyView() {
        // Drops the snackbar-dismiss subscription before the view goes away, so closeFabMenu is
        // not run on a destroyed view.
        fabHelper.disposeFabMenuEvents()
        super.onDestroyView()
    }

    /**
     * Builds a fresh group instance on every click; Sharing maps to the tabbed sharing screen
     * rather than a group.
     */
    private fun getScreenItem(mainListItem: MainListItem): ScreenItem {
        return when (mainListItem) {
            MainListItem.WebAccounts -> SpItemGroupScreenItem(AccountsWebGroup())
            MainListItem.AppAccounts -> SpItemGroupScreenItem(AccountsAppGroup())
            MainListItem.Identities -> SpItemGroupScreenItem(IdentitiesGroup())
            MainListItem.Bookmarks -> SpItemGroupScreenItem(BookmarksGroup())
            MainListItem.Memos -> SpItemGroupScreenItem(MemosGroup())
            MainListItem.Sharing -> SharingItemTabsScreenItem()
        }
    }

    /**
     * Passes null to the adapter when the screen item matches no category.
     */
    private fun updateSelectedItem(screenItem: ScreenItem) {
        var newSelectedItem: MainListItem? = null

        if (!tabletScreen && screenItem is SharingItemTabsScreenItem) {
            // force update sharing tab counters
            sharingCenterHelper.updateCurrentNotificationCount()
        }

        // Each safe cast yields null when screenItem is not of that type, so only the matching
        // checks below can succeed.
        val currentScreenItem = (screenItem as? SpItemScreenItem<*>)?.spItem
        val currentSpItemGroup = (screenItem as? SpItemGroupScreenItem<*>)?.spItemGroup
        // The first matching branch wins. Credit cards and bank accounts, as items or groups,
        // highlight the Identities row. The AnySharingScreenItem check comes last, so it applies
        // only when no item or group matched.
        when {
            currentScreenItem is AccountApp || currentSpItemGroup is AccountsAppGroup -> newSelectedItem = MainListItem.AppAccounts
            currentScreenItem is AccountWeb || currentSpItemGroup is AccountsWebGroup -> newSelectedItem = MainListItem.WebAccounts
            currentScreenItem is Bookmark || currentSpItemGroup is BookmarksGroup -> newSelectedItem = MainListItem.Bookmarks
            currentScreenItem is Identity || currentSpItemGroup is IdentitiesGroup ||
                    currentScreenItem is IdentityCreditCard || currentSpItemGroup is CreditCardsGroup ||
                    currentScreenItem is IdentityBankAccount || currentSpItemGroup is BankAccountsGroup -> newSelectedItem = MainListItem.Identities
            currentScreenItem is Memo || currentSpItemGroup is MemosGroup -> newSelectedItem = MainListItem.Memos
            screenItem is AnySharingScreenItem -> newSelectedItem = MainListItem.Sharing
        }

        adapter.setSelectedItem(newSelectedItem)
    }

    private inner class MainListFabHelper(activity: MyDataActivity, container: View) : FabHelper(activity, container) {
        private val fab_menu: ListView = container.findViewById(R.id.fab_menu)
        /**
         * Starts out already disposed, so closing or destroying before the menu was ever opened
         * disposes nothing real.
         */
        private var closeFabMenuDisposable: Disposable = Disposables.disposed()

        override fun updateFabColor() {
            fab.rippleColor = ContextCompat.getColor(context, R.color.fab_ripple_main)
            fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fab_background_main))
            fab.setImageDrawable(SPDrawableTools.getTintedDrawable(context, R.drawable.ic_plus, R.color.fab_icon_main))
        }

        override fun shouldShowFab(): Boolean {
            // Reads the activity's own tabletScreen flag, so the FAB is hidden on tablets.
            return !(activity as MyDataActivity).tabletScreen
        }

        override fun onFabClick() {
            // When interceptNewItem returns true the click is consumed and no menu is built.
            if (interceptNewItem(activity!!)) {
                return
            }

            // Uses the same brand flags as initItems. Identity sits before Bookmark and Memo here,
            // so positions differ from the enum order.
            var adapterItems = listOf(FabMenuItem.WebAccount, FabMenuItem.AppAccount, FabMenuItem.Identity)

            if (brandConfiguration.bookmarksEnabled) adapterItems += FabMenuItem.Bookmark
            if (brandConfiguration.memosEnabled) adapterItems += FabMenuItem.Memo

            val adapter = object : ArrayAdapter<FabMenuItem>(context, R.layout.fab_menu_item, adapterItems) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // The cast assumes the root of fab_menu_item is a TextView. The text and the
                    // tinted leading icon are set again on every bind, so recycled views show the
                    // right entry.
                    val view = super.getView(position, convertView, parent) as TextView

                    val fabMenuItem = getItem(position)!!

                    view.setText(fabMenuItem.nameRes)
                    val icon: Drawable = SPDrawableTools.getTintedDrawable(context, fabMenuItem.iconRes, R.color.tint_icon)

                    view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)

                    return view
                }
            }

            fab_menu.adapter = adapter

            fab_menu.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
                val fabMenuItem = adapterItems[position]
                val newSpItem = when (fabMenuItem) {
                    FabMenuItem.WebAccount -> AccountWeb()
                    FabMenuItem.AppAccount -> AccountApp()
                    FabMenuItem.Bookmark -> Bookmark()
                    FabMenuItem.Identity -> Identity()
                    // A new Memo starts with an empty memo text.
                    FabMenuItem.Memo -> Memo().apply { memo = "" }
                }
                (activity as MyDataActivity).showNewItemScreen(newSpItem)
                closeFabMenu()
            }

            val fabTransformation = FabTransformation.with(fab)

            // Animates the FAB into the menu list; closeFabMenu runs the reverse.
            fabTransformation.transformTo(fab_menu)

            // Close the fab menu when snackbars are dismissed
            closeFabMenuDisposable = SpDialogs.dismissSnackbarsEvents.subscribe {
                closeFabMenu()
            }
        }

        fun onBackFab(): Boolean {
            // The menu's visibility is the only open/closed state that is tracked.
            if (fab_menu.visibility == View.VISIBLE) {
                closeFabMenu()
                return true
            }

            return false
        }

        fun disposeFabMenuEvents() {
            closeFabMenuDisposable.dispose()
        }

        private fun closeFabMenu() {
            // Plays the reverse transformation back into the FAB, then stops listening for
            // snackbar dismissals until the menu is opened again.
            FabTransformation.with(fab).transformFrom(fab_menu)
            closeFabMenuDisposable.dispose()
        }
    }
}
