/*
 * Shows who one shared item is shared with. setScreenItem supplies the screen item and its shared
 * item. onCreateView uses that item to fill the toolbar with its name, login and favicon, then
 * sets a list adapter holding the item's users, sorted by the manager's user comparator.
 * onActivityCreated adds an empty-list view next to the list and styles the list. setScreenItem
 * must run before the view is created, and injection in onAttach must already have set
 * faviconLoader and sharedItemManager.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.sharing.SharingItemByItemGroup;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemUser;
import com.cyvatro.android.spsl.model.SharedWebItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SharingCenterListByItemFragment extends ListFragment implements ScreenItemOwnerFragment<SharingItemByItemGroup> {

    public SharingItemByItemGroup screenItem;

    /**
     * Set only through setScreenItem; onCreateView and updateAdapter read it.
     */
    public SharedItem sharedItem;

    public ImageView toolbarImageView;

    @Inject
    public IconToViewLoader faviconLoader;
    @Inject
    public SharedItemManager sharedItemManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spitem_list_with_toolbar_sharing_detail, null);

        // Get SP item.
        SharedWebItem sharedItem = (SharedWebItem) this.sharedItem;

        // Setup toolbar.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_actionbar);
        ToolbarUtils.setBackNav(toolbar, getActivity());

        toolbar.setTitle(sharedItem.getName());
        toolbar.setSubtitle(sharedItem.getLogin());

        // Load favicon into toolbar image view.
        toolbarImageView = rootView.findViewById(R.id.toolbarImageView);
        // The favicon is looked up by the item's URL and loaded into the toolbar image view.
        faviconLoader.loadFavicon(sharedItem.getUrl(), toolbarImageView);

        // Update list adapter.
        updateAdapter();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize empty listview.
        View emptyListView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_list_view_sharingcenter, null);
        ((ViewGroup) getListView().getParent()).addView(emptyListView);
        getListView().setEmptyView(emptyListView);

        ListView list = getListView();
        list.setCacheColorHint(0);
        list.setVerticalFadingEdgeEnabled(true);
        list.setDivider(null);
        list.setFastScrollEnabled(true);
        list.setScrollBarStyle(0x2000000);
        // A transparent selector means tapped rows get no highlight.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void updateAdapter() {
        // The set is copied into a list so it can be sorted; the set itself keeps its order.
        List<SharedItemUser> sharedItemUsers = new ArrayList<>(sharedItem.getSharedItemUserSet());
        Collections.sort(sharedItemUsers, sharedItemManager.getSortByUserComparator());

        // The cast holds because the list was created as an ArrayList just above.
        SharingCenterListByItemListAdapter adapter = new SharingCenterListByItemListAdapter(getActivity(), (ArrayList<SharedItemUser>) sharedItemUsers);
        // The adapter shows each user's rights only when this item's own role is FULL.
        adapter.setSharedItemRole(sharedItem.getRole());
        setListAdapter(adapter);
    }

    @Override
    public SharingItemByItemGroup getScreenItem() {
        return screenItem;
    }

    public void setScreenItem(SharingItemByItemGroup screenItem) {
        this.screenItem = screenItem;
        // The shared item is cached here, so later code does not call the screen item's getter
        // again.
        this.sharedItem = screenItem.getSharedItem();
    }
}
