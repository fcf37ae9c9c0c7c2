/*
 * getInstance_ builds a new handler on every call. The module calls it once and binds the result
 * as the shared LauncherHandler.
 */
package com.belnevia.wisedu.bean.launcher;

import android.content.Context;

public class LauncherHandler_ extends LauncherHandler {
    private LauncherHandler_(Context context) {
        super(context);
    }

    public static LauncherHandler_ getInstance_(Context context) {
        return new LauncherHandler_(context);
    }
}
