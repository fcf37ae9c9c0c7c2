/*
 * Writes the sign-in into the default shared preferences under fixed keys. Each write uses
 * commit(), which stores it synchronously, so the value is there for readers as soon as the method
 * returns.
 */
package com.belnevia.jslibrary.sp;

import android.content.Context;
import android.preference.PreferenceManager;

/** The sign-in that the modules and the JS apps read from the default preferences (USER_NAME, USER_PASSWORD). */
public class ShareprefenceUtil {
    public static void setLoginUserName(Context context, String userName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_NAME", userName).commit();
    }

    public static void setLoginPassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_PASSWORD", password).commit();
    }
}
