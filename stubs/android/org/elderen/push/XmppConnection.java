/*
 * Stand-in for the XMPP connection to the campus push server (no XMPP server can be had here): a thread
 * that asks the stub server's push queue (GET <base>push/poll?token=...) for the signed-in user's messages
 * once a second and hands each, as an XmppMessage, to the manager.
 */
package org.elderen.push;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class XmppConnection extends Thread {
    private final XmppManager manager;
    private final String url;
    private volatile boolean closed;

    XmppConnection(XmppManager manager, String baseUrl, String token) {
        super("xmpp-connection");
        setDaemon(true);
        this.manager = manager;
        this.url = baseUrl + "push/poll?token=" + URLEncoder.encode(String.valueOf(token));
    }

    void close() {
        closed = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!closed) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                try (Reader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
                    for (XmppMessage message : new Gson().fromJson(in, XmppMessage[].class)) {
                        manager.process(message);
                    }
                }
            } catch (Exception e) {
                // the server is not reachable now: ask again
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
