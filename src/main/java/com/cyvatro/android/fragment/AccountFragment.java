/*
 * Shows one account item with its list of logins, switches the screen between view and edit mode,
 * and gathers the edited logins for saving. onCreateInnerView inflates the layout and wires the
 * item delete and add-login buttons. updateWithSPItem then rebuilds one LoginWidget row per stored
 * login, and each row binds its fields, sharing note, unsafe-password warning, copy, delete and
 * expiry handlers. loginListItems mirrors the rows in loginsLayout, and loginsToRemove queues
 * stored logins the user deleted; every add or remove path updates both and then refreshes the
 * delete controls. Saving checks for duplicates, removes the queued logins and then saves logins
 * built from the row text, while isUnsavedChangesExists compares the same row text against the
 * stored logins.
 */
package com.cyvatro.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.google.android.material.textfield.TextInputLayout;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.accounts.SaveAccountException;
import com.cyvatro.android.activity.expiration.NewItemInterceptorKt;
import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.dialogs.LocalDatePickerDialogHelper;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.formats.Formats;
import com.cyvatro.android.fragment.sharing.SharingNavigation;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedWebItem;
import com.cyvatro.android.widget.SpTextInputEditText;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;

/**
 * Abstract base for account screens typed by an AccountBase subtype; subclasses supply loadSPItem,
 * which isUnsavedChangesExists compares against the item being edited.
 */
@SuppressLint("NewApi")
public abstract class AccountFragment<T extends AccountBase> extends SPItemFragment<T> {

    @Inject
    public AndroidAppLauncher androidAppLauncher;
    @Inject
    public IconToViewLoader faviconLoader;
    @Inject
    public AccountsController accountsController;
    /**
     * One entry per row view in loginsLayout, in the same order; addLoginWidget appends to both
     * and removeLoginAndView removes from both, so the list is the source for validation, saving
     * and change detection.
     */
    public final List<LoginWidget> loginListItems = new ArrayList<>();
    /**
     * Holds only logins that were already stored (isNew false) and whose rows the user deleted;
     * recreateLoginWidgets clears it and saveLogins hands it to removeLogins.
     */
    public final List<AccountLogin> loginsToRemove = new ArrayList<>();
    public Button launchButton;
    public ImageView imageView;
    public LinearLayout urlLayout;
    public EditText nameEdit;
    public SpTextInputEditText urlEdit;
    public TextInputLayout urlEditTextTitle;
    public TextView nameView;
    public TextView urlView;
    public LinearLayout headerEditLayout;
    public LinearLayout headerViewLayout;
    public Button deleteButton;
    public EditText commentEdit;
    public TextView commentView;
    public LinearLayout loginsLayout;
    public Button addLoginButton;
    public Button chooserButton;
    /**
     * Set in updateWithSPItem before the rows are built, because each row's view-mode setup reads
     * it to choose between the unsafe-password warning and the marked-as-safe note.
     */
    public boolean accountMarkedAsSafe;

    @Override
    public View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since attaching the returned view is left to the caller.
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        headerViewLayout = rootView.findViewById(R.id.headerViewLayout);
        headerEditLayout = rootView.findViewById(R.id.headerEditLayout);
        imageView = rootView.findViewById(R.id.imageView);
        nameEdit = rootView.findViewById(R.id.nameEditText);
        nameView = rootView.findViewById(R.id.nameView);
        urlLayout = rootView.findViewById(R.id.urlLayout);
        urlEdit = rootView.findViewById(R.id.urlEditText);
        urlView = rootView.findViewById(R.id.urlView);
        urlEditTextTitle = rootView.findViewById(R.id.urlEditTextTitle);

