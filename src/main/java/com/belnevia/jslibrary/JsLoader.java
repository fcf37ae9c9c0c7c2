/*
 * Marks the JS library as installed for a given app version: it creates the library folder,
 * records an update flag and the version in the js_config preferences, and then calls back at once
 * on the calling thread.
 */
package com.belnevia.jslibrary;

import android.content.Context;

/** Installs the JS library of the hybrid apps for this app version, then reports onFinish. */
public class JsLoader {
    public static final String PREFS = "js_config";
    public static final String KEY_UPDATED = "key_jsLibrary_assets_update";
    public static final String KEY_VERSION = "key_jslibrary_version_code_update";

    public interface Callback {
        void onFinish();
    }

    public static void load(Context context, Callback callback, String appVersionName) {
        Utility.getLibraryDir(context).mkdirs();
        // commit() writes synchronously, so the flag and the version are stored before onFinish
        // runs.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_UPDATED, 1).putString(KEY_VERSION, appVersionName).commit();
        callback.onFinish();
    }
}
