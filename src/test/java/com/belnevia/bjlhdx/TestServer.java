/*
 * Test support for Robolectric tests. start launches a stub server and points the app's server
 * setting at it, and login signs in through AccountManager. waitFor pumps the main looper until a
 * condition holds, and find searches a view tree. Tests call start in @Before and stop the
 * returned server in @After. login and the screens under test depend on the server URL that start
 * stored, and they rely on waitFor to let main-thread callbacks run.
 */
package com.belnevia.bjlhdx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;
import unnamed.LoginCallback;

/** Test helper: a fresh stub server with its data, the app's server setting pointed at it. */
public final class TestServer {
    private TestServer() {}

    /** Starts a server on a free port and points the app at it; stop it in @After. */
    public static StubServer start() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs don't collide; the base URL is
        // then read back from the server.
        StubServer server = StubServer.start(0, StubServer.defaultDataDir());
        Context app = RuntimeEnvironment.getApplication();
        ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, server.baseUrl());
        AppConfig.getBaseUrl(app);
        return server;
    }

    /** Runs the main looper (and its delayed messages) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, so real background work such as HTTP
        // calls to the stub server gets up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs everything due on the main looper, so callbacks posted from background
            // threads land. The sleep then gives those threads real time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in and waits until the account manager has the user. */
    public static void login(Context app, String name, String password) throws Exception {
        AccountManager.getInstance(app).login(app, name, password, new LoginCallback() {
            public void onLoginPrepare(Context context) {}
            public void onLoginSuccess(Context context, String userId, String password, boolean add) {}
            public void onLoginError(Exception ex) {}
        });
        // Both checks are needed because getUserInfo can still be non-null from an earlier sign-in
        // as another user, so the name must match the one just requested. The callback does
        // nothing because completion is detected here instead.
        waitFor(() -> AccountManager.getInstance(app).getUserInfo() != null
                && name.equals(AccountManager.getInstance(app).getUserInfo().getUserName()));
    }

    /** The view under the activity's window (or the view) showing the text, or of the class. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Object from, Object textOrClass) {
        // An Activity is searched from its window's decor view, so the title bars and the content
        // are both covered. Any other argument must be a View, or the cast throws.
        View root = from instanceof Activity ? ((Activity) from).getWindow().getDecorView() : (View) from;
        // The search is depth-first, checking each parent before its children. A view matches on
        // its exact runtime class, not on subclasses, or on a TextView's full text. So find(root,
        // TextView.class) returns the first plain TextView and skips a Button.
        if (textOrClass.equals(root.getClass()) || root instanceof TextView && textOrClass.equals(((TextView) root).getText().toString())) {
            return (T) root;
        }
        // The instanceof test in the loop condition stops at once on a view that is not a group. A
        // null from a child means keep looking, and null overall means nothing matched.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), textOrClass);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
