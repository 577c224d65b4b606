/*
 * Sizes a dialog's list so that it either wraps its content or is fixed at three and a half row
 * heights. calculateMaxHeight runs one recalculation at once. It then waits for the first layout
 * in which the list has an adapter, registers a data observer that recalculates on every change,
 * and recalculates again. Each recalculation is posted to the list, measures one freshly built
 * row, and picks a layout. The choice depends on whether every row is shown and whether the
 * adapter is a SearchableAdapter.
 */
package com.cyvatro.android.misc

import android.database.DataSetObserver
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ListView
import com.cyvatro.android.logging.SpLog

class DialogsListHeightFixer {
    /**
     * Measure spec with no limit, so a measured row reports its natural height.
     */
    val UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    fun calculateMaxHeight(dialogLayout: MaxSizeLinearLayout, list: ListView, originSize: Int) {
        recalculateHeight(dialogLayout, list, originSize)
        list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (list.adapter != null) {
                    // The listener removes itself on the first layout that has an adapter, so the
                    // data observer is registered only once. Until that layout it keeps checking.
                    list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    list.adapter.registerDataSetObserver(object : DataSetObserver() {
                        override fun onChanged() {
                            super.onChanged()
                            recalculateHeight(dialogLayout, list, originSize)
                        }
                    })
                    recalculateHeight(dialogLayout, list, originSize)
                }
            }
        })
    }

    fun recalculateHeight(dialogLayout: MaxSizeLinearLayout, listView: ListView, originSize: Int) {
        // Posting defers the work to a later run of the UI thread's message queue instead of
        // running it inside the caller.
        listView.post(object : Runnable {
            override fun run() {
                dialogLayout.requestLayout()
                var layoutParams = listView.getLayoutParams()
                // The list is reset to wrap content before a height is chosen, so every path
                // starts from the same state.
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                listView.setLayoutParams(layoutParams)
                val visibleParentHeight = getViewVisibleHeight(dialogLayout)
                // Falls back to the caller's originSize when the dialog has no visible area on
                // screen, the list has no adapter, or the adapter has no rows.
                if (visibleParentHeight == -1 || listView.adapter == null || listView.adapter.getCount() <= 0) {
                    layoutParams = listView.getLayoutParams()
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    listView.setLayoutParams(layoutParams)
                    dialogLayout.setMaxHeight(originSize)
                    SpLog.logError("SPDialog height default #2 - $originSize")
                    dialogLayout.requestLayout()
                    return
                }
                // Height of the first row plus one divider.
                val itemHeight = getItemHeightOfListView(listView, 1)
                val itemCount = listView.childCount
                val itemCountAdapter = listView.adapter.count
                SpLog.logError("SPDialog listItems  - $itemCount; adapterItems - $itemCountAdapter")
                // childCount holds only the row views currently attached, so it equals the adapter
                // count only when every row fits.
                val allVisible = itemCount == itemCountAdapter
                // Example: a 48 px row with a 2 px divider gives 50, and 50 × 3.5 = 175.
                val newHeight = Math.round(itemHeight * 3.5).toInt()
                SpLog.logError("SPDialog height:  itemHeight - $itemHeight;  allVisible - $allVisible; newHeight - $newHeight;")
                val isSearchable = listView.adapter is SearchableAdapter
                SpLog.logError("SPDialog allVisible  - " + allVisible + "; isSearchable - " + isSearchable)
                // A searchable list always gets the fixed height, even when all rows fit. Its
                // height therefore stays the same as its row count changes, unless the count drops
                // to zero.
                if (!isSearchable && allVisible) {
                    layoutParams = listView.getLayoutParams()
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    listView.setLayoutParams(layoutParams)
                    dialogLayout.setMaxHeight(originSize)
                    SpLog.logError("SPDialog height default #1 - $originSize")
                    dialogLayout.requestLayout()
                } else {
                    layoutParams = listView.getLayoutParams()
                    layoutParams.height = newHeight
                    listView.setLayoutParams(layoutParams)
                    dialogLayout.setMaxHeight(0)
                    SpLog.logError("SPDialog height fixed  - $newHeight")
                    dialogLayout.requestLayout()
                }
            }
        })
    }

    /**
     * Builds each row with a null convertView, so a fresh view is created and measured. Rows of
     * zero height add nothing, but a divider is still added for each row.
     */
    fun getItemHeightOfListView(listView: ListView, items: Int): Int {
        val listAdapter = listView.adapter
        var totalItemsHeight = 0
        for (itemPos in 0 until items) {
            val listItemView = listAdapter.getView(itemPos, null, listView)
            val itemHeight = getViewHeight(listItemView)
            if (itemHeight > 0) {
                totalItemsHeight += itemHeight
            }
            if (listView.dividerHeight > 0) {
                totalItemsHeight += listView.dividerHeight
            }
        }
        return totalItemsHeight
    }

    fun getViewHeight(view: View): Int {
        view.measure(UNBOUNDED, UNBOUNDED)
        return view.measuredHeight
    }

    /**
     * Returns -1 when no part of the view is visible on screen, and recalculateHeight treats that
     * like an empty list.
     */
    fun getViewVisibleHeight(view: View): Int {
        val visibility = Rect()
        return if (view.getGlobalVisibleRect(visibility)) {
            visibility.height()
        } else -1
    }

}
