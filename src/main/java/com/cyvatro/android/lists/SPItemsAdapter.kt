/*
 * An ArrayAdapter that draws each stored item as a row with an icon, its name and an optional
 * second line. The constructor injects the drawables, the item manager, the resources and the
 * favicon loader, then builds a pluralizer; getQuantityString uses that pluralizer and falls back
 * to Resources when it is missing or throws. getView reuses rows through a ViewHolder kept in the
 * row's tag. For groups with a non-zero id it shows the group icon and an item count; for every
 * other item it picks a type icon, possibly a favicon, and a second line such as a login summary,
 * URL, name or memo text. setItems replaces the whole content.
 */
package com.cyvatro.android.lists

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.eset.passwordmanager.R
import com.seppius.i18n.plurals.PluralResources
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.drawables.SPItemsDrawables
import com.cyvatro.android.misc.favicons.IconToViewLoader
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.SPItemsGroup
import com.cyvatro.android.model.acc.AccountApp
import com.cyvatro.android.model.acc.AccountWeb
import com.cyvatro.android.model.acc.AccountsAppGroup
import com.cyvatro.android.model.acc.AccountsWebGroup
import com.cyvatro.android.model.bm.Bookmark
import com.cyvatro.android.model.bm.BookmarksGroup
import com.cyvatro.android.model.id.IdentitiesGroup
import com.cyvatro.android.model.id.Identity
import com.cyvatro.android.model.id.IdentityBankAccount
import com.cyvatro.android.model.id.IdentityCreditCard
import com.cyvatro.android.model.memo.Memo
import com.cyvatro.android.model.memo.MemosGroup
import com.cyvatro.android.model.sharing.AnySharingScreenItem

import javax.inject.Inject

class SPItemsAdapter(context: Context) : ArrayAdapter<SPItem>(context, R.layout.spitem_list_item, R.id.text, ArrayList()) {

    /**
     * Stays null if building it failed; getQuantityString then goes straight to Resources.
     */
    var pluralizer: PluralResources? = null

    init {
        // Must run before PluralResources is built, because that call reads the injected resources
        // field.
        context.getAppInjector().inject(this)
        try {
            pluralizer = PluralResources(resources)
        } catch (th: Throwable) {
            SpLog.logError(th)
        }

    }

    @Inject
    lateinit var spitemDrawables: SPItemsDrawables
    @Inject
    lateinit var spItemManager: SpItemManager
    @Inject
    lateinit var resources: Resources
    @Inject
    lateinit var faviconLoader: IconToViewLoader

