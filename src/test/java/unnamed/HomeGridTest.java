package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.WorkspaceTest.center;
import static unnamed.WorkspaceTest.drag;
import static unnamed.WorkspaceTest.login;
import static unnamed.WorkspaceTest.userApps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.jslibrary.Utility;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.lancher.Folder;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.MainActivity;
import com.belnevia.wisedu.activity.MainFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The theme-0 home grid: MainFragment on MainActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
    private StubServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment home;
    private Folder folder;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String title) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        folder = (Folder) activity.findViewById(R.id.folder);
        TestServer.waitFor(() -> titles().contains(title));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; folder.getAdapter() != null && i < folder.getAdapter().getCount(); i++) {
            titles.add(((AppItem) folder.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private View cell(String title) {
        return folder.getChildAt(titles().indexOf(title));
    }

    private void tap(String title) {
        folder.performItemClick(cell(title), titles().indexOf(title), 0);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private TitleBar titleBar() {
        View v = home.getView();
        while (!(v instanceof TitleBar)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (TitleBar) v;
    }

    private static boolean is(JsonElement json, String expected) {
        return json.equals(JsonParser.parseString(expected));
    }

    @Test
    public void gridShowsAppsBadgesIconsPostersAndAddItemLast() throws Exception {
        login(app);
        open("图书借阅");
        assertEquals(List.of("工资查询", "我的课表", "图书借阅", "添加应用"), titles());
        TextView updateBadge = (TextView) cell("工资查询").findViewById(R.id.unread_num);
        TextView unreadBadge = (TextView) cell("我的课表").findViewById(R.id.unread_num);
        assertEquals(View.VISIBLE, updateBadge.getVisibility());
        assertEquals("", updateBadge.getText().toString());
        assertEquals("2", unreadBadge.getText().toString());
        assertEquals(View.INVISIBLE, cell("图书借阅").findViewById(R.id.unread_num).getVisibility());
        assertTrue(((TextView) cell("图书借阅").findViewById(R.id.item)).getCompoundDrawables()[1] instanceof IconDrawable);
        assertEquals(3, ((PosterView<?>) activity.findViewById(R.id.poster)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.dynamicEmptyView).getVisibility());
    }

    @Test
    public void postersOpenAndCountViewsNoUriDoesNothingNoneHidesThePanel() throws Exception {
        open("成绩查询");
        PosterView<?> posters = (PosterView<?>) activity.findViewById(R.id.poster);
        posters.getChildAt(0).performClick();
        assertEquals("bjlhdx://course", started().getDataString());
        TestServer.waitFor(() -> server.data("posters").getAsJsonArray().get(8).getAsJsonObject().get("views").getAsInt() == 1);
        posters.setCurrentItem(2);
        for (int i = 0; i < posters.getChildCount(); i++) {
            if (posters.getChildAt(i).getLeft() == 2 * posters.getWidth()) {
                posters.getChildAt(i).performClick();
            }
        }
        assertNull(started());

        server.data("posters").getAsJsonArray().asList().clear();
        home.onRefresh(null);
        TestServer.waitFor(() -> posters.getVisibility() == View.GONE);
    }

    @Test
    public void tapOpensTheAppAndANewVersionAsksFirst() throws Exception {
        open("成绩查询");
        tap("我的课表");
        Intent intent = started();
        assertEquals("bjlhdx://course", intent.getDataString());
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("我的课表", intent.getStringExtra("name"));
        tap("成绩查询");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bjlhdx://biz/app/9", started().getDataString());
    }

    @Test
    public void dragReordersAndLeavingEditModeSavesLocallyAndOnServer() throws Exception {
        login(app);
        open("图书借阅");
        float[] from = center(cell("工资查询"));
        float[] to = center(cell("图书借阅"));
        drag(activity.getWindow().getDecorView(), from[0], from[1], to[0], to[1]);
        assertTrue(folder.isInEditMode());
        assertEquals(View.VISIBLE, cell("我的课表").findViewById(R.id.delete).getVisibility());
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());

        titleBar().getLeftView().performClick();
        assertFalse(folder.isInEditMode());
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        TestServer.waitFor(() -> is(userApps(server, "10001"), "[2,3,1]"));
        controller.pause().stop().destroy();
        open("工资查询");
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());
    }

    @Test
    public void removeAsksYesRemovesNoKeeps() throws Exception {
        login(app);
        File js = new File(new File(Utility.getJsUrlFromopenUrl(app, "bjlhdx://course").substring(7)).getParent());
        js.mkdirs();
        new File(js, "index.html").createNewFile();
        open("图书借阅");
        float[] at = center(cell("图书借阅"));
        drag(activity.getWindow().getDecorView(), at[0], at[1], at[0], at[1]);

        tap("图书借阅");
        answer(DialogInterface.BUTTON_NEGATIVE);
        tap("图书借阅");
        ShadowDialog.getLatestDialog().cancel();
        tap("我的课表");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("工资查询", "图书借阅", "添加应用"), titles());
        assertFalse(js.exists());
        TestServer.waitFor(() -> is(userApps(server, "10001"), "[1,3]"));
        home.onRefresh(null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        TestServer.waitFor(() -> titles().equals(List.of("工资查询", "图书借阅", "添加应用")));
    }

    @Test
    public void titleBarActionsTokenChangeAndUnreadBadge() throws Exception {
        open("成绩查询");
        ((ViewGroup) titleBar()).getChildAt(1).performClick();
        assertEquals("com.belnevia.wisedu.activity.LoginActivity", started().getComponent().getClassName());

        login(app);
        controller.pause().resume();
        TestServer.waitFor(() -> titles().equals(List.of("工资查询", "我的课表", "图书借阅", "添加应用")));
        ((ViewGroup) titleBar()).getChildAt(1).performClick();
        Intent search = started();
        assertEquals("com.belnevia.wisedu.activity.app.AppListActivity", search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isSearch", false));

        home.getConfig().setLong("unread_count_message", 5);
        home.onMessageNotify(-1);
        BadgeView badge = (BadgeView) ((ViewGroup) titleBar().getLeftView().getParent()).getChildAt(1);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
