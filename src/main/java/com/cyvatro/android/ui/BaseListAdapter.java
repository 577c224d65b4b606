package com.cyvatro.android.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a replaceable list of items. Subclasses only build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public final List<T> items = new ArrayList<>();

    /**
     * Replaces all rows with a copy of the given list and redraws the list.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
