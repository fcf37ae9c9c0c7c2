package com.belnevia.wisedu.bean.launcher;

import android.content.UriMatcher;
import android.net.Uri;

/** The app's own URIs: commands to the browser (bjlhdx://command/&lt;name&gt;) and business pages (bjlhdx://biz/&lt;type&gt;/&lt;id&gt;). */
public class UriMatch {
    public static final String SCHEME = "bjlhdx";
    public static final int BACK = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("command", "back", BACK);
    }

    /** The command code of the URI (1: back), or -1. */
    public static int match(Uri uri) {
        return SCHEME.equals(uri.getScheme()) ? MATCHER.match(uri) : UriMatcher.NO_MATCH;
    }

    public static String getBizUri(String type, long id) {
        return SCHEME + "://biz/" + type + "/" + id;
    }
}
