/*
 * Shows a dialog prefilled with the current app proxy. A single save runnable, run by the Save
 * button or by the keyboard's Done key, parses host:port from the field and writes it to
 * OkUrlFactory's proxy settings. Invalid input shows an error toast and leaves the dialog open for
 * correction.
 */
package com.cyvatro.android.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;

import okhttp3.OkUrlFactory;

/**
 * The browser's "use proxy" dialog: one field for the proxy as host:port. An empty field turns
 * the app proxy off. The web views pick the proxy up as each page starts (MyWebViewClient), so
 * the open tabs are reloaded.
 */
public class ProxySelectorHelper {

    public void proxySelector(final Activity activity) {
        // Read once when the dialog opens; the save runnable writes to this same settings object.
        final OkUrlFactory.ProxySettings proxySettings = OkUrlFactory.getFactory().getProxySettings();

        final SPDialog dialog = new SPDialog(activity);
        dialog.setUseSPIcon(true);
        dialog.setStyle(3);
        dialog.setTitle(activity.getString(R.string.menu_proxy));
        View customLayout = LayoutInflater.from(MiscMethods.getThemedContext(activity))
                .inflate(R.layout.editfield_layout2, null);
        dialog.addWidgetView(customLayout);

        final AssetsFontEditText proxyEdit = customLayout.findViewById(R.id.urlEditText);
        proxyEdit.setCustomHint(activity.getString(R.string.address));
        // Prefilled only while the proxy is on; otherwise the field is empty and shows the hint.
        if (proxySettings.isAppProxyEnabled()) {
            proxyEdit.setText(proxySettings.getAppProxyHost() + ":" + proxySettings.getAppProxyPort());
        }
        proxyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        EditTextFocus.requestFocus(proxyEdit);
        // Keeps the dialog open after a button click, so save can refuse input; save and cancel
        // each dismiss the dialog themselves.
        dialog.setDismissOnClick(false);

        final Runnable save = new Runnable() {
            @Override
            public void run() {
                String proxy = proxyEdit.getText().toString().trim();
                if (proxy.contains("://")) {
                    proxy = proxy.substring(proxy.indexOf("://") + 3);
                }
                if (proxy.endsWith("/")) {
                    proxy = proxy.substring(0, proxy.length() - 1);
                }

                if (TextUtils.isEmpty(proxy)) {
                    proxySettings.setAppProxy(false, "", 0);
                } else {
                    // The last colon splits host from port: "proxy.local:3128" gives host
                    // "proxy.local" and port 3128.
                    int colon = proxy.lastIndexOf(':');
                    int port = -1;
                    try {
                        // A missing or non-numeric port leaves port at -1.
                        port = Integer.parseInt(proxy.substring(colon + 1));
                    } catch (Exception e) {
                        // no port: refused below
                    }
                    // With no colon (-1) or a leading one (0) the host is empty, so "8080" and
                    // ":8080" are both refused.
                    String host = colon > 0 ? proxy.substring(0, colon) : "";
                    // An empty host or a port outside 1 to 65535 only shows the toast; nothing is
                    // saved and the dialog stays open.
                    if (TextUtils.isEmpty(host) || port < 1 || port > 65535) {
                        SpDialogs.showToast(activity, activity.getString(R.string.error) + ": " + proxy,
                                false, SpDialogs.ToastStyle.ERROR);
                        return;
                    }
                    proxySettings.setAppProxy(true, host, port);
                }

                // Reached only after the settings were written. The tabs are reloaded so their
                // pages pick up the new proxy.
                dialog.dismiss();
                MiscMethods.hideKeyboard(activity);
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).updateToolbarMenu();
                    ((WebActivity) activity).reloadAll();
                }
            }
        };

        proxyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard saves the same way the button does, and the event counts as
                // handled.
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    save.run();
                    return true;
                }
                return false;
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save.run();
            }
        });
        dialog.setNeutralButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the proxy settings as they were.
                MiscMethods.hideKeyboard(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
