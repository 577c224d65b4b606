/*
 * Hosts the sharing center screen. onCreateView sets up the toolbar and an inner container, and
 * subscribe rebuilds that container whenever the shared items or the account info emit, and pushes
 * feedback state into the feedback item view. Each rebuild picks one of three views: a no-license
 * screen for free or expired accounts, an empty-list view when there are no pending, user or
 * active shared items, or a two-tab pager (by user, by item). The pager's selected tab is saved to
 * a preference and restored from it. Dependencies are injected in onAttach, before the view or the
 * subscriptions exist.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.eset.passwordmanager.R;
import com.google.android.material.tabs.TabLayout;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.model.sharing.SharingItemTabsScreenItem;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.ui.SubscribingFragment;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import kotlin.Unit;

public class SharingCenterFragment extends SubscribingFragment implements ScreenItemOwnerFragment<SharingItemTabsScreenItem> {

    /**
     * Screen item set by the owner through setScreenItem and returned by getScreenItem.
     */
    public SharingItemTabsScreenItem screenItem;

    public ViewGroup container;

    public Toolbar toolbar;

    /**
     * Tab fragments; each pager rebuild replaces both with new instances.
     */
    public SharingCenterTabByStickyIdFragment sortByUser;
    public SharingCenterTabByItemFragment sortByItem;

    @Inject
    public SharedItemManager sharedItemManager;
    @Inject
    public SpcManager spcManager;
    @Inject
    public DefaultPref defaultPref;
    @Inject
    public FeedbackSlateController feedbackSlateController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Injection happens here so the managers are set before onCreateView and subscribe use
        // them.
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spitem_toolbar_and_container, container, false);

        toolbar = view.findViewById(R.id.toolbar);

        // Set back navigation.
        ((MyDataActivity) getActivity()).setToolbarBackNavWhenNotLast(toolbar);

        ToolbarUtils.setTitleWithFont(toolbar, R.string.sharing_center_title);

        // Inner content slot that recreateView empties and refills; the toolbar stays in place.
        this.container = view.findViewById(R.id.innerContainer);

        return view;
    }

    @Override
    public Disposable subscribe() {
        // Both subscriptions go into one CompositeDisposable, so disposing it stops both.
        // combineLatest first emits once each source has emitted, then on every emission of
        // either. Its values are discarded because recreateView reads the current state from the
        // managers itself.
        return new CompositeDisposable(
                Observable.combineLatest(
                        sharedItemManager.getAllItemsObservable(),
                        spcManager.getStickyAccountInfoObservable(),
                        (sharedItems, stickyAccountInfo) -> Unit.INSTANCE
                )
                .subscribe(ignored -> recreateView()),
                feedbackSlateController.getState()
                        .subscribe(feedbackState -> {
                            // The feedback view is looked up in the fragment's root view on every
                            // state emission.
                            feedbackState.updateView(getView().findViewById(R.id.feedbackItem));
                        })
        );
    }

    public final void recreateView() {
        // The old content, including any previous pager, is removed first, so the container only
        // ever holds the newly built view.
        container.removeAllViews();
        container.addView(createInnerView(LayoutInflater.from(container.getContext())));
    }

    public final View createInnerView(LayoutInflater layoutInflater) {
        StickyAccountInfo stickyAccountInfo = spcManager.getStickyAccountInfo();
        // The license check comes first, so a free or expired account sees the no-license screen
        // even when shared items exist.
        if (stickyAccountInfo.isFreeOrExpired()) {
            return NoLicenseSharingViewFactory.createNoLicenseView(getActivity(), layoutInflater);
        }

        // For example, empty pending, user and active collections lead to the empty-list view.
        if (!this.isSharedItemsExists()) {
            return layoutInflater.inflate(R.layout.empty_list_view_sharingcenter, null);
        }

        View rootView = layoutInflater.inflate(R.layout.fragment_sharingcenter, null);
        ViewPager vp = rootView.findViewById(R.id.tabsViewPager);
        setupViewPager(vp);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vp);

        return rootView;
    }

    public final void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment.
        SharingCenterTabAdapter adapter = new SharingCenterTabAdapter (getChildFragmentManager());
        sortByUser = new SharingCenterTabByStickyIdFragment();
        sortByItem = new SharingCenterTabByItemFragment();
        // The order of addFragment sets the positions: 0 is by user and 1 is by item, and the
        // preference stores these positions.
        adapter.addFragment(sortByUser, getString(R.string.sharing_sort_by_user));
        adapter.addFragment(sortByItem, getString(R.string.sharing_sort_by_item));
        viewPager.setAdapter(adapter);
        // The saved tab is restored before the listener is added, so restoring it does not trigger
        // a write back.
        viewPager.setCurrentItem(defaultPref.getSharingCenterTabPreference().get());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                defaultPref.getSharingCenterTabPreference().set(position);
            }
        });
    }

    public boolean isSharedItemsExists() {
        // True as soon as any one of the three collections is non-empty.
        return !this.sharedItemManager.getSharedItemPendingList().isEmpty()
                || !this.sharedItemManager.getSharedItemUsersMap().isEmpty()
                || !this.sharedItemManager.getSharedItemActiveList().isEmpty();
    }

    @Override
    public SharingItemTabsScreenItem getScreenItem() {
        return screenItem;
    }

    public void setScreenItem(SharingItemTabsScreenItem screenItem) {
        this.screenItem = screenItem;
    }

}
