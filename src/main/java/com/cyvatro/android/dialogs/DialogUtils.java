/*
 * Puts a ListView with the given adapter and click listener into an SPDialog's widget area. It
 * shows the top and bottom dividers only when not every item fits on screen, meaning the list can
 * scroll. The check runs after every layout pass and every adapter data change.
 */
package com.cyvatro.android.dialogs;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SPDialog;

public class DialogUtils {

    public static void setDialogListAutoResize(final SPDialog dialog, ListAdapter adapter,
                                               AdapterView.OnItemClickListener listener){
        // Inflated without a parent; addWidgetView attaches it later.
        View rootView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.brower_ui_list, null);
        final ListView list = rootView.findViewById(R.id.listView);
        dialog.setDiscardWidgetsPadding(true);

        list.setAdapter(adapter);

        final View topDivider = rootView.findViewById(R.id.topDivider);
        final View bottomDivider = rootView.findViewById(R.id.bottomDivider);

        ViewTreeObserver vto = list.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Number of rows on screen. For example, first 0 and last 4 gives 5; with 8
                // adapter items the dividers show, and with 5 they hide.
                int visibleItems = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;

                if(visibleItems < list.getAdapter().getCount()) {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                }
                else {
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        });

        // Runs the same check right after a data change, when visible positions may still reflect
        // the old layout; the layout listener checks again after relayout.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                SpLog.logError("DataSetObserver called");
                int visibleItems = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
                if(visibleItems < list.getAdapter().getCount()) {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                }
                else {
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        });

        dialog.setDiscardWidgetsPadding(true);
        dialog.addWidgetView(rootView);

        list.setOnItemClickListener(listener);
    }
}
