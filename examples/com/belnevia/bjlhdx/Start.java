/*
 * Runs the app on this machine under Robolectric, against a local stub server, and reports the
 * screen it ends on. The one test method starts the server and stores its address as the app's
 * server setting. It can also store a theme and a user, and sign that user in. It then builds the
 * first activity from an intent chosen by the start.open property, and keeps idling the main
 * looper while building each activity the app starts. Last, it can tap a text and push a message,
 * prints the visible texts as an indented tree, and draws the window into a PNG.
 */
package com.belnevia.bjlhdx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;
import unnamed.LoginCallback;
import unnamed.PreferenceStore;
import unnamed.ThemeSettings;

/**
 * Starts the app on this machine, with Robolectric playing the phone and the stub server as the
 * campus server: opens the manifest's launcher activity (or the activity class or URI given as the
 * first argument), follows the activities it starts, prints the texts on screen and saves a PNG.
 * Not a test: run it through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // The default is set only when none is given, so a -D on the command line wins. It has to
        // be set before JUnitCore builds the Robolectric runner.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            // The test method takes no arguments, so the first argument travels to start() as a
            // system property.
            System.setProperty("start.open", args[0]);
        }
        // Failure traces go to stderr. The exit code is 0 only when the test passed and 1
        // otherwise, including when start() throws.
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, StubServer.defaultDataDir());
        Application app = RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so every request the app makes uses the stub's
        // address.
        ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, server.baseUrl());
        AppConfig.getBaseUrl(app);
        System.out.println("stub server at " + server.baseUrl());
        // -Dstart.theme=N picks the main screen, -Dstart.user=name:password saves a user to sign in with
        if (System.getProperty("start.theme") != null) {
            // A value that isn't a number makes parseInt throw, and the run fails.
            ThemeSettings.setThemeMode(app, Integer.parseInt(System.getProperty("start.theme")));
        }
        if (System.getProperty("start.user") != null) {
            // The limit of 2 keeps any later colons in the password: "ann:a:b" gives user "ann"
            // and password "a:b". A value with no colon gives one element, so user[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] user = System.getProperty("start.user").split(":", 2);
            new PreferenceStore(app).setString(AccountManager.KEY_USER_NAME, user[0]);
            new PreferenceStore(app).setString(AccountManager.KEY_PASSWORD, user[1]);
            // When start.open is empty, only the name and password are written here and no sign-in
            // is started.
            if (!System.getProperty("start.open", "").isEmpty()) {
                // a screen opened directly: sign in first, as the splash does on the way in
                AccountManager.getInstance(app).login(app, user[0], user[1], new LoginCallback() {
                    public void onLoginPrepare(Context context) {
                    }

                    public void onLoginSuccess(Context context, String userId, String passWord, boolean isNeedAddFriend) {
                    }

                    public void onLoginError(Exception ex) {
                        System.out.println("sign-in failed: " + ex);
                    }
                });
                // Waits at most 100 rounds of 50 ms real time for a token, running what is posted
                // to the main looper in each round. It leaves early once getToken() is non-null;
                // on timeout it goes on without a token.
                for (int i = 0; i < 100 && AccountManager.getInstance(app).getToken() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
        }

        String open = System.getProperty("start.open", "");
        Intent intent;
        if (open.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (open.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
        } else if (open.contains("/")) {
            // a page of the server, e.g. pages/news.html
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + open));
        } else {
            // setClassName(Context, String) takes the full class name and uses the app's own
            // package.
            intent = new Intent().setClassName(app, open);
        }
        Activity activity = launch(app, intent);
        // follow the activities that get started, while the app's timers and network answers come in
        for (int round = 0; round < 40 && activity != null; round++) {
            // idleFor advances the main looper's clock so delayed posts run; the sleep gives
            // background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            // Only one started intent is taken per round; further starts wait for the next rounds.
            // A start outside the app returns null and the current activity stays the one
            // reported.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity started = launch(app, next);
                if (started != null) {
                    activity = started;
                }
            }
        }
        // -Dstart.click=TEXT taps what shows that text (e.g. the main menu's 消息); -Dstart.push=SUBJECT sends the
        // signed-in user a message through the stub server's push queue
        if (System.getProperty("start.click") != null) {
            // Searches the whole window depth-first. When nothing matches, nothing is tapped and
            // nothing is printed.
            click(activity.getWindow().getDecorView(), System.getProperty("start.click"));
        }
        if (System.getProperty("start.push") != null) {
            // setDoOutput makes the connection send a POST. The body is form-encoded: the
            // signed-in user's name goes as is and the subject is URL-encoded. This needs a
            // signed-in user for getUserInfo().
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "push/send").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(("userName=" + AccountManager.getInstance(app).getUserInfo().getUserName()
                    + "&subject=" + URLEncoder.encode(System.getProperty("start.push"), "UTF-8")).getBytes("UTF-8"));
            // Reading the input stream sends the request and waits for the stub's answer, whose
            // text is printed.
            System.out.println("pushed message " + new String(http.getInputStream().readAllBytes(), "UTF-8"));
        }
        // Runs only when a tap or push was requested: 12 rounds of 250 ms looper time and 250 ms
        // real sleep, about 3 s for the tap's screen or the pushed message to show.
        for (int round = 0; round < 12 && (System.getProperty("start.click") != null || System.getProperty("start.push") != null); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        // Runs anything already due before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("on screen: " + activity.getClass().getName());
        printTexts(decor, 0);
        // createBitmap rejects a zero width or height, as a view that was never laid out has, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The default path is relative to the working directory. getAbsoluteFile makes sure
        // getParentFile() isn't null and that the printed path is complete.
        File out = new File(System.getProperty("start.screenshot", "target/start/screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + out);
        server.stop();
    }

    /** Creates the activity that the intent names or resolves to; null for one outside the app. */
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        // An explicit component is used directly; only intents without one go through the package
        // manager.
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // No match, or a match in another package, gives null. The follow loop then keeps the
            // current activity, and a null first launch ends it at once.
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("started outside the app: " + intent);
                return null;
            }
            cls = info.activityInfo.name;
        }
        System.out.println("opening " + cls + (intent.getData() != null ? " " + intent.getData() : ""));
        // setup() takes the activity through create, start, resume and visible. A class that isn't
        // an Activity makes asSubclass throw ClassCastException.
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Returns what performClick returns, which is false when the matching view has no click
     * listener. The search then goes on to the next match, so the first clickable visible TextView
     * with exactly that text is the one tapped.
     */
    private static boolean click(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            System.out.println("tapping " + text);
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View v, int depth) {
        // Skips a view and its whole subtree when it or an ancestor is hidden, or when it has no
        // visible rectangle on screen. Each level of depth below the decor adds two spaces of
        // indent.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), depth + 1);
            }
        }
    }
}
