/*
 * Lists the pending sharing invitations the shared item manager emits. The fragment leaves the
 * screen when that list is empty. The list adapter gets this fragment so its row buttons can call
 * sharedItemAccept and sharedItemReject. Each of those runs the manager call in an
 * AsyncTaskWithDialog, starts a sync afterwards whether the call fails or not, and passes any
 * SpslException back as the task result. onPostExecute then turns the error code into a snackbar
 * message or ignores it. onAttach injects the managers, onCreateView sets up the toolbar and
 * background, and onActivityCreated adds an empty view and styles the list.
 */
package com.cyvatro.android.fragment.sharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.model.sharing.SharingItemPendingGroup;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.android.ui.SubscribingListFragment;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

/**
 * List of pending sharing requests.
 */
public class SharingCenterPendingFragment extends SubscribingListFragment
        implements ScreenItemOwnerFragment<SharingItemPendingGroup> {
    @Inject public SpAppManager spAppManager;
    @Inject public SharedItemManager sharedItemManager;
    @Inject public SyncManager syncManager;

    public SharingItemPendingGroup screenItem;

    public Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Unlike the sticky-id screen, the title is a fixed string resource.
        toolbar.setTitle(R.string.sharing_pending_invitations);

        // Paints the main background colour on the root view.
        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_main));

        return v;
    }

    @Override
    public Disposable subscribe() {
        // An empty emission means nothing is left to act on. This applies after the last
        // invitation is accepted or rejected as well. The cast needs the host activity to be a
        // MyDataActivity.
        return sharedItemManager.getSharedItemPendingListObservable()
                .subscribe(list -> {
                    if(list.isEmpty()) {
                        ((MyDataActivity)getActivity()).navigateBack();
                    } else {
                        // Passes this fragment to the adapter so its buttons can call the accept
                        // and reject methods below.
                        setListAdapter(new SharingCenterPendingListAdapter(getActivity(), list, this));
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate layout for empty view.
        View emptyView = inflater.inflate(R.layout.empty_list_view_sharingcenter, null);
        ViewGroup parent = (ViewGroup) getListView().getParent();
        parent.addView(emptyView);

        // Set empty view.
        getListView().setEmptyView(emptyView);

        // Get listview template, and fit it to our needs.
        ListView listView=getListView();
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setDivider(null);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /* USER INTERACTION
     ******************/

    /**
     * Accepts sharing invitation from another user.
     *
     * @param sharedItem Shared Item.
     */
    @SuppressLint("StaticFieldLeak") public void sharedItemAccept(final SharedItem sharedItem) {
        // The anonymous task keeps a reference to this fragment. onPostExecute uses it for the
        // activity and resources.
        new AsyncTaskWithDialog(getActivity()) {
            @Override
            public Object doInBackground(Object... params) {
                // An SpslException is returned instead of thrown, so that onPostExecute can report
                // it on the UI thread.
                try {
                    sharedItemManager.sharedItemAccept(sharedItem);
                } catch (SpslException e) {
                    return e;
                } finally {
                    // Runs after the accept call both when it succeeds and when it throws, so a
                    // sync is started either way.
                    syncManager.syncAfterSharedItemAction();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // doInBackground returns only null or an SpslException, so this cast holds. A null
                // result means the accept succeeded and nothing is shown.
                SpslException e = (SpslException) result;
                if (e != null) {
                    // Only debug builds append the code. For example, code 6036 shows the err6036
                    // text followed by " (6036)".
                    String debugInfo = (CyvaTroApp.DEBUG) ?
                            " (" + e.getLastSpslCode() + ")" : "";
                    // Codes 6036, 6037 and 6035 each get their own message resource. Code 6031 is
                    // ignored. Any other code shows the exception's own text.
                    switch (e.getLastSpslCode()) {
                        case 6036:
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    SharingCenterPendingFragment.this.getResources().getString(R.string.err6036_msg) + debugInfo,true,
                                    SpDialogs.ToastStyle.ERROR);
                            break;
                        case 6037:
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    SharingCenterPendingFragment.this.getResources().getString(R.string.err6037_msg) + debugInfo,true,
                                    SpDialogs.ToastStyle.ERROR);
                            break;
                        case 6035:
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    SharingCenterPendingFragment.this.getResources().getString(R.string.err6035_msg) + debugInfo,true,
                                    SpDialogs.ToastStyle.ERROR);
                            break;
                        case 6031:
                            break;
                        default:
                            // Show toaster with error.
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    e.toString(),true, SpDialogs.ToastStyle.ERROR);
                    }
                }
            }
        }.execute();
    }

    /**
     * Rejects sharing invitation from another user.
     *
     * @param sharedItem Shared Item.
     */
    @SuppressLint("StaticFieldLeak") public void sharedItemReject(final SharedItem sharedItem) {
        new AsyncTaskWithDialog(getActivity()) {
            @Override
            public Object doInBackground(Object... params) {
                // Same pattern as accept: the exception becomes the result, and the finally block
                // starts a sync in every case.
                try {
                    sharedItemManager.sharedItemReject(sharedItem);
                } catch (SpslException e) {
                    return e;
                } finally {
                    syncManager.syncAfterSharedItemAction();
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                SpslException e = (SpslException) result;
                if (e != null) {
                    String debugInfo = (CyvaTroApp.DEBUG) ?
                            " (" + e.getLastSpslCode() + ")" : "";
                    // For reject, the handling is reversed: 6036, 6037 and 6035 are ignored, and
                    // only 6031 gets a message resource. For example, a debug build shows the
                    // err6031 text followed by " (6031)". Other codes show the exception text plus
                    // " - " and the code, in every build.
                    switch (e.getLastSpslCode()) {
                        case 6036:
                        case 6037:
                        case 6035:
                            break;
                        case 6031:
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    SharingCenterPendingFragment.this.getResources().getString(R.string.err6031_msg) + debugInfo,true,
                                    SpDialogs.ToastStyle.ERROR);
                            break;
                        default:
                            // Show toaster with error.
                            SpDialogs.showSnackbar(SharingCenterPendingFragment.this.getActivity(),
                                    e.toString() + " - " + e.getLastSpslCode(),true, SpDialogs.ToastStyle.ERROR);
                    }
                }
            }
        }.execute();
    }

    @Override
    public SharingItemPendingGroup getScreenItem() {
        return screenItem;
    }

    /**
     * The fragment stores the group but does not read it anywhere else; getScreenItem simply
     * returns it.
     */
    public void setScreenItem(SharingItemPendingGroup screenItem) {
        this.screenItem = screenItem;
    }
}
