package unnamed;

import android.content.Context;

import org.elderen.push.XmppManager;
import org.elderen.push.XmppMessage;

/**
 * The push channel's sign-in: the account's token and user, handed over after the app's login; login
 * connects the XMPP connection, whose messages each add one to the unread count that the badges show.
 */
public class PushManager {
    private static PushManager instance;
    final Context context;
    String token;
    boolean loggedIn;
    String userId;
    String password;
    private XmppManager xmppManager;

    private PushManager(Context context) {
        this.context = context;
    }

    public static synchronized PushManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushManager(app);
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void login(String userId, String password, String accountPassword) {
        this.userId = userId;
        this.password = accountPassword;
        if (xmppManager == null) {
            xmppManager = new XmppManager(context, new XmppManager.MessageHandler() {
                @Override
                public void handleMessage(XmppManager manager, XmppMessage message) {
                    Logger.getInstance().d(message);
                    EventBus.getInstance().setMessageCount(new PreferenceStore(context).getLong(EventBus.KEY_UNREAD, 0) + 1);
                }
            });
        }
        xmppManager.connect(token);
    }
}
