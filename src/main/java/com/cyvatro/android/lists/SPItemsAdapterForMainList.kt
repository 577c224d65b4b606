/*
 * Binds main-list entries to rows of spitem_main_list_item, showing each entry's name and tinted
 * icon and highlighting the entry given to setSelectedItem. getView reuses recycled rows through a
 * holder kept in the row tag and restyles each row on every bind. It then passes the row and the
 * current selection to the sharing-center helper.
 */
package com.cyvatro.android.lists

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.eset.passwordmanager.R
import com.cyvatro.android.fragment.sharing.SharingCenterHelper
import com.cyvatro.android.misc.drawables.SPDrawableTools

class SPItemsAdapterForMainList(context: Context, private val sharingCenterHelper: SharingCenterHelper, objects: List<MainListItem>) : ArrayAdapter<MainListItem>(context, R.layout.spitem_main_list_item, R.id.text, objects) {

    /**
     * Null means no row is highlighted.
     */
    private var selectedItem: MainListItem? = null

    /**
     * Caches one row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        lateinit var text: TextView
        lateinit var imageView: ImageView
        lateinit var indicatorView: View
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var currentConvertView = convertView
        val item = getItem(position)!!

        val holder: ViewHolder
        if (currentConvertView == null) {
            // Passing null makes ArrayAdapter inflate a fresh row from the layout given to the
            // constructor.
            currentConvertView = super.getView(position, null, parent)

            holder = ViewHolder()
            holder.indicatorView = currentConvertView!!.findViewById(R.id.indicatorView)
            holder.text = currentConvertView.findViewById(R.id.text)
            holder.imageView = currentConvertView.findViewById(R.id.imageView)

            currentConvertView.tag = holder
        } else {
            holder = currentConvertView.tag as ViewHolder
        }

        holder.indicatorView.visibility = View.GONE
        holder.text.setText(item.nameRes)


        //Selected styles:
        val isSelected = item === selectedItem
        // The comparison is by identity, so only the exact instance given to setSelectedItem is
        // styled as selected; an equal but distinct object is not.
        val typeface = if (isSelected) Typeface.BOLD else Typeface.NORMAL
        // One colour resource sets both the icon tint and the text colour, so the two always
        // switch together.
        val imageViewTintColorRes = if (isSelected) R.color.textColor_mainList_selected else R.color.textColor_mainList
        val imageViewTintColorInt = ContextCompat.getColor(context, imageViewTintColorRes)
        holder.text.setTypeface(null, typeface)
        holder.text.setTextColor(imageViewTintColorInt)

        holder.imageView.setImageDrawable(SPDrawableTools.getTintedDrawable(context, item.iconRes, imageViewTintColorRes))

        currentConvertView!!.isSelected = isSelected

        // Called after all styling, so the helper receives the fully bound row along with the
        // current selection.
        sharingCenterHelper.sharingCenterMenuItem(context, item, currentConvertView, selectedItem)
        return currentConvertView
    }

    fun setSelectedItem(selectedItem: MainListItem?) {
        this.selectedItem = selectedItem
        notifyDataSetChanged()
        notifyDataSetInvalidated()
    }
}
