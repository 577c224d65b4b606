/*
 * Connects script running in a WebView page to the local password and identity store. Page script
 * calls the @JavascriptInterface methods to report credentials it has seen, to ask for saved
 * logins or identity data, or to ask for a generated password. Every answer goes back as a
 * "javascript:sticky_..." string passed to handler.inject. The page URL and title always come from
 * the handler rather than from the page's arguments. Dialogs are built inside
 * AsyncUtils.startOnMain because WebView calls bridge methods on a background thread.
 * autoSubmitJson is shared state: submitLogin sets it, and the page's next hasStarted call
 * consumes it once.
 */
package com.cyvatro.android.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.accounts.SaveAccountException;
import com.cyvatro.android.activity.expiration.NewItemInterceptorKt;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.DialogUtils;
import com.cyvatro.android.fontviews.AssetsFontButton;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.formats.Formats;
import com.cyvatro.android.identities.Countries;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.SpItemSortUtils;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.passgen.TspGeneratePasswordSettings;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.model.SharedItemRole;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a Context and a CallbackInterface that reports the loaded page's URL and title and accepts
 * script to inject. Most methods dereference the handler without a null check, so it must stay set
 * for as long as the page can call in.
 */
public class JSInterface {

	/**
	 * context is used for strings, toasts, dialogs and color lookups. themedContext is derived
	 * from it in the constructor and is used only where views or adapters are inflated, so that
	 * those pick up the app theme.
	 */
	public final Context context;
	public final Context themedContext;

	/**
	 * The injected fields are null until the constructor's inject call returns. Nothing may call
	 * into this object before construction finishes.
	 */
	@Inject public SpItemManager spItemManager;
	@Inject public AccountsController accountsController;
	@Inject public SpAppManager spAppManager;
	@Inject public SharedItemManager sharedItemManager;

	/**
	 * Mutable on purpose. nullCallback clears it and test() swaps in a stub. After it is cleared,
	 * any bridge call that reads the URL or injects script fails when it dereferences the handler.
	 */
	public CallbackInterface handler;
	/**
	 * Read only by the stub handler that test() builds. When true, the stub returns a random title
	 * and URL, so saveData finds no matching account and takes the new-account path.
	 */
	public boolean random = false;
	/**
	 * Holds a pending payload that submitLogin writes only when it gets a non-empty submit id.
	 * hasStarted injects it and resets it to null. A second submitLogin before hasStarted
	 * overwrites the first payload.
	 */
	public String autoSubmitJson = null;

	public JSInterface(Context context, CallbackInterface handler) {
		super();
		this.context = context;
		// The themed wrapper is computed once here and reused by every dialog. The original
		// context is still kept for resources and SPDialog construction.
		themedContext = MiscMethods.getThemedContext(this.context);
		this.handler = handler;

		// Must run after context is stored, because the injector is looked up from it. Until this
		// call, all four @Inject fields are null.
		InjectorKt.getAppInjector(context).inject(this);
	}

	/**
	 * Logins that are not shared may always have their password changed. A shared login may be
	 * changed only when the shared web item that owns it grants the FULL role. For example, a
	 * shared login whose item has any other role makes saveData and saveRegistration skip the
	 * change-password dialog silently.
	 */
	public final boolean isPasswordChangeAllowed(AccountLogin accountLogin) {
		final boolean isSharedLogin = sharedItemManager.isSharedLogin(accountLogin.getId());
		if (!isSharedLogin) return true;

		return sharedItemManager.getSharedWebItemByLoginId(accountLogin.getId()).getRole() == SharedItemRole.FULL;
	}

	public void nullCallback() {
		handler = null;
	}

