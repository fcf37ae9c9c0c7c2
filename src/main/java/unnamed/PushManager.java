package unnamed;

import android.content.Context;

/** The push channel's sign-in: the account's token and user, handed over after the app's login. */
public class PushManager {
    private static PushManager instance;
    final Context context;
    String token;
    boolean loggedIn;
    String userId;
    String password;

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
    }
}