        chooserButton = rootView.findViewById(R.id.chooserButton);
        commentEdit = rootView.findViewById(R.id.commentEditText);
        commentView = rootView.findViewById(R.id.commentView);
        launchButton = rootView.findViewById(R.id.launchButton);
        deleteButton = rootView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the whole item, as opposed to a single login row, which has its own
                // delete button.
                startDeleteActualItemDialog();
            }
        });

        loginsLayout = rootView.findViewById(R.id.loginsLayout);
        addLoginButton = rootView.findViewById(R.id.addLoginButton);
        addLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addNewLogin();
            }
        });

        return rootView;
    }

    @Override
    public void updateWithSPItem(T spItem) {
        // Read before recreateLoginWidgets, because building each row calls its
        // updateViewEditable, which uses this flag.
        accountMarkedAsSafe = spAppManager.getSpdbManager().isAccountMarkedAsSafe(spItem);
        recreateLoginWidgets(spItemManager.getAccountLogins(spItem));
    }

    @Override
    public void startEdit() {
        // Refreshes the row delete controls before the base class switches to edit mode, so a
        // single remaining row cannot be deleted.
        updateLoginViewDeleteLayout();
        if (getSPItem().isNew()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // For a new item, a password passed in the activity intent under the generator fragment's
        // canonical class name is placed in the first row's password field. The intent is then
        // replaced with an empty one so a later startEdit does not apply it again; if no row
        // exists yet, the intent is left in place.
        if (getSPItem().isNew()) {
            String passwordFromGenerator = null;
            if (getActivity().getIntent() != null) {
                passwordFromGenerator = getActivity().getIntent().getStringExtra(PasswordGeneratorFragment.class.getCanonicalName());
            }
            if (!TextUtils.isEmpty(passwordFromGenerator)) {
                if (loginsLayout.getChildAt(0) != null) {
                    EditText passwordEdit = loginsLayout.getChildAt(0).findViewById(R.id.passwordEdit);
                    passwordEdit.setText(passwordFromGenerator);
                    getActivity().setIntent(new Intent());
                }
            }
        }
        super.startEdit();
    }

    /**
     * True only when there is exactly one row and its login is shared with the LIMITED role; two
     * limited rows, or one row shared with FULL, both give false.
     */
    public boolean isSingleSharedLink() {
        if (loginListItems.size() != 1) {
            return false;
        }
        SharedItem sharedItem = sharedItemManager.getSharedWebItemByLoginId(loginListItems.get(0).getAccountLogin().getId());
        if (sharedItem != null && sharedItem.getRole() == SharedItemRole.LIMITED) {
            return true;
        }
        return false;
    }

    @Override
    public void updateViewEditable(final boolean viewEditable) {
        if (viewEditable) {
            headerEditLayout.setVisibility(View.VISIBLE);
            headerViewLayout.setVisibility(View.GONE);
            addLoginButton.setVisibility(View.VISIBLE);
            urlView.setOnLongClickListener(null);
            commentView.setOnLongClickListener(null);
            nameView.setOnClickListener(null);
            urlView.setOnClickListener(null);
        } else {
            headerEditLayout.setVisibility(View.GONE);
            headerViewLayout.setVisibility(View.VISIBLE);
            addLoginButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            urlView.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.url)));
            commentView.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.comment)));
            setTextViewOnClick(nameView, R.string.name);
            setTextViewOnClick(urlView, R.string.link);
            commentView.setOnClickListener(new View.OnClickListener() {

                // Counts as cut off only when the layout has at least two lines and its last line
                // is ellipsized, so a single-line ellipsized comment does not open the dialog.
                // Before layout, getLayout is null and the result is false.
                private boolean isEllipsized(TextView view) {
                    boolean result = false;
                    Layout layout = view.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        SpLog.logError("CommentView linesCount " + lines + " ellipsisCount" + ellipsisCount);
                        if (lines >= 2 && ellipsisCount > 0) {
                            result = true;
                        }
                    }
                    return result;
                }

                @Override
                public void onClick(View v) {
                    // Taps on a comment that fits do nothing; only a cut-off comment opens a
                    // dialog with the full text.
                    if (isEllipsized(commentView)) {
                        SPDialog dialog = new SPDialog(getActivity());
                        dialog.setTitle(getString(R.string.comment));
                        dialog.setMessage(commentView.getText().toString());
                        dialog.setPositiveButton(getResources().getString(R.string.ok), null);
                        dialog.show();
                    }
                }
            });
        }

        // Each row applies the same mode to its own fields, copy buttons and warnings.
        for (LoginWidget loginWidget : loginListItems) {
            loginWidget.updateViewEditable(viewEditable);
        }


    }

    /**
     * Stops at the first row whose login and password are both blank after trimming; a row with
     * only a description, or only spaces, counts as blank. throwValidationError reports the error
     * with the account-login message.
     */
    public void validateLogins() throws SaveSpItemException {
        for (LoginWidget loginWidget : loginListItems) {
            String login = loginWidget.getLogin();
            String password = loginWidget.getPassword();
            if (login.trim().isEmpty() && password.trim().isEmpty()) {
                throwValidationError(getResources().getString(R.string.provide_login_for_account));
                return;
            }
        }
    }

    /**
     * Order matters: the duplicate check runs first, so when it throws, nothing is removed or
     * saved. Queued removals then run before the saves, and both calls append to the same errorMsg
     * builder.
     */
    public void saveLogins(SPDBManager manager, AccountBase accountBase) throws SaveAccountException {
        checkLoginDuplicates(getContext(), loginListItems);
        StringBuilder errorMsg = new StringBuilder();
        accountsController.removeLogins(manager, loginsToRemove, accountBase, errorMsg);
        List<AccountLogin> loginsToSave = new ArrayList<>();
        for (LoginWidget loginWidget : loginListItems) {
            // The login comes from cloneLogin on the row's login object, and it takes the text
            // currently typed in the row rather than the stored values.
            AccountLogin accountLogin = loginWidget.getAccountLogin().cloneLogin();
            accountLogin.setUsername(loginWidget.getLogin());
            accountLogin.setPassword(loginWidget.getPassword());
            accountLogin.setDescription(loginWidget.getDescription());
            loginsToSave.add(accountLogin);
        }
        accountsController.saveLogins(manager, loginsToSave, accountBase, errorMsg);
    }

    public abstract T loadSPItem();

    /**
     * Rows are keyed by trimmed username plus ":" plus trimmed description. The loop walks from
     * the last row to the first, so a later row claims a key and each earlier row with the same
     * key is reported. Example: rows "bob"/"" then " bob "/"" both give "bob:"; index 1 is seen
     * first and index 0 is reported. All duplicates go into one message, thrown once after the
     * loop.
     */
    public final void checkLoginDuplicates(Context context, List<LoginWidget> loginWidgets) throws SaveAccountException {

        StringBuilder error = new StringBuilder();
        List<String> loginsLoaded = new ArrayList<>();


        int loginWidgetsCount = loginWidgets.size();

        for (int i = loginWidgetsCount - 1; i >= 0; i--) {

            LoginWidget loginWidget = loginWidgets.get(i);
            AccountLogin accountLogin = loginWidget.getAccountLogin();

            String username = loginWidget.getLogin();
            String description = loginWidget.getDescription();

            String loginWithDesc = username.trim() + ":" + description.trim();
            if (loginsLoaded.contains(loginWithDesc)) {

                // The message names the stored username when there is one, otherwise the text
                // typed in the row, which is what a new login has.
                error.append(context.getResources().getString(
                        R.string.login_for_account_already_exists,
                        TextUtils.isEmpty(accountLogin.getUsername()) ? username : accountLogin
                                .getUsername()
                ));
                continue;
            }

            loginsLoaded.add(loginWithDesc);

        }

        if (!TextUtils.isEmpty(error.toString())) {

            throw new SaveAccountException(error.toString());

        }


    }

    /**
     * Keeps the Context so the localized message can be built only when getErrorMsg is called.
     */
    public static class CouldNotCreateAccountException extends SaveSpItemException {
        public final Context context;

        public CouldNotCreateAccountException(Context context) {
            this.context = context;
        }

        @Override
        public SpannableString getErrorMsg() {
            return new SpannableString(context.getString(R.string.could_not_create_account));
        }
    }

    /**
     * Builds its message around the name of the account that already has the same link.
     */
    public static class CouldNotCreateAccountDuplicateException extends CouldNotCreateAccountException {
        public final Context context;
        public final String duplicateAccountName;

        public CouldNotCreateAccountDuplicateException(Context context, String duplicateAccountName) {
            super(context);
            this.context = context;
            this.duplicateAccountName = duplicateAccountName;
        }

        @Override
        public SpannableString getErrorMsg() {
            String msg = context.getString(R.string.account_X_with_link_already_exists, duplicateAccountName);
            SpannableString sp = new SpannableString(msg);
            // The whole message gets the regular font first, then the medium font is laid over the
            // first occurrence of the account name inside the formatted message.
            sp.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Medium.ttf"), msg.indexOf(duplicateAccountName), msg.indexOf(duplicateAccountName) + duplicateAccountName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sp;
        }
    }

    /**
     * With exactly one row, its delete button is INVISIBLE (space kept, no tap) so the last login
     * cannot be removed, and the delete area is shown only for a stored login. With several rows,
     * every row shows both; with none, nothing happens.
     */
    public void updateLoginViewDeleteLayout() {
        if (loginListItems.size() == 1) {
            LoginWidget loginWidget = loginListItems.get(0);
            loginWidget.deleteLoginButton.setVisibility(View.INVISIBLE);
            if (!loginWidget.getAccountLogin().isNew()) {
                loginWidget.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                loginWidget.deleteLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < loginListItems.size(); i++) {
                LoginWidget loginWidget = loginListItems.get(i);
                loginWidget.deleteLayout.setVisibility(View.VISIBLE);
                loginWidget.deleteLoginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * New logins were never stored, so they are simply dropped; only stored ones are queued for
     * removal at save. The refresh afterwards hides the delete button on the last row, for example
     * when going from two rows to one.
     */
    public final void removeLoginAndView(LoginWidget loginView, AccountLogin accountLogin, View v) {
        loginListItems.remove(loginView);
        loginsLayout.removeView(v);
        if (!accountLogin.isNew()) {
            loginsToRemove.add(accountLogin);
        }
        updateLoginViewDeleteLayout();
    }

    /**
     * Clears the rows, the row list and the removal queue together, so deletions made in an
     * earlier edit and not saved are discarded. Rows are built in the order of the given list.
     */
    public final void recreateLoginWidgets(List<AccountLogin> logins) {
        loginsLayout.removeAllViews();
        loginListItems.clear();
        loginsToRemove.clear();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < logins.size(); i++) {
            addLoginWidget(inflater, logins.get(i));
        }
        updateLoginViewDeleteLayout();
    }

    public void addNewLogin() {
        // When interceptNewItem returns true, no row is added.
        if (NewItemInterceptorKt.interceptNewItem(getActivity())) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        AccountLogin newLogin = new AccountLogin();
        // The new login carries the current item's id so that saving attaches it to this account.
        newLogin.setAccountID(getSPItem().getId());
        LoginWidget loginWidget = addLoginWidget(inflater, newLogin);
        updateLoginViewDeleteLayout();
        EditTextFocus.requestFocus(loginWidget.loginEdit);
    }

    /**
     * Builds the row in the fragment's current mode and appends the view and the widget at
     * matching positions; callers refresh the delete controls afterwards.
     */
    public LoginWidget addLoginWidget(LayoutInflater inflater, AccountLogin accountLogin) {
        LoginWidget loginView = new LoginWidget();
        loginsLayout.addView(loginView.getViewForLogin(accountLogin, inflater, isEditMode()));
        loginListItems.add(loginView);
        return loginView;
    }

    /**
     * Reports a change as soon as one is found: first the item fields against loadSPItem, then
     * fewer rows than stored logins (a deletion), then each row. Filling each row's login object
     * with the typed text is a side effect that stays on that object.
     */
    @Override
    public boolean isUnsavedChangesExists() {
        final T accountBase = getSPItem();
        if (!CompareUtils.compareTwoSPItems(accountBase, loadSPItem())) {
            return true;
        }
        List<AccountLogin> logins = spItemManager.getAccountLogins(accountBase);
        if (loginListItems.size() < logins.size()) {
            return true;
        }
        for (LoginWidget loginWidget : loginListItems) {
            AccountLogin accountLogin = loginWidget.getAccountLogin();
            String username = loginWidget.getLogin();
            String password = loginWidget.getPassword();
            String description = loginWidget.getDescription();
            accountLogin.setUsername(username);
            accountLogin.setPassword(password);
            accountLogin.setDescription(description);
            // A new row counts as a change only if it has some username, password, description or
            // an expiration; an empty added row is ignored. More rows than stored, all new and
            // empty, therefore gives false.
            if (accountLogin.isNew()) {
                if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password) || !TextUtils.isEmpty(description) || accountLogin.getExpiration() != null) {
                    return true;
                }
            } else {
                // Stored rows are matched to stored logins by id; the expiration is checked
                // separately after compareTwoSPItems, with null on both sides counting as equal.
                for (AccountLogin login : logins) {
                    if (login.getId() == accountLogin.getId()) {

                        if (!CompareUtils.compareTwoSPItems(login, accountLogin)) {
                            return true;
                        }
                        LocalDate loginExpires = login.getExpiration();
                        LocalDate accountLoginExpiration = accountLogin.getExpiration();
                        if (!CompareUtils.nullableObjectEquals(loginExpires, accountLoginExpiration)) {
                            SpLog.logError("Diff Exp: " + loginExpires + "!=" + accountLoginExpiration);
                            return true;
                        }

                    }
                }
            }

        }
        return false;
    }

    /**
     * Sets a tap handler that opens a dialog with the full text and the given title, but only when
     * isTextViewEllipsized finds the text cut off at the moment of the tap.
     */
    public final void setTextViewOnClick(final TextView textView, final int titleStringResId) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTextViewEllipsized(textView)) {
                    SPDialog dialog = new SPDialog(getActivity());
                    dialog.setStyle(3);
                    dialog.setTitle(getString(titleStringResId));
                    dialog.setMessage(textView.getText().toString());
                    dialog.setPositiveButton(getResources().getString(R.string.ok), null);
                    dialog.show();
                }
            }
        });
    }

    /**
     * For an EditText, the character at the bottom-right of the visible rectangle is found in
     * view-relative coordinates; if its offset is below the text length, some text lies outside
     * the visible area. Example: visible rectangle right 500 and bottom 300 with the view at (20,
     * 100) probes point (480, 200). Other TextViews count as cut off when their last line has any
     * ellipsis, even with a single line.
     */
    public final boolean isTextViewEllipsized(TextView textView) {
        boolean isEllipsized = false;
        if (textView instanceof EditText) {
            EditText editText = (EditText) textView;
            Rect bounds = new Rect();
            final int[] screenPos = new int[2];
            editText.getLocationOnScreen(screenPos);
            int left = screenPos[0];
            int top = screenPos[1];
            editText.getGlobalVisibleRect(bounds);
            // text is cut off if the character at the bottom-right of the visible area is not the last one
            int charIndex = editText.getOffsetForPosition(bounds.right - left, bounds.bottom - top);
            isEllipsized = charIndex < editText.getText().length();
        } else {
            Layout l = textView.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                // -1 for check the last line
                int ellipsisCount = lines > 0 ? l.getEllipsisCount(lines - 1) : 0;
                if (ellipsisCount > 0) {
                    isEllipsized = true;
                }
            }
        }
        return isEllipsized;
    }

    /**
     * Holds the views of one login row and the AccountLogin it shows; as an inner class it reads
     * the fragment's managers and accountMarkedAsSafe.
     */
    public class LoginWidget {

        public LinearLayout lView;
        public AccountLogin accountLogin;
        public Button deleteLoginButton;
        public Button copyLoginButton;
        public Button copyPasswordButton;
        public SpTextInputEditText loginEdit;
        public SpTextInputEditText expiryButton;
        public ImageView changeExpiryButton;
        public View passunsafeLayout;
        public View passMarkedSafeLayout;
        public View deleteLayout;
        public View contentLayout;
        public View topDivider;
        public SpTextInputEditText descriptionEdit;
        public SpTextInputEditText passwordEdit;
        public LinearLayout expiryLayout;
        public LinearLayout descriptionLayout;
        public TextInputLayout passwordInputLayout;
        public View sharingLayout;
        public View sharingDetailIcon;
        public SpTextInputEditText sharingValue;

        /**
         * Builds the row for one login, binds every handler, then applies the given mode. The
         * handlers capture the accountLogin parameter, which is the same object stored in the
         * field below.
         */
        public final View getViewForLogin(AccountLogin accountLogin, LayoutInflater layoutInflater, boolean viewEditable) {

            // Inflated without a parent, so the root layout parameters from the row layout are not
            // applied; addView in addLoginWidget gives it default ones.
            lView = (LinearLayout) layoutInflater.inflate(R.layout.login_list_item, null);

            contentLayout = lView.findViewById(R.id.contentLayout);
            topDivider = lView.findViewById(R.id.topDivider);

            loginEdit = lView.findViewById(R.id.usernameEditText);

            LinearLayout passwordLayout = lView.findViewById(R.id.passwordLayout);
            passwordInputLayout = lView.findViewById(R.id.passwordInputLayout);
            passwordEdit = lView.findViewById(R.id.passwordEdit);
            expiryLayout = lView.findViewById(R.id.expiryLayout);
            expiryButton = lView.findViewById(R.id.expiryButton);
            changeExpiryButton = lView.findViewById(R.id.changeExpiryButton);
            descriptionLayout = lView.findViewById(R.id.descLayout);
            descriptionEdit = lView.findViewById(R.id.descriptionEditText);
            sharingLayout = lView.findViewById(R.id.sharingLayout);
            sharingValue = lView.findViewById(R.id.sharingValue);
            sharingDetailIcon = lView.findViewById(R.id.sharingDetailIcon);
            copyLoginButton = lView.findViewById(R.id.copyLoginButton);
            copyPasswordButton = lView.findViewById(R.id.copyPasswordButton);
            deleteLayout = lView.findViewById(R.id.deleteLayout);
            deleteLoginButton = lView.findViewById(R.id.deleteLoginButton);
            passunsafeLayout = lView.findViewById(R.id.passunsafeLayout);
            passMarkedSafeLayout = lView.findViewById(R.id.passMarkedSafeLayout);

            // A null or empty username or description is shown as empty text; the password is set
            // as stored.
            loginEdit.setText(TextUtils.isEmpty(accountLogin.getUsername()) ? "" : accountLogin.getUsername());
            descriptionEdit.setText(!TextUtils.isEmpty(accountLogin.getDescription()) ? accountLogin.getDescription() : "");
            passwordEdit.setText(accountLogin.getPassword());

            final SharedWebItem sharedWebItemByLoginId = sharedItemManager.getSharedWebItemByLoginId(accountLogin.getId());
            if (sharedWebItemByLoginId != null) {
                // A FULL share shows the number of users and opens the sharing screen on tap. Any
                // other role shows the owner and, on tap, a dialog explaining the limits. Either
                // way the text cannot be edited.
                if (sharedWebItemByLoginId.getRole() == SharedItemRole.FULL) {
                    sharingValue.setText(getString(R.string.sharing_login_shared_with_x_users, String.valueOf(sharedWebItemByLoginId.getSharedItemUserSet().size())));
                    sharingValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharingNavigation.findSharingNavigation(getActivity()).addSharedItemByItemFragment(sharedWebItemByLoginId);
                        }
                    });
                    sharingDetailIcon.setVisibility(View.VISIBLE);
                } else {
                    sharingValue.setText(getString(R.string.sharing_login_with_limited_rights_info, sharedWebItemByLoginId.getSharedItemOwner()));
                    sharingValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SPDialog dialog = new SPDialog(getActivity());
                            dialog.setTitle("");
                            dialog.setMessage(getString(R.string.sharing_limited_login_limitations));
                            dialog.setNeutralButton(getString(R.string.ok), null);
                            dialog.show();
                        }
                    });
                    sharingDetailIcon.setVisibility(View.GONE);
                }
                sharingValue.setEditable(false);
            }

            // Shows the warning only for a stored login that is not read-only through sharing and
            // whose password is old, weak or reused. The updateViewEditable call at the end
            // recomputes this visibility, and in view mode it also hides the warning when the
            // account is marked safe.
            if (!accountLogin.isNew() && !accountLogin.isSharingReadOnly() && (accountLogin.isPasswordOld() || accountLogin.isPasswordWeak()
                    || accountLogin.isPasswordUsed(spItemManager))) {
                passunsafeLayout.setVisibility(View.VISIBLE);
                passunsafeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SPDialog dialog = new SPDialog(getActivity());
                        dialog.setTitle(getString(R.string.password_unsafe));

                        // One line is added per problem that still holds at tap time, in the order
                        // weak, reused, old, and the final newline is cut off below.
                        StringBuilder msgBuilder = new StringBuilder();

                        if (accountLogin.isPasswordWeak()) {
                            msgBuilder.append(getString(R.string.password_week)).append("\n");
                        }

                        if (accountLogin.isPasswordUsed(spItemManager)) {
                            msgBuilder.append(getString(R.string.password_reused)).append("\n");
                        }

                        if (accountLogin.isPasswordOld()) {
                            msgBuilder.append(getString(R.string.password_old)).append("\n");
                        }

                        String msg = msgBuilder.toString();
                        msg = msg.substring(0, msg.length() - 1);

                        SpannableString sp = new SpannableString(msg);
                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 16 sp is converted to pixels with the display metrics, because
                        // AbsoluteSizeSpan with dip false takes pixels; at a scaled density of 2
                        // this gives 32 px.
                        int sizeInSp = 16;
                        sp.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeInSp, getResources().getDisplayMetrics()), false), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        dialog.setMessage(sp);
                        dialog.setNeutralButton(getString(R.string.cancel), null);
                        dialog.show();

                    }
                });
            } else {
                passunsafeLayout.setVisibility(View.GONE);
            }

            passMarkedSafeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SPDialog dialog = new SPDialog(getActivity());
                    dialog.setTitle(getString(R.string.password_marked_as_safe));
                    dialog.setMessage(getString(R.string.password_marked_as_safe_hint));
                    dialog.setNeutralButton(getString(R.string.cancel), null);
                    dialog.show();
                }
            });


            copyLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copy(loginEdit.getText().toString(), getActivity());
                }
            });

            copyPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copy(passwordEdit.getText().toString(), getActivity());
                }
            });

            deleteLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPDialog simpleDialog = new SPDialog(getActivity());
                    simpleDialog.setCancelable(true);
                    simpleDialog.setTitle(getResources().getString(R.string.realy_delete_login_title));
                    // A login shared with FULL rights gets a different confirmation text; deletion
                    // is on the negative button and cancel does nothing.
                    simpleDialog.setMessage(sharedWebItemByLoginId != null && sharedWebItemByLoginId.getRole() == SharedItemRole.FULL ?
                            getResources().getString(R.string.sharing_delete_shared_login_confirmation) : getResources().getString(R.string.realy_delete_login));

                    simpleDialog.setNegativeButton(
                            getResources().getString(R.string.delete),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Focus is cleared from the fragment's view before the row
                                    // view is removed from the layout.
                                    getView().clearFocus();

                                    removeLoginAndView(LoginWidget.this, accountLogin, lView);

                                }
                            }
                    );

                    simpleDialog.setNeutralButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    simpleDialog.show();
                }
            });

            // Shows the current expiration, or the never-expires label, before any handler runs.
            updateExpiration(accountLogin.getExpiration());
            expiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker starts at the login's expiration, or today when none is set. The
                    // chosen date is written only to the login object, which saveLogins and
                    // isUnsavedChangesExists later read, and the label is refreshed. The callback
                    // returns null as its result.
                    LocalDate currentDate = accountLogin.getExpiration() == null ? LocalDate.now() : accountLogin.getExpiration();
                    LocalDatePickerDialogHelper.showLocalDatePickerDialog(getActivity(), currentDate, date -> {
                        accountLogin.setExpiration(date);
                        updateExpiration(accountLogin.getExpiration());
                        return null;
                    });
                }
            });

            // Acts as a clear button when a date is set and otherwise opens the same picker as the
            // expiry field; updateExpiration switches its icon to match.
            changeExpiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (accountLogin.getExpiration() != null) {
                        accountLogin.setExpiration(null);
                        updateExpiration(accountLogin.getExpiration());
                    } else {
                        expiryButton.performClick();
                    }
                }
            });

            // Hidden here; updateViewEditable below and updateLoginViewDeleteLayout, which callers
            // run after adding the row, set the final visibility.
            deleteLayout.setVisibility(View.GONE);

            // Must be assigned before updateViewEditable, which reads the field to find the
            // sharing state and password flags.
            this.accountLogin = accountLogin;

            updateViewEditable(viewEditable);
            return lView;
        }

        /**
         * The password visibility toggle is allowed unless the login is shared with LIMITED rights
         * or is read-only through sharing, and the same test decides whether the password can be
         * edited or copied. Edit mode makes the login editable unless the share is LIMITED. View
         * mode makes the fields read-only with copy and show-full-text handlers.
         */
        public final void updateViewEditable(final boolean viewEditable) {
            final SharedWebItem sharedWebItemByLoginId = sharedItemManager.getSharedWebItemByLoginId(accountLogin.getId());
            boolean isPwVisibilitySwitchVisible = (sharedWebItemByLoginId == null
                    || sharedWebItemByLoginId.getRole() != SharedItemRole.LIMITED) && !accountLogin.isSharingReadOnly();
            passwordInputLayout.setPasswordVisibilityToggleEnabled(isPwVisibilitySwitchVisible);
            if (viewEditable) {
                loginEdit.setOnLongClickListener(null);
                descriptionEdit.setOnLongClickListener(null);
                passwordEdit.setOnLongClickListener(null);
                loginEdit.setOnClickListener(null);
                descriptionEdit.setOnClickListener(null);
                passwordEdit.setOnClickListener(null);

                contentLayout.setBackgroundColor(Color.WHITE);
                topDivider.setVisibility(View.VISIBLE);

                copyLoginButton.setVisibility(View.GONE);
                copyPasswordButton.setVisibility(View.GONE);
                passunsafeLayout.setVisibility(View.GONE);
                passMarkedSafeLayout.setVisibility(View.GONE);
                loginEdit.setOnClickListener(null);
                passwordEdit.setOnClickListener(null);
                loginEdit.setEditable(sharedWebItemByLoginId == null || sharedWebItemByLoginId.getRole() != SharedItemRole.LIMITED);
                passwordEdit.setEditable(isPwVisibilitySwitchVisible);
                expiryButton.setClickable(true);
                expiryButton.setEnabled(true);
                changeExpiryButton.setVisibility(View.VISIBLE);

                descriptionEdit.setEditable(true);
                descriptionEdit.setOnClickListener(null);

                expiryLayout.setVisibility(View.VISIBLE);
                descriptionLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);

            } else {
                contentLayout.setBackground(null);
                topDivider.setVisibility(View.GONE);
                copyLoginButton.setVisibility(View.VISIBLE);

                loginEdit.setEditable(false);
                loginEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.login)));
                setTextViewOnClick(loginEdit, R.string.login);

                descriptionEdit.setEditable(false);
                descriptionEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.description)));
                setTextViewOnClick(descriptionEdit, R.string.description);

                passwordEdit.setEditable(false);
                if (isPwVisibilitySwitchVisible) {
                    passwordEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(
                            getString(R.string.password)));
                    setTextViewOnClick(passwordEdit, R.string.password);
                    copyPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    passwordEdit.setOnLongClickListener(null);
                    passwordEdit.setOnClickListener(null);
                    copyPasswordButton.setVisibility(View.GONE);
                }

                // In view mode the warning also needs the account not to be marked safe; the
                // marked-safe note is shown instead whenever the account is marked safe.
                if (!accountMarkedAsSafe && !accountLogin.isNew() && !accountLogin.isSharingReadOnly() && (accountLogin.isPasswordOld() || accountLogin.isPasswordWeak()
                        || accountLogin.isPasswordUsed(spItemManager))) {
                    passunsafeLayout.setVisibility(View.VISIBLE);
                } else {
                    passunsafeLayout.setVisibility(View.GONE);
                }

                if (accountMarkedAsSafe) {
                    passMarkedSafeLayout.setVisibility(View.VISIBLE);
                } else {
                    passMarkedSafeLayout.setVisibility(View.GONE);
                }
                expiryButton.setClickable(false);
                expiryButton.setEnabled(false);
                changeExpiryButton.setVisibility(View.GONE);

                // The expiry and description rows are hidden in view mode only when they have
                // nothing to show; edit mode makes both visible again.
                if (accountLogin.getExpiration() == null) {
                    expiryLayout.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(descriptionEdit.getText())) {
                    descriptionLayout.setVisibility(View.GONE);
                }

                deleteLayout.setVisibility(View.GONE);
            }
            // The expiry field is never typed into in either mode; dates change only through the
            // picker and the change button.
            expiryButton.setEditable(false);
            updateSharingInfo(viewEditable, sharedWebItemByLoginId);
        }

        /**
         * The label is the date formatted with the shared local-date formatter, or the
         * never-expires text. The change button shows the forward icon when there is no date (tap
         * opens the picker) and the incorrect icon when a date is set (tap clears it).
         */
        public final void updateExpiration(final LocalDate expiration) {
            if (expiration != null) {
                String text = expiration.format(Formats.INSTANCE.getLocalDateFormatter());
                expiryButton.setText(text);
            } else {
                expiryButton.setText(R.string.never_expires);
            }
            int iconId;
            if (expiration == null) {
                iconId = R.drawable.ic_forward;
            } else {
                iconId = R.drawable.ic_incorrect;
            }
            changeExpiryButton.setImageDrawable(
                    SPDrawableTools.getTintedDrawable(getActivity(), iconId, R.color.icons_tint_general)
            );
        }

        /**
         * The sharing row appears only in view mode and only for a login that has a shared item.
         */
        public void updateSharingInfo(boolean viewEditable, SharedWebItem sharedItem) {
            if (viewEditable || sharedItem == null) {
                sharingLayout.setVisibility(View.GONE);
            } else {
                sharingLayout.setVisibility(View.VISIBLE);
            }
        }

        public AccountLogin getAccountLogin() {
            return accountLogin;
        }

        /**
         * These getters return the text currently in the fields, which may differ from the login
         * object until saveLogins or isUnsavedChangesExists copies it over.
         */
        public String getLogin() {
            return loginEdit.getText().toString();
        }

        public String getPassword() {
            return passwordEdit.getText().toString();
        }

        public final String getDescription() {
            return descriptionEdit.getText().toString();
        }
    }
}
