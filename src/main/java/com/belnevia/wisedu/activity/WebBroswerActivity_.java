/*
 * Sets up WebBroswerActivity's fields after the superclass onCreate, then calls loadPage. The
 * progress web view becomes the content first. loadPage comes last, so webView, launcherHandler,
 * visitor and downloadManager are all assigned before it runs.
 */
package com.belnevia.wisedu.activity;

import android.app.DownloadManager;
import android.os.Bundle;

import com.belnevia.widget.views.ProgressWebView;
import com.belnevia.wisedu.bean.Visitor;
import com.belnevia.wisedu.bean.launcher.LauncherHandler_;

/**
 * WebBroswerActivity as the manifest has it: its web view, router, visitor and download manager set
 * after onCreate, then loadPage.
 */
public final class WebBroswerActivity_ extends WebBroswerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        webView = new ProgressWebView(this);
        setContentView(webView);
        launcherHandler = LauncherHandler_.getInstance_(this);
        visitor = new Visitor();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        loadPage();
    }
}
