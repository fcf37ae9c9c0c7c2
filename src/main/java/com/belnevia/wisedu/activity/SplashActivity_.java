/*
 * Sets up SplashActivity's window and fields, then hands control to initSplash. The flags go on
 * the window and the layout is inflated before splashImage is looked up. uri and launcherHandler
 * are assigned before initSplash, so both are set when it runs.
 */
package com.belnevia.wisedu.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belnevia.bjlhdx.R;
import com.belnevia.wisedu.bean.launcher.LauncherHandler_;

/**
 * SplashActivity as the manifest's launcher: full screen, its view and fields set around onCreate
 * (the URI the app was opened with, if any), then initSplash.
 */
public final class SplashActivity_ extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        getWindow().setFlags(flags, flags);
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        // getDataString returns null when the app was started without a URI.
        uri = getIntent().getDataString();
        launcherHandler = LauncherHandler_.getInstance_(this);
        initSplash();
    }
}
