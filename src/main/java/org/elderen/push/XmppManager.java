/*
 * connect replaces any open connection with a new XmppConnection built from the base URL and the
 * token; disconnect closes and forgets it. The connection hands received packets to process, which
 * posts doProcess to the main looper. Packet handling, and the MessageHandler it reaches through
 * getMessageHandler, therefore run on the main thread.
 */
package org.elderen.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.AppConfig;
import unnamed.XmppProcessable;

/**
 * Owns the XMPP connection of a signed-in user: each packet the connection receives, turned into an
 * XmppProcessable, is processed on the main thread with this manager.
 */
public class XmppManager {

    public interface MessageHandler {
        void handleMessage(XmppManager xmppManager, XmppMessage message);
    }

    private final Context context;
    private final MessageHandler messageHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private XmppConnection connection;

    public XmppManager(Context context, MessageHandler messageHandler) {
        this.context = context;
        this.messageHandler = messageHandler;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void connect(String token) {
        // Closing first keeps at most one connection, so a second connect closes the first.
        disconnect();
        connection = new XmppConnection(this, AppConfig.getBaseUrl(context), token);
        connection.start();
    }

    public void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * May be called from any thread. The posted runnables run later on the main thread, in posting
     * order.
     */
    void process(final XmppProcessable packet) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                packet.doProcess(XmppManager.this);
            }
        });
    }
}
