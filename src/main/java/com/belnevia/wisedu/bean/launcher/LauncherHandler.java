/*
 * An http or https URI becomes an explicit browser intent; any other URI becomes an ACTION_VIEW
 * intent that the system resolves. Params are added as string extras. The page entry point lets
 * the page's listener act first, and starting from a non-activity context adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.belnevia.wisedu.bean.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import unnamed.UriActionListener;

/**
 * Opens URIs: web pages (http, https) in WebBroswerActivity with the URL as the intent's data, the app's
 * own URIs and the modules' URIs on the activities whose manifest filters take them, with the params as
 * string extras (id, name, ...).
 */
public class LauncherHandler {
    /**
     * Resolved with setClassName against the stored context's package.
     */
    static final String BROWSER = "com.belnevia.wisedu.activity.WebBroswerActivity_";
    private final Context context;

    LauncherHandler(Context context) {
        this.context = context;
    }

    public void start(Activity activity, String uri) {
        start(activity, uri, (Map<String, String>) null);
    }

    public void start(Activity activity, String uri, Map<String, String> params) {
        open(activity, uri, params);
    }

    /** From a page: commands and app URIs go to the listener's handleUri, pages to its loadUri; true when handled. */
    public boolean start(Context context, String url, UriActionListener listener) {
        Uri uri = Uri.parse(url);
        if (isWeb(uri)) {
            return listener.loadUri(uri);
        }
        // URIs with SCHEME go to handleUri first. Other schemes, and URIs handleUri declines, open
        // as ACTION_VIEW, so every non-web URI returns true.
        if (!UriMatch.SCHEME.equals(uri.getScheme()) || !listener.handleUri(uri)) {
            open(context, url, null);
        }
        return true;
    }

    private void open(Context from, String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Intent intent = isWeb(uri) ? new Intent().setClassName(context, BROWSER).setData(uri) : new Intent(Intent.ACTION_VIEW, uri);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        // A context that is not an activity has no task to start into, hence the new-task flag.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    private static boolean isWeb(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }
}
