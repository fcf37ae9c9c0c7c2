package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.jslibrary.Utility;
import com.belnevia.sdk.ui.view.advance.lancher.CellLayout;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.belnevia.wisedu.activity.theme.Workspace;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The theme-2 home: GuicedHomeFragment's paged workspace on MainSliderActivity_, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {
    private StubServer server;
    private Application app;
    private MainSliderActivity_ activity;
    private GuicedHomeFragment home;
    private Workspace workspace;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        ThemeSettings.setThemeMode(app, 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void login(Application app) throws Exception {
        AccountManager.getInstance(app).login(app, "student", "123456", new LoginCallback() {
            public void onLoginPrepare(android.content.Context context) {}
            public void onLoginSuccess(android.content.Context context, String userId, String password, boolean add) {}
            public void onLoginError(Exception ex) {}
        });
        TestServer.waitFor(() -> AccountManager.getInstance(app).getToken() != null);
    }

    static JsonArray userApps(StubServer server, String user) {
        return server.data("apps").getAsJsonObject().getAsJsonObject("userApps").getAsJsonArray(user);
    }

    static void touch(View root, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press at the first point, then a drag to the second. */
    static void drag(View root, float x, float y, float toX, float toY) {
        touch(root, 0, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(root, 2, (x + toX) / 2, (y + toY) / 2);
        touch(root, 2, toX, toY);
        touch(root, 1, toX, toY);
    }

    /** Presses the latest dialog's button (0: cancels it). */
    static void answer(int button) {
        if (button == 0) {
            ShadowDialog.getLatestDialog().cancel();
        } else {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private void open(String lastTitle) throws Exception {
        activity = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        home = (GuicedHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        workspace = (Workspace) home.findViewById(R.id.workspace);
        TestServer.waitFor(() -> titles().contains(lastTitle));
    }

    /** The cells' apps in slot order. */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                if (screen.getChildAt(j).getTag() instanceof AppItem) {
                    titles.add(((AppItem) screen.getChildAt(j).getTag()).title);
                }
            }
        }
        return titles;
    }

    private View cell(String title) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                Object tag = screen.getChildAt(j).getTag();
                if (tag instanceof AppItem && ((AppItem) tag).title.equals(title)) {
                    return screen.getChildAt(j);
                }
            }
        }
        return null;
    }

    private PosterView<?> poster() {
        View first = ((ViewGroup) workspace.getChildAt(0)).getChildAt(0);
        return first instanceof PosterView ? (PosterView<?>) first : null;
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void loadsPostersAndAppsOnPagesAddItemLast() throws Exception {
        JsonArray visitor = userApps(server, "default");
        for (int id = 10; id <= 15; id++) {
            visitor.add(id);
        }
        open("办公通讯录");
        assertEquals(13, titles().size());
        assertEquals("添加应用", titles().get(12));
        assertEquals(3, poster().getAdapter().getCount());
        assertEquals(2, workspace.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.dynamicEmptyView).getVisibility());
        View badge = cell("成绩查询").findViewById(R.id.unread_num);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // fewer apps on the next load: the trailing screen goes
        for (int i = 0; i < 6; i++) {
            visitor.remove(visitor.size() - 1);
        }
        home.onRefresh(null);
        TestServer.waitFor(() -> titles().size() == 7);
        assertEquals(1, workspace.getChildCount());
    }

    @Test
    public void emptyListShowsTheAddItemOnly() throws Exception {
        userApps(server, "default").asList().clear();
        server.data("posters").getAsJsonArray().asList().clear();
        open("添加应用");
        TestServer.waitFor(() -> app.getSharedPreferences("app_data_store", 0).contains("posters"));
        assertEquals(List.of("添加应用"), titles());
        assertNull(poster());
    }

    @Test
    public void tapsOpenAppsAndPosters() throws Exception {
        open("成绩查询");
        cell("我的课表").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("bjlhdx://course", started.getDataString());
        assertEquals("2", started.getStringExtra("id"));
        assertEquals("我的课表", started.getStringExtra("name"));

        cell("成绩查询").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bjlhdx://biz/app/9", shadowOf(activity).getNextStartedActivity().getDataString());

        PosterView<?> posters = poster();
        posters.getChildAt(0).performClick();
        assertEquals("bjlhdx://course", shadowOf(activity).getNextStartedActivity().getDataString());
        JsonObject viewed = server.data("posters").getAsJsonArray().get(8).getAsJsonObject();
        TestServer.waitFor(() -> viewed.get("views").getAsInt() == 1);

        // auto-play turns to the poster without a URI: a tap does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(2, posters.getCurrentItem());
        for (int i = 0; i < posters.getChildCount(); i++) {
            if (posters.getChildAt(i).getLeft() == 2 * posters.getWidth()) {
                posters.getChildAt(i).performClick();
            }
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dragReordersAndLeavingEditModeSaves() throws Exception {
        login(app);
        open("图书借阅");
        float[] from = center(cell("工资查询"));
        float[] to = center(cell("图书借阅"));
        drag(root(), from[0], from[1], to[0], to[1]);
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());
        int autoPlayed = poster().getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(autoPlayed, poster().getCurrentItem());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestServer.waitFor(() -> userApps(server, "10001").equals(JsonParser.parseString("[2,3,1]")));
        open("工资查询");
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());
    }

    @Test
    public void removingAsksAndCancelKeepsTheApp() throws Exception {
        login(app);
        File js = new File(new File(Utility.getJsUrlFromopenUrl(app, "bjlhdx://course").substring(7)).getParent());
        js.mkdirs();
        new File(js, "index.html").createNewFile();
        open("图书借阅");
        float[] at = center(cell("图书借阅"));
        drag(root(), at[0], at[1], at[0], at[1]);

        cell("图书借阅").performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        cell("图书借阅").performClick();
        answer(0);
        assertNotNull(cell("图书借阅"));

        cell("我的课表").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("工资查询", "图书借阅", "添加应用"), titles());
        assertFalse(js.exists());
        TestServer.waitFor(() -> userApps(server, "10001").equals(JsonParser.parseString("[1,3]")));

        // a tap on an empty cell leaves edit mode; a pull reloads from the server
        CellLayout screen = (CellLayout) workspace.getChildAt(0);
        float[] empty = {center(screen)[0] * 1.8f, center(screen)[1] + screen.getHeight() * 3 / 8f};
        touch(root(), 0, empty[0], empty[1]);
        touch(root(), 1, empty[0], empty[1]);
        assertEquals(View.INVISIBLE, cell("工资查询").findViewById(R.id.delete).getVisibility());
        userApps(server, "10001").add(5);
        touch(root(), 0, 160, 200);
        for (int y = 220; y <= 400; y += 30) {
            touch(root(), 2, 160, y);
        }
        touch(root(), 1, 160, 400);
        TestServer.waitFor(() -> titles().equals(List.of("工资查询", "图书借阅", "今日课程", "添加应用")));
    }

    @Test
    public void hostHearsStartNicknameAndLogout() throws Exception {
        open("成绩查询");
        assertSame(activity, home.listener);
        home.listener.onNicknameChanged("新昵称");
        assertTrue(shows(root(), "新昵称"));
        home.listener.onLogout();
        assertTrue(shows(root(), app.getString(R.string.main_visitor)));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
