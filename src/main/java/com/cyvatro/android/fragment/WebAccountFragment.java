/*
 * Edits a web account: updateWithSPItem fills the screen from an AccountWeb, and saveSPItem reads
 * the edits back into a clone, validates it, then inserts or updates it through SPDBManager.
 * onAttach must run first, because injection there sets faviconLoader, which updateWithSPItem
 * uses. After the database write, the stored account is reloaded and pushed into spItemManager, so
 * the returned object and the in-memory list match the database. A database error with return
 * value 12 is turned into a duplicate-account error when another in-memory account has a matching
 * URL.
 */
package com.cyvatro.android.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.acc.AccountWeb;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class WebAccountFragment extends AccountFragment<AccountWeb> {

    @Inject
    public IconToViewLoader faviconLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public void updateWithSPItem(final AccountWeb accountWeb) {
        // A generic item icon is set first, then faviconLoader is given the same view and the
        // account's URL.
        imageView.setImageDrawable(spitemDrawables.getSpItemIcon(getContext(), (byte) 1));
        faviconLoader.loadFavicon(accountWeb.getUrl(), imageView);

        urlEditTextTitle.setHint(getString(R.string.url));
        nameEdit.setText(accountWeb.getName());
        nameView.setText(accountWeb.getName());

        urlEdit.setText(accountWeb.getUrl());
        urlView.setText(accountWeb.getUrl());
        urlLayout.setVisibility(View.VISIBLE);

        launchButton.setVisibility(View.VISIBLE);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidAppLauncher.openBrowserChooser(getActivity(), getSPItem());
            }
        });

        commentEdit.setText(accountWeb.getComment());
        commentView.setText(accountWeb.getComment());

        // set view visibility
        if (!TextUtils.isEmpty(accountWeb.getComment()))
            commentView.setVisibility(View.VISIBLE);
        else
            commentView.setVisibility(View.GONE);
        // The empty-login check runs only after the base class has handled the item, so a blank
        // row is added only when none exist.
        super.updateWithSPItem(accountWeb);

        if (loginListItems.isEmpty()) {
            // if no item, add one empty
            addNewLogin();
        }

        updateLoginViewDeleteLayout();
    }

    @Override
    public AccountWeb saveSPItem() throws SaveSpItemException {
        AccountWeb acc = loadSPItem();
        // If scheme fixing gives an empty string, the raw typed text is stored instead, so the URL
        // check below still sees the user's input.
        String fixedUrl = UrlUtils.fixUrlScheme(urlEdit.getText().toString());

        if (!TextUtils.isEmpty(fixedUrl))
            acc.setUrl(fixedUrl);
        else
            acc.setUrl(urlEdit.getText().toString());

        // Rejects a null name or one that is only whitespace, such as "   ".
        if ((acc.getName() == null) || (TextUtils.isEmpty(acc.getName().trim()))) {
            throwValidationError(getResources().getString(R.string.provide_name_for_account));
        }

        final String url = acc.getUrl();
        if (url == null || TextUtils.isEmpty(url.trim())) {
            throwValidationError(getResources().getString(R.string.provide_url_for_account));
        }

        validateLogins();

        // isNew picks between insert and update; both also save the logins and reload the stored
        // account.
        final SPDBManager sm = spAppManager.getSpdbManager();

        if (acc.isNew()) {
            return insertItem(sm, acc);
        } else {
            return updateItem(sm, acc);
        }
    }

    @Override
    public void startEdit() {
        urlEdit.setEditable(!isSingleSharedLink());

        super.startEdit();
    }

    @Override
    public AccountWeb loadSPItem() {
        // Works on a clone, so the displayed item is left unchanged until a save succeeds.
        AccountWeb a = (AccountWeb)getSPItem().cloneSPItem();

        a.setName(nameEdit.getText().toString());
        a.setUrl(urlEdit.getText().toString());
        a.setComment(commentEdit.getText().toString());

        return a;
    }

    public final AccountWeb insertItem(SPDBManager sm, AccountWeb acc) throws SaveSpItemException {
        try {
            // The new id is set on acc before saveLogins runs, so the logins are saved against the
            // newly inserted row.
            long newId = sm.insertWebAccount(acc);
            acc.setId(newId);

            saveLogins(sm, acc);

            acc = sm.loadWebAccount(newId);
            spItemManager.addAccountWeb(acc);

            return acc;
        } catch (SpdbRetValException e) {
            // Any other return value, or no URL match, falls through to the generic create error
            // below.
            if (e.getRetVal() == 12) {
                String duplicateAccountName = findDuplicateAccountName(acc);

                if (!TextUtils.isEmpty(duplicateAccountName))
                    throw new CouldNotCreateAccountDuplicateException(getContext(), duplicateAccountName);
            }

            throw new CouldNotCreateAccountException(getContext());
        }
    }

    public final AccountWeb updateItem(SPDBManager sm, AccountWeb acc) throws SaveSpItemException {
        try {
            sm.updateWebAccount(acc);

            saveLogins(sm, acc);

            // Reloads by id so the returned object reflects what the database actually stored,
            // including the logins saved just above.
            acc = sm.loadWebAccount(acc.getId());
            spItemManager.updateAccountWeb(acc);

            return acc;
        } catch (SpdbRetValException e) {
            if (e.getRetVal() == 12) {
                String duplicateAccountName = findDuplicateAccountName(acc);

                if (!TextUtils.isEmpty(duplicateAccountName))
                    throw new CouldNotCreateAccountDuplicateException(getContext(), duplicateAccountName);
            }

            throw new CouldNotCreateAccountException(getContext());
        }
    }

    /**
     * Returns the name of the first in-memory web account whose URL matches, or null when there is
     * none.
     */
    public final String findDuplicateAccountName(AccountWeb acc) {
        List<AccountWeb> webAccounts = getAccountsForUrl(acc.getUrl());

        if (webAccounts.isEmpty())
            return null;
        else
            return webAccounts.get(0).getName();
    }

    /**
     * Scans every cached web account and keeps the ones LinkCompare.matchesUrl accepts, in list
     * order; the result is empty when nothing matches.
     */
    public final List<AccountWeb> getAccountsForUrl(String url) {
        List<AccountWeb> ret = new ArrayList<>();

        for (AccountWeb webAccItem : spItemManager.getWebAccounts()) {
            if (LinkCompare.matchesUrl(webAccItem.getUrl(), url)) {
                ret.add(webAccItem);
            }
        }

        return ret;
    }
}
