package com.cyvatro.android.extensions.ff;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.frw.SplashActivity;
import com.cyvatro.android.callbacks.CallbackInterface;
import com.cyvatro.android.callbacks.JSInterface;
import com.cyvatro.android.core.SpAllowedAccess;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.JsonHelper;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.permissions.OverlayPermissionsCheck;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSServer extends WebSocketServer {

	/**
	 * Set by WSServer_MembersInjector; handleMessage dereferences it first, so injection has to
	 * happen before the first message.
	 */
	@Inject public SpAppManager spAppManager;
	@Inject public SpItemManager spItemManager;

	/**
	 * Context of the most recent request, set through reinit and echoed in every reply; type also
	 * decides the reply shape in send and jshandler.
	 */
	public String type;
	public String msgID;
	public String version;
	public String appkey;

	/**
	 * Last connection passed to reinit; send and updateAddonState write only to it, and it stays
	 * null until the first reinit.
	 */
	public WebSocket connection;

	/**
	 * Set from onStart on the server thread; startServer polls it to decide whether to call start
	 * again.
	 */
	public final AtomicBoolean started = new AtomicBoolean(false);

	/**
	 * Static relay, so sendStateUpdate can push lock-state changes from anywhere; each server
	 * subscribes to it in onStart.
	 */
	public static PublishRelay<Boolean> updateStateRelay;

	/**
	 * Appkeys that sent RegisterApplication, shared by all instances; startServer clears it, so
	 * extensions must register again after each start.
	 */
	public static final HashSet<String> registered = new HashSet<String>();

	public OverlayPermissionsCheck overlayPermissionsCheck;

	public Handler handler;

	public Disposable onStartSubscriptions;

	public Service service;

	/**
	 * Context of the current credential request, read by jshandler for getUrl, getTitle and the
	 * stickyID in login replies.
	 */
	public String globalUrl;
	public String globalTitle;
	public String globalStickyID;

	/**
	 * Set after an unlock through OpenApplication so that the next message counts as session-open;
	 * cleared by LockApplication and whenever handleMessage passes its lock checks.
	 */
	public boolean ignoreOneTimeCheck = false;

	/**
	 * Decimal string of the database's last modification time, refreshed by updateDbTimestamp; "0"
	 * until then.
	 */
	public String DBTimestamp = "0";

	public JSInterface js;

	static {
		// The field is static, so this turns on the library's debug output for every socket in the
		// process.
		WebSocketImpl.DEBUG = true;
		updateStateRelay = PublishRelay.create();
	}

	public WSServer(InetSocketAddress address) {
		super( address );
		// Allows a restarted server to bind the same port again while the previous socket is still
		// closing.
		this.setReuseAddr(true);
		// Main-looper handler used for start retries, toasts and running request work on the UI
		// thread.
		this.handler = new Handler(Looper.getMainLooper());
	}

	public static void sendStateUpdate(boolean state){
		updateStateRelay.accept(state);
	}

	public WSServer() {
		// Binds only the loopback interface on port 10011, so only processes on the device can
		// connect.
		this(new InetSocketAddress( "127.0.0.1",10011));
	}

	/**
	 * The relay subscription is disposed after stopping so that a stopped server no longer tries
	 * to push lock-state changes.
	 */
	public void stopServer() throws Exception {
		stop();
		if(onStartSubscriptions != null) {
			onStartSubscriptions.dispose();
		}
		SpLog.log("WS WSServer stopped");
		if(CyvaTroApp.DEBUG) SpDialogs.showToast(CyvaTroApp.getAppContext(), "FF WSServer stopped", true, SpDialogs.ToastStyle.INFO);
	}

	/**
	 * JSInterface and OverlayPermissionsCheck are created once and reused across restarts; both
	 * hold the first service passed in.
	 */
	public void startServer(Service service) {
		this.service = service;
		if(js == null) {
			js = new JSInterface(service, jshandler);
		}
		if(overlayPermissionsCheck == null) {
			overlayPermissionsCheck = new OverlayPermissionsCheck(service);
		}
		registered.clear();
		// start returns before the socket is bound, and onStart sets started later. If it is not
		// set yet, the runnable calls start again and reposts itself every 500 ms until started
		// turns true; removeCallbacks first keeps only one copy queued.
		this.start();
		// Wait until the server is really started
		if(!started.get()){
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					handler.removeCallbacks(this);
					try {
						if(!started.get()) {
							WSServer.this.start();
							handler.postDelayed(this, 500);
						}
					}catch(Exception e){
						SpLog.logException(e);
					}
				}
			}, 500);
		}
		SpLog.log("WS WSServer started");
	}

	/**
	 * Records the page title and URL for jshandler, clears any stickyID from an earlier fetch,
	 * hands the save to JSInterface and then releases the autolock.
	 */
	public final void saveData(final String username, final String password, final String url, final String title) {
		this.globalTitle = title;
		this.globalUrl = url;
		this.globalStickyID = null;
		this.js.saveData(username,password,url);
		freeAutolock();
	}

	/**
	 * The login values are requested asynchronously; they arrive in jshandler.inject, which reads
	 * globalStickyID and globalUrl set here.
	 */
	public final void FetchCredentials(final String url, final String stickyID) {
		this.globalTitle = null;
		this.globalUrl = url;
		this.globalStickyID = stickyID;
		this.js.getValue("login","true",stickyID,"");
	}

	/**
	 * Called before work on a request so that send, updateAddonState and jshandler reply with this
	 * request's envelope.
	 */
	public void reinit(WebSocket conn, String type, String appkey, String msgID, String version, String DBTimestamp) {
		connection = conn;
		this.type = type;
		this.appkey = appkey;
		this.msgID = msgID;
		this.version = version;
		this.DBTimestamp = DBTimestamp;
	}

	/**
	 * Wraps chunk in the shared envelope. For FetchSiteAccounts, chunk and key are ignored and
	 * params is built instead; for example, a chunk holding username "a" sends params {stickyID,
	 * autologin "", logins ["a"]}. When no connection has been recorded, the message is only
	 * logged.
	 */
	public final void send(JSONObject chunk, String key) throws Exception {
		JSONObject data = new JSONObject();
		data.put("appkey", appkey);
		data.put("type", type);
		data.put("msgID", msgID);
		data.put("version", version);
		data.put("DBTimestamp", DBTimestamp);
		if(type.equals("FetchSiteAccounts")){
			JSONObject soptions = new JSONObject();
			JSONArray scookies = new JSONArray();
			scookies.put(JsonHelper.getString(chunk, "username"));
			soptions.put("stickyID", globalStickyID);
			soptions.put("autologin", "");
			soptions.put("logins", scookies);
			data.put("params", soptions);
		} else {
			data.put(key, chunk);
		}
		SpLog.log("WS Send: " + data.toString());
		if(connection != null)
			connection.send(data.toString());
	}

	public final boolean isHttpHeaderOk(ClientHandshake handshake) {
		String origin = handshake.getFieldValue("Origin");
		if(origin == null) {
			return false;
		} else if(origin.toLowerCase().startsWith("moz-extension://")) {
			return true;
		}
		return false;
	}

	@Override
	public void onOpen(final WebSocket conn, ClientHandshake handshake) {
		if(!isHttpHeaderOk(handshake)) {
			SpLog.log("WS new connection to " + conn.getRemoteSocketAddress() + " not OK, closing ...");
			conn.close();
		} else {
			SpLog.log("WS new connection to " + conn.getRemoteSocketAddress() + " opened");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		SpLog.log("WS closed " + conn.getRemoteSocketAddress() + " with exit code " + code + " additional info: " + reason);
	}

	/**
	 * The connection can be null for errors that do not belong to a single socket, hence the null
	 * check.
	 */
	@Override
	public void onError(WebSocket conn, Exception ex) {
		try {
			SpLog.logError("WS an error occured on connection " + (conn != null ? conn.getRemoteSocketAddress(): "NULL") + ":" + ex.toString());
		} catch (Exception e) {
			SpLog.logException(e);
		}
	}

	@Override
	public void onStart() {
		// Runs once the socket is bound. Setting started ends the retry loop in startServer, and
		// the subscription is disposed in stopServer.
		started.set(true);
		onStartSubscriptions = updateStateRelay.subscribe(updateAddonState);
		SpLog.log( "WS WSServer onStart: " + super.getAddress().toString());
		if(CyvaTroApp.DEBUG) SpDialogs.showToast(CyvaTroApp.getAppContext(), "FF WSServer started: " + super.getAddress().toString(), true, SpDialogs.ToastStyle.INFO);
	}

	@Override
	public void onMessage(final WebSocket conn, final String message ) {
		// A malformed message is logged here; the connection stays open.
		try {
			SpLog.log("WS" + "onMessage: " + conn.getRemoteSocketAddress() + ": " + message);
			handleMessage(conn,message);
		} catch (Exception e) {
			SpLog.logException(e);
		}
	}

	/**
	 * Both branches send the current session state. Only a new appkey is added and has its
	 * timestamp refreshed. msgID and version come from the fields set by the last reinit, not from
	 * this message.
	 */
	public final void onRegisterApplicationMessage(WebSocket conn, String message, boolean sessionOpen, final String appkey) throws JSONException {
		if(registered.contains(appkey)) {
			SpLog.log("Appkey already registered=(");

			JSONObject data = new JSONObject();
			data.put("appkey", appkey);
			data.put("type", "UserSessionInfo");
			data.put("msgID", msgID);
			data.put("version", version);
			data.put("DBTimestamp", DBTimestamp);
			JSONObject soptions = new JSONObject();
			soptions.put("session", sessionOpen);
			data.put("params", soptions);
			SpLog.log(data.toString());
			conn.send(data.toString());
			return;
		}

		if(sessionOpen) {
			updateDbTimestamp();
		}

		registered.add(appkey);
		JSONObject data = new JSONObject();
		data.put("appkey", appkey);
		data.put("type", "UserSessionInfo");
		data.put("msgID", msgID);
		data.put("version", version);
		data.put("DBTimestamp", DBTimestamp);
		JSONObject soptions = new JSONObject();
		soptions.put("session", sessionOpen);
		data.put("params", soptions);
		SpLog.log(data.toString());
		conn.send(data.toString());
	}

	/**
	 * When the session is open, the app is brought to the front; FLAG_ACTIVITY_NEW_TASK is needed
	 * to start an activity from a service context. When it is locked, the overlay permission is
	 * checked and an unlock is requested, and the reply is sent only after the unlock succeeds.
	 */
	public final void onOpenApplicationMessage(final WebSocket conn,String message, boolean sessionOpen) {
		if(sessionOpen) {
			SpLog.logError("Open App");
			Intent intent = new Intent(service, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			return;
		} else {
			SpLog.logError("Unlock App");
		}

		overlayPermissionsCheck.checkForPermissions(new Runnable() {
			@Override
			public void run() {
				SpLog.logError("OpenApplication callback");
				try {
					spAppManager.requestUnlock(new SpAppManager.UnlockListener() {
						@Override
						public void onUnlock() {
							try {
								// Keeps the autolock from firing for 120 seconds after the unlock,
								// so follow-up requests from the extension can be served.
								spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(2*60);
								updateDbTimestamp();
								ignoreOneTimeCheck = true;

								JSONObject data = new JSONObject();
								data.put("appkey", appkey);
								data.put("type", "UserSessionInfo");
								data.put("msgID", msgID);
								data.put("version", version);
								data.put("DBTimestamp", DBTimestamp);
								JSONObject soptions = new JSONObject();
								soptions.put("session", true);
								data.put("params", soptions);
								SpLog.log(data.toString());
								conn.send(data.toString());
							} catch (Exception e) {
								SpLog.logException(e);
							}
						}
					});
				} catch (Exception e) {
					SpLog.logException(e);
				}
			}
		}, null);
	}

	/**
	 * Blocks the server thread until lock has run on the main thread, so the session=false reply
	 * goes out only after the app is actually locked.
	 */
	public final void onLockApplicationMessage(WebSocket conn, String message, boolean sessionOpen) throws JSONException {
		ignoreOneTimeCheck = false;
		Completable.fromAction(() -> spAppManager.lock()).subscribeOn(AndroidSchedulers.mainThread()).blockingAwait();

		JSONObject data = new JSONObject();
		data.put("appkey", appkey);
		data.put("type", "UserSessionInfo");
		data.put("msgID", msgID);
		data.put("version", version);
		data.put("DBTimestamp", DBTimestamp);
		JSONObject soptions = new JSONObject();
		soptions.put("session", false);
		data.put("params", soptions);
		SpLog.log(data.toString());
		conn.send(data.toString());

		handler.post(new Runnable() {
			@Override public void run() {
				SpDialogs.showToast(service, service.getString(R.string.sticky_password_locked, service.getString(R.string.app_name)), true,
													SpDialogs.ToastStyle.INFO);
			}
		});
	}

	/**
	 * The request is ignored unless url, username, password and title are all non-empty; the
	 * password is left out of the log.
	 */
	public final void onStoreSiteCredentialsMessage(JSONObject chunk) {
		String url = JsonHelper.getString(chunk, "url");
		String username = JsonHelper.getString(chunk, "username");
		String password = JsonHelper.getString(chunk, "password");
		String title = JsonHelper.getString(chunk, "title");

		SpLog.log("Type: " + type + " Extracted values: " + url + "," + username + "," + title);
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
			saveData(username, password, url, title);
		}
	}



	/**
	 * Without a username, url and stickyID start a fetch. With a username, the first web account
	 * whose URL matches globalUrl (not the request's url) is searched for a login with that exact
	 * name, and the search ends at that account whether or not a login matched.
	 */
	public final void onFetchCredentialsMessage(JSONObject chunk) {
		String url = JsonHelper.getString(chunk,"url");
		String stickyID = JsonHelper.getString(chunk,"stickyID");
		String username = JsonHelper.getString(chunk,"username");

		SpLog.log("Type: " + type + " Extracted values: " + url + " " + stickyID);
		if(TextUtils.isEmpty(username)) {
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(stickyID)) {
				FetchCredentials(url, stickyID);
			}
		} else {
			for(AccountWeb ai : spItemManager.getWebAccounts()) {
				if(LinkCompare.matchesUrl(ai.getUrl(), globalUrl)) {

					for(AccountLogin d : spItemManager.getAccountLogins(ai)) {
						if(d.getName().equals(username)) {
							js.submitLogin(ai, stickyID, d, "");
							freeAutolock();
							return;
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Subscribed to updateStateRelay in onStart; sends the new state to the last connection using
	 * the last recorded request envelope.
	 */
	public final Consumer<Boolean> updateAddonState = new Consumer<Boolean>() {
		@Override public void accept(Boolean unlocked) {
			SpLog.log("WS lock state changed: " + unlocked);
			if(connection != null) {
				try{
					JSONObject data = new JSONObject();
					data.put("appkey", appkey);
					data.put("type", "UserSessionInfo");
					data.put("msgID", msgID);
					data.put("version", version);
					data.put("DBTimestamp", DBTimestamp);
					JSONObject soptions = new JSONObject();
					soptions.put("session", unlocked);
					data.put("params", soptions);
					SpLog.log("WS Send: " + data.toString());
					connection.send(data.toString());
				}catch(Exception e){
					SpLog.logException(e);
				}
			}
		}
	};

	/**
	 * The order matters: RegisterApplication is handled before the registration check,
	 * OpenApplication before the lock check, and all other types only when registered and
	 * unlocked.
	 */
	public final void handleMessage(WebSocket conn, String message) throws JSONException {
		SpAllowedAccess spAllowedAccess = spAppManager.getSpAllowedAccess();

		SpLog.log("received message from " + conn.getRemoteSocketAddress() + ": " + message);

		String fixedMessage = JsonHelper.fixJsonArrayAsString(message);
		SpLog.log(fixedMessage);

		JSONObject chunk = new JSONObject(fixedMessage);
		// Read before any reinit so that a FetchCredentials following a FetchSiteAccounts can be
		// recognised.
		String lastType = this.type;
		final String type = JsonHelper.getString(chunk, "type");
		final JSONObject requestParams = JsonHelper.getJSONObject(chunk, "params");
		final String appkey = JsonHelper.getString(chunk, "appkey");
		final String msgID = JsonHelper.getString(chunk, "msgID");
		final String version = JsonHelper.getString(chunk, "version");

		// This follow-up submits the chosen login right away on the socket thread, matching
		// against globalUrl; the message then continues through the normal path below as well.
		if("FetchSiteAccounts".equals(lastType) && type.equals("FetchCredentials")){
			reinit(conn, type, appkey, msgID, version, DBTimestamp);
			String url = JsonHelper.getString(requestParams,"url");
			String stickyID = JsonHelper.getString(requestParams,"stickyID");
			String username = JsonHelper.getString(requestParams,"username");

			SpLog.log("Type: " + type + " Extracted values: " + url + " " + stickyID);
			if(!TextUtils.isEmpty(username)) {
				for(AccountWeb ai : spItemManager.getWebAccounts()) {
					if(LinkCompare.matchesUrl(ai.getUrl(), globalUrl)) {

						for(AccountLogin d : spItemManager.getAccountLogins(ai)) {
							if(d.getName().equals(username)) {
								js.submitLogin(ai, stickyID, d, "");
								freeAutolock();
								break;
							}
						}
						break;
					}
				}
			}
		}

		// The session counts as open if a one-time unlock is pending, the app is unlocked, or
		// access is granted for this server class.
		boolean sessionOpen = true;

		if(!ignoreOneTimeCheck && !spAppManager.isUnlocked() && !spAllowedAccess.isAllowAccess(WSServer.class.getName())) {
			sessionOpen = false;
		}

		if(type.equals("RegisterApplication")) {
			onRegisterApplicationMessage(conn, message, sessionOpen, appkey);
			return;
		}

		// Any type other than RegisterApplication from an unknown appkey gets session=false.
		if(!registered.contains(appkey)) {
			SpLog.log("Appkey for this connection not registered");

			JSONObject data = new JSONObject();
			data.put("appkey", appkey);
			data.put("type", "UserSessionInfo");
			data.put("msgID", msgID);
			data.put("version", version);
			data.put("DBTimestamp", DBTimestamp);
			JSONObject soptions = new JSONObject();
			soptions.put("session", false);
			data.put("params", soptions);
			SpLog.log(data.toString());
			conn.send(data.toString());
			return;
		}

		if(sessionOpen) {
			updateDbTimestamp();
		}

		// Handled in both states, since this message is how the extension asks to open or unlock
		// the app.
		if(type.equals("OpenApplication")) {
			onOpenApplicationMessage(conn, message, sessionOpen);
			return;
		}

		if(!sessionOpen) {
			SpLog.log("App is locked now=(");

			JSONObject data = new JSONObject();
			data.put("appkey", appkey);
			data.put("type", "UserSessionInfo");
			data.put("msgID", msgID);
			data.put("version", version);
			data.put("DBTimestamp", DBTimestamp);
			JSONObject soptions = new JSONObject();
			soptions.put("session", false);
			data.put("params", soptions);
			SpLog.log(data.toString());
			conn.send(data.toString());
			return;
		}

		// After locking, processing goes on to the posted block below, which has no branch for
		// this type beyond the URL access checks.
		if(type.equals("LockApplication")) {
			onLockApplicationMessage(conn, message, sessionOpen);
		}
		// The one-time allowance is used up by any message that gets this far.
		ignoreOneTimeCheck = false;
		final String appkeyx = appkey;
		final String msgIDx = msgID;
		final String versionx = version;
		final String typex = type;
		final SpAllowedAccess spAllowedAccessx = spAllowedAccess;
		// Runs on the main thread; reinit here records the context that jshandler later answers
		// with, and DBTimestamp is read when the block runs.
		handler.post(new Runnable() {
			@Override public void run() {
				try {
					reinit(conn, typex, appkeyx, msgIDx, versionx, DBTimestamp);
					SpLog.log(requestParams);
					// Generator requests need only the stickyID of the target field; the password
					// arrives through jshandler.inject.
					if(typex.equals("GeneratePassword") || typex.equals("OpenPasswordGenerator")){
						String stickyID = JsonHelper.getString(requestParams, "stickyID");
						SpLog.log("Type: " + typex + " Extracted values: " + stickyID);
						if(!TextUtils.isEmpty(stickyID)) {
							js.getPwd(stickyID);
							freeAutolock();
						}
					} else {

							// close access for old url
						if(spAppManager.isLocked() && spAllowedAccessx.isAllowAccess(WSServer.class.getName()) && !spAllowedAccessx.isAllowForUrl(WSServer.class.getName(),JsonHelper.getString(requestParams,"url"))) {
							// An access grant is single-use and bound to a URL. While locked, a
							// grant for another URL is revoked and session=false is sent. A grant
							// for this URL is also revoked, but the request still proceeds.
							spAllowedAccessx.disallowAccess(WSServer.class.getName());

							JSONObject data = new JSONObject();
							data.put("appkey", appkeyx);
							data.put("type", "UserSessionInfo");
							data.put("msgID", msgIDx);
							data.put("version", versionx);
							data.put("DBTimestamp", DBTimestamp);
							JSONObject soptions = new JSONObject();
							soptions.put("session", false);
							data.put("params", soptions);
							SpLog.log(data.toString());
							conn.send(data.toString());
							return;
						} else if (spAllowedAccessx.isAllowForUrl(WSServer.class.getName(),JsonHelper.getString(requestParams,"url"))) {
							spAllowedAccessx.disallowAccess(WSServer.class.getName());
						}

						// FetchSiteAccounts shares the fetch path; send then shapes its reply as a
						// logins list.
						if (typex.equals("StoreSiteCredentials")) {
							onStoreSiteCredentialsMessage(requestParams);
						} else if (typex.equals("FetchCredentials") || typex.equals("FetchSiteAccounts")) {
							onFetchCredentialsMessage(requestParams);
						}
					}
				} catch (Exception e) {
					SpLog.logException(e);
				}
			}
		});
	}

	public final void freeAutolock() {
		spAppManager.getSpAutolock().freeAutolock();
	}

	public final void updateDbTimestamp() {
		DBTimestamp = String.valueOf(spAppManager.getSpdbManager().getLastModificationUnixTimestamp());
	}

	/**
	 * Callback through which JSInterface returns results as a JavaScript call string; inject turns
	 * it back into JSON and replies on the recorded connection.
	 */
	public final CallbackInterface jshandler = new CallbackInterface() {

		@Override
		public void inject(String javascript) {
			try {
				// Takes the text between the first opening quote-paren and the last closing one,
				// for example f('{"a":1}') gives {"a":1}. The paren must not be the first
				// character.
				if(javascript.indexOf("('") > 0 && javascript.lastIndexOf("')") > 0){
					javascript = javascript.substring(javascript.indexOf("('")+2, javascript.lastIndexOf("')"));
				} else if(javascript.indexOf("(\"") > 0 && javascript.lastIndexOf("\")") > 0){
					javascript = javascript.substring(javascript.indexOf("(\"")+2, javascript.lastIndexOf("\")"));
				}
				// The argument is a quoted JavaScript string (JSInterface escapes \\ and '); undo that before reading the JSON.
				javascript = javascript.replaceAll("\\\\(.)", "$1");
				SpLog.log("WS inject: " + javascript);
				javascript = JsonHelper.fixJsonArrayAsString(javascript);
				JSONObject chunk = new JSONObject(javascript);
				// A GeneratePassword reply carries the generated password and its id as stickyID.
				// Any other type is treated as login values to autofill, and accountUrl, when
				// present, replaces globalUrl.
				if (type.equals("GeneratePassword")) {
					JSONObject ginfo = JsonHelper.getJSONObject(chunk,"generate");
					JSONObject data = new JSONObject();
					data.put("password", JsonHelper.getString(ginfo,"password"));
					data.put("stickyID", JsonHelper.getString(ginfo,"id"));
					send(data, "params");
				} else {
					JSONObject info = JsonHelper.getJSONObject(JsonHelper.getJSONObject(chunk,"info"),"values");
					JSONObject data = new JSONObject();
					data.put("autosubmit", "true");
					data.put("submit", "true");
					data.put("username", JsonHelper.getString(info,"login"));
					data.put("password", JsonHelper.getString(info,"password"));
					data.put("stickyID", globalStickyID);
					globalUrl = JsonHelper.getString(info,"accountUrl") != null ? JsonHelper.getString(info,"accountUrl") : globalUrl;

					send(data, "params");
				}
			} catch (Exception e) {
				SpLog.logException(e);
			}
		}

		@Override
		public String getUrl() {
			return globalUrl;
		}

		@Override
		public String getTitle() {
			return globalTitle;
		}


		// The delayed variant is left empty, so results are taken only through the one-argument
		// inject.
		@Override public void inject(String shadowJavascript, long shadowDelay) {

		}
	};
}
