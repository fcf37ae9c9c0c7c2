/*
 * Builds paths under the app's private files folder: one folder for the JS library, and inside it
 * one folder per hybrid app, named after the host of the URL that opens it.
 */
package com.belnevia.jslibrary;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Where the JS library and the hybrid apps' cached pages live: files/jslibrary/&lt;app host&gt;/. */
public class Utility {
    public static File getLibraryDir(Context context) {
        return new File(context.getFilesDir(), "jslibrary");
    }

    /** The cached start page of the hybrid app that the URL opens, as a file:// URL. */
    public static String getJsUrlFromopenUrl(Context context, String openUrl) {
        // Only the host of openUrl matters: a URL with host h maps to
        // files/jslibrary/h/index.html, and its path and query are ignored.
        return "file://" + new File(new File(getLibraryDir(context), Uri.parse(openUrl).getHost()), "index.html").getAbsolutePath();
    }

    public static boolean jsFileExsit(String jsUrl) {
        return new File(Uri.parse(jsUrl).getPath()).exists();
    }
}
