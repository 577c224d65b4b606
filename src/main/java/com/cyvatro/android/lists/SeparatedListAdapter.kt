/*
 * Flattens several child adapters into one list and puts a header row before each non-empty
 * section. Every position method walks the sections in order. It treats each visible section as
 * one header plus its child's rows and subtracts that size until the position falls inside a
 * section. Type 0 is for headers. Each section then gets its own block of type ids, offset by the
 * type counts of all earlier sections, hidden or not. Child data changes are relayed so the whole
 * list refreshes.
 */
package com.cyvatro.android.lists

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.eset.passwordmanager.R
import com.cyvatro.android.logging.SpLog

// an adapter that creates headers for each section
class SeparatedListAdapter : BaseAdapter() {
    val sections = mutableListOf<Section>()

    fun getVisibleSections(): List<Section> = sections.filter { it.isVisible }

    /**
     * Each call adds a new section and a new observer, so adding one adapter twice shows its rows
     * twice. The observer passes the child's changes on to this adapter's own observers.
     */
    fun addSection(section: String, adapter: SPItemsAdapter) {
        sections.add(Section(section, adapter))
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Example with sections of 2 and 3 rows: position 0 gives the first Section, 1 and 2 its rows,
     * 3 the second Section and 4 its first row. Positions past the end give null.
     */
    override fun getItem(position: Int): Any? {
        var pos = position
        getVisibleSections().forEach { section ->
            val adapter = section.adapter
            val size = adapter.count + 1
            if (pos == 0) return section
            if (pos < size) return adapter.getItem(pos - 1)

            // otherwise jump into next section
            pos -= size
        }
        return null
    }

    override fun getCount() = getVisibleSections().sumOf { section -> section.adapter.count + 1 }

    override fun areAllItemsEnabled() = false

    /**
     * Hidden sections are counted too, so the total stays fixed as sections show and hide, and it
     * matches the offsets used in getItemViewType.
     */
    override fun getViewTypeCount(): Int {
        // assume that headers count as one, then total all sections
        return 1 + sections.sumOf { section -> section.adapter.viewTypeCount }
    }

    override fun getItemViewType(position: Int): Int {
        var pos = position
        var typeOffset = TYPE_SECTION_HEADER + 1 // start counting from here

        sections.forEach { section ->
            val adapter = section.adapter
            // A hidden section still reserves its type ids, so later sections keep the same ids
            // whichever sections are empty.
            if (!section.isVisible) {
                typeOffset += adapter.viewTypeCount
            } else {
                val size = adapter.count + 1
                if (pos == 0) {
                    return TYPE_SECTION_HEADER
                } else if (pos < size) {
                    // Example: if the first section has 1 type and the second has 2, the first
                    // section's rows get id 1 and the second's get 2 or 3.
                    return typeOffset + adapter.getItemViewType(pos - 1)
                }
                typeOffset += adapter.viewTypeCount

                // otherwise jump into next section
                pos -= size
            }
        }
        // Reached only for positions past the end.
        return -1
    }

    override fun isEnabled(position: Int): Boolean {
        // Headers are never selectable; for any other position the owning child adapter decides.
        if (getItemViewType(position) == TYPE_SECTION_HEADER)
            return false
        var pos = position

        getVisibleSections().forEach { section ->
            val adapter = section.adapter
            val size = adapter.count + 1
            if (pos < size) return adapter.isEnabled(pos - 1)

            // otherwise jump into next section
            pos -= size
        }

        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var pos = position
        // Counts every section, hidden ones included, so it can index sections directly when
        // fetching the header text.
        var sectionNum = 0
        sections.forEach { section ->
            if (section.isVisible) {
                val adapter = section.adapter
                val size = adapter.count + 1
                if (pos == 0) return getHeaderView(sectionNum, convertView, parent)
                if (pos < size) return adapter.getView(pos - 1, convertView, parent)

                // otherwise jump into next section
                pos -= size
            }
            sectionNum++
        }
        return null
    }

    /**
     * Ids follow positions, so a row's id changes when rows above it are added or removed.
     */
    override fun getItemId(position: Int) = position.toLong()

    fun getHeaderView(sectionNum: Int, convertView: View?, parent: ViewGroup): View {
        // ListView hands back only recycled views of the same view type, so a non-null convertView
        // here is already a header view.
        val result = convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.separated_list_section_header, parent, false)
        (result.findViewById<View>(R.id.text1) as TextView).text = sections[sectionNum].header
        return result
    }

    class Section(val header: String, val adapter: SPItemsAdapter) {
        /**
         * A section whose adapter is empty is skipped, header included, in every position
         * calculation.
         */
        val isVisible: Boolean
            get() = !adapter.isEmpty
    }

    override fun notifyDataSetChanged() {
        SpLog.logError(SeparatedListAdapter::class.java.simpleName + ".notifyDataSetChanged()")
        super.notifyDataSetChanged()
    }

    companion object {
        const val TYPE_SECTION_HEADER = 0
    }
}
