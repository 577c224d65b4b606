/*
 * Shows AccountLogin items in browser_list_item rows. Each row's title shows the user name; text1
 * shows the description when there is one and is hidden otherwise.
 */
package com.cyvatro.android.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.model.acc.AccountLogin;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Rows of the "log in as" list: the user name as the title and the login's description, when it
 * has one, below it.
 */
public class AccountLoginArrayAdapter extends ArrayAdapter<AccountLogin> {

	public AccountLoginArrayAdapter(Context context, List<AccountLogin> logins) {
		super(context, R.layout.browser_list_item, android.R.id.text1, logins);
	}

	@NotNull
	@Override
	public View getView(int position, View convertView, @NotNull ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// ArrayAdapter inflates the row and puts the item's toString into text1, which is
			// overwritten below. The holder caches both views, so a recycled row needs no new
			// lookups.
			convertView = super.getView(position, null, parent);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			holder.text1 = convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AccountLogin login = getItem(position);
		holder.title.setText(login.getUsername());
		if (TextUtils.isEmpty(login.getDescription())) {
			// Hidden when empty, so the row shows the title alone. The else branch sets the view
			// visible again, because a recycled row may have been hidden.
			holder.text1.setVisibility(View.GONE);
		} else {
			holder.text1.setText(login.getDescription());
			holder.text1.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView text1;
	}
}
