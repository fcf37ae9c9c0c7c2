/*
 * One shared instance clears stored per-user data from the default shared preferences.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/** The data kept for the signed-in user, dropped at sign-out. */
public class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    /** Drops the user's avatar URL that the modules show (the login keeps it in USER_PHOTO). */
    public void clearUserData(Context context) {
        // commit writes synchronously, so the removal is stored before the method returns. Only
        // the USER_PHOTO key is touched.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("USER_PHOTO").commit();
    }
}
