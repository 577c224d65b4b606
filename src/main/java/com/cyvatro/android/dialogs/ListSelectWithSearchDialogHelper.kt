/*
 * Builds and shows a modal list picker, with a search field above a list backed by the caller's
 * adapter. Each edit of the field is pushed into a relay, which is handed to the caller's search
 * subscription. Changes in the adapter's data show or hide the list dividers. Picking a row
 * dismisses the dialog and passes that item on. Any dismissal, including one forced by a lock
 * event, disposes both the lock subscription and the search subscription.
 */
package com.cyvatro.android.dialogs

import android.content.Context
import android.database.DataSetObserver
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import com.eset.passwordmanager.R
import com.jakewharton.rxrelay2.BehaviorRelay
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.fontviews.AssetsFontEditText
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.misc.drawables.SPDrawableTools
import com.cyvatro.android.model.SPItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object ListSelectWithSearchDialogHelper {

  /**
   * Show dialog with list of [T] items and EditText with search capability.
   * @param context Context
   * @param adapter adapter to display items
   * @param subscribeSearch Consumer of search string.
   * @param onSelected callback invoked when item is selected
   */
  fun<T: SPItem> showListSelectWithSearchDialog(
    context: Context,
    adapter: ListAdapter,
    subscribeSearch: (Observable<String>) -> Disposable,
    onSelected: (T) -> Unit
  ) {
    val spAppManager = context.getAppInjector().spAppManager
    val dialog = SPDialog(context)
    dialog.useSPIcon = true
    dialog.setTitle(R.string.select_item_new)

    val textSearch = LayoutInflater.from(context).inflate(R.layout.simple_search_item, null) as AssetsFontEditText
    textSearch.setCompoundDrawablesWithIntrinsicBounds(
      SPDrawableTools.getTintedDrawable(context, R.drawable.icon_search, R.color.gray), null, null, null)
    // Starts with an empty query, so the caller's subscriber receives "" as soon as it subscribes,
    // before anything is typed.
    val searchRelay = BehaviorRelay.createDefault<String>("")
    textSearch.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
      override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
      // Runs after every edit, deletions included, and publishes the whole current text rather
      // than the change. Each edit also reports user presence.
      override fun afterTextChanged(editable: Editable) {
        searchRelay.accept(editable.toString())
        spAppManager.spUserPresence.notifyAboutUserPresence()
      }
    })

    // hide() hands the caller only an Observable view, so the caller cannot push values into the
    // relay. The returned Disposable is kept for the dismiss listener.
    val searchDisposable = subscribeSearch(searchRelay.hide())

    val root = LinearLayout(context)
    root.orientation = LinearLayout.VERTICAL
    root.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

    val lv = LayoutInflater.from(context).inflate(R.layout.brower_ui_list, null)
    val listView = lv.findViewById<ListView>(R.id.listView)
    val emptyText = lv.findViewById<View>(android.R.id.empty)
    // While the adapter has no items, ListView shows this view in place of the rows.
    listView.emptyView = emptyText
    dialog.setDiscardWidgetsPadding(true)
    listView.adapter = adapter
    val topDivider = lv.findViewById<View>(R.id.topDivider)
    val bottomDivider = lv.findViewById<View>(R.id.bottomDivider)
    listView.adapter.registerDataSetObserver(object : DataSetObserver() {
      override fun onChanged() {
        super.onChanged()
        SpLog.logError("DataSetObserver called")
        // Counts the rows on screen. For example, first visible 0 and last visible 4 gives 5 rows.
        // With 8 items in the adapter, 5 < 8, so the bottom divider is shown. The top divider is
        // shown only if the search field is GONE. With 5 or fewer items, both dividers are hidden.
        val visibleItems = listView.lastVisiblePosition - listView.firstVisiblePosition + 1
        val totalItems = listView.adapter.count
        if (visibleItems < totalItems) {
          if (textSearch.visibility == View.GONE) {
            topDivider.visibility = View.VISIBLE
          }
          bottomDivider.visibility = View.VISIBLE
        } else {
          topDivider.visibility = View.GONE
          bottomDivider.visibility = View.GONE
        }
      }
    })


    listView.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        // The dialog is dismissed before the callback runs. The item at the clicked position is
        // cast to T without a check, so an adapter holding other types fails here with
        // ClassCastException.
        dialog.dismiss()

        @Suppress("UNCHECKED_CAST")
        val selectedItem = adapter.getItem(i) as T
        onSelected(selectedItem)
      }
    }

    root.addView(textSearch)
    root.addView(lv)
    dialog.addWidgetView(root)

    dialog.setNeutralButton(context.getString(R.string.close), null)

    // Any lock event closes the picker. This subscription stays alive until the dialog is
    // dismissed.
    val dismissOnLockDisposable = spAppManager.lockProtectedActivitiesEvents().subscribe {
      dialog.dismiss()
    }
    // However the dialog closes, this ends both the lock subscription and the caller's search
    // subscription.
    dialog.setOnDismissListener {
      dismissOnLockDisposable.dispose()
      searchDisposable.dispose()
    }

    dialog.show()
  }

}
