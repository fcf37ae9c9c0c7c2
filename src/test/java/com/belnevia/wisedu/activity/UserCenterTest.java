package com.belnevia.wisedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.wisedu.activity.setting.UserInfoEditActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;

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
import unnamed.LoginCallback;
import unnamed.PhotoDialog;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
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

    static void login(Context app, String name, String password) throws Exception {
        AccountManager.getInstance(app).login(app, name, password, new LoginCallback() {
            public void onLoginPrepare(Context context) {}
            public void onLoginSuccess(Context context, String userId, String password, boolean add) {}
            public void onLoginError(Exception ex) {}
        });
        TestServer.waitFor(() -> AccountManager.getInstance(app).getUserInfo() != null
                && name.equals(AccountManager.getInstance(app).getUserInfo().getUserName()));
    }

    /** The view under root showing the text, or of the class. */
    static View find(View root, Object textOrClass) {
        if (textOrClass.equals(root.getClass()) || root instanceof TextView && textOrClass.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), textOrClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen of theme 0 with the menu's item of that name chosen. */
    static MainActivity open(Context app, int menuItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), app.getString(menuItem)).performClick();
        return main;
    }

    static Activity openTmp(Context app, int menuItem) {
        Intent i = new Intent(app, com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_.class).putExtra("fragmentClassName", UserCenterFragment.class.getName());
        return Robolectric.buildActivity(com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Activity loaded() throws Exception {
        Activity main = openTmp(app, R.string.main_menu_user);
        TestServer.waitFor(() -> text(main, R.id.user_center_nickname).length() > 0);
        return main;
    }

    @Test
    public void profileShowsTheUsersFieldsInBothLayouts() throws Exception {
        login(app, "student", "123456");
        Activity main = loaded();
        assertEquals("小明", text(main, R.id.user_center_nickname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_nickname_edit).getVisibility());
        assertEquals("姓名:王小明", text(main, R.id.user_center_name));
        assertEquals("学号:2021010101", text(main, R.id.user_center_schoolcode));
        assertEquals("院系", text(main, R.id.user_center_department_hint));
        assertEquals("计算机学院 软件工程 杭州 2004-05-01 男 12345678 student@example.edu",
                String.join(" ", text(main, R.id.user_center_department), text(main, R.id.user_center_object),
                        text(main, R.id.user_center_hometown), text(main, R.id.user_center_birthday),
                        text(main, R.id.user_center_sex), text(main, R.id.user_center_qq), text(main, R.id.user_center_email)));
        assertEquals((int) (0.55625f * main.getResources().getDisplayMetrics().widthPixels),
                main.findViewById(R.id.top_layout).getLayoutParams().height);

        login(app, "teacher", "abcdef");
        Activity host = Robolectric.buildActivity(WallpaperHost.class).setup().get();
        TestServer.waitFor(() -> text(host, R.id.user_center_nickname).length() > 0);
        assertEquals("工号:T0203 部门 职位 女", String.join(" ", text(host, R.id.user_center_schoolcode),
                text(host, R.id.user_center_department_hint), text(host, R.id.user_center_object_hint), text(host, R.id.user_center_sex)));
        ImageView wallpaper = host.findViewById(R.id.wallpapper);
        assertEquals(16, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());
    }

    /** A host with a wallpaper behind the user center's "transparent" layout. */
    public static class WallpaperHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            ImageView wallpaper = new ImageView(this);
            wallpaper.setId(R.id.wallpapper);
            root.addView(wallpaper);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.main_content);
            root.addView(content);
            setContentView(root);
            Bundle args = new Bundle();
            args.putString("theme", "transparent");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, Fragment.instantiate(this, UserCenterFragment.class.getName(), args)).commit();
        }
    }

    /** Edits a field through the edit screen; its answer comes back to the user center. */
    private void edit(Activity main, int rowOrButton, String value) throws Exception {
        main.findViewById(rowOrButton).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.user_edit_value)).setText(value);
        editor.findViewById(R.id.user_edit_save).performClick();
        TestServer.waitFor(editor::isFinishing);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void editsAreSavedOnTheServerAndShown() throws Exception {
        login(app, "student", "123456");
        Activity main = loaded();

        main.findViewById(R.id.user_qq).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("12345678", request.getStringExtra("oldValue"));
        assertEquals(6, request.getIntExtra("whichItem", -1));
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.user_edit_value)).setText("  ");
        editor.findViewById(R.id.user_edit_save).performClick();
        assertEquals(app.getString(R.string.usercenter_value_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        edit(main, R.id.user_qq, "55555");
        assertEquals("55555", text(main, R.id.user_center_qq));
        assertEquals(app.getString(R.string.usercenter_save_suc), ShadowToast.getTextOfLatestToast());
        edit(main, R.id.user_center_nickname_edit, "阿明");
        assertEquals("阿明", text(main, R.id.user_center_nickname));
        JsonObject user = IdentityService.userByName(server, "student");
        assertEquals("55555 阿明", user.get("qq").getAsString() + " " + user.get("nickname").getAsString());

        Activity again = loaded();
        assertEquals("55555", text(again, R.id.user_center_qq));
    }

    /** Picks the asset image from the gallery for the avatar. */
    private void pickAvatar(Activity main) throws Exception {
        main.findViewById(R.id.user_center_photo).performClick();
        PhotoDialog dialog = (PhotoDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_upload_head), dialog.titleView.getText().toString());
        dialog.galleryButton.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://gallery/1");
        shadowOf(app.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(main.getAssets().open("user_bg.jpg").readAllBytes()));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void chosenImageIsUploadedAndBecomesTheAvatar() throws Exception {
        login(app, "student", "123456");
        Activity main = loaded();
        pickAvatar(main);
        TestServer.waitFor(() -> app.getString(R.string.upload_user_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        long avatar = IdentityService.userByName(server, "student").get("avatar").getAsLong();
        assertNotEquals(0, avatar);

        server.stop();
        ShadowToast.reset();
        pickAvatar(main);
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("Launcher").stream().anyMatch(l -> l.type == Log.ERROR));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        Activity notLoaded = openTmp(app, R.string.main_menu_user);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        notLoaded.findViewById(R.id.user_qq).performClick();
        assertEquals(app.getString(R.string.usercenter_user_err), ShadowToast.getTextOfLatestToast());
    }
}
