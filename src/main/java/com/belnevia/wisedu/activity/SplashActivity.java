/*
 * Runs the launch sequence. It decides whether JsLoader must reload scripts, fetches and shows a
 * splash image from the server, applies the saved language, and then opens the main screen that
 * matches the theme mode. Steps run in order through mHandler: message 1 queries the image, 2
 * displays it, 3 runs JsLoader and 0 opens the main screen. onFinish, called by JsLoader or
 * directly when scripts are current, initializes the session; check then logs in with stored
 * credentials if there are any. Every path ends in sendMessage, which opens the main screen 1500
 * ms later.
 */
package com.belnevia.wisedu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.belnevia.jslibrary.JsLoader;
import com.belnevia.jslibrary.sp.ShareprefenceUtil;
import com.belnevia.scc.android.sdk.client.Session;
import com.belnevia.scc.api.center.open.imagelist.TImageItem;
import com.belnevia.scc.api.center.open.splash.OSplashService;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

import unnamed.AccountManager;
import unnamed.LoginCallback;
import unnamed.TerminalParam;
import unnamed.AsyncExecutor;
import unnamed.AsyncCallable;
import unnamed.ImageOptions;
import unnamed.ExceptionHandler;
import unnamed.StringUtils;
import unnamed.PushManager;
import unnamed.ThemeSettings;
import unnamed.AvatarUrlBuilder;
import unnamed.Logger;
import unnamed.ServiceCallback;
import unnamed.ImageLoader;

/**
 * Implements JsLoader.Callback so that JsLoader hands control back through onFinish.
 */
public class SplashActivity extends AbsActivity implements JsLoader.Callback {

    /**
     * Delay in milliseconds between scheduling and openMainScreen.
     */
    private final int splashDelay = 1500;
    @Inject
    private Session session;

    @Inject
    PackageInfo packageInfo;

    /**
     * Passed to the main screen as APP_OPEN_URI.
     */
    String uri;

    @Inject
    TerminalParam terminalParam;

    LauncherHandler launcherHandler;

    ImageView splashImage;

    /**
     * Set in the splash-image callback; while null or empty, loadSplashImage does nothing.
     */
    private String imageUrl = null;

    @Inject
    private OSplashService.AsyncIface splashService;

