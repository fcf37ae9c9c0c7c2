/*
 * Robolectric tests that drive the launcher application against a stub HTTP server, which setUp
 * starts before every test and tearDown stops. They cover injection and service calls through the
 * application, the login screen, how LauncherHandler turns URIs into started activities, and the
 * splash screen's sign-in, script loading and choice of main screen. Each test starts some work,
 * then polls with TestServer.waitFor, and reads the screen that opened from the shadow application
 * or activity. Preferences that one step writes, such as saved credentials or the script library
 * state, decide what the splash does next.
 */
package com.belnevia.wisedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.belnevia.bjlhdx.R;
import com.belnevia.jslibrary.JsLoader;
import com.belnevia.jslibrary.Utility;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.scc.android.sdk.client.Callback;
import com.belnevia.scc.android.sdk.client.ServiceClient;
import com.belnevia.scc.android.sdk.client.ServiceException;
import com.belnevia.scc.api.center.open.imagelist.TImageItem;
import com.belnevia.scc.api.center.open.splash.OSplashService;
import com.belnevia.wisedu.activity.LoginActivity;
import com.belnevia.wisedu.activity.MainActivity;
import com.belnevia.wisedu.activity.SplashActivity_;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.application.LauncherApplication_;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.UriMatch;
import com.google.inject.Inject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.ContentFragment;
import unnamed.PreferenceStore;
import unnamed.TerminalParam;
import unnamed.ThemeSettings;
import unnamed.UriActionListener;

@RunWith(RobolectricTestRunner.class)
public class LauncherCoreTest {
    /**
     * Started fresh in setUp for every test, so each test begins from the stub server's initial
     * data.
     */
    private StubServer server;
    private LauncherApplication app;

    static class Injected {
        @Inject PackageInfo packageInfo;
        @Inject TerminalParam terminalParam;
        @Inject PreferenceStore config;
        @Inject LauncherHandler launcherHandler;
        @Inject OSplashService.AsyncIface splashService;
    }

    /** A service the server does not have. */
    static class ONoneService {
        /**
         * ServiceClient.create builds a client from this interface alone; the stub server has no
         * such service, so a call fails with status 404 while the server runs and with an
         * IOException once it is stopped.
         */
        interface AsyncIface {
            void ping(Callback<String> callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appInjectsAndCallsServices() throws Exception {
        // The instance reached through the generated LauncherApplication_ must be the same object
        // that Robolectric created.
        assertSame(app, LauncherApplication_.getInstance());
        Injected target = new Injected();
        app.inject(target);
        assertEquals("1.0.0", target.packageInfo.versionName);
        assertTrue(target.terminalParam.getWidth() > 0);
        assertNotNull(target.config);
        assertNotNull(target.launcherHandler);

        // One list collects the results and errors of every callback in arrival order, so each
        // waitFor counts its size to know that the next answer came: index 0 is the splash item, 1
        // the 404 error and 2 the I/O error.
        final List<Object> answers = new ArrayList<>();
        target.splashService.querySplashImageItem(new Callback<TImageItem>() {
            @Override public void onComplete(TImageItem item) { answers.add(item); }
            @Override public void onError(Exception e) { answers.add(e); }
        });
        TestServer.waitFor(() -> answers.size() == 1);
        assertEquals(9001, ((TImageItem) answers.get(0)).getIdFile());

        ONoneService.AsyncIface none = ServiceClient.create(app, ONoneService.AsyncIface.class);
        Callback<String> collect = new Callback<String>() {
            @Override public void onComplete(String s) { answers.add(s); }
            @Override public void onError(Exception e) { answers.add(e); }
        };
        none.ping(collect);
        TestServer.waitFor(() -> answers.size() == 2);
        assertEquals(404, ((ServiceException) answers.get(1)).status);
        // Stopping the server makes the same call fail at the connection instead of with an HTTP
        // status; tearDown calls stop again afterwards.
        server.stop();
        none.ping(collect);
        TestServer.waitFor(() -> answers.size() == 3);
        assertTrue(answers.get(2) instanceof java.io.IOException);
    }

    @Test
    public void loginScreenRefusesEmptyAndWrongAndSignsIn() throws Exception {
        // With no user signed in, the content fragment's go action starts LoginActivity, which is
        // then built from that very intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onGoAction();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText name = login.findViewById(R.id.login_name);
        EditText password = login.findViewById(R.id.login_password);
        // With only the name filled in, the button is refused locally and shows the login_empty
        // toast without asking the server.
        name.setText("student");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password reaches the server; the test waits for the error toast it causes, then
        // checks that no session exists and that the login screen stays open.
        TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountManager.getInstance(app).isNotLoggedIn());
        assertFalse(login.isFinishing());

        password.setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // The right password finishes the login screen once the token arrives; it then starts
        // MainActivity and saves the name and password in PreferenceStore under the keys the
        // splash reads to sign in again, and writes user entries to the default shared preferences
        // as well.
        TestServer.waitFor(login::isFinishing);
        assertNotNull(AccountManager.getInstance(app).getToken());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.belnevia.wisedu.activity.MainActivity", next.getComponent().getClassName());
        PreferenceStore config = new PreferenceStore(app);
        assertEquals("student", config.getString(AccountManager.KEY_USER_NAME, null));
        assertEquals("123456", config.getString(AccountManager.KEY_PASSWORD, null));
        assertEquals("student", PreferenceManager.getDefaultSharedPreferences(app).getString("USER_NAME", null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("USER_PHOTO", null));
    }

    @Test
    public void launcherHandlerOpensPagesModulesAndCommands() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken from the application's injector, the same binding that Injected received.
        LauncherHandler handler = app.getInstance(LauncherHandler.class);

        // A plain http URL opens the in-app web browser activity and carries the URL as the intent
        // data.
        handler.start(activity, "http://127.0.0.1/pages/news");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belnevia.wisedu.activity.WebBroswerActivity_", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pages/news", web.getDataString());

