/*
 * Ties a subclass's Rx subscriptions to the list fragment's view: subscribe() runs after the view
 * is created, and its returned Disposable is disposed in onDestroyView before the view is
 * released.
 */
package com.cyvatro.android.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;

import io.reactivex.disposables.Disposable;

public abstract class SubscribingListFragment extends ListFragment {

	public Disposable subscriptions;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		subscriptions = subscribe();
	}

	@Override
	public void onDestroyView() {
		subscriptions.dispose();
		super.onDestroyView();
	}

	public abstract Disposable subscribe();

}
