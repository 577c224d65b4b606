/*
 * Routes WebView page loads through a proxy and answers HTTP authentication challenges. Before
 * each page start, a background task picks a proxy for the URL (the app proxy setting, overridden
 * by a non-direct system proxy). It applies that proxy to the WebView through webViewProxy, and
 * only then lets the base class handle the page start. Auth challenges are answered first from
 * credentials the WebView stored, then from the proxy settings store, then from a login dialog.
 * The credential field remembers the last pair sent, so a repeated challenge moves on to the next
 * source instead of resending it.
 */
package com.cyvatro.android.misc.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebViewClient;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkUrlFactory;
import okhttp3.proxy.WebViewProxy;

@SuppressLint("StaticFieldLeak")
public class MyWebViewClient extends OreoCompatibleWebViewClient {
    /**
     * Basic header string (built by Credentials.basic) of the last credentials passed to a
     * HttpAuthHandler; matching credentials on a later challenge count as already tried.
     */
    public String credential = null;
    /**
     * Applies the proxy chosen in onPageStarted to the WebView; a null host with port 0 clears it.
     */
    public WebViewProxy webViewProxy = new WebViewProxy();

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

        // Proxy lookup may resolve host names, so it runs off the main thread; onPostExecute comes
        // back to the main thread to touch the WebView.
        MiscMethods.executeTask(new AsyncTask<Void, Void, Proxy>() {
            @Override
            public Proxy doInBackground(Void... params) {
                Proxy proxy = Proxy.NO_PROXY;
                URL proxyUrl = null;
                try {
                    proxyUrl = new URL(url);
                    // toURI() rejects some strings that URL accepts, such as unescaped spaces in
                    // the path; that case falls back to a URL of just scheme and host, which is
                    // enough for proxy selection. If new URL itself fails, proxyUrl stays null and
                    // the page loads with no proxy.
                    proxyUrl.toURI();
                } catch (Exception e) {
                    SpLog.logException(e);
                    try {
                        if(proxyUrl != null){
                            proxyUrl = new URL(proxyUrl.getProtocol() + "://" +  proxyUrl.getHost());
                        }
                    } catch (Throwable t) {
                        SpLog.logException(e);
                    }
                }

                // Only http and https pages get a proxy; any other scheme keeps NO_PROXY.
                if (proxyUrl != null && ("http".equals(proxyUrl.getProtocol()) || "https".equals(proxyUrl.getProtocol()))) {
                    try {
                        //app proxy
                        if(OkUrlFactory.getFactory().getProxySettings().isAppProxyEnabled()) {
                            // Any exception in this block is logged and keeps the proxy chosen
                            // before it, so a failing system lookup still leaves the app proxy in
                            // place.
                            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(OkUrlFactory.getByName(OkUrlFactory.getFactory().getProxySettings().getAppProxyHost()),
                                    OkUrlFactory.getFactory().getProxySettings().getAppProxyPort()));
                        }

                        //system proxy
                        final List<Proxy> proxies = ProxySelector.getDefault()
                                .select(proxyUrl.toURI());
                        if (!Proxy.NO_PROXY.equals(proxies.get(0))) {
                            proxy = proxies.get(0);
                        }
                    } catch (Throwable e) {
                        SpLog.logException(e);
                    }
                }

                return proxy;
            }

            @Override
            public void onPostExecute(Proxy proxy) {
                if (proxy != null && !Proxy.NO_PROXY.equals(proxy)) {
                    // The cast assumes the proxy address is an InetSocketAddress, as it is for the
                    // app proxy built above.
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    webViewProxy.setProxy(view, address.getHostName(), address.getPort());
                    SpLog.log("WebViewProxy: " + address.getHostName() + ":" + address.getPort());
                } else {
                    webViewProxy.setProxy(view, null, 0);
                    SpLog.log("WebViewProxy: " + null + ":" + null);
                }

                // The base page-start handling runs only after the proxy is switched for this
                // load, and on the main thread.
                MyWebViewClient.super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        // First source: credentials the WebView saved for this host and realm.
        final String[] up = view.getHttpAuthUsernamePassword(host, realm);
        if (up != null) {
            String credential = Credentials.basic(up[0], up[1]);
            // A match with the last credentials sent means this pair was just answered with
            // another challenge, so it is skipped rather than resent in a loop.
            if (!credential.equals(this.credential)) {
                this.credential = credential;
                view.setHttpAuthUsernamePassword(host, realm, up[0], up[1]);
                handler.proceed(up[0], up[1]);
                return;
            }
        }
        try {
            // Second source: credentials saved per host in the proxy settings.
            PasswordAuthentication auth = OkUrlFactory.getFactory().getProxySettings().getAuthentication(host);
            if (auth != null) {
                String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
                if (!credential.equals(this.credential)) {
                    this.credential = credential;
                    view.setHttpAuthUsernamePassword(host, realm,
                            auth.getUserName(), new String(auth.getPassword()));
                    handler.proceed(auth.getUserName(), new String(auth.getPassword()));
                    return;
                } else {
                    //Invalid credentials, remove them from store
                    OkUrlFactory.getFactory().getProxySettings().saveAuthentication(host, null);
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }

        // Dialog state shared by the listeners below: lastInputTime is reset by touches and
        // typing, and submitted tells the dismiss listener whether the handler was already
        // answered.
        final MiscMethods.SimpleWrap<Long> lastInputTime = new MiscMethods.SimpleWrap<>(System.currentTimeMillis());
        final MiscMethods.SimpleWrap<Boolean> submitted = new MiscMethods.SimpleWrap<>(false);
        final SPDialog alertDialog = new SPDialog(view.getContext());
        // Polls every 250 ms and dismisses the dialog once 120 seconds pass without input; with
        // last input at t=0, the first poll at or after t=120000 ms closes it.
        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastInputTime.getValue() >= TimeUnit.SECONDS.toMillis(120)) {
                    alertDialog.dismiss();
                } else {
                    view.postDelayed(this, 250);
                }
            }
        };

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View root = inflater.inflate(R.layout.login_dialog, null);

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastInputTime.setValue(System.currentTimeMillis());
                // Consumes the touch after recording it as activity.
                return true;
            }
        });

        final EditText userEdit = root.findViewById(R.id.usernameEditText);
        final EditText passwordEditText = root.findViewById(R.id.passwordEditText);

        EditTextFocus.requestFocus(userEdit);
        userEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        userEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done or enter on the username field moves focus to the password field instead of
                // submitting.
                if (KeyboardHandler.isDonePressed(textView, actionId, event)) {
                    EditTextFocus.requestFocus(passwordEditText);
                    return true;
                }
                return false;
            }
        });
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final Runnable submitRunnable = new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
                submitted.setValue(true);
                String username = userEdit.getText().toString();
                String password = passwordEditText.getText().toString();
                // An empty username or password clears the stored entry for the host, but the
                // typed values are still sent to the handler.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    OkUrlFactory.getFactory().getProxySettings().saveAuthentication(host,
                            new PasswordAuthentication(username, password.toCharArray()));
                } else {
                    OkUrlFactory.getFactory().getProxySettings().saveAuthentication(host, null);
                }
                // Recording the sent pair means that, if it is rejected, the next challenge skips
                // these values in the WebView store and removes them from the settings store
                // before showing the dialog again.
                credential = Credentials.basic(username, password);
                view.setHttpAuthUsernamePassword(host, realm, username, password);
                handler.proceed(username, password);
            }
        };
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (KeyboardHandler.isDonePressed(textView, actionId, event)) {
                    submitRunnable.run();
                    return true;
                }
                return false;
            }
        });

        final EditText passwordField = passwordEditText;
        userEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                lastInputTime.setValue(System.currentTimeMillis());
            }
        });

        //Add user activity listener - for keep dialog active if user typing content
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                lastInputTime.setValue(System.currentTimeMillis());
            }
        });

        final ImageView viewPasswordImage = root.findViewById(R.id.viewPasswordImage);
        viewPasswordImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //Change input type
                    final int selectionStart = passwordField.getSelectionStart();
                    final int selectionEnd = passwordField.getSelectionEnd();

                    // Only the two exact text password input types toggle; any other input type is
                    // left as it is.
                    if(passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        //Show password
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        SPDrawableTools.switchEyeState(viewPasswordImage, false);
                    }else if(passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
                        //Hide password
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPDrawableTools.switchEyeState(viewPasswordImage, true);
                    }
                    // setInputType can move the cursor, so the saved selection is put back.
                    passwordField.setSelection(selectionStart, selectionEnd);
                    passwordField.post(new Runnable() {
                        @Override
                        public void run() {
                            EditTextFocus.requestFocus(passwordField);
                        }
                    });
                }
                // Returns false so the touch still reaches the view's other handling.
                return false;
            }
        });

        alertDialog.setTitle(view.getContext().getString(R.string.auth_required));

        alertDialog.setMessage(view.getContext().getString(R.string.server_auth_required,
                (!TextUtils.isEmpty(realm) && realm.equalsIgnoreCase("proxy") ?
                        host + " (" + view.getContext().getString(R.string.proxy) + ")" : host)));
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the timeout polling once the dialog is gone.
                view.removeCallbacks(callback);
                // Closing without submitting, by timeout or otherwise, cancels the request so it
                // still gets a reply.
                if (!submitted.getValue()) {
                    view.setHttpAuthUsernamePassword(host, realm, null, null);
                    handler.cancel();
                }
            }
        });
        alertDialog.setPositiveButton(view.getContext().getString(R.string.connect), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same submit path as pressing done on the password field.
                submitRunnable.run();
            }
        });
        alertDialog.addWidgetView(root);
        alertDialog.show();
        // Starts the inactivity polling after the dialog is shown.
        view.postDelayed(callback, 250);
    }
}