        Map<String, String> params = new HashMap<>();
        params.put("id", "3");
        params.put("name", "工资");
        // A bjlhdx URI opens the matching module screen, and each params entry becomes a string
        // extra on its intent.
        handler.start(activity, "bjlhdx://salary", params);
        Intent module = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belnevia.salary.SalaryMainActivity", resolve(module));
        assertEquals("3", module.getStringExtra("id"));
        assertEquals("工资", module.getStringExtra("name"));
        // Each pair maps a module URI to the activity class that must handle it; resolve asks the
        // package manager, so the check holds whether the handler builds an explicit or an
        // implicit intent. The last pair uses the biz URI that UriMatch builds for app 7.
        for (String[] m : new String[][] {{"bjlhdx://course", "com.belnevia.course.CourseMainActivity"}, {"bjlhdx://books", "uapp.BookTable"},
                {"bjlhdx://payments", "uapp.PaymentTable"}, {"bjlhdx://timetable", "uapp.TimeTable"},
                {UriMatch.getBizUri("app", 7), "com.belnevia.wisedu.activity.app.AppListActivity"}}) {
            handler.start(activity, m[0]);
            assertEquals(m[1], resolve(shadowOf(activity).getNextStartedActivity()));
        }

        final List<String> calls = new ArrayList<>();
        // A listener that handles only the back command and refuses every load, and that records
        // each call so the order can be checked.
        UriActionListener page = new UriActionListener() {
            @Override public boolean handleUri(Uri uri) { calls.add("handle " + uri); return UriMatch.match(uri) == UriMatch.BACK; }
            @Override public boolean loadUri(Uri uri) { calls.add("load " + uri); return false; }
        };
        // Trace: the page handles command/back, so start returns true and opens nothing; the https
        // URL goes to loadUri, which returns false, so start returns false; the page does not
        // handle course, so the handler opens the course module itself and returns true.
        assertTrue(handler.start(activity, "bjlhdx://command/back", page));
        assertFalse(handler.start(activity, "https://example.org/a", page));
        assertTrue(handler.start(activity, "bjlhdx://course", page));
        assertEquals("com.belnevia.course.CourseMainActivity", resolve(shadowOf(activity).getNextStartedActivity()));
        assertEquals("[handle bjlhdx://command/back, load https://example.org/a, handle bjlhdx://course]", calls.toString());
        // Only the course URI started an activity while the listener was given.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashLoadsJsAndImageThenOpensMainScreenAsVisitor() throws Exception {
        // The script library directory is absent before the first splash run; the splash creates
        // it while loading the scripts.
        File library = Utility.getLibraryDir(app);
        assertFalse(library.exists());
        final SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        final ImageView image = splash.findViewById(R.id.splash_image);
        // The condition also waits until the splash image has its drawable.
        Intent main = runSplash(splash, () -> image.getDrawable() != null);
        assertEquals("com.belnevia.wisedu.activity.MainActivity", main.getComponent().getClassName());
        assertTrue(main.hasExtra("APP_OPEN_URI"));
        assertTrue(library.isDirectory());
        SharedPreferences js = app.getSharedPreferences(JsLoader.PREFS, 0);
        // JsLoader records the load in its own preferences, KEY_UPDATED as 1 and the version
        // string, which matches the package version checked in the first test.
        assertEquals(1, js.getInt(JsLoader.KEY_UPDATED, 0));
        assertEquals("1.0.0", js.getString(JsLoader.KEY_VERSION, null));
        // The image height keeps a 200:360 ratio to the screen width; for example, a
        // 720-pixel-wide screen gives 720 * 200 / 360 = 400 pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * 200 / 360, image.getLayoutParams().height);
        // Without saved credentials the splash opens the main screen as a visitor.
        assertTrue(AccountManager.getInstance(app).isNotLoggedIn());
    }

