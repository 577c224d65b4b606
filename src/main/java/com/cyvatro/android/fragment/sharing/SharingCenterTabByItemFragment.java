/*
 * Shows the shared items as a list in which each row opens that item's details, with an extra
 * first row leading to pending requests whenever the pending list is non-empty. Dependencies are
 * injected in onAttach, onCreateView creates the adapter, and each emission from the manager's
 * by-item observable goes to the subscribe callback, which prepends a placeholder and hands the
 * list to the adapter. Whether row 0 is the pending row is decided in three places by the same
 * test, a non-empty pending list: in subscribe, in onListItemClick and in the adapter's
 * getItemViewType.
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
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedWebItem;
import com.cyvatro.android.ui.SubscribingListFragment;

import io.reactivex.disposables.Disposable;

import java.util.Collections;

import javax.inject.Inject;

public class SharingCenterTabByItemFragment extends SubscribingListFragment {

    @Inject
    public SharedItemManager sharedItemManager;

    public SharingCenterTabByItemListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shared_item_overview, null);
        // Kept in a field so the subscription callback can replace its items on each emission.
        adapter = new SharingCenterTabByItemListAdapter(container.getContext());
        setListAdapter(adapter);
        return rootView;
    }

    @Override
    public Disposable subscribe() {
        return sharedItemManager.getSharedItemUserByItemsObservable().subscribe(data -> {
            // Prepend a placeholder entry for the pending requests row
            if (!sharedItemManager.getSharedItemPendingList().isEmpty()) {
                // Reverse, append, reverse puts the placeholder at index 0 and keeps the rest in
                // order: [A, B] becomes [B, A], then [B, A, P], then [P, A, B]. This changes the
                // emitted list in place, so that list must accept add.
                Collections.reverse(data);
                data.add(new SharedWebItem());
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
        // The ListView shows this view whenever the adapter reports no rows.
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
        SpLog.log(SharingCenterTabByItemFragment.class.getSimpleName() + ".onListItemClick");
        // Row 0 is the placeholder only while the pending list is non-empty; otherwise it is an
        // ordinary shared item.
        if (position == 0 && !sharedItemManager.getSharedItemPendingList().isEmpty()) {
            SharingNavigation.findSharingNavigation(getActivity()).addSharingCenterPendingListFragment();
        } else {
            SharedItem item = (SharedItem) getListAdapter().getItem(position);
            SharingNavigation.findSharingNavigation(getActivity()).addSharedItemByItemFragment(item);
        }
    }
}
