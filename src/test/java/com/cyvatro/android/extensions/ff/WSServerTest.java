/*
 * Drives the browser add-on bridge end to end. A real Java-WebSocket client connects to the
 * running server service and sends JSON messages in the add-on's envelope. Each reply is parsed
 * and appended to a thread-safe list, and the test matches replies to requests by their position
 * in that list. It checks session registration, the lookup of a site's logins and its password,
 * and that storing credentials for an unknown site adds no account and shows no dialog. Both
 * client and service are shut down in a finally block.
 */
package com.cyvatro.android.extensions.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.model.acc.AccountWeb;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The browser add-on's bridge: a WebSocket server on the loopback interface, port 10011. */
@RunWith(RobolectricTestRunner.class)
public class WSServerTest {

    @Test
    public void addOnGetsTheStoredLoginOfASiteAndCannotAddANewOneOnTheFreeLicence() throws Exception {
        Flow.firstRun();
        AccountWeb mail = new AccountWeb();
        mail.setName("Mail");
        mail.setUrl("https://mail.example.org");
        Flow.storeLogin(mail, "alice", "web-secret");
        ServiceController<FFServerService> service = Robolectric.buildService(FFServerService.class).create();
        // The service starts its server asynchronously, so the client connects only once the
        // started flag is set.
        Flow.waitFor(() -> service.get().server.started.get());

        List<JSONObject> received = new CopyOnWriteArrayList<>();
        // The Origin header marks the client as a browser extension, and 5000 is the connect
        // timeout in milliseconds.
        WebSocketClient addOn = new WebSocketClient(new URI("ws://127.0.0.1:10011"), new Draft_6455(),
                Collections.singletonMap("Origin", "moz-extension://add-on"), 5000) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                try {
                    received.add(new JSONObject(message));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            assertTrue(addOn.connectBlocking());
            // RegisterApplication carries no params, so send leaves the params field out.
            JSONObject session = ask(addOn, received, "RegisterApplication", null);
            assertEquals("UserSessionInfo", session.getString("type"));
            assertTrue(session.getJSONObject("params").getBoolean("session"));

            JSONObject accounts = ask(addOn, received, "FetchSiteAccounts",
                    new JSONObject().put("url", "https://mail.example.org/login").put("stickyID", "s1"));
            assertEquals("alice", accounts.getJSONObject("params").getJSONArray("logins").getString(0));
            JSONObject credentials = ask(addOn, received, "FetchCredentials",
                    new JSONObject().put("url", "https://mail.example.org/login").put("stickyID", "s1").put("username", "alice"));
            assertEquals("web-secret", credentials.getJSONObject("params").getString("password"));

            // A login for a site the vault has no account for: the free licence adds nothing, silently.
            int dialogs = ShadowDialog.getShownDialogs().size();
            send(addOn, "StoreSiteCredentials", new JSONObject().put("url", "https://shop.example.com/login")
                    .put("username", "carol").put("password", "new-pass").put("title", "Shop"));
            // No reply is awaited for the store request, so the test idles a fixed time before
            // checking the database.
            Flow.idle(1000);
            SPDBManager db = Flow.app().appComponent.getSpAppManager().getSpdbManager();
            // Only the Mail account stored at the start remains.
            assertEquals(1, db.getWebAccounts().size());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            // Both shutdowns run even when an assertion fails.
            addOn.closeBlocking();
            service.destroy();
        }
    }

    /**
     * A static counter shared by every send in the class; the pre-increment makes the first msgID
     * "1".
     */
    static int msgId;

    static void send(WebSocketClient addOn, String type, JSONObject params) throws Exception {
        // Every message uses the same envelope: type, a fixed appkey, a string msgID and version
        // "1".
        JSONObject message = new JSONObject().put("type", type).put("appkey", "add-on-key")
                .put("msgID", String.valueOf(++msgId)).put("version", "1");
        if (params != null) {
            message.put("params", params);
        }
        addOn.send(message.toString());
    }

    /** Sends a message and waits for the server's answer to it. */
    static JSONObject ask(WebSocketClient addOn, List<JSONObject> received, String type, JSONObject params) throws Exception {
        // Replies are matched by position: with 2 messages already received, the answer is taken
        // to be received.get(2). This assumes the next message the server sends answers this
        // request.
        int before = received.size();
        send(addOn, type, params);
        Flow.waitFor(() -> received.size() > before);
        return received.get(before);
    }
}
