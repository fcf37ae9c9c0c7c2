/*
 * onCreate runs in order: base URL configuration, the locale from the stored language, the image
 * loader, and then the Guice injector built from LauncherApplication_.Module. inject and
 * getInstance only work after that last step. The application also lazily holds the IconProvider
 * and the AppDataStore, and fans status changes out to the registered listeners. getLoginTarget
 * picks the theme's main screen from the theme mode.
 */
package com.belnevia.wisedu.application;

import android.app.Application;

import com.belnevia.bjlhdx.R;

import com.belnevia.wisedu.activity.LanguageActivity;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.AppItem;
import unnamed.IconProvider;
import unnamed.ImageLoader;
import unnamed.ThemeSettings;

/** The application: builds the one Guice injector, keeps the app-status listeners. */
public class LauncherApplication extends Application {

    /** Told when a download, a native app's install or a hybrid app's install changes. */
    public interface StatusListener {
        void onDownloadStatusChanged();

        void onAppInstallStatusChanged();

        void onHyBirdInstallStatusChanged();
    }

    /**
     * Indexed by the theme mode modulo the length, so mode 3 wraps back to the first entry. The
     * order must follow the theme modes.
     */
    private static final String[] MAIN_SCREENS = {
        "com.belnevia.wisedu.activity.MainActivity",
        "com.belnevia.wisedu.activity.StyleTabMainActivity",
        "com.belnevia.wisedu.activity.theme.MainSliderActivity_",
    };

    private Injector injector;
    private IconProvider iconProvider;
    private AppDataStore appDataStore;
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during
     * notifyStatusChanged.
     */
    final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getBaseUrl(this);
        // Any stored language other than "english", including none, selects Chinese.
        LanguageActivity.changeLocale("english".equals(LanguageActivity.getLanguage(this)) ? Locale.ENGLISH : Locale.CHINESE, this);
        ImageLoader.init(this);
        // Built last, after the locale and the image loader; ImageLoader.getInstance is bound in
        // the module. Until then injector is null, and inject and getInstance throw.
        injector = Guice.createInjector(new LauncherApplication_.Module(this));
    }

    /** Fills the @Inject fields of the target. */
    public void inject(Object target) {
        injector.injectMembers(target);
    }

    public <T> T getInstance(Class<T> type) {
        return injector.getInstance(type);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public IconProvider getIconProvider() {
        if (iconProvider == null) {
            iconProvider = new IconProvider(this);
        }
        return iconProvider;
    }

    /** The store of the user's home apps, binding to the given callbacks from now on. */
    public AppDataStore getAppDataStore(AppDataStore.Callbacks callbacks) {
        // Created once through the injector. Every call replaces the callbacks, so only the latest
        // caller receives them.
        if (appDataStore == null) {
            appDataStore = getInstance(AppDataStore.class);
        }
        appDataStore.setCallbacks(callbacks);
        return appDataStore;
    }

    /** The last cell of the home: it opens the app store. */
    public AppItem getAddAppItem() {
        AppItem item = new AppItem();
        item.id = -1;
        item.appId = -1;
        item.title = getString(R.string.app_add);
        item.openUrl = "bjlhdx://biz/app/";
        return item;
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public static final int DOWNLOAD = 0, APP_INSTALL = 1, HYBRID_INSTALL = 2;

    /** Tells the status listeners that a download, a native app's install or a hybrid app's install changed. */
    public void notifyStatusChanged(int change) {
        for (StatusListener listener : statusListeners) {
            // Any value other than DOWNLOAD or APP_INSTALL is reported as a hybrid install change.
            if (change == DOWNLOAD) {
                listener.onDownloadStatusChanged();
            } else if (change == APP_INSTALL) {
                listener.onAppInstallStatusChanged();
            } else {
                listener.onHyBirdInstallStatusChanged();
            }
        }
    }

    /** The screen that the login screen opens once signed in: the main screen of the theme (a class name). */
    public String getLoginTarget() {
        return MAIN_SCREENS[ThemeSettings.getThemeMode(this) % MAIN_SCREENS.length];
    }

    /** After the account's sign-out: the unread count no longer applies. */
    public void logout() {
        // Only resets the stored unread count to 0. The in-memory user is cleared by
        // AccountManager.logout.
        getInstance(unnamed.PreferenceStore.class).setLong("unread_count_message", 0);
    }
}
