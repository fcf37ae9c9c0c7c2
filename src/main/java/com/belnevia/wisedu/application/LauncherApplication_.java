/*
 * Sets the static instance before LauncherApplication.onCreate runs, so code reached during
 * startup can already call getInstance. Module binds the platform types to the running app, along
 * with values read once at injector creation (package info, screen size) and shared singletons. It
 * also binds a ServiceClient proxy for each remote service interface, all as fixed instances.
 */
package com.belnevia.wisedu.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.belnevia.scc.android.sdk.client.ServiceClient;
import com.belnevia.scc.api.center.open.splash.OSplashService;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.scc.api.open.message.OMessageService;
import com.belnevia.scc.api.open.identity.OIdentityService;
import com.belnevia.scc.api.open.poster.OPosterService;
import com.belnevia.scc.api.open.version.OVersionService;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.LauncherHandler_;
import com.google.inject.AbstractModule;

import unnamed.ImageLoader;
import unnamed.PreferenceStore;
import unnamed.TerminalParam;

/** The application as the manifest names it: keeps the running instance. */
public class LauncherApplication_ extends LauncherApplication {
    /**
     * Static and one per process; null until onCreate.
     */
    private static LauncherApplication instance;

    public static LauncherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getInstance is not null during the rest of startup.
        instance = this;
        super.onCreate();
    }

    /** The bindings: the app's singletons and every service interface through the SDK's client. */
    static class Module extends AbstractModule {
        private final LauncherApplication app;

        Module(LauncherApplication app) {
            this.app = app;
        }

        @Override
        protected void configure() {
            bind(Context.class).toInstance(app);
            bind(Application.class).toInstance(app);
            bind(LauncherApplication.class).toInstance(app);
            try {
                // A NameNotFoundException becomes an IllegalStateException, which makes injector
                // creation fail.
                bind(PackageInfo.class).toInstance(app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            DisplayMetrics dm = app.getResources().getDisplayMetrics();
            // The pixel size at injector creation, never updated afterwards.
            bind(TerminalParam.class).toInstance(new TerminalParam(dm.widthPixels, dm.heightPixels));
            // One store is shared through injection. AccountManager and LauncherApplication.logout
            // use their own PreferenceStore objects.
            bind(PreferenceStore.class).toInstance(new PreferenceStore(app));
            bind(ImageLoader.class).toInstance(ImageLoader.getInstance());
            bind(LauncherHandler.class).toInstance(LauncherHandler_.getInstance_(app));
            // Each interface gets its own client proxy. OApplicationService is bound in both its
            // synchronous and asynchronous forms.
            bind(OSplashService.AsyncIface.class).toInstance(ServiceClient.create(app, OSplashService.AsyncIface.class));
            bind(OApplicationService.Iface.class).toInstance(ServiceClient.create(app, OApplicationService.Iface.class));
            bind(OApplicationService.AsyncIface.class).toInstance(ServiceClient.create(app, OApplicationService.AsyncIface.class));
            bind(OPosterService.AsyncIface.class).toInstance(ServiceClient.create(app, OPosterService.AsyncIface.class));
            bind(OMessageService.AsyncIface.class).toInstance(ServiceClient.create(app, OMessageService.AsyncIface.class));
            bind(OIdentityService.AsyncIface.class).toInstance(ServiceClient.create(app, OIdentityService.AsyncIface.class));
            bind(OVersionService.AsyncIface.class).toInstance(ServiceClient.create(app, OVersionService.AsyncIface.class));
        }
    }
}
