/*
 * Guice singleton giving web pages the account state. It keeps only the context and asks
 * AccountManager for the token on every call, so it never keeps a token of its own.
 */
package com.belnevia.msc.core;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import unnamed.AccountManager;

/** The cloud session of the web pages: the signed-in user's token. */
@Singleton
public class Session {
    private final Context context;

    @Inject
    public Session(Context context) {
        this.context = context;
    }

    public boolean isSessionValid() {
        // Any non-null token counts as valid, an empty string included.
        return getToken() != null;
    }

    public String getToken() {
        return AccountManager.getInstance(context).getToken();
    }
}