    @Test
    public void splashSignsInSavedUserAndSkipsLoadedJs() throws Exception {
        // Presetting the JsLoader state marks version 1.0.0 as already loaded, so the splash skips
        // the scripts and never creates the library directory.
        app.getSharedPreferences(JsLoader.PREFS, 0).edit().putInt(JsLoader.KEY_UPDATED, 1).putString(JsLoader.KEY_VERSION, "1.0.0").commit();
        saveUser("student", "123456");
        // The theme mode picks the main screen: mode 1 opens StyleTabMainActivity here, mode 2
        // opens MainSliderActivity_ in the next test, and with no mode set MainActivity opens.
        ThemeSettings.setThemeMode(app, 1);
        // The condition is always true, so only the splash finishing matters.
        Intent main = runSplash(Robolectric.buildActivity(SplashActivity_.class).setup().get(), () -> true);
        assertEquals("com.belnevia.wisedu.activity.StyleTabMainActivity", main.getComponent().getClassName());
        assertFalse(Utility.getLibraryDir(app).exists());
        // Saved credentials sign in during the splash, and the user info comes from the stub
        // server's login answer.
        assertNotNull(AccountManager.getInstance(app).getToken());
        assertEquals("10001", AccountManager.getInstance(app).getUserInfo().getUserId());
    }

    @Test
    public void splashWithWrongPasswordShowsErrorAndOpensAsVisitor() throws Exception {
        saveUser("student", "wrong");
        ThemeSettings.setThemeMode(app, 2);
        // A VIEW intent with a bjlhdx URI is passed on to the main screen in the "uri" extra, even
        // though the sign-in fails.
        Intent main = runSplash(Robolectric.buildActivity(SplashActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bjlhdx://salary"))).setup().get(), () -> true);
        assertEquals("com.belnevia.wisedu.activity.theme.MainSliderActivity_", main.getComponent().getClassName());
        assertEquals("bjlhdx://salary", main.getStringExtra("uri"));
        // The same error toast as on the login screen appears, and the user stays a visitor.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance(app).isNotLoggedIn());
    }

    /**
     * Writes the credentials under the same keys the login screen saves to, where the splash looks
     * for them.
     */
    private void saveUser(String name, String password) {
        new PreferenceStore(app).setString(AccountManager.KEY_USER_NAME, name);
        new PreferenceStore(app).setString(AccountManager.KEY_PASSWORD, password);
    }

    /** Runs the splash's timers and answers until it finished and the condition holds; the screen it opened. */
    private Intent runSplash(final Activity splash, final BooleanSupplier also) throws Exception {
        // Each poll first advances the main looper by 100 ms so that the splash's timers and
        // posted answers can run; without this idling the splash would never finish.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing() && also.getAsBoolean();
        });
        // The next activity started on the shadow application is the screen that the splash
        // opened.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns the class name of the activity that the package manager picks from the manifest for
     * this intent.
     */
    private String resolve(Intent intent) {
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
