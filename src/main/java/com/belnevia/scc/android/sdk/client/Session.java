/*
 * Guice singleton telling whether service calls can be made. initialize() keeps no result: it
 * checks on each call that a server base URL is set, so a later change of the setting counts at
 * once.
 */
package com.belnevia.scc.android.sdk.client;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import unnamed.AppConfig;
import unnamed.StringUtils;

/** The SDK's session: initialize() reads the server setting that every service call uses. */
@Singleton
public class Session {
    private final Context context;

    @Inject
    public Session(Context context) {
        this.context = context;
    }

    public boolean initialize() {
        return !StringUtils.isEmpty(AppConfig.getBaseUrl(context));
    }
}
