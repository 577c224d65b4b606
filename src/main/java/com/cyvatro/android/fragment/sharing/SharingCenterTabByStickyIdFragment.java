/*
 * Shows one row per entry of the manager's users map, a String key with an Integer count, and
 * opens the items for that key when a row is tapped. Like the by-item tab, it injects in onAttach,
 * builds its adapter in onCreateView and, when the pending list is non-empty, puts a placeholder
 * first so row 0 can lead to the pending requests. The map passed to the subscription callback is
 * not read; each emission instead triggers a fresh copy of getSharedItemUsersMap().
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.ui.SubscribingListFragment;

import io.reactivex.disposables.Disposable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SharingCenterTabByStickyIdFragment extends SubscribingListFragment {

    @Inject
    public SharedItemManager sharedItemManager;

    public SharingCenterTabByStickyIdListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shared_item_overview, null);
        adapter = new SharingCenterTabByStickyIdListAdapter(getActivity());
        setListAdapter(adapter);
        return rootView;
    }

    @Override
    public Disposable subscribe() {
        return sharedItemManager.getSharedItemUsersMapObservable().subscribe(sharedItemUserMap -> {
            // Copying the entry set into a new ArrayList gives a list that can be reversed and
            // extended without touching the map; its order is whatever the map's entry set yields.
            List<Map.Entry<String, Integer>> data = new ArrayList<>(sharedItemManager.getSharedItemUsersMap().entrySet());
            // Prepend a placeholder entry for the pending requests row
            if (!sharedItemManager.getSharedItemPendingList().isEmpty()) {
                Collections.reverse(data);
                // The placeholder carries a null key and value, which SimpleImmutableEntry allows;
                // the adapter never reads them because row 0 then takes the pending-count view.
                data.add(new AbstractMap.SimpleImmutableEntry<>(null, null));
                Collections.reverse(data);
            }
            adapter.setItems(data);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Add the empty list view
        LayoutInflater lInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View emptyLayout = lInflater.inflate(R.layout.empty_list_view_sharingcenter, null);
        ((ViewGroup) getListView().getParent()).addView(emptyLayout);
        getListView().setEmptyView(emptyLayout);

        // Configure the list view
        ListView lv = getListView();
        lv.setCacheColorHint(0);
        lv.setVerticalFadingEdgeEnabled(true);
        lv.setDivider(null);
        lv.setFastScrollEnabled(true);
        lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SpLog.log(SharingCenterTabByStickyIdFragment.class.getSimpleName() + ".onListItemClick");
        // Same test as in subscribe, so position 0 maps to the placeholder only while requests are
        // pending.
        if (position == 0 && !sharedItemManager.getSharedItemPendingList().isEmpty()) {
            SharingNavigation.findSharingNavigation(getActivity()).addSharingCenterPendingListFragment();
        } else {
            // Unchecked cast; the entry's key is what the user screen receives.
            final Map.Entry<String, Integer> item = (Map.Entry<String, Integer>) getListAdapter().getItem(position);
            SharingNavigation.findSharingNavigation(getActivity()).addSharedItemByUserFragment(item.getKey());
        }
    }
}