	/**
	 * Compares the page URL with the buy_url string resource using LinkCompare.matchesUrl.
	 * saveData, saveRegistration and getPwd stop early on a match. getValueForWebAccount instead
	 * uses a match to add the virtual account from SpCredentials.
	 */
	public final boolean isStickyPortal(String url) {
		return LinkCompare.matchesUrl(context.getString(R.string.buy_url), url);
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, a\'b becomes a\\\'b. Every payload passed into a
		// single-quoted sticky_* call goes through this method.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@JavascriptInterface
	public void alert(String msg) {
		// Page alerts are only logged; no UI is shown for them.
		log(msg);
	}

	@JavascriptInterface
	public void log(String msg) {
		// Every message from page script is written at error level, with a fixed prefix that makes
		// bridge traffic easy to find in logs.
		SpLog.logError("JSInterface: " + msg);
	}

	/**
	 * Accepted so that page script can call it, but the input is discarded.
	 */
	@JavascriptInterface
	public void send_unknown_input(String input) {
	}

	@JavascriptInterface
	public void hasStarted() {
		// A no-op unless submitLogin left a payload. The payload is injected on the first call
		// after it was stored and then cleared, so it is delivered at most once.
		if (autoSubmitJson != null) {
			// The log copy is passed through JniLogger.anon, while the injected copy contains the
			// real values, escaped for the string literal.
			SpLog.logError("JSInterface: handler.inject: javascript:sticky_set_data('" + JniLogger.anon(autoSubmitJson) + "');");
			handler.inject("javascript:sticky_set_data('" + escapeJsString(autoSubmitJson) + "');");
			autoSubmitJson = null;
		}
	}

	@JavascriptInterface
	public void saveData(String username, String password, String url) {
		// All three values are anonymized before logging because they are credentials. The url
		// argument is overwritten just below.
		SpLog.logError("JSInterface: saveData: " + JniLogger.anon(username) + "; " + JniLogger.anon(password) + "; " + JniLogger.anon(url));
		final String pageUrl = handler.getUrl();
		// Nothing is offered for saving when the loaded page is the buy portal.
		if (isStickyPortal(pageUrl)) return;
		// Credentials are always stored for the page that is actually loaded
		url = pageUrl;
		try {
			// Returns early when the same username and password are already stored for this URL,
			// so resubmitting a known login shows no dialog.
			if (Tools.hasLoginAndPassword(spItemManager, username, password, url)) {
				return;
			}
			// The page title is proposed as the account name when a new account is created.
			String accountName = handler.getTitle();
			SpLog.logError("JSInterface: handler.getTitle: " + accountName);
			// Three outcomes. With no account for the URL, a new web account is offered. With an
			// account but an unknown username, a new login is offered under the best-matching
			// account. With a known username, a password change is offered, if the login's sharing
			// role allows it.
			List<AccountWeb> accounts = Tools.getAccountsForUrl(spItemManager, url);
			if (accounts.isEmpty()) {
				// Passing a null AccountWeb makes the dialog use the "add new account" title and,
				// on confirm, the performAccountSave path. Passing false leaves the username
				// field's focus settings as the layout defines them.
				showAddNewLogin(null, url, accountName, username, password, false);
			} else {
				// When several accounts match the URL, Tools picks one. That account becomes the
				// parent of a new login, or it is the account shown in the change-password dialog.
				AccountWeb suitableWebAccount = Tools.findMostSuitableAccount(accounts, url);
				AccountLogin accountLogin = Tools.hasLogin(spItemManager, username, url);
				if (accountLogin == null) {
					showAddNewLogin(suitableWebAccount, url, accountName, username, password, false);
				} else {
					if (isPasswordChangeAllowed(accountLogin)) {
						// The stored password is shown as the old value and the page's password as
						// the new one. The user confirms before anything is written.
						changePassword(accountLogin.getPassword(), password, suitableWebAccount, accountLogin);
					}
				}
			}
		} catch (Throwable t) {
			SpLog.logException(t);
		}
	}

	@JavascriptInterface
	public void getPwd(final String id) {
		// The page URL is captured here, before the UI lambda runs, so a later button click saves
		// the generated password against the page that made the request.
		try {
			SpLog.logError("JSInterface: getPwd:" + id);
			final String url = handler.getUrl();

			if (isStickyPortal(url)) return;

			// A single settings object is shared by the click handler and the delayed openStorage
			// call.
			final TspGeneratePasswordSettings settings = new TspGeneratePasswordSettings();

			AsyncUtils.startOnMain(() -> {
				final SPDialog dialog = new SPDialog(context);
				dialog.setUseSPIcon(true);
				dialog.setTitle(R.string.autofill_pass_gen);
				final AssetsFontButton openPGbut = new AssetsFontButton(themedContext);
				final LinearLayout.LayoutParams flgp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				flgp.gravity = Gravity.CENTER;
				openPGbut.setLayoutParams(flgp);
				openPGbut.setTextSize(16f);
				openPGbut.setPadding(MiscMethods.dip2px(context, 15), 0, MiscMethods.dip2px(context, 15), 0);
				openPGbut.setTextColor(ContextCompat.getColor(context, R.color.textColor_blue_button));
				openPGbut.setBackgroundResource(R.drawable.button_blue_selector);
				openPGbut.setSingleLine(true);
				openPGbut.setText(context.getString(R.string.autofill_pass_gen));
				// Clicking dismisses the dialog first, then generates a password, records it for
				// the URL and injects it. For example, id "f1" and password "Xy9" produce
				// sticky_generate_password('{"generate":{"id":"f1","password":"Xy9"}}').
				openPGbut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						try {
							String password = settings.GeneratePassword();
							settings.savePassword(password, url);
							JSONObject obj = new JSONObject();
							JSONObject obj2 = new JSONObject();
							obj2.put("id", id);
							obj2.put("password", password);
							obj.put("generate", obj2);
							handler.inject("javascript:sticky_generate_password('" + escapeJsString(obj.toString()) + "');");
						} catch (Exception e) {
							// A failure while generating or saving is only logged. The page gets
							// no answer and the dialog is already closed.
							SpLog.logException(e);
						}
					}
				});

				// The button is the dialog's only content. The Close button only dismisses the
				// dialog.
				dialog.addContentView(openPGbut, null);
				dialog.setPositiveButton(context.getString(R.string.close), null);
				dialog.show();
				// Posting through the button's queue runs openStorage on the main thread 250 ms
				// after show() has returned.
				openPGbut.postDelayed(new Runnable() {
					@Override
					public void run() {
						settings.openStorage(context);
					}
				}, 250);
			});
		} catch (Throwable t) {
			SpLog.logException(t);
		}
	}

	@JavascriptInterface
	public void getValue(String type, String autoSubmit, String id1, String id2) {
		// Only type and ids are logged here; no credentials are involved at this stage.
		SpLog.logError("JSInterface: getValue: " + type + "; " + autoSubmit + "; " + id1 + "; " + id2);
		try {

			// Only the exact type "login" goes to web-account filling. Any type starting with
			// "identity" goes to getIdentities, which reacts only to the four exact forms listed
			// alongside.
			if (type.equals("login")) {

				getValueForWebAccount(autoSubmit, id1, id2);

			} else if (type.startsWith("identity")) { // identity | identity_cc | identity_ba | identity_cc_ba
				// id2 is not used for identities. Only id1 reaches the injected payload.
				getIdentities(type, autoSubmit, id1);
			} else {
				try {
					// An exception is thrown and caught here only so that the log records a stack
					// trace for the unknown type. Nothing reaches the page.
					throw new RuntimeException("Unknown type " + type);
				} catch (RuntimeException re) {
					SpLog.logException(re);
				}
			}
		} catch (Throwable t) {
			SpLog.logException(t);
		}
	}

	@JavascriptInterface
	public void saveRegistration(String data, String url) {
		// data holds a password, so it is anonymized. The url argument is logged as received and
		// then replaced by the real page URL.
		SpLog.logError("JSInterface: saveRegistration: " + JniLogger.anon(data) + "; " + url);
		final String pageUrl = handler.getUrl();
		if (isStickyPortal(pageUrl)) return;
		// Credentials are always stored for the page that is actually loaded
		url = pageUrl;

		try {
			// Expects
			// {"registration":{"password":...,"above":[{"name":...}],"under":[{"name":...}]}}. If
			// any key is missing, a JSONException is thrown and the outer catch logs it.
			JSONObject obj = new JSONObject(data).getJSONObject("registration");
			String password = obj.getString("password");
			// Candidate usernames are collected in order: "above" entries first, then "under".
			// Empty names, repeats and names already stored with this password are dropped.
			List<String> logins = new ArrayList<String>();

			JSONArray above = obj.getJSONArray("above");
			// Example with the sample from test(): above has SomeLogin and under has SomeName and
			// SomeName2. If none is stored yet, the list is [SomeLogin, SomeName, SomeName2].
			for (int i = 0; i < above.length(); ++i) {
				String name = above.getJSONObject(i).getString("name");
				if (!TextUtils.isEmpty(name) && !logins.contains(name)) {
					if (Tools.hasLoginAndPassword(spItemManager, name, password, url)) {
						continue;
					}
					logins.add(name);
				}
			}

			JSONArray under = obj.getJSONArray("under");
			for (int i = 0; i < under.length(); ++i) {
				String name = under.getJSONObject(i).getString("name");
				if (!TextUtils.isEmpty(name) && !logins.contains(name)) {
					if (Tools.hasLoginAndPassword(spItemManager, name, password, url)) {
						continue;
					}
					logins.add(name);
				}
			}

			// No new candidate means the registration is already fully stored, so no dialog is
			// shown.
			if (logins.size() == 0) {
				return;
			}

			try {
				// Each pass that does not hit continue ends in break or return. As a result, only
				// the first unsaved candidate is acted on, and the others only decide whether the
				// username field is made editable.
				for (String login : logins) {
					if (Tools.hasLoginAndPassword(spItemManager, login, password, url)) {
						continue;
					}
					String accountName = handler.getTitle();
					SpLog.logError("JSInterface: handler.getTitle: " + accountName);
					List<AccountWeb> accounts = Tools.getAccountsForUrl(spItemManager, url);
					if (accounts.isEmpty()) {
						// When there is more than one candidate, the username field is made
						// editable, so the user can correct the prefilled first candidate.
						showAddNewLogin(null, url, accountName, login, password, logins.size() > 1);
					} else {
						final AccountWeb suitableWebAccount = Tools.findMostSuitableAccount(accounts, url);
						AccountLogin accountLogin = Tools.hasLogin(spItemManager, login, url);
						if (accountLogin == null) {
							showAddNewLogin(suitableWebAccount, url, accountName, login, password, logins.size() > 1);
							break;
						} else {
							if (isPasswordChangeAllowed(accountLogin)) {
								// A known username here leads to the change-password dialog
								// instead of a new login.
								changePassword(accountLogin.getPassword(), password, suitableWebAccount, accountLogin);
							}
						}
					}
					return;
				}
			} catch (Throwable t) {
				SpLog.logException(t);
			}
		} catch (Throwable t) {
			SpLog.logException(t);
		}
	}

	/**
	 * name1 is the prefilled account title, name2 the username, name3 the password. name2Enabled
	 * only ever turns focus on for the username field. A null accountWeb selects the new-account
	 * title and the new-account save path. The expiration check runs on the calling thread, before
	 * any UI is queued.
	 */
	public final void showAddNewLogin(final AccountWeb accountWeb, final String url, final String name1, final String name2, final String name3, final boolean name2Enabled) {
		if(NewItemInterceptorKt.addNewItemNotAllowed(context)) return;

		AsyncUtils.startOnMain(() -> {
			final SPDialog dialog = new SPDialog(context);
			dialog.setUseSPIcon(true);
			dialog.setDiscardWidgetsPadding(true);
			// The title depends only on whether a parent account was given, not on whether that
			// account is new.
			dialog.setTitle(context.getString(accountWeb != null ? R.string.autofill_add_new_login : R.string.autofill_add_new_account));
			final View addLoginDialogView;
			LayoutInflater inflater = LayoutInflater.from(themedContext);
			addLoginDialogView = inflater.inflate(R.layout.add_login_dialog, null);
			final TextView accountName = addLoginDialogView.findViewById(R.id.titleEditText);
			accountName.setText(name1);
			final TextView accountUsername = addLoginDialogView.findViewById(R.id.usernameEditText);
			accountUsername.setText(name2);

			// There is no else branch: when false, the field keeps whatever focusability the
			// layout gives it.
			if (name2Enabled) {
				accountUsername.setFocusable(true);
				accountUsername.setFocusableInTouchMode(true);
				accountUsername.setClickable(true);
			}

			final TextView accountPassword = addLoginDialogView.findViewById(R.id.passwordEditText);
			accountPassword.setText(name3);

			ImageView viewPass = addLoginDialogView.findViewById(R.id.viewPasswordImage);
			// On ACTION_DOWN, swaps the field between the password and visible-password input
			// types and updates the eye icon. Any other input type is left alone. The handler
			// returns false, so the touch is not consumed and the image still gets its normal
			// handling.
			viewPass.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						final int start = accountPassword.getSelectionStart();
						final int end = accountPassword.getSelectionEnd();
						if (accountPassword.getInputType() == (InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
							accountPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							SPDrawableTools.switchEyeState((ImageView) v, false);
						} else {
							if (accountPassword.getInputType() == (InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
								accountPassword.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								SPDrawableTools.switchEyeState((ImageView) v, true);
							}
						}
						return false;
					}
					return false;
				}
			});

			dialog.setView(addLoginDialogView);

			dialog.setPositiveButton(context.getString(R.string.add), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// An existing stored account gets only a new login, and an edited title is
					// ignored. A null or new account, such as a virtual one, goes through full
					// account creation with the edited title.
					if (accountWeb != null && !accountWeb.isNew()) {
						addLogin(accountWeb, accountUsername.getText().toString(),
								accountPassword.getText().toString());
					} else {
						performAccountSave(url, accountName.getText().toString(),
								accountUsername.getText().toString(),
								accountPassword.getText().toString());
					}

				}
			});
			dialog.setNeutralButton(context.getString(R.string.cancel), null);
			dialog.show();
		});
	}

	public final void performAccountSave(String url, String name, String usr, String pass) {
		// Order matters here. The account must be inserted first to get its id. Then the login is
		// tied to that id and saved. Finally the account is reloaded from the database, so the
		// item manager's cache holds the stored version, logins included.
		SPDBManager spdbManager = spAppManager.getSpdbManager();

		AccountWeb accountWeb = new AccountWeb();
		accountWeb.setName(name);
		accountWeb.setUrl(url);
		accountWeb.setComment("");
		try {
			long accountId = spdbManager.insertWebAccount(accountWeb);

			// The generated id is put on the in-memory account before saveLogins receives it as
			// the parent.
			accountWeb.setId(accountId);

			AccountLogin accountLogin = new AccountLogin();
			accountLogin.setUsername(usr);
			accountLogin.setPassword(pass);
			accountLogin.setDescription("");
			accountLogin.setAccountID(accountId);
			List<AccountLogin> spItemList = new ArrayList<>();
			spItemList.add(accountLogin);
			// The StringBuilder argument is created fresh and never read afterwards.
			accountsController.saveLogins(spdbManager, spItemList, accountWeb, new StringBuilder());

			AccountWeb savedAccountWeb = spdbManager.loadWebAccount(accountId);
			spItemManager.addAccountWeb(savedAccountWeb);

			// A success toast is shown only when insert, save and reload all return without
			// throwing.
			SpDialogs.showToast(context, context.getString(R.string.account_created), false, SpDialogs.ToastStyle.SUCCESS);

		} catch (SpdbRetValException e) {
			// This is the default message for any database error other than the two codes handled
			// below.
			SpannableString errorMsg = new SpannableString(context.getResources().getString(
					R.string.could_not_create_account));

			if (e.getRetVal() == 15) { // license is expired, can't create account
				errorMsg = new SpannableString(context.getResources().getString(
						R.string.your_license_expired));

			} else if (e.getRetVal() == 12) { // account for this url already exists

				String possibleAccountsStr = "";

				List<AccountWeb> accounts = Tools.getAccountsForUrl(spItemManager, url);

				// The name of the first account already matching the URL is used in the message.
				// If it is empty, the default message is kept.
				possibleAccountsStr = accounts.get(0).getName();

				if (!TextUtils.isEmpty(possibleAccountsStr)) {

					String errorMsgStr = context.getResources()
							.getString(R.string.account_X_with_link_already_exists,
									possibleAccountsStr);
					errorMsg = new SpannableString(errorMsgStr);
					// The whole message gets the regular font, then the account name gets the
					// medium font. For example, with name "Mail" the second span runs from
					// indexOf("Mail") to indexOf("Mail")+4, which covers the first occurrence
					// only.
					errorMsg.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Regular.ttf"), 0,
							errorMsgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					errorMsg.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Medium.ttf"),
							errorMsgStr.indexOf(possibleAccountsStr), errorMsgStr.indexOf(possibleAccountsStr)
									+ possibleAccountsStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// SpannableString is passed so that the overload chosen keeps the font spans.
			showAlertDialog(1, context.getResources().getString(
					R.string.cannot_save_account), errorMsg);
		} catch (SaveAccountException e) {
			// A SaveAccountException carries its own message, which is shown as is.
			showAlertDialog(1, context.getString(R.string.cannot_save_account), e.getErrorMsg());
		}
	}

	public final void addLogin(AccountWeb accountWeb, String username, String password) {
		// A fixed marker is logged so that this path can be found in logs.
		SpLog.logError("JSInterface: 1");
		SPDBManager spdbManager = spAppManager.getSpdbManager();
		// No account id is set on the login. The parent account is only passed separately to
		// saveLogins. Unlike performAccountSave, the cache is not refreshed here.
		AccountLogin accountLogin = new AccountLogin();
		accountLogin.setUsername(username);
		accountLogin.setPassword(password);

		List<AccountLogin> accountLoginList = new ArrayList<>();
		accountLoginList.add(accountLogin);
		try {
			accountsController.saveLogins(spdbManager, accountLoginList, accountWeb,
					new StringBuilder());

			SpDialogs.showToast(context, context.getString(R.string.account_saved), false, SpDialogs.ToastStyle.SUCCESS);

		} catch (SaveAccountException e) {
			// The exception is logged, but the user sees only a generic message, not the
			// exception's own text.
			SpLog.logException(e);
			showAlertDialog(1, context.getString(R.string.cannot_save_account),
					context.getString(R.string.could_not_save_login));
		}
	}

	public final void changePassword(final String oldPassword,
	                            final String newPassword,
	                            final AccountWeb accountWeb,
	                            final AccountLogin accountLogin) {

		// The dialog shows the account name, the username, and the old and new passwords, each
		// password with its own eye toggle. Only the username and new-password fields are read
		// when the user confirms. The old password is for display only.
		AsyncUtils.startOnMain(() -> {
			final SPDialog dialog = new SPDialog(context);
			dialog.setUseSPIcon(true);
			dialog.setDiscardWidgetsPadding(true);
			dialog.setTitle(context.getString(R.string.autofill_change_password));

			final View changePasswordDialogView;
			LayoutInflater inflater = LayoutInflater.from(themedContext);
			changePasswordDialogView = inflater.inflate(R.layout.change_password_dialog, null);
			final TextView accountName = changePasswordDialogView.findViewById(R.id.titleEditText);
			accountName.setText(accountWeb.getName());
			final TextView accountUsername = changePasswordDialogView.findViewById(R.id.usernameEditText);
			// When the login has no name, its description is shown instead of its username.
			accountUsername.setText(TextUtils.isEmpty(accountLogin.getName()) ? accountLogin.getDescription() : accountLogin.getUsername());

			final TextView accountPasswordOld = changePasswordDialogView.findViewById(R.id.passwordEditTextOld);
			accountPasswordOld.setText(oldPassword);
			final TextView accountPasswordNew = changePasswordDialogView.findViewById(R.id.passwordEditTextNew);
			accountPasswordNew.setText(newPassword);

			ImageView viewPass = changePasswordDialogView.findViewById(R.id.viewPasswordImageNew);
			// Same toggle rule as in showAddNewLogin, applied to the new-password field.
			viewPass.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						final int start = accountPasswordNew.getSelectionStart();
						final int end = accountPasswordNew.getSelectionEnd();
						if (accountPasswordNew.getInputType() == (InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
							accountPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							SPDrawableTools.switchEyeState((ImageView) v, false);
						} else {
							if (accountPasswordNew.getInputType() == (InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
								accountPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								SPDrawableTools.switchEyeState((ImageView) v, true);
							}
						}
						return false;
					}
					return false;
				}
			});

			ImageView viewPassOld = changePasswordDialogView.findViewById(R.id.viewPasswordImageOld);

			// Same toggle rule again, applied independently to the old-password field, so each
			// field remembers its own visibility.
			viewPassOld.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						final int start = accountPasswordOld.getSelectionStart();
						final int end = accountPasswordOld.getSelectionEnd();
						if (accountPasswordOld.getInputType() == (InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
							accountPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							SPDrawableTools.switchEyeState((ImageView) v, false);
						} else {
							if (accountPasswordOld.getInputType() == (InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
								accountPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								SPDrawableTools.switchEyeState((ImageView) v, true);
							}
						}
						return false;
					}
					return false;
				}
			});

			dialog.setView(changePasswordDialogView);

			dialog.setPositiveButton(context.getString(R.string.autofill_change), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The possibly edited username and the new password are taken from the fields
					// at click time.
					dialog.dismiss();
					performChangePassword(accountWeb, accountLogin, accountUsername.getText().toString(),
							accountPasswordNew.getText().toString());
				}
			});
			dialog.setNeutralButton(context.getString(R.string.cancel), null);
			dialog.show();
		});

	}

	public final void performChangePassword(AccountWeb accountWeb, AccountLogin accountLogin, String username, String password) {
		SPDBManager spdbManager = spAppManager.getSpdbManager();
		// The passed AccountLogin is changed in place before the save. It keeps the new values
		// even if saveLogins then throws.
		accountLogin.setUsername(username);
		accountLogin.setPassword(password);

		List<AccountLogin> accountLoginList = new ArrayList<>();
		accountLoginList.add(accountLogin);
		try {
			accountsController.saveLogins(spdbManager, accountLoginList, accountWeb,
					new StringBuilder());

			SpDialogs.showToast(context, context.getString(R.string.account_saved), false, SpDialogs.ToastStyle.SUCCESS);

		} catch (SaveAccountException e) {
			showAlertDialog(1, context.getString(R.string.cannot_save_account),
					context.getString(R.string.could_not_save_login));
		}
	}

	/**
	 * Builds two identical payloads,
	 * {"info":{"autosubmit":...,"id":id2,"values":{login,loginId,password,account,accountUrl}}}.
	 * The one with autosubmit "false" is injected at once. The one with "true" is injected after
	 * 555 ms. If id is non-empty, a third payload addressed to id is stored for hasStarted.
	 * account must be an AccountWeb or an AccountApp: for any other type the cast fails, and the
	 * catch only logs it.
	 */
	public void submitLogin(AccountBase account, String id2, AccountLogin login, String id) {
		try {
			JSONObject objI = new JSONObject();
			JSONObject obj = new JSONObject();
			obj.put("autosubmit", "false");
			obj.put("id", id2);
			JSONObject objValue = new JSONObject();
			objValue.put("login", login.getUsername());
			objValue.put("loginId", login.getId());
			objValue.put("password", login.getPassword());
			objValue.put("account", account.getName());
			// Web accounts supply their URL, and app accounts supply their link.
			objValue.put("accountUrl", (account instanceof AccountWeb) ? account.getUrl() : ((AccountApp) account).getLink());
			obj.put("values", objValue);
			objI.put("info", obj);

			JSONObject objIDelayed = new JSONObject();
			JSONObject objDelayed = new JSONObject();
			objDelayed.put("autosubmit", "true");
			objDelayed.put("id", id2);
			JSONObject objValueDelayed = new JSONObject();
			objValueDelayed.put("login", login.getUsername());
			objValueDelayed.put("loginId", login.getId());
			objValueDelayed.put("password", login.getPassword());
			objValueDelayed.put("account", account.getName());
			objValueDelayed.put("accountUrl", (account instanceof AccountWeb) ? account.getUrl() : ((AccountApp) account).getLink());
			objDelayed.put("values", objValueDelayed);
			objIDelayed.put("info", objDelayed);

			SpLog.logError("JSInterface: handler.inject: javascript:sticky_set_data('" + JniLogger.anon(objI.toString()) + "');");
			SpLog.logError("JSInterface: handler.injectDelayed: javascript:sticky_set_data('" + JniLogger.anon(objIDelayed.toString()) + "');");
			handler.inject("javascript:sticky_set_data('" + escapeJsString(objI.toString()) + "');");
			// The second inject call carries a delay in milliseconds, as the stub in test() shows
			// by posting it with postDelayed.
			handler.inject("javascript:sticky_set_data('" + escapeJsString(objIDelayed.toString()) + "');", 555);
			// id must not be null. A null id throws here, and the catch only logs it after the two
			// injections have already run.
			if (!id.isEmpty()) {
				JSONObject objID = new JSONObject();
				JSONObject objAutoSubmit = new JSONObject();
				objAutoSubmit.put("autosubmit", "true");
				objAutoSubmit.put("id", id);
				JSONObject objAutoSubmitIValue = new JSONObject();
				objAutoSubmitIValue.put("login", login.getUsername());
				objAutoSubmitIValue.put("loginId", login.getId());
				objAutoSubmitIValue.put("password", login.getPassword());
				objAutoSubmitIValue.put("account", account.getName());
				objAutoSubmitIValue.put("accountUrl", (account instanceof AccountWeb) ? account.getUrl() : ((AccountApp) account).getLink());
				objAutoSubmit.put("values", objAutoSubmitIValue);
				objID.put("info", objAutoSubmit);
				// The deferred payload is only remembered here. It reaches the page when the page
				// next calls hasStarted.
				autoSubmitJson = objID.toString();
			}
		} catch (Exception e) {
			SpLog.logException(e);
		}
	}

	/**
	 * Keeps every stored web account whose URL matches the page. On the buy portal, the virtual
	 * account is added too. With autoSubmit "true" and exactly one match, the result depends on
	 * login count: none gives an alert, one is filled at once, several open a picker. Otherwise,
	 * all matching accounts' logins are merged into one picker. The id argument becomes
	 * submitLogin's immediate target, and id2 its deferred auto-submit target.
	 */
	public final void getValueForWebAccount(final String autoSubmit, final String id, final String id2) {
		long start = System.currentTimeMillis();
		SpLog.logError("JSInterface: getValueForWebAccount " + autoSubmit + " " + id);
		List<AccountWeb> webItems = new ArrayList<>();
		// This is a copy, so adding the virtual account below does not change the manager's own
		// list.
		List<AccountWeb> webs = new ArrayList<>(spItemManager.getWebAccounts());

		final int MAX = webs.size();

		String currentUrl = handler.getUrl();
		SpLog.logError("JSInterface: handler.getUrl: " + currentUrl);
		for (int i = 0; i < MAX; i++) {
			AccountWeb account = webs.get(i);
			if (LinkCompare.matchesUrl(account.getUrl(), currentUrl)) {
				webItems.add(account);
			}
		}

		// getSpCredentials may be null, for example before credentials exist. In that case no
		// virtual account is added.
		if (isStickyPortal(handler.getUrl()) && spAppManager.getSpCredentials() != null) {
			final AccountWeb virtualAccountWeb = spAppManager.getSpCredentials().getVirtualAccount(context, spItemManager);
			if (virtualAccountWeb != null) {
				webItems.add(virtualAccountWeb);
				webs.add(virtualAccountWeb);
			}
		}

		webs = SpItemSortUtils.sortSPItemsByName(webs);

		long from = System.currentTimeMillis();

		// The string check ignores case. Any value other than "true", including "1", takes the
		// list path below.
		if (autoSubmit.equalsIgnoreCase("true") && webItems.size() == 1) {
			SpLog.logError("JSInterface: getValue: found one account " + webItems.get(0).getName() + "; " + webItems.get(0).getUrl());
			List<AccountLogin> logins = spItemManager.getAccountLogins(webItems.get(0));
			// An account with no logins counts as having no saved account for the site.
			if (logins.size() == 0) {
				showAlertDialog(2, context.getString(R.string.autofill_no_account_saved), context.getString(R.string.autofill_no_account_for_this_site));

				return;
			} else if (logins.size() == 1) {
				submitLogin(webItems.get(0), id, logins.get(0), id2);
				return;
			} else {
				// With several logins under the one matching account, the user picks one, and it
				// is submitted against that account.
				showSelectLoginDialog(spItemManager.getAccountLogins(webItems.get(0)), login -> {
					submitLogin(webItems.get(0), id, login, id2);
					return null;
				});
			}
			return;
		}

		SpLog.logError("JSInterface: CREATE LIST " + webItems.size() + "/" + webs.size() + "; " + (System.currentTimeMillis() - from));

		// There is no stored or virtual account for this URL.
		if (webItems.isEmpty()) {
			SpLog.logError("JSInterface: getValue: not found");
			showAlertDialog(2, context.getString(R.string.autofill_no_account_saved), context.getString(R.string.autofill_no_account_for_this_site));

		} else {
			SpLog.logError("JSInterface: PROCESS RESULT " + (System.currentTimeMillis() - from));
			SpLog.logError("JSInterface: getValue: found more than one account");
			from = System.currentTimeMillis();

			List<AccountLogin> allLogins1 = new ArrayList<>();

			List<AccountLogin> allLogins = new ArrayList<>();
			// Logins are collected from every matching account, in the order the accounts were
			// found.
			for (AccountWeb account : webItems) {
				allLogins.addAll(spItemManager.getAccountLogins(account));
			}

			// Duplicates by name and password are dropped, and the first one seen is kept. For
			// example, if two accounts each hold bob/pw1, only the first account's copy is listed.
			for (final AccountLogin login : allLogins) {

				boolean addLogin = false;
				for (final AccountLogin login1 : allLogins1) {

					if (login.getName().equals(login1.getName())
							&& login.getPassword().equals(login1.getPassword())) {
						addLogin = true;
					}
				}

				if (addLogin == false) {
					allLogins1.add(login);
				}
			}

			showSelectLoginDialog(allLogins1, login -> {
				for (AccountWeb account : webItems) {
					for (AccountLogin l : spItemManager.getAccountLogins(account)) {
						// Matches by login id. A submit happens once for each matching account
						// whose logins include the chosen id.
						if (login.getId() == l.getId()) {
							submitLogin(account, id, login, id2);
						}
					}
				}
				return Unit.INSTANCE;
			});

			SpLog.logError("JSInterface: PREPARE DIALOG " + (System.currentTimeMillis() - from));
		}
	}

	/**
	 * Runs on the main thread. The tapped row's position indexes allLogins1 directly, so the list
	 * must not change while the dialog is open. The callback runs after the dialog is dismissed.
	 */
	public final void showSelectLoginDialog(List<AccountLogin> allLogins1, final Function1<AccountLogin, Unit> onLoginSelected) {
		AsyncUtils.startOnMain(() -> {
			final SPDialog dialog = new SPDialog(context);
			dialog.setUseSPIcon(true);
			dialog.setTitle(R.string.autofill_log_in_as);
			DialogUtils.setDialogListAutoResize(dialog,
					new AccountLoginArrayAdapter(themedContext, allLogins1),
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> parent, final View view,
						                        final int position, final long id) {
							dialog.dismiss();
							// The callback receives the tapped login.
							onLoginSelected.invoke(allLogins1.get(position));
						}
					});
			dialog.setNeutralButton(context.getString(R.string.close), null);
			dialog.show();
		});
	}

	/**
	 * Flattens the identity into one "values" object with identity_* keys. Card keys are added
	 * only when cc is non-null, and bank keys only when ba is non-null. With org.json, putting a
	 * null value removes the key, so empty fields are left out rather than sent as null. The
	 * result is injected once, with autosubmit "false".
	 */
	public final void submitIdentity(String id, Identity identity,
			IdentityCreditCard cc, IdentityBankAccount ba) {

		try {
			JSONObject objI = new JSONObject();
			JSONObject obj = new JSONObject();
			obj.put("autosubmit", "false");
			obj.put("id", id);
			JSONObject objValue = new JSONObject();

			objValue.put("identity_Person_Title", identity.getTitle());
			objValue.put("identity_Person_FirstName", identity.getFirstName());
			objValue.put("identity_Person_MiddleName", identity.getMiddleName());
			objValue.put("identity_Person_LastName", identity.getLastName());
			objValue.put("identity_Person_FullName", identity.getFullName());
			objValue.put("identity_Person_HomePhone", identity.getHomePhone());
			objValue.put("identity_Person_CellularPhone", identity.getMobilePhone());
			// The contact email fills both the email field and its confirmation field.
			objValue.put("identity_WebPerson_Email", identity.getEmailContact());
			objValue.put("identity_WebPerson_EmailConfirm", identity.getEmailContact());
			objValue.put("identity_Address_Country", identity.getCountry());
			objValue.put("identity_Address_City", identity.getCity());
			objValue.put("identity_Address_State", identity.getState());
			objValue.put("identity_Address_Zip", identity.getZip());
			objValue.put("identity_Address_AddressLine1", identity.getAddressLine1());
			objValue.put("identity_Person_BirthPlace", identity.getBirthPlace());
			objValue.put("identity_Person_Language", identity.getLanguage());
			objValue.put("identity_Person_Fax", identity.getFax());
			objValue.put("identity_Person_Website", identity.getWebsiteContact());
			objValue.put("identity_Address_AddressLine2", identity.getAddressLine2());
			objValue.put("identity_Person_Yahoo", identity.getYahoo());
			objValue.put("identity_Person_Msn", identity.getMsn());
			objValue.put("identity_Person_Aol", identity.getAol());
			objValue.put("identity_Person_Skype", identity.getSkype());
			objValue.put("identity_Person_Icq", identity.getIcq());
			objValue.put("identity_Person_SecurityQuestion", identity.getSecurityQuestion());
			objValue.put("identity_Person_SecurityAnswer", identity.getSecurityAnswer());

			objValue.put("identity_Business_CompanyName", identity.getCompanyName());
			objValue.put("identity_Business_Department", identity.getDepartment());
			objValue.put("identity_Business_JobTitle", identity.getJobTitle());
			objValue.put("identity_Business_Phone", identity.getWorkPhone());
			objValue.put("identity_Business_Email", identity.getWorkEmail());
			objValue.put("identity_Business_Website", identity.getWorkWebsite());
			objValue.put("identity_Business_VatNumber", identity.getVatNumber());
			objValue.put("identity_Business_RegistrationId", identity.getRegistationID());
			objValue.put("identity_Business_Iban", identity.getIban());
			objValue.put("identity_Person_Currency", identity.getCurrency());

			if (cc != null) {
				objValue.put("identity_CreditCard_Bank", cc.getBank());
				objValue.put("identity_CreditCard_CustomerServicePhone", cc.getCustomerServicePhone());
				objValue.put("identity_CreditCard_InternationalServicePhone", cc.getInternationalServicePhone());

				objValue.put("identity_CreditCard_CardNumber", cc.getNumber());
				objValue.put("identity_CreditCard_CardPin", cc.getPin());
				objValue.put("identity_CreditCard_Type", cc.getType());
				objValue.put("identity_CreditCard_CardUserName", cc.getUsername());
				objValue.put("identity_CreditCard_ValidationCode", cc.getValidationCode());
			}

			if (ba != null) {
				objValue.put("identity_BankAccount_AccountNumber", ba.getAccountNumber());
				objValue.put("identity_BankAccount_Owner", ba.getAccountOwner());
				objValue.put("identity_BankAccount_Address", ba.getAddress());
				objValue.put("identity_BankAccount_Bank", ba.getBank());
				objValue.put("identity_BankAccount_Branch", ba.getBranch());
				objValue.put("identity_BankAccount_Phone", ba.getPhone());
				objValue.put("identity_BankAccount_Pin", ba.getPin());
				objValue.put("identity_BankAccount_RoutingNumber", ba.getRoutingNumber());
				objValue.put("identity_BankAccount_SWIFT", ba.getSwift());
			}

			obj.put("values", objValue);
			objI.put("info", obj);

			// The payload is built once. The log gets an anonymized copy, and the page gets the
			// escaped original.
			String response = objI.toString();
			SpLog.logError("JSInterface: handler.inject: javascript:sticky_set_data('"
					+ JniLogger.anon(response) + "');");
			handler.inject("javascript:sticky_set_data('" + escapeJsString(response) + "');");
		} catch (JSONException e) {
			SpLog.logException(e);
		}
	}

	public final void getIdentities(String type, String autoFill, String id1) {

		// This is a copy, so size checks and index 0 refer to one fixed snapshot.
		List<Identity> identities = new ArrayList<>(spItemManager.getIdentities());

		// The shortcut is taken only when auto-fill is "true" and exactly one identity exists.
		// Each typed form also requires exactly one card and/or bank account. If a required card
		// or account is not found in the loops, control falls through to the pickers below. For
		// example, identity_cc with one card whose owner id does not match falls through to
		// selectCreditCard.
		if (autoFill.equalsIgnoreCase("true")
				&& type.startsWith("identity") && identities.size() == 1) {
			// just one item so just submit
			if (type.equals("identity")) {
				submitIdentity(id1, identities.get(0), null, null);
				return;
			} else if (type.equals("identity_cc")
					&& identities.get(0).getCreditCardsCount() == 1) {

				// The card is found by owner id among all stored cards.
				for (IdentityCreditCard card : spItemManager.getIdentityCreditCards()) {
					if (card.getIdentityID() == identities.get(0).getId()) {
						submitIdentity(id1, identities.get(0), card, null);
						return;
					}
				}
			}

			else if (type.equals("identity_ba")
					&& identities.get(0).getBankAccountsCount() == 1) {

				for (IdentityBankAccount account : spItemManager.getIdentityBankAccounts()) {
					if (account.getIdentityID() == identities.get(0).getId()) {
						submitIdentity(id1, identities.get(0), null, account);
						return;
					}
				}
			}

			else if (type.equals("identity_cc_ba")
					&& identities.get(0).getCreditCardsCount() == 1
					&& identities.get(0).getBankAccountsCount() == 1) {

				// For the combined type, the first card and the first bank account owned by the
				// single identity are taken.
				IdentityCreditCard cardCC = null;
				IdentityBankAccount cardBA = null;

				for (IdentityCreditCard card : spItemManager.getIdentityCreditCards()) {
					if (card.getIdentityID() == identities.get(0).getId()) {
						cardCC = card;
						break;
					}
				}

				for (IdentityBankAccount account : spItemManager.getIdentityBankAccounts()) {
					if (account.getIdentityID() == identities.get(0).getId()) {
						cardBA = account;
						break;
					}
				}

				// If no owned card or account was found, null is passed, and submitIdentity leaves
				// those keys out.
				submitIdentity(id1, identities.get(0), cardCC, cardBA);
				return;
			}

		}

		// Picker paths: "identity_cc" lists cards only. "identity_ba" lists bank accounts with no
		// card. "identity_cc_ba" lists cards in payments mode, which then chains to a bank
		// account. "identity" lists identities.
		if (type.equals("identity_cc")) {
			selectCreditCard(id1, false);
			return;
		} else if (type.equals("identity_ba")) {
			selectBankAccount(id1, null);
			return;
		} else if (type.equals("identity_cc_ba")) {
			selectCreditCard(id1, true);
			return;
		} else if (type.equals("identity")) {
			selectIdentities(id1);
		}

	}

	public final void selectIdentities(final String id1) {
		SpLog.logError("JSInterface: GET Identity");
		// The list is sorted and then refilled in place, because this same list object backs the
		// adapter and is read by both getView and getItem.
		List<Identity> identities = new ArrayList<>(spItemManager.getIdentities());
		if (identities.isEmpty()) {
			showAlertDialog(2, context.getString(R.string.autofill_no_identity_saved), context.getString(R.string.autofill_no_identities_for_this_site));

		} else {
			List<Identity> sortedIdentities = SpItemSortUtils.sortSPItemsByName(identities);
			identities.clear();
			identities.addAll(sortedIdentities);

			AsyncUtils.startOnMain(() -> {
				final SPDialog dialog = new SPDialog(context);
				dialog.setUseSPIcon(true);
				dialog.setTitle(context.getString(R.string.autofill_select_identity));
				ArrayAdapter<Identity> arrayAdapter = new ArrayAdapter<Identity>(themedContext,
						R.layout.browser_list_item, android.R.id.text1, identities) {

					@NotNull
					@Override
					public View getView(int position, View convertView, @NotNull ViewGroup parent) {
						ViewHolder holder;
						// The row is inflated once, and its two TextViews are cached in the tag. A
						// recycled row reuses the holder and only gets new text.
						if (convertView == null) {
							convertView = super.getView(position, null, parent);
							holder = new ViewHolder();
							holder.title = convertView.findViewById(R.id.title);
							holder.text1 = convertView.findViewById(android.R.id.text1);

							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						StringBuilder textInSmallView = new StringBuilder();

						Identity id = identities.get(position);

						String title = id.getName();

						if (!TextUtils.isEmpty(id.getEmailContact())) {
							textInSmallView.append(id.getEmailContact());
							textInSmallView.append(", ");
						}
						if (!TextUtils.isEmpty(id.getAddressLine1())) {
							textInSmallView.append(id.getAddressLine1());
							textInSmallView.append(", ");
						}
						if (!TextUtils.isEmpty(id.getCity())) {
							textInSmallView.append(id.getCity());
							textInSmallView.append(", ");
						}
						if (!TextUtils.isEmpty(id.getCountry())) {
							// The stored country value is a key into the Countries map, whose
							// value is a string resource id, so the shown country name is
							// localized.
							textInSmallView.append(context.getString(Countries.INSTANCE.getCOUNTRIES_MAP().get(id.getCountry())));
							textInSmallView.append(", ");
						}

						String textToSmallView = textInSmallView.toString();

						if (textToSmallView.length() > 0) {
							// Removes the trailing ", " that the last appended part leaves behind.
							textToSmallView = textToSmallView.substring(0, textToSmallView.length() - 2);
						}

						// The subtitle view is hidden when no part is present, so a row with no
						// details shows only its title.
						if (TextUtils.isEmpty(textToSmallView)) {
							holder.text1.setVisibility(View.GONE);
						} else {
							holder.text1.setText(textToSmallView);
							holder.text1.setVisibility(View.VISIBLE);
						}

						holder.title.setText(title);

						return convertView;
					}

					class ViewHolder {
						TextView title;
						TextView text1;
					}
				};

				DialogUtils.setDialogListAutoResize(dialog, arrayAdapter,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent,
							                        final View view, final int position, final long id) {
								dialog.dismiss();
								Identity item = arrayAdapter.getItem(position);

								// A chosen identity is sent without card or bank data.
								submitIdentity(id1, item, null, null);
							}
						});
				dialog.setNeutralButton(context.getString(R.string.close), null);
				dialog.show();
			});
		}
	}

	public final void selectCreditCard(final String id1, final boolean payments) {
		SpLog.logError("JSInterface: GET CC");
		final List<IdentityCreditCard> creditCards = new ArrayList<>();
		// In payments mode, the first identity (in getIdentities order) with exactly one card
		// skips the card list. That card is carried straight into bank-account selection.
		for (Identity id : spItemManager.getIdentities()) {

			if (payments && id.getCreditCardsCount() == 1) {

				IdentityCreditCard cardOne = null;

				for (IdentityCreditCard card : spItemManager.getIdentityCreditCards()) {
					if (card.getIdentityID() == id.getId()) {
						cardOne = card;
						break;
					}
				}

				selectBankAccount(id1, cardOne);
				return;
			}

			// Otherwise, the cards of every identity are collected. A card whose owner is not
			// among the identities is never listed.
			for (IdentityCreditCard card : spItemManager.getIdentityCreditCards()) {
				if (card.getIdentityID() == id.getId()) {
					creditCards.add(card);
				}
			}
		}
		if (creditCards.isEmpty()) {
			showAlertDialog(2, context.getString(R.string.autofill_no_сс_identity_saved), context.getString(R.string.autofill_no_ccidentities_for_this_site));

		} else {
			final List<IdentityCreditCard> creditCardsF = SpItemSortUtils.sortSPItemsByName(creditCards);

			AsyncUtils.startOnMain(() -> {
				final SPDialog dialog = new SPDialog(context);
				dialog.setUseSPIcon(true);
				dialog.setTitle(context.getString(R.string.autofill_select_identity));
				DialogUtils.setDialogListAutoResize(dialog,
						new ArrayAdapter<IdentityCreditCard>(themedContext, R.layout.browser_list_item, android.R.id.text1, creditCardsF) {

							@NotNull
							@Override
							public View getView(int position, View convertView, @NotNull ViewGroup parent) {
								ViewHolder holder;
								if (convertView == null) {
									convertView = super.getView(position, null, parent);
									holder = new ViewHolder();
									holder.title = convertView.findViewById(R.id.title);
									holder.text1 = convertView.findViewById(android.R.id.text1);

									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}

								StringBuilder textInSmallView = new StringBuilder();

								IdentityCreditCard id = creditCardsF.get(position);

								String title = id.getName();

								if (!TextUtils.isEmpty(id.getNumber())) {

									// Only the last four digits are shown. Shorter numbers are
									// shown whole. For example, "4111111111111111" gives "1111",
									// and "12" gives "12".
									textInSmallView.append(id.getNumber().substring(Math.max(0, id.getNumber().length() - 4)));
									textInSmallView.append(", ");
								}
								if (id.getExpiration() != null) {
									// The expiry date is formatted with the shared credit-card
									// validity format.
									textInSmallView.append(id.getExpiration().format(Formats.INSTANCE.getCreditCardValidityDateFormatter()));

									textInSmallView.append(", ");
								}
								if (!TextUtils.isEmpty(id.getType())) {
									textInSmallView.append(id.getType());
									textInSmallView.append(", ");
								}
								if (!TextUtils.isEmpty(id.getBank())) {
									textInSmallView.append(id.getBank());
									textInSmallView.append(", ");
								}

								String textToSmallView = textInSmallView.toString();

								if (textToSmallView.length() > 0) {
									textToSmallView = textToSmallView.substring(0, textToSmallView.length() - 2);
								}

								if (TextUtils.isEmpty(textToSmallView)) {
									holder.text1.setVisibility(View.GONE);
								} else {
									holder.text1.setText(textToSmallView);
									holder.text1.setVisibility(View.VISIBLE);
								}

								holder.title.setText(title);

								return convertView;
							}

							class ViewHolder {
								TextView title;
								TextView text1;
							}
						},
						// Listener
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent,
							                        final View view, final int position, final long id) {
								dialog.dismiss();
								IdentityCreditCard item = creditCardsF.get(position);

								Identity foundIdentity = null;

								// The owning identity is found by id so that its personal fields
								// can be sent with the card.
								for (Identity iden : spItemManager.getIdentities()) {

									if (item.getIdentityID() == iden.getId()) {
										foundIdentity = iden;
										break;
									}
								}

								// Without payments mode, only the card is sent, with no bank
								// account.
								if (!payments) {

									submitIdentity(id1, foundIdentity, item, null);
								} else {

									// One owned bank account is sent together with the card, and
									// several open the bank picker. With none, nothing is
									// submitted after the dialog closes.
									if (foundIdentity.getBankAccountsCount() == 1) {

										IdentityBankAccount cardFound = null;

										for (IdentityBankAccount account : spItemManager.getIdentityBankAccounts()) {
											if (account.getIdentityID() == foundIdentity.getId()) {
												cardFound = account;
												break;
											}
										}

										submitIdentity(id1, foundIdentity, item, cardFound);
									} else if (foundIdentity.getBankAccountsCount() > 1) {

										selectBankAccount(id1, item);
									}

								}

							}
						});
				dialog.setNeutralButton(context.getString(R.string.close), null);
				dialog.show();
			});
		}
	}

	/**
	 * cc is carried through unchanged and sent together with whichever bank account is chosen. It
	 * is null when the page asked for bank data only.
	 */
	public final void selectBankAccount(final String id1, final IdentityCreditCard cc) {

		SpLog.logError("JSInterface: GET BA");

		final List<IdentityBankAccount> bankAccounts = new ArrayList<>();
		// Only bank accounts whose owner id belongs to a stored identity are listed.
		for (Identity id : spItemManager.getIdentities()) {
			for (IdentityBankAccount account : spItemManager.getIdentityBankAccounts()) {

				if (account.getIdentityID() == id.getId()) {
					bankAccounts.add(account);
				}
			}
		}

		if (bankAccounts.isEmpty()) {
			showAlertDialog(2, context.getString(R.string.autofill_no_ba_identity_saved), context.getString(R.string.autofill_no_bcidentities_for_this_site));

		} else {
			final List<IdentityBankAccount> bankAccountsF = SpItemSortUtils.sortSPItemsByName(bankAccounts);

			AsyncUtils.startOnMain(() -> {
				final SPDialog dialog = new SPDialog(context);
				dialog.setUseSPIcon(true);
				dialog.setTitle(context.getString(R.string.autofill_select_identity));
				DialogUtils.setDialogListAutoResize(dialog,
						new ArrayAdapter<IdentityBankAccount>(themedContext, R.layout.browser_list_item, android.R.id.text1, bankAccountsF) {

							@NotNull
							@Override
							public View getView(int position, View convertView, @NotNull ViewGroup parent) {
								ViewHolder holder;
								if (convertView == null) {
									convertView = super.getView(position, null, parent);
									holder = new ViewHolder();
									holder.title = convertView.findViewById(R.id.title);
									holder.text1 = convertView.findViewById(android.R.id.text1);

									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}

								StringBuilder textInSmallView = new StringBuilder();

								IdentityBankAccount id = bankAccountsF.get(position);
								String title = id.getName();

								// The subtitle is built as "owner, number, bank, address",
								// skipping empty parts and trimming the trailing separator as in
								// the other pickers.
								if (!TextUtils.isEmpty(id.getAccountOwner())) {
									textInSmallView.append(id.getAccountOwner());
									textInSmallView.append(", ");
								}
								if (!TextUtils.isEmpty(id.getAccountNumber())) {
									textInSmallView.append(id.getAccountNumber());
									textInSmallView.append(", ");
								}
								if (!TextUtils.isEmpty(id.getBank())) {
									textInSmallView.append(id.getBank());
									textInSmallView.append(", ");
								}
								if (!TextUtils.isEmpty(id.getAddress())) {
									textInSmallView.append(id.getAddress());
									textInSmallView.append(", ");
								}

								String textToSmallView = textInSmallView.toString();

								if (textToSmallView.length() > 0) {
									textToSmallView = textToSmallView.substring(0, textToSmallView.length() - 2);
								}

								if (TextUtils.isEmpty(textToSmallView)) {
									holder.text1.setVisibility(View.GONE);
								} else {
									holder.text1.setText(textToSmallView);
									holder.text1.setVisibility(View.VISIBLE);
								}

								holder.title.setText(title);

								return convertView;
							}

							class ViewHolder {
								TextView title;
								TextView text1;
							}
						},
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent,
							                        final View view, final int position, final long id) {
								dialog.dismiss();
								IdentityBankAccount item = bankAccountsF.get(position);

								Identity foundIdentity = null;
								for (Identity iden : spItemManager.getIdentities()) {

									if (item.getIdentityID() == iden.getId()) {
										foundIdentity = iden;
										break;
									}
								}

								// The owning identity is looked up at click time, so the submit
								// uses the current identity data.
								submitIdentity(id1, foundIdentity, cc, item);

							}
						});
				dialog.setNeutralButton(context.getString(R.string.close), null);
				dialog.show();
			});
		}
	}

	/**
	 * Keeps any spans on the message, such as the fonts set in performAccountSave. Both overloads
	 * hand the alert to the main thread.
	 */
	public final void showAlertDialog(int type, String title, SpannableString msg) {
		AsyncUtils.startOnMain(() -> SpDialogs.showAlert(type, title, msg, context, true));
	}

	public final void showAlertDialog(int type, String title, String msg) {
		AsyncUtils.startOnMain(() -> SpDialogs.showAlert(type, title, msg, context, true));
	}

	/**
	 * Testing purposes only.
	 */
	public void test() {
		// Replaces the real handler for manual testing. inject shows the script as a toast.
		// Delayed injection posts the same toast with the delay after that many milliseconds.
		// Title and URL are fixed unless random is true.
		handler = new CallbackInterface() {
			// Bound to the main looper, so delayed toasts are shown on the UI thread.
			private final Handler handler = new Handler(Looper.getMainLooper());

			@Override
			public void inject(String code) {
				SpDialogs.showToast(context, code, true, SpDialogs.ToastStyle.INFO);
			}

			@Override
			public void inject(final String code, final long delay) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SpDialogs.showToast(context, "Delay is " + delay + "\n" + code, true, SpDialogs.ToastStyle.INFO);
					}
				}, delay);
			}

			@Override
			public String getTitle() {
				return random ? UUID.randomUUID().toString().replace("-", "") : "Twitter";
			}

			@Override
			public String getUrl() {
				return random ? "https://" + UUID.randomUUID().toString().replace("-", "") + ".com" : "https://twitter.com";
			}
		};

		final SPDialog dialog = new SPDialog(context);
		dialog.setTitle("Test dialogs");
		dialog.setUseSPIcon(true);

		// Each row's position selects the matching switch case below.
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(themedContext, com.eset.passwordmanager.R.layout.simple_list_item,
				android.R.id.text1,
				new String[]{
						"Password generator",
						"Get Login",
						"Save new Login",
						"Change Password",
						"Save new Account",
						"Save Identity",
						"Get Identities",
						"Get CreditCard",
						"Get BankAccount",
						"Get All Values"
				});

		DialogUtils.setDialogListAutoResize(dialog, adapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				dialog.dismiss();
				// random is cleared on every pick. Only the "Save new Account" row turns it on, so
				// that a random URL forces the new-account path.
				random = false;
				switch (position) {
					case 0:
						getPwd("stickyID0");
						break;
					case 1:
						getValue("login", "true", "stickyID0", "");
						break;
					case 2:
						saveData("TestLogin" + UUID.randomUUID().toString().replace("-", ""), "TestPassword" + UUID.randomUUID().toString().replace("-", ""), handler.getUrl());
						break;
					case 3:

						// Takes the first login of the first account for the stub URL and pairs it
						// with a random password. saveData then finds the username but not that
						// password, and goes to the change-password path.
						final List<AccountWeb> accounts = Tools.getAccountsForUrl(spItemManager, handler.getUrl());
						if (!accounts.isEmpty()) {
							saveData(spItemManager.getAccountLogins(accounts.get(0)).get(0).getUsername(), UUID.randomUUID().toString().replace("-", ""), handler.getUrl());
						} else {
							SpDialogs.showToast(context, "NoAccounts found", true, SpDialogs.ToastStyle.INFO);
						}
						break;
					case 4:
						random = true;
						saveData("TestLogin" + UUID.randomUUID().toString().replace("-", ""), "TestPassword" + UUID.randomUUID().toString().replace("-", ""), handler.getUrl());
						break;
					case 5:
						// The sample has one "above" name and two "under" names, which exercises
						// the editable-username case in saveRegistration.
						saveRegistration("{\"registration\":{\"above\":[{\"name\":\"SomeLogin\"}],\"under\":[{\"name\":\"SomeName\"},{\"name\":\"SomeName2\"}],\"password\":\"SomePassword\"}}", handler.getUrl());
						break;
					case 6:
						getValue("identity", "true", "stickyID0", "");
						break;
					case 7:
						getValue("identity_cc", "true", "stickyID0", "");
						break;
					case 8:
						getValue("identity_ba", "true", "stickyID0", "");
						break;
					default:
						break;
				}
			}
		});
		dialog.setPositiveButton(context.getString(R.string.close), null);
		dialog.show();
	}

}
