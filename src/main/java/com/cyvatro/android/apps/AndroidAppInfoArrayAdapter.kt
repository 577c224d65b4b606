/*
 * Shows AndroidAppInfo entries as rows with an icon and a name. The base ArrayAdapter inflates or
 * reuses the row and fills text1 from the item's toString, then getView replaces that text with
 * the name and sets the image.
 */
package com.cyvatro.android.apps

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.eset.passwordmanager.R
import com.cyvatro.android.fragment.AndroidAppInfo

class AndroidAppInfoArrayAdapter(context: Activity, list: List<AndroidAppInfo>) :
		ArrayAdapter<AndroidAppInfo>(context, R.layout.simple_list_item_with_icon, android.R.id.text1, list) {

	@SuppressLint("ViewHolder")
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val rowView = super.getView(position, convertView, parent)
		val textView = rowView.findViewById<TextView>(android.R.id.text1)
		val imageView = rowView.findViewById<ImageView>(R.id.imageView)
		// The non-null assertion throws if the adapter has no item at this position.
		val item = getItem(position)!!
		imageView.setImageDrawable(item.icon)
		textView.text = item.name
		return rowView
	}
}
