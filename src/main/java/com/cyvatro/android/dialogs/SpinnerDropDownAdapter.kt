/*
 * Base adapter for drop-down rows over a fixed list. Subclasses only turn an item into text. Each
 * row uses the simple drop-down layout and shows that text in text1. An item's position serves as
 * its ID.
 */
package com.cyvatro.android.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.eset.passwordmanager.R

abstract class SpinnerDropDownAdapter<T>(val context: Context, items: List<T>): BaseAdapter() {

  private val items = items
  private val layoutInflater = LayoutInflater.from(context)

  abstract fun itemToString(item: T): CharSequence

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val result = createViewFromResource(layoutInflater, convertView, parent, R.layout.simple_spinner_dropdown_item)

    result.findViewById<TextView>(android.R.id.text1).text = itemToString(getItem(position))
    return result
  }

  private fun createViewFromResource(inflater: LayoutInflater, convertView: View?, parent: ViewGroup, resource: Int): View {
    // Reuses a recycled row when ListView supplies one, assuming it came from the same layout.
    // Otherwise it inflates a new row with the parent's layout params but does not attach it.
    return convertView ?: inflater.inflate(resource, parent, false)
  }

  override fun getItem(position: Int): T {
    // Throws IndexOutOfBoundsException for any position outside 0 until count.
    return items[position]
  }

  override fun getCount(): Int {
    return items.size
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }
}
