/*
 * Keeps the signed-in user only in memory as a UserInfo: login fills it from the server's answer,
 * logout clears it, and getToken, getUserInfo and isNotLoggedIn read it. The sign-in runs through
 * AsyncExecutor. call posts the form; onComplete stores the user and writes the name, password and
 * avatar URL to preferences before onLoginSuccess; onError passes the exception on. getInstance
 * gives one instance per application context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belnevia.jslibrary.sp.ShareprefenceUtil;
import com.belnevia.scc.android.sdk.client.ServiceClient;
import com.belnevia.scc.api.open.identity.OIdentityService;
import com.belnevia.scc.api.open.identity.OUser;
import com.belnevia.wisedu.activity.LoginActivity;
import com.belnevia.wisedu.activity.setting.UserMessageSettingActivity;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

/** The signed-in user: sign-in against the server's "login", its token, sign-out. */
public class AccountManager {
    /**
     * Written at sign-in together with KEY_PASSWORD, in a new PreferenceStore.
     */
    public static final String KEY_USER_NAME = "smcp_user_name_key";
    public static final String KEY_PASSWORD = "smcp_user_password_key";
    private static AccountManager instance;
    private final Context context;
    /**
     * Null whenever no user is signed in. Nothing here restores it, so a new instance starts
     * signed out.
     */
    private UserInfo userInfo;

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * When the application context differs, the instance is replaced and its signed-in user is
     * lost. synchronized keeps two threads from creating two instances.
     */
    public static synchronized AccountManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AccountManager(app);
        }
        return instance;
    }

    /** Signs in; on success keeps the token and saves the name and password for the next start. */
    public void login(final Context context, final String userName, final String password, final LoginCallback callback) {
        // Runs on the caller's thread before the request is started.
        callback.onLoginPrepare(context);
        AsyncExecutor.execute(new AsyncCallable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                // Both values are URL-encoded as UTF-8, so an & or = inside them cannot split the
                // form.
                String form = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
                return new JsonMapper().fromJson(ServiceClient.post(AppConfig.getBaseUrl(context) + "login",
                        "application/x-www-form-urlencoded", form, null), JsonObject.class);
            }

            @Override
            public void onComplete(JsonObject answer) {
                // A missing userId or token makes get return null and throws here, before anything
                // is stored.
                String userId = answer.get("userId").getAsString();
                userInfo = new UserInfo(userId, userName, password, answer.get("token").getAsString());
                PreferenceStore config = new PreferenceStore(context);
                config.setString(KEY_USER_NAME, userName);
                config.setString(KEY_PASSWORD, password);
                // A missing or 0 avatar writes an empty USER_PHOTO instead of a URL.
                long avatar = answer.has("avatar") ? answer.get("avatar").getAsLong() : 0;
                ShareprefenceUtil.setLoginUserName(context, userName);
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("USER_PHOTO", avatar != 0 ? AvatarUrlBuilder.getAvatarUrl(avatar) : "").commit();
                callback.onLoginSuccess(context, userId, password, false);
            }

            @Override
            public void onError(Exception ex) {
                callback.onLoginError(ex);
            }
        });
    }

    /** Opens the login screen, which opens the target activity (a class name) once signed in. */
    public void login(Activity activity, String target) {
        // LauncherApplication.getLoginTarget provides such a class name.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(LoginActivity.EXTRA_TARGET, target));
    }

    /**
     * Local only, with no server call. onStart and onSuccess run synchronously in that order, and
     * the saved name and password stay in preferences.
     */
    public void logout(LogoutCallback callback) {
        callback.onStart();
        userInfo = null;
        callback.onSuccess();
    }

    /** The signed-in user's profile, from the server. */
    public void getAsyncUser(Callback<OUser> callback) {
        // Creates a new client proxy on every call.
        ServiceClient.create(context, OIdentityService.AsyncIface.class).getUser(callback);
    }

    public String getToken() {
        return userInfo == null ? null : userInfo.token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isNotLoggedIn() {
        return userInfo == null;
    }

    /** Whether the unread-message badges stay hidden: they show only to a signed-in user who takes push messages. */
    public boolean isMessageHidden() {
        // An unset push setting counts as true, so a signed-in user without a saved choice sees
        // the badges.
        return isNotLoggedIn() || !new PreferenceStore(context).getBoolean(UserMessageSettingActivity.KEY_MESSAGE_PUSH, true);
    }

    /**
     * Fixed at sign-in. The password is wrapped in a Secret, and the token is read through
     * getToken.
     */
    public static class UserInfo {
        private final String userId;
        private final String userName;
        private final Secret password;
        private final String token;

        UserInfo(String userId, String userName, String password, String token) {
            this.userId = userId;
            this.userName = userName;
            this.password = new Secret(password);
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public Secret getPassword() {
            return password;
        }
    }

    /**
     * Wraps the password string; getValue returns it as it was given.
     */
    public static class Secret {
        private final String value;

        Secret(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