    /**
     * For example, (R.plurals.logins_count_declined, 3, 3) uses 3 to choose the plural form and
     * also fills the placeholder with 3.
     */
    fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any): String {
        if (pluralizer != null) {
            try {
                return pluralizer!!.getQuantityString(id, quantity, *formatArgs)
            } catch (t: Throwable) {
                SpLog.logException(t)
            }

        }
        return resources.getQuantityString(id, quantity, *formatArgs)
    }

    fun setItems(spItems: List<SPItem>) {
        // The list is cleared and refilled rather than merged, so duplicates or stale entries from
        // the previous list do not remain; each step notifies the adapter's observers unless
        // notifyOnChange was turned off.
        this.clear()
        this.addAll(spItems)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val spItem = this.getItem(position)
        var rowView = convertView
        val vh: ViewHolder
        if (rowView == null) {
            // With no view to reuse, the superclass inflates spitem_list_item and fills R.id.text;
            // that text is replaced later in this method.
            rowView = super.getView(position, null, parent)
            vh = ViewHolder()
            vh.indicatorView = rowView!!.findViewById(R.id.indicatorView)
            vh.text = rowView.findViewById(R.id.text)
            vh.text1 = rowView.findViewById(R.id.text1)
            vh.imageView = rowView.findViewById<View>(R.id.imageView) as ImageView
            rowView.tag = vh
        } else {
            // A reused row still holds the previous item's state, so the icon is hidden here and
            // every element is set again below.
            vh = rowView!!.tag as ViewHolder
            vh.imageView!!.visibility = View.GONE
        }
        val group = if (spItem is SPItemsGroup) spItem else null
        // A group with id 0 is not drawn as a group: it falls through to the per-type branch,
        // which shows a plain type icon and no count.
        if (group != null && group.id == 0L) {
            vh.indicatorView!!.visibility = View.GONE
        } else {
            vh.indicatorView!!.visibility = View.GONE
        }
        vh.imageView!!.visibility = View.GONE
        var line2: String? = null
        if (group != null && group.id != 0L) {
            // The group's stored icon number selects the drawable through getGroupIcon.
            val iconType = group.icon.toInt()
            vh.imageView!!.setImageDrawable(spitemDrawables.getGroupIcon(context, iconType))
            vh.imageView!!.visibility = View.VISIBLE
            // Each group kind passes its itemsCount both as the quantity and as the format
            // argument, so 5 items give the plural form for 5 with "5" filled in; both account
            // group kinds share one plural resource.
            when (spItem) {
                is AccountsAppGroup -> line2 = getQuantityString(R.plurals.accounts_count_declined, group.itemsCount, group.itemsCount)
                is AccountsWebGroup -> line2 = getQuantityString(R.plurals.accounts_count_declined, group.itemsCount, group.itemsCount)
                is BookmarksGroup -> line2 = getQuantityString(R.plurals.bookmarks_count_declined, group.itemsCount, group.itemsCount)
                is MemosGroup -> line2 = getQuantityString(R.plurals.memos_count_declined, group.itemsCount, group.itemsCount)
                is IdentitiesGroup -> line2 = getQuantityString(R.plurals.identities_count_declined, group.itemsCount, group.itemsCount)
            }
        } else {
            when (spItem) {
                is AccountApp -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getAppAccountIcon(context, spItem))
                    vh.imageView!!.visibility = View.VISIBLE

                    // With exactly one login, the second line is that login's description, or its
                    // name when the description is empty; any other count, including 0, shows a
                    // plural login count.
                    val logins = spItemManager.getAccountLogins(spItem)
                    val logCount = logins.size
                    vh.indicatorView!!.visibility = View.GONE
                    if (logCount == 1) {
                        vh.text1.text = ""
                        for (i in logins) {
                            if (!TextUtils.isEmpty(i.description)) {
                                line2 = i.description
                            } else
                                line2 = i.name
                        }
                    } else
                        line2 = getQuantityString(R.plurals.logins_count_declined, logCount, logCount)
                }
                is AccountsAppGroup -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 2.toByte()))
                }
                is AccountWeb -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    // The type icon is set first as the default image; the favicon loader then
                    // gets the same view together with the account URL.
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 1.toByte()))
                    faviconLoader.loadFavicon(spItem.url, vh.imageView!!)

                    val logins = spItemManager.getAccountLogins(spItem)
                    val logCount = logins.size
                    vh.indicatorView!!.visibility = View.GONE
                    if (logCount == 1) {
                        vh.text1.text = ""
                        for (i in logins) {
                            if (!TextUtils.isEmpty(i.description)) {
                                line2 = i.description
                            } else
                                line2 = i.name
                        }
                    } else
                        line2 = getQuantityString(R.plurals.logins_count_declined, logCount, logCount)

                }
                is AccountsWebGroup -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 1.toByte()))
                }
                is Bookmark -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 4.toByte()))
                    line2 = spItem.url
                    faviconLoader.loadFavicon(spItem.url, vh.imageView!!)
                }
                is BookmarksGroup -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 4.toByte()))
                }
                is Identity -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 5.toByte()))
                    // An identity shows its full name, or its contact email when the name is
                    // empty.
                    line2 = spItem.fullName
                    if (TextUtils.isEmpty(line2))
                        line2 = spItem.emailContact
                }
                is IdentitiesGroup -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 5.toByte()))
                }
                is IdentityCreditCard -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 7.toByte()))
                }
                is IdentityBankAccount -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 6.toByte()))
                }
                is Memo -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 8.toByte()))
                    // The memo's plain text becomes the second line.
                    line2 = spItem.plainDoc
                }
                is MemosGroup -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, 8.toByte()))
                }
                is AnySharingScreenItem -> {
                    vh.imageView!!.visibility = View.VISIBLE
                    vh.imageView!!.setImageDrawable(spitemDrawables.getSpItemIcon(context, (-111).toByte()))
                }

                else -> vh.imageView!!.visibility = View.GONE
            }
        }

        // Set on every bind, so a reused row never keeps the previous item's name.
        vh.text.text = spItem?.name

        // A null or empty second line hides text1, which also clears a second line left over from
        // a reused row.
        if (!TextUtils.isEmpty(line2)) {
            vh.text1!!.text = line2
            vh.text1!!.visibility = View.VISIBLE
        } else
            vh.text1!!.visibility = View.GONE

        return rowView
    }

    /**
     * Holds the row's child views after a single lookup, so reused rows skip findViewById.
     */
    class ViewHolder {
        lateinit var text: TextView
        lateinit var text1: TextView
        lateinit var imageView: ImageView
        lateinit var indicatorView: View
    }
}
