/*
 * Shows, for one sticky id, the list of shared-item users that the shared item manager emits for
 * that id, under a toolbar with back navigation. The sticky id comes from the group passed to
 * setScreenItem, and both onCreateView and subscribe read it, so setScreenItem has to run before
 * them. onAttach fills sharedItemManager. subscribe builds a new list adapter from each emitted
 * list. onActivityCreated adds an empty-state view and styles the list.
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

import androidx.appcompat.widget.Toolbar;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.model.sharing.SharingItemByStickyIdGroup;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.ui.SubscribingListFragment;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

/**
 * Sharing Items grouped by StickyId.
 */
public class SharingCenterListByStickyIdFragment extends SubscribingListFragment
        implements ScreenItemOwnerFragment<SharingItemByStickyIdGroup> {
    @Inject public SharedItemManager sharedItemManager;

    public Toolbar toolbar;

    public SharingItemByStickyIdGroup screenItem;
    public String  stickyId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs at attach time so that sharedItemManager is set before subscribe reads it.
        InjectorKt.getAppInjector(context).inject(this);
    }

    /* LIFETIME
    ***********/

    /**
     * When Fragment is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // inflation & findViews
        View v = inflater.inflate(R.layout.fragment_spitem_list_with_toolbar, parent, false);
        toolbar=v.findViewById(R.id.toolbar_actionbar);

        // toolbar
        ToolbarUtils.setBackNav(toolbar, getActivity());
        // Uses the sticky id as the title; it is null if setScreenItem has not been called yet.
        toolbar.setTitle(stickyId);

        return v;
    }

    @Override
    public Disposable subscribe() {
        // Each emitted list replaces the whole adapter instead of updating the old one. The
        // returned Disposable lets the caller end the subscription.
        return sharedItemManager.getSharedItemUserByUserObservable(stickyId)
                .subscribe(list ->
                        setListAdapter(new SharingCenterListByStickyIdListAdapter(getActivity(), list)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate layout for empty view.
        View emptyView = inflater.inflate(R.layout.empty_list_view_sharingcenter, null);
        // The empty view goes into the list's parent because setEmptyView only toggles a view's
        // visibility and does not attach it. This cast needs the list's parent to be a ViewGroup.
        ViewGroup parent = (ViewGroup) getListView().getParent();
        parent.addView(emptyView);

        // Set empty view.
        getListView().setEmptyView(emptyView);

        // Get listview template, and fit it to our needs.
        ListView listView=getListView();
        // A cache color hint of 0 makes the list draw its rows over its real, transparent
        // background while scrolling, instead of over a solid fill.
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setDivider(null);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // A transparent selector hides the highlight on pressed rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setScreenItem(SharingItemByStickyIdGroup screenItem) {
        this.screenItem = screenItem;
        // Copies the id out of the group so the toolbar title and the subscription query use it.
        this.stickyId = screenItem.getStickyId();
    }

    @Override
    public SharingItemByStickyIdGroup getScreenItem() {
        return screenItem;
    }
}