    /**
     * JsLoader is skipped only when js_config has an asset-update flag of 1 and a stored version
     * name equal to packageInfo.versionName; then onFinish runs at once. Any other stored state
     * posts message 3, and JsLoader later calls onFinish itself.
     */
    void initSplash() {
        SharedPreferences preferences = getSharedPreferences("js_config", MODE_PRIVATE);
        int isAssetsUpdate = preferences.getInt("key_jsLibrary_assets_update", -1);
        String appVersionName = preferences.getString("key_jslibrary_version_code_update", null);
        if (isAssetsUpdate == 1 && !TextUtils.isEmpty(appVersionName) && appVersionName.equals(packageInfo.versionName)) {
            onFinish();
        } else {
            mHandler.sendEmptyMessage(3);
        }
        // Message 1 starts the image query. Message 2 at the end tries to show imageUrl, which is
        // still empty unless the query has already answered; the query posts message 2 again when
        // its result arrives.
        mHandler.sendEmptyMessage(1);
        // Only a saved "english" setting selects English; anything else selects Chinese.
        if ("english".equals(LanguageActivity.getLanguage(SplashActivity.this))) {
            LanguageActivity.changeLocale(Locale.ENGLISH, SplashActivity.this);
        } else {
            LanguageActivity.changeLocale(Locale.CHINESE, SplashActivity.this);
        }
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onFinish() {
        Logger.getInstance().d("-----uri----" + uri);
        AsyncExecutor.execute(new AsyncCallable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return session.initialize();
            }

            @Override
            public void onComplete(Boolean result) {
                Logger.getInstance().d("-----result----" + result);
                check();
            }

            @Override
            public void onError(Exception ex) {
                Logger.getInstance().e(ex);
                sendMessage();
            }

        });
    }

    /**
     * Serializes the launch steps; each what value maps to exactly one step.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    openMainScreen();
                    break;
                case 1:
                    querySplashImage();
                    break;
                case 2:
                    loadSplashImage();
                    break;
                case 3:
                    JsLoader.load(SplashActivity.this, SplashActivity.this, packageInfo.versionName);
                    break;
            }
        }
    };

    private void check() {

        String userName = getConfig().getString("smcp_user_name_key", "");
        String password = getConfig().getString("smcp_user_password_key", "");

        // Login runs only when both stored values are non-blank; otherwise the main screen is
        // scheduled without a login.
        if (!StringUtils.isBlank(userName) && !StringUtils.isBlank(password)) {
            loginAndContinue(userName, password);
        } else {
            sendMessage();
        }
    }

    /**
     * Clears the full-screen and no-limits window flags, then starts the screen for the theme
     * mode: 0 and unknown modes open MainActivity, 1 opens StyleTabMainActivity with
     * EXTRA_NOTICE_STYLE_TAB when uri is set, and 2 opens MainSliderActivity_ with the uri. The
     * splash then finishes.
     */
    private void openMainScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears the full-screen bit while keeping all other flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Bundle bundle = new Bundle();
        bundle.putString("APP_OPEN_URI", uri);

        if (ThemeSettings.getThemeMode(this) == 0) {
            doActivity(MainActivity.class, bundle);
        } else if (ThemeSettings.getThemeMode(this) == 1) {
            if (!TextUtils.isEmpty(uri)) {
                bundle.putBoolean("EXTRA_NOTICE_STYLE_TAB", true);
            }
            doActivity(StyleTabMainActivity.class, bundle);
        } else if (ThemeSettings.getThemeMode(this) == 2) {
            MainSliderActivity_.intent(this).uri(uri).start();
        } else {
            doActivity(MainActivity.class, bundle);
        }
        finish();
    }

    private void sendMessage() {
        // Every path to the main screen goes through here, so the splash stays visible for at
        // least 1500 ms after this call.
        mHandler.sendEmptyMessageDelayed(0, splashDelay);
    }

    private void loginAndContinue(final String userName, final String password) {
        AccountManager.getInstance(this).login(this, userName, password, new LoginCallback() {
            @Override
            public void onLoginPrepare(Context context) {

            }

            @Override
            public void onLoginSuccess(Context context, String userId, String passWord, boolean isNeedAddFriend) {
                // The delayed main-screen message is queued before the credentials are stored and
                // the push login runs.
                sendMessage();
                ShareprefenceUtil.setLoginUserName(SplashActivity.this, userName);
                ShareprefenceUtil.setLoginPassword(SplashActivity.this, passWord);
                PushManager.getInstance(getApplicationContext()).setToken(
                        AccountManager.getInstance(context).getToken());
                PushManager.getInstance(getApplicationContext()).setLoggedIn(
                        AccountManager.getInstance(context).isMessageHidden());

                PushManager.getInstance(getApplicationContext()).login(
                        userId,
                        passWord,
                        AccountManager.getInstance(getApplicationContext()).getUserInfo().getPassword().getValue());
            }

            @Override
            public void onLoginError(Exception ex) {
                // A failed login still leads to the main screen.
                Logger.getInstance().e(ex);
                ExceptionHandler.handle(getApplicationContext(), ex);
                sendMessage();
            }
        });
    }

    /**
     * Sizes splashImage to the full terminal width, with its height scaled by the image aspect
     * ratio. Example: for a terminal 720 wide and a 1080x1920 image, mh = 720*1920/1080 = 1280.
     * Multiplying before dividing keeps integer precision.
     */
    private void loadSplashImage() {

        if (!StringUtils.isEmpty(imageUrl)) {

            ImageLoader.getInstance().displayImage(imageUrl, splashImage,
                    ImageOptions.DEFAULT, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                int w = loadedImage.getWidth();
                                int h = loadedImage.getHeight();
                                // Zero dimensions would divide by zero, so the layout is left
                                // unchanged in that case.
                                if (w > 0 && h > 0) {
                                    int mh = terminalParam.getWidth() * h / w;
                                    Logger.getInstance().d("mh===" + mh);
                                    Logger.getInstance().d("w===" + w);
                                    Logger.getInstance().d("h===" + h);
                                    Logger.getInstance().d("getApplicationZ().getDisplay().getWidth()===" + terminalParam.getWidth());
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(terminalParam.getWidth(), mh);
                                    splashImage.setLayoutParams(lp);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * Service errors are ignored and no image is shown. A result with a null id is ignored as
     * well; otherwise the URL is built from its file id and message 2 is posted to display it.
     */
    private void querySplashImage() {

        splashService.querySplashImageItem(new ServiceCallback<TImageItem>() {

            @Override
            public void onError(Exception arg0) {
            }

            @Override
            public void onComplete(TImageItem result) {
                if (null != result && null != result.getId()) {
                    imageUrl = AvatarUrlBuilder.getAvatarUrl(result.getIdFile());
                    mHandler.sendEmptyMessage(2);
                }
            }

        });

    }

}
