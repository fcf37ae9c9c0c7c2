/*
 * Drives the user center and settings screens of MainActivity under Robolectric, against a stub
 * server that is started fresh for each test and stopped afterwards. Most tests sign in through
 * TestServer.login, open a screen from the sliding menu and click its views. They then check the
 * views, toasts, dialogs, started intents, stored preferences and the server's own records.
 * Profile loads, uploads, cache cleaning and version checks finish asynchronously, so the tests
 * poll with TestServer.waitFor before asserting. Toast and dialog shadows persist across the steps
 * of a test, so some steps reset them before an action whose outcome they read.
 */
package com.belnevia.wisedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belnevia.bjlhdx.TestServer.find;
import static com.belnevia.bjlhdx.TestServer.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.wisedu.activity.setting.AboutActivity;
import com.belnevia.wisedu.activity.setting.UserInfoEditActivity;
import com.belnevia.wisedu.activity.setting.UserMessageSettingActivity;
import com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_;
import com.belnevia.wisedu.application.LauncherApplication;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.IdentityService;
import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.CacheDirUtil;
import unnamed.PhotoDialog;
import unnamed.PreferenceStore;
import unnamed.ThemeSettings;

/** The user center (issue 8) and the settings (issue 9) on the main screen of theme 0. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Replaced by setUp before every test; tests that stop it part-way through simulate an
     * unreachable server.
     */
    private StubServer server;
    private LauncherApplication app;
    /**
     * Preference store over the application. It writes the unread message count that the badge and
     * logout read, and reads back what logout clears.
     */
    private final PreferenceStore config = new PreferenceStore(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and starts a fresh MainActivity, opens its sliding menu and clicks the entry that
     * find matches to the given string resource. The chosen screen then replaces the main content
     * in that same activity.
     */
    private MainActivity open(int menuItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().toggle();
        find(main, app.getString(menuItem)).performClick();
        return main;
    }

    /**
     * Clicks a view in from and asserts that the next started activity has the given class. It
     * then builds that activity from the very same intent, so any extras the click added reach it.
     */
    private static <T extends Activity> T next(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Joins the texts of the given TextViews with single spaces. The separator depends on the text
     * gathered so far, so leading empty texts add nothing while a later empty one leaves a double
     * space: "", "a", "", "b" gives "a  b".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return text.toString();
    }

    /**
     * The profile arrives from the server after the screen opens, so this waits until the nickname
     * view has text before returning the activity.
     */
    private MainActivity userCenter() throws Exception {
        MainActivity main = open(R.string.main_menu_user);
        TestServer.waitFor(() -> text(main, R.id.user_center_nickname).length() > 0);
        return main;
    }

    @Test
    public void profileShowsTheUsersFieldsInBothLayouts() throws Exception {
        login(app, "student", "123456");
        MainActivity main = userCenter();
        // Prefixes such as those of the name and number are part of the value texts, while the
        // department and major hints are views of their own, hence their separate ids.
        assertEquals("小明 姓名:王小明 学号:2021010101 院系 计算机学院 专业 软件工程 杭州 2004-05-01 男 12345678 student@example.edu",
                text(main, R.id.user_center_nickname, R.id.user_center_name, R.id.user_center_schoolcode, R.id.user_center_department_hint,
                        R.id.user_center_department, R.id.user_center_object_hint, R.id.user_center_object, R.id.user_center_hometown,
                        R.id.user_center_birthday, R.id.user_center_sex, R.id.user_center_qq, R.id.user_center_email));
        // The header height is 0.55625 of the screen width, truncated to an int: on a
        // 480-pixel-wide display that is 267 pixels.
        assertEquals((int) (0.55625f * main.getResources().getDisplayMetrics().widthPixels),
                main.findViewById(R.id.top_layout).getLayoutParams().height);

        // Signing in as a teacher and building a separate host shows the other layout, where work
        // number, department and position labels replace the student ones.
        login(app, "teacher", "abcdef");
        Activity host = Robolectric.buildActivity(WallpaperHost.class).setup().get();
        // This host loads its own fragment, so it waits again for the nickname instead of relying
        // on the earlier wait.
        TestServer.waitFor(() -> text(host, R.id.user_center_nickname).length() > 0);
        assertEquals("工号:T0203 部门 职位 女", text(host, R.id.user_center_schoolcode,
                R.id.user_center_department_hint, R.id.user_center_object_hint, R.id.user_center_sex));
        ImageView wallpaper = host.findViewById(R.id.wallpapper);
        // With the transparent theme the fragment puts a bitmap into the host's wallpaper view,
        // and its width is compared with the expected picture's.
        assertEquals(16, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());
    }

    /** No screen of the app passes the "transparent" theme: a host with the wallpaper view does. */
    public static class WallpaperHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout gives the fragment the two ids it needs: an ImageView for the wallpaper
            // and a container to hold the fragment itself.
            FrameLayout root = new FrameLayout(this);
            root.addView(new ImageView(this));
            root.getChildAt(0).setId(R.id.wallpapper);
            root.addView(new FrameLayout(this));
            root.getChildAt(1).setId(R.id.main_content);
            setContentView(root);
            // The theme argument is what selects the transparent layout of UserCenterFragment.
            Bundle args = new Bundle();
            args.putString("theme", "transparent");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, Fragment.instantiate(this, UserCenterFragment.class.getName(), args)).commit();
        }
    }

    /** Edits one field of the user center shown in main through UserInfoEditActivity. */
    public static UserInfoEditActivity edit(Activity main, int view, String value) throws Exception {
        // Clicking the field starts the editor for a result. The request intent is taken from that
        // record and reused both to build the editor and to return its result.
        main.findViewById(view).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.user_edit_value)).setText(value);
        editor.findViewById(R.id.user_edit_save).performClick();
        // A blank value is refused and the editor stays open, so there is nothing to wait for or
        // return. For any other value the save goes to the server, and the result is handed back
        // to main only after the editor finishes, because Robolectric does not deliver activity
        // results by itself.
        if (!value.trim().isEmpty()) {
            TestServer.waitFor(editor::isFinishing);
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        }
        return editor;
    }

    @Test
    public void editsAreSavedOnTheServerAndShown() throws Exception {
        login(app, "student", "123456");
        MainActivity main = userCenter();
        // Two spaces count as blank, so this edit is refused. The editor is still returned so its
        // intent extras can be checked.
        UserInfoEditActivity refused = edit(main, R.id.user_qq, "  ");
        // The click passes the current value, the item index and the title to the editor; for the
        // QQ field these are the stored number, 6 and QQ.
        assertEquals("12345678 6 QQ", refused.getIntent().getStringExtra("oldValue") + " "
                + refused.getIntent().getIntExtra("whichItem", -1) + " " + refused.getIntent().getStringExtra("title"));
        assertEquals(app.getString(R.string.usercenter_value_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        edit(main, R.id.user_qq, "55555");
        assertEquals(app.getString(R.string.usercenter_save_suc), ShadowToast.getTextOfLatestToast());
        edit(main, R.id.user_center_nickname_edit, "阿明");
        assertEquals("阿明 55555", text(main, R.id.user_center_nickname, R.id.user_center_qq));
        // Reads the record stored on the stub server, proving the edits were saved remotely and
        // not only shown.
        JsonObject user = IdentityService.userByName(server, "student");
        assertEquals("55555 阿明", user.get("qq").getAsString() + " " + user.get("nickname").getAsString());
        // Opening the user center again reloads from the server and still shows the new value.
        assertEquals("55555", text(userCenter(), R.id.user_center_qq));
    }

    private void pickAvatar(Activity main) throws Exception {
        main.findViewById(R.id.user_center_photo).performClick();
        PhotoDialog dialog = (PhotoDialog) ShadowDialog.getLatestDialog();
        dialog.galleryButton.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://gallery/1");
        // The content resolver is given the bytes of a bundled JPEG asset for a content URI chosen
        // by the test, so the app reads a real image when it opens the picked picture.
        shadowOf(app.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(main.getAssets().open("user_bg.jpg").readAllBytes()));
        // Returning that URI as the picker's result is what starts the upload.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void chosenImageIsUploadedAndBecomesTheAvatarButNotWhenTheServerIsDown() throws Exception {
        login(app, "student", "123456");
        MainActivity main = userCenter();
        pickAvatar(main);
        TestServer.waitFor(() -> app.getString(R.string.upload_user_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(0, IdentityService.userByName(server, "student").get("avatar").getAsLong());
        // A second upload, started just before switching to the home screen, still completes and
        // shows a second toast, so leaving the user center does not cancel it.
        pickAvatar(main);
        find(main, app.getString(R.string.main_menu_home)).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        main = userCenter();

        // With the server stopped the upload fails. Toasts are reset first so that the network
        // error read below can only come from this attempt.
        server.stop();
        ShadowToast.reset();
        pickAvatar(main);
        // The failure is awaited through an error entry logged under the Launcher tag before the
        // toast is checked.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("Launcher").stream().anyMatch(l -> l.type == Log.ERROR));
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

        // A user center opened while the server is down never gets a profile. Once its failure
        // toast appears, tapping a field shows the user error toast instead of opening the editor.
        MainActivity notLoaded = open(R.string.main_menu_user);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        notLoaded.findViewById(R.id.user_qq).performClick();
        assertEquals(app.getString(R.string.usercenter_user_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarOpensTheMenuAndShowsTheUnreadBadgeToTheSignedIn() throws Exception {
        MainActivity main = open(R.string.main_menu_user);
        // A visitor sees no badge even when an unread count is stored.
        config.setLong("unread_count_message", 3);
        BadgeView badge = find(main, BadgeView.class);
        assertEquals(View.GONE, badge.getVisibility());

        login(app, "student", "123456");
        // After sign-in the badge follows the stored count as soon as it changes, without the
        // screen being reopened.
        config.setLong("unread_count_message", 4);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("4", badge.getText().toString());
        ((ViewGroup) badge.getParent()).getChildAt(0).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void cacheSizeShowsAndClearsAndAnEmptyCacheDoesNothing() throws Exception {
        File cache = CacheDirUtil.getCacheDir(app);
        // Writes 1,068,576 bytes into the cache directory. Divided by 1,048,576 that is about
        // 1.019, which is shown as 1.02M with two decimals.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "image"))) {
            out.write(new byte[1024 * 1024 + 20000]);
        }
        MainActivity s = open(R.string.main_menu_settings);
        assertEquals("1.02M", text(s, R.id.user_setting_clean_num));
        s.findViewById(R.id.user_setting_clean).performClick();
        // Cleaning shows a progress dialog while it runs. It then sets the size to 0.00M, shows a
        // toast and dismisses the dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestServer.waitFor(() -> text(s, R.id.user_setting_clean_num).equals("0.00M"));
        assertEquals(app.getString(R.string.user_setting_clean_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.stop();
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Files are removed after the activity is built but before the settings screen opens, so
        // that screen measures an empty cache.
        for (File f : cache.listFiles()) {
            f.delete();
        }
        find(empty, app.getString(R.string.main_menu_settings)).performClick();
        ShadowDialog.reset();
        empty.findViewById(R.id.user_setting_clean).performClick();
        // With nothing to clean, the size text stays blank and no dialog is shown.
        assertEquals("", text(empty, R.id.user_setting_clean_num));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AlertDialog checkVersion(Activity s) throws Exception {
        // Dialogs are reset so that one from an earlier check cannot be returned. Toasts are not
        // reset, so callers reset them when an earlier toast would end the wait at once.
        ShadowDialog.reset();
        s.findViewById(R.id.user_setting_version).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
        // Null when the check ended in a toast rather than a dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersOptionalAndForcedUpdatesAndDownloads() throws Exception {
        MainActivity s = open(R.string.main_menu_settings);
        // The new-version marker stays hidden until a check finds a newer version.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());
        AlertDialog optional = checkVersion(s);
        assertTrue(shadowOf(optional).getMessage().toString().contains("1.1.0"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());

        // Changes the stub server's data in place, so the next check sees the raised minimum
        // version.
        JsonObject latest = server.data("versions").getAsJsonArray().get(0).getAsJsonObject();
        latest.addProperty("minVersion", "1.0.1");
        AlertDialog forced = checkVersion(s);
        // A forced update cannot be dismissed: the dialog is not cancelable and its negative
        // button is hidden.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming downloads the package in the background and then starts the installer, so the
        // test waits for that started activity.
        TestServer.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(194, new File(install.getData().getPath()).length());

        // With the latest version number set to 1.0.0 there is no dialog. A toast says there is no
        // new version, and the marker is hidden again.
        latest.addProperty("number", "1.0.0");
        assertNull(checkVersion(s));
        assertEquals(app.getString(R.string.not_new_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());

        server.stop();
        ShadowToast.reset();
        // With the server down, the check yields only the network error toast.
        assertNull(checkVersion(s));
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutShowsTheVisitorStateAndAVisitorCannotLogOut() throws Exception {
        MainActivity visitor = open(R.string.main_menu_settings);
        ShadowDialog.reset();
        // When a visitor clicks logout nothing happens, and no dialog appears.
        visitor.findViewById(R.id.user_setting_logout).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        login(app, "student", "123456");
        config.setLong("unread_count_message", 2);
        MainActivity main = open(R.string.main_menu_settings);
        main.findViewById(R.id.user_setting_logout).performClick();
        // Logout shows a progress dialog that is already dismissed when the click returns. It
        // clears the sign-in, the password, the unread count and the saved photo.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(AccountManager.getInstance(app).isNotLoggedIn());
        assertEquals("", config.getString(AccountManager.KEY_PASSWORD, null));
        assertEquals(0, config.getLong("unread_count_message", -1));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("USER_PHOTO"));
        // The main content goes back to MainFragment in its visitor state.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MainFragment);
        assertNotNull(find(main, app.getString(R.string.main_visitor)));
    }

    @Test
    public void themeChoiceIsStoredForTheNextStart() {
        FragmentInstaniateActivity_ themes = next(open(R.string.main_menu_settings), R.id.user_setting_theme, FragmentInstaniateActivity_.class);
        ListView list = find(themes, ListView.class);
        // The theme list offers three themes and marks the current one, theme 0.
        assertEquals(3, list.getCount());
        assertTrue(list.isItemChecked(0));
        // Choosing a theme only stores it: the theme mode and the activity to open after login
        // change for the next start.
        shadowOf(list).performItemClick(1);
        assertEquals(1, ThemeSettings.getThemeMode(app));
        assertEquals(StyleTabMainActivity.class.getName(), app.getLoginTarget());
    }

    @Test
    public void languageSwitchesAtOnce() {
        LanguageActivity language = next(open(R.string.main_menu_settings), R.id.user_language_switch, LanguageActivity.class);
        ListView list = find(language, ListView.class);
        // Choosing the second language stores english, switches the app's resources at once and
        // restarts MainActivity.
        shadowOf(list).performItemClick(1);
        assertEquals("english", LanguageActivity.getLanguage(app));
        assertEquals("Settings", app.getString(R.string.main_behind_setting));
        assertEquals(MainActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        // Choosing the first entry switches straight back to Chinese.
        shadowOf(list).performItemClick(0);
        assertEquals("设置", app.getString(R.string.main_behind_setting));
    }

    @Test
    public void aboutMessageSettingsAndFeedback() throws Exception {
        login(app, "student", "123456");
        MainActivity s = open(R.string.main_menu_settings);
        assertNotNull(find(next(s, R.id.user_setting_about, AboutActivity.class), "智慧校园\n版本 1.0.0"));

        Activity messages = next(s, R.id.user_setting_message, UserMessageSettingActivity.class);
        assertFalse(AccountManager.getInstance(app).isMessageHidden());
        // Clicking the check box hides messages for the signed-in account at once.
        find(messages, CheckBox.class).performClick();
        assertTrue(AccountManager.getInstance(app).isMessageHidden());

        // Feedback is a page on the stub server, opened in the app's own browser activity.
        s.findViewById(R.id.user_setting_advise).performClick();
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(WebBroswerActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "pages/feedback.html", page.getDataString());
    }
}
