package com.belnevia.wisedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.CacheDirUtil;
import unnamed.ThemeSettings;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The settings as theme 2 opens them: the main screen's title action, then the fragment's host. */
    private Intent settingsIntent() {
        ThemeSettings.setThemeMode(app, 2);
        MainSliderActivity_ main = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        main.onGoAction();
        return shadowOf(main).getNextStartedActivity();
    }

    private Activity settings() {
        return Robolectric.buildActivity(FragmentInstaniateActivity_.class, settingsIntent()).setup().get();
    }

    /** Clicks the row and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheSizeShowsAndClears() throws Exception {
        File cache = CacheDirUtil.getCacheDir(app);
        try (FileOutputStream out = new FileOutputStream(new File(cache, "image"))) {
            out.write(new byte[1024 * 1024 + 20000]);
        }
        Activity s = settings();
        assertEquals("1.02M", text(s, R.id.user_setting_clean_num));
        s.findViewById(R.id.user_setting_clean).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestServer.waitFor(() -> text(s, R.id.user_setting_clean_num).equals("0.00M"));
        assertEquals(app.getString(R.string.user_setting_clean_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, cache.list().length);

        ShadowDialog.reset();
        Intent intent = settingsIntent();
        for (File f : cache.listFiles()) {
            f.delete();
        }
        cache.delete();
        Activity empty = Robolectric.buildActivity(FragmentInstaniateActivity_.class, intent).setup().get();
        assertEquals("", text(empty, R.id.user_setting_clean_num));
        empty.findViewById(R.id.user_setting_clean).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AlertDialog checkVersion(Activity s) throws Exception {
        ShadowDialog.reset();
        s.findViewById(R.id.user_setting_version).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersOptionalAndForcedUpdatesAndDownloads() throws Exception {
        Activity s = settings();
        assertEquals(View.INVISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());
        AlertDialog optional = checkVersion(s);
        assertTrue(shadowOf(optional).getMessage().toString().contains("1.1.0"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optional.isShowing());

        JsonObject latest = server.data("versions").getAsJsonArray().get(0).getAsJsonObject();
        latest.addProperty("minVersion", "1.0.1");
        AlertDialog forced = checkVersion(s);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(194, new File(install.getData().getPath()).length());

        latest.addProperty("number", "1.0.0");
        assertNull(checkVersion(s));
        assertEquals(app.getString(R.string.not_new_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.user_setting_new_version).getVisibility());

        server.stop();
        ShadowToast.reset();
        assertNull(checkVersion(s));
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChoiceIsStoredForTheNextStart() {
        Activity s = settings();
        FragmentInstaniateActivity_ themes = open(s, R.id.user_setting_theme, FragmentInstaniateActivity_.class);
        ListView list = (ListView) UserCenterTest.find(themes.getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getCount());
        assertTrue(list.isItemChecked(2));
        shadowOf(list).performItemClick(1);
        assertEquals(1, ThemeSettings.getThemeMode(app));
        assertEquals(StyleTabMainActivity.class.getName(), ((com.belnevia.wisedu.application.LauncherApplication) app).getLoginTarget());
    }

    @Test
    public void languageSwitchesAtOnce() {
        Activity s = settings();
        LanguageActivity language = open(s, R.id.user_language_switch, LanguageActivity.class);
        ListView list = (ListView) language.getWindow().getDecorView().findViewById(android.R.id.content).getRootView()
                .findViewById(android.R.id.list);
        list = (ListView) UserCenterTest.find(language.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(1);
        assertEquals("english", LanguageActivity.getLanguage(app));
        assertEquals("Settings", app.getString(R.string.main_behind_setting));
        assertEquals(MainSliderActivity_.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(0);
        assertEquals("设置", app.getString(R.string.main_behind_setting));
    }

    @Test
    public void aboutMessageSettingsAndFeedback() throws Exception {
        UserCenterTest.login(app, "student", "123456");
        Activity s = settings();
        Activity about = open(s, R.id.user_setting_about, com.belnevia.wisedu.activity.setting.AboutActivity.class);
        assertTrue(UserCenterTest.find(about.getWindow().getDecorView(), "智慧校园\n版本 1.0.0") != null);

        Activity messages = open(s, R.id.user_setting_message, com.belnevia.wisedu.activity.setting.UserMessageSettingActivity.class);
        assertFalse(AccountManager.getInstance(app).isMessageHidden());
        ((CheckBox) UserCenterTest.find(messages.getWindow().getDecorView(), CheckBox.class)).performClick();
        assertTrue(AccountManager.getInstance(app).isMessageHidden());

        s.findViewById(R.id.user_setting_advise).performClick();
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(WebBroswerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "pages/feedback.html", page.getDataString());
    }
}
