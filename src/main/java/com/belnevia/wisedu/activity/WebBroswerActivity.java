/*
 * Shows a web page in a ProgressWebView: the launching intent's data becomes currentUrl, and
 * loadPage configures the view, parses share data from that URL and loads it. Link taps go through
 * launcherHandler, which can call back into handleUri or loadUri; downloads are queued with the
 * system DownloadManager or a compat manager; redirects are reloaded with a header map.
 * onPageFinished keeps title and currentUrl up to date, and the share action combines them with
 * shareBean and passes the result to shareDelegate, which also receives activity results and is
 * released on destroy.
 */
package com.belnevia.wisedu.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.belnevia.bjlhdx.R;
import com.belnevia.msc.core.Session;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.widget.views.ProgressWebView;
import com.belnevia.wisedu.bean.Visitor;
import com.belnevia.wisedu.bean.WebShareBean;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.UriMatch;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.DownloadManagerCompat;
import unnamed.ToastUtils;
import unnamed.DeviceUtils;
import unnamed.UriActionListener;
import unnamed.DownloadHelper;
import unnamed.WebShareParser;
import unnamed.ThemeSettings;
import unnamed.ShareDelegate;

public class WebBroswerActivity extends AbsActivity implements UriActionListener {

    ProgressWebView webView;
    @Inject
    private DownloadManagerCompat mDownloadManager;
    DownloadManager downloadManager;
    /**
     * Starts as the intent data, then is replaced by every finished page, so sharing falls back to
     * the page actually shown.
     */
    String currentUrl;
    /**
     * 页面的标题
     */
    String title;
    private TitleBar titleBar;

    private ShareDelegate shareDelegate;
    LauncherHandler launcherHandler;
    Visitor visitor;
    @Inject
    Session cloudSession;
    /**
     * Starts empty, so until a URL is parsed every share field falls back to the page title or
     * URL.
     */
    private WebShareBean shareBean = new WebShareBean();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri uri = getIntent().getData();
        if (uri != null) {
            currentUrl = uri.toString();
        }
        // Lives as long as the activity: it gets activity results forwarded to it and is released
        // in onDestroy.
        shareDelegate = new ShareDelegate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareDelegate.release();
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        // Mode 7 with a share image on the right; tapping it arrives in onGoAction.
        titleBar.setMode(7);
        titleBar.setBackgroundResource(ThemeSettings.getTitleBarBackground(this));
        titleBar.setRightActionImage(R.drawable.com_bt_ttb_share);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and finishes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackAction() {
        onBackPressed();
    }

    @Override
    public void onGoAction() {
        setShareContent();
    }

    void loadPage() {
        configureWebView();
        parseShareBean(currentUrl);
        webView.loadUrl(currentUrl);
    }

    private void configureWebView() {
        // Cookies are removed on every configure, so each page starts without cookies from earlier
        // sessions.
        clearCookies();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);//设置webview完全加载,造成如同PC般宽的页面,再进行缩放显示
        PackageManager pm = getPackageManager();
        boolean hasMultitouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        // Zoom buttons are shown only on devices without multitouch; the version check guards the
        // setting, which Honeycomb introduced.
        if (DeviceUtils.hasHoneycomb()) {
            webSettings.setDisplayZoomControls(!hasMultitouch);
        }

        if (DeviceUtils.hasGingerbread()) {
            this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Updated after each finished load, including redirects and in-page links, so the
                // title bar and sharing follow the current page.
                WebBroswerActivity.this.title = view.getTitle();
                WebBroswerActivity.this.currentUrl = url;
                Log.v("WebBroswerActivity", "title:" + title + " url:" + url);
                titleBar.setTitleName(title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; launcherHandler
                // decides by matching it and may call back into handleUri or loadUri.
                return launcherHandler.start(WebBroswerActivity.this, url, WebBroswerActivity.this);
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Log.v("WebBroswerActivity", "mimetype:" + mimetype + "  url:" + url + " contentDisposition:" + contentDisposition);
                try {
                    DownloadHelper.prepare(getApplicationContext());
                    Uri uri = Uri.parse(url);
                    // Honeycomb and later use the system manager and save to the public Downloads
                    // folder under wisedu with a guessed file name; older devices use the compat
                    // manager and a wisedu/download folder. Any exception ends in a
                    // download-failed toast.
                    if (DeviceUtils.hasHoneycomb()) {
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype);
                        request.setVisibleInDownloadsUi(true);//显示在系统下载列表中
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载过程中及完成后在通知栏显示
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "wisedu/" + URLUtil.guessFileName(url, contentDisposition, mimetype));
                        downloadManager.enqueue(request);
                    } else {
                        DownloadManagerCompat.Request request = new DownloadManagerCompat.Request(uri);
                        request.setMimeType(mimetype);
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir("/wisedu/download", URLUtil.guessFileName(url, contentDisposition,
                                mimetype));
                        mDownloadManager.enqueue(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(WebBroswerActivity.this, R.string.download_failed);
                }

            }
        });

        webView.setRedirectUrlListener(new ProgressWebView.RedirectUrlListener() {
            @Override
            public void onRedirect(WebView webView, String url) {
                // Left empty unless the session check passes, so the redirect is reloaded without
                // extra headers.
                Map<String, String> header = new HashMap<String, String>();

                // The session token goes only to the campus server, not to another host.
                if (cloudSession.isSessionValid() && url.startsWith(AppConfig.getBaseUrl(WebBroswerActivity.this))) {
                    header.put("m-st", cloudSession.getToken());
                }

                webView.loadUrl(url, header);
            }
        });
    }

    private void clearCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public boolean handleUri(Uri uri) {
        // Only BACK is handled here, returning true after going back; any other URI returns false
        // for the caller to handle.
        switch (UriMatch.match(uri)) {
            case UriMatch.BACK: {
                onBackPressed();
            }
            break;
            default: {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean loadUri(Uri uri) {
        // The share data is parsed before loading so it matches the new URL; the method always
        // returns false.
        String url = uri.toString();
        parseShareBean(url);
        webView.loadUrl(url);
        return false;
    }

    void parseShareBean(String url) {
        shareBean = WebShareParser.parse(url);
        Log.v("WebBroswerActivity", "WebShareBean:" + shareBean);
    }

    private void setShareContent(){
        // An empty share title or body both fall back to the page title, an empty icon URL becomes
        // "", and an empty share URL becomes currentUrl.
        String shareTitle = TextUtils.isEmpty(shareBean.getShareTitle())?title:shareBean.getShareTitle();
        String shareBody = TextUtils.isEmpty(shareBean.getShareBody())?title:shareBean.getShareBody();
        String shareIconUrl = TextUtils.isEmpty(shareBean.getShareIconUrl())?"":shareBean.getShareIconUrl();
        String shareUrl = TextUtils.isEmpty(shareBean.getShareUrl())?currentUrl:shareBean.getShareUrl();
        visitor.share(shareDelegate,shareTitle,shareBody,shareIconUrl,shareUrl);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareDelegate.onActivityResult(requestCode, resultCode, data);
    }
}
