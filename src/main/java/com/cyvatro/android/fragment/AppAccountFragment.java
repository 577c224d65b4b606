/*
 * Lets the user view, edit and save an account tied to an Android app: its name, package or link,
 * comment and logins. openAppPathChooser lets the user pick an app, then looks for web accounts
 * whose URL matches the app's package link and that hold at least one unshared login. If the user
 * picks one, fillFields copies in its unshared logins and saves at once. changedAppInfo carries
 * the picked app from fillFields to loadSPItem. saveSPItem validates what loadSPItem read from the
 * fields, then inserts or updates through SPDBManager and replaces the cached item with the row
 * read back.
 */
package com.cyvatro.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.apps.AndroidAppChooserDialogHelper;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.MyDataHelper;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.DeviceName;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class AppAccountFragment extends AccountFragment<AccountApp> {

    @Inject
    public AndroidAppUtils androidAppUtils;

    @Inject
    public WebAccountChooserDialogHelper webAccountChooserDialogHelper;

    /**
     * App last picked in the chooser; null until one is picked.
     */
    public AndroidAppInfo changedAppInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The @Inject fields stay null until this call, so nothing may use them before onAttach.
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public void updateWithSPItem(final AccountApp account) {
        imageView.setImageDrawable(spitemDrawables.getAppAccountIcon(getContext(), account));

        urlEditTextTitle.setHint(getString(R.string.app_placeholder));

        nameEdit.setText(account.getName());
        nameView.setText(account.getName());

        // Shows the package name when app info resolves for the account, otherwise the raw link.
        AndroidAppInfo info = androidAppUtils.getAndroidAppInfo(account);
        if (info != null) {
            urlEdit.setText(info.getPackageName());
            urlView.setText(info.getPackageName());
        } else {
            urlEdit.setText(account.getLink());
            urlView.setText(account.getLink());
        }

        urlLayout.setVisibility(View.VISIBLE);

        launchButton.setVisibility(View.VISIBLE);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidAppLauncher.openAppForItem(getActivity(), account);
            }
        });

        commentEdit.setText(account.getComment());
        commentView.setText(account.getComment());
        // TextUtils.isEmpty also treats null as empty, so a missing comment hides the view.
        if(!TextUtils.isEmpty(account.getComment())) {
            commentView.setVisibility(View.VISIBLE);
        } else {
            commentView.setVisibility(View.GONE);
        }

        chooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPathChooser();
            }
        });

        // super runs after this class has filled its own fields.
        super.updateWithSPItem(account);
    }

    @Override
    public AccountApp saveSPItem() throws SaveSpItemException {
        AccountApp accountApp = loadSPItem();

        // A name made only of whitespace is rejected the same way as an empty one.
        if (accountApp.getName() == null || TextUtils.isEmpty(accountApp.getName().trim())) {
            String validationMessage =
                    getResources().getString(R.string.provide_name_for_account);
            SPItemFragment.throwValidationError(validationMessage);
        }

        String url = accountApp.getLink();
        if (url == null || TextUtils.isEmpty(url.trim())) {
            String validationMessage =
                    getResources().getString(R.string.provide_url_for_account);
            SPItemFragment.throwValidationError(validationMessage);
        }

        validateLogins();

        SPDBManager spdbManager = spAppManager.getSpdbManager();

        // Both branches return the item as read back from the database, not the edited clone.
        if (accountApp.isNew()) {
            return insertItem(spdbManager, accountApp);
        } else {
            return updateItem(spdbManager, accountApp);
        }
    }

    @Override
    public void startEdit() {
        // The URL field is never typed into; only the chooser changes it, through fillFields.
        urlEdit.setEditable(false);

        // The chooser button is offered for new items and Android items, and a new item opens the
        // chooser straight away.
        if (getSPItem().isNew() || getSPItem().isAndroid()) {
            chooserButton.setVisibility(View.VISIBLE);
            if (getSPItem().isNew()) {
                openAppPathChooser();
            }
        }

        // Runs after the block above, so a single shared link hides the button even when it was
        // just shown.
        if(isSingleSharedLink()) {
            chooserButton.setVisibility(View.GONE);
        }

        super.startEdit();
    }

    @Override
    public AccountApp loadSPItem() {
        // Edits go to a clone, so getSPItem() keeps the stored state until a save replaces it.
        AccountApp accountApp = (AccountApp) getSPItem().cloneSPItem();

        accountApp.setName(nameEdit.getText().toString());

        // The package is replaced only when the chooser delivered an app; otherwise the clone
        // keeps its old value.
        if(accountApp.isAndroid() || accountApp.isNew()) {
            if(changedAppInfo != null) {
                accountApp.setAndroidApplicationId(changedAppInfo.getPackageName());
            }
        }

        accountApp.setComment(commentEdit.getText().toString());

        return accountApp;
    }

    public final AccountApp insertItem(SPDBManager spdbManager, AccountApp accountApp) throws SaveSpItemException {
        try {
            long accountId = spdbManager.insertAppAccount(accountApp);
            // The new ID is set first so that saveLogins works with the inserted row.
            accountApp.setId(accountId);

            saveLogins(spdbManager, accountApp);

            accountApp = spdbManager.loadAppAccountById(accountId);
            spItemManager.addAccountApp(accountApp);

            return accountApp;
        } catch (SpdbRetValException e) {
            // For return value 12, the message names an existing account with the same link when
            // one is found. In every other case the generic error is thrown.
            if(e.getRetVal() == 12) {
                String duplicateAccName = findDuplicateAccountName(accountApp);
                if(!TextUtils.isEmpty(duplicateAccName)) {
                    throw new CouldNotCreateAccountDuplicateException(getContext(), duplicateAccName);
                }
            }
            throw new CouldNotCreateAccountException(getContext());
        }
    }

    public final AccountApp updateItem(SPDBManager spdbManager, AccountApp accountApp) throws SaveSpItemException {
        try {
            spdbManager.updateAppAccount(accountApp);
            saveLogins(spdbManager, accountApp);

            // Read back by ID so the cache and the caller get the stored state.
            accountApp = spdbManager.loadAppAccountById(accountApp.getId());
            spItemManager.updateAccountApp(accountApp);

            return accountApp;
        } catch (SpdbRetValException e) {
            if(e.getRetVal() == 12) {
                String duplicateAccName = findDuplicateAccountName(accountApp);
                if(!TextUtils.isEmpty(duplicateAccName)) {
                    throw new CouldNotCreateAccountDuplicateException(getContext(), duplicateAccName);
                }
            }
            throw new CouldNotCreateAccountException(getContext());
        }
    }

    /**
     * Compares links with equals and returns the name of the first app account that matches, or
     * null when none does.
     */
    public final String findDuplicateAccountName(AccountApp accountApp) {
        for (AccountApp app : spItemManager.getAppAccounts()) {
            if(app.getLink().equals(accountApp.getLink())) {
                return app.getName();
            }
        }
        return null;
    }

    public final void openAppPathChooser() {
        // The second callback calls fillFields with nothing chosen, which still ensures at least
        // one login row.
        AndroidAppChooserDialogHelper.openAppPathChooser(getActivity(),
                new Function1<AndroidAppInfo, Unit>() {
            @Override
            public Unit invoke(AndroidAppInfo androidAppInfo) {
                final String packageLink = MyDataHelper.packageToLink(androidAppInfo.getPackageName());

                final List<AccountWeb> identifiedAccountWebs = new ArrayList<>();

                // Iterates over a copy of the web account list.
                List<AccountWeb> webAccounts = new ArrayList<>(spItemManager.getWebAccounts());
                for (int m = 0, sizeM = webAccounts.size(); m < sizeM; m++) {
                    AccountWeb webAccountWeb = webAccounts.get(m);

                    // A web account qualifies only if at least one of its logins is unshared.
                    // Example: one shared and one unshared login set this to false, so the account
                    // can match; an account with no logins keeps true and is skipped.
                    boolean allAreShared = true;
                    List<AccountLogin> webAccountLogins = spItemManager.getAccountLogins(webAccountWeb);
                    for (int i = 0; i < webAccountLogins.size(); i++) {
                        AccountLogin loginModel = webAccountLogins.get(i);
                        if (!sharedItemManager.isSharedLogin(loginModel.getId())) {
                            allAreShared = false;
                        }
                    }

                    if(!allAreShared && LinkCompare.matchesUrl(webAccountWeb.getUrl(), packageLink)) {
                        identifiedAccountWebs.add(webAccountWeb);
                    }
                }

                // With candidates, fillFields runs only after the user picks one; with none, it
                // fills in the app alone.
                if(identifiedAccountWebs.size() > 0) {
                    webAccountChooserDialogHelper.showWebAccChooser(getActivity(), identifiedAccountWebs, new Function1<AccountWeb, Unit>() {
                        @Override
                        public Unit invoke(AccountWeb accountWebSelected) {
                            fillFields(accountWebSelected, androidAppInfo);
                            return null;
                        }
                    });
                } else {
                    fillFields(null, androidAppInfo);
                }

                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                fillFields(null, null);
                return null;
            }
        });
    }

    /**
     * Fills name and package from the chosen app and adds the unshared logins of the chosen
     * web account. When a web account was chosen, the item is saved right away.
     * @param accountWeb chosen web account, may be null
     * @param androidAppInfo chosen app, may be null
     */
    @SuppressLint("NewApi")
    public final void fillFields(final AccountWeb accountWeb, AndroidAppInfo androidAppInfo) {
        String deviceName = DeviceName.getDeviceName();
        if(androidAppInfo != null) {
            // Example: app "Mail" on device "Pixel" gives the name "Mail - Pixel".
            nameEdit.setText(androidAppInfo.getName() + " - " + deviceName);
            urlEdit.setText(androidAppInfo.getPackageName());
            changedAppInfo = androidAppInfo;
        }

        List<AccountLogin> unsharedLoginsToStartEdit = new ArrayList<>();

        // Only the unshared logins of the chosen web account are copied; shared ones are left out.
        if(accountWeb != null) {
            List<AccountLogin> accountLogins = spItemManager.getAccountLogins(accountWeb);
            for (AccountLogin login : accountLogins) {
                if(!sharedItemManager.isSharedLogin(login.getId())) {
                    unsharedLoginsToStartEdit.add(login);
                }
            }
        }

        LayoutInflater inflater = getLayoutInflater();
        for (AccountLogin loginModel : unsharedLoginsToStartEdit) {
            addLoginWidget(inflater, loginModel);
        }

        // Guarantees at least one login row, even when nothing was copied.
        if(loginListItems.isEmpty()) {
            addNewLogin();
        }

        updateLoginViewDeleteLayout();

        // Saves at once only when a web account was chosen, and the runnable leaves edit mode
        // after the save.
        if(accountWeb != null) {
            saveSPItem(new Runnable() {
                @Override
                public void run() {
                    endEdit();
                }
            });
        }
    }
}
