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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.jslibrary.Utility;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.belnevia.wisedu.activity.theme.Workspace;
import com.google.gson.JsonArray;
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
    private final List<View> cells = new ArrayList<View>();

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
            public void onLoginPrepare(Context context) {}
            public void onLoginSuccess(Context context, String userId, String password, boolean add) {}
            public void onLoginError(Exception ex) {}
        });
        TestServer.waitFor(() -> AccountManager.getInstance(app).getToken() != null);
    }

    static boolean userApps(StubServer server, String user, String expected) {
        return server.data("apps").getAsJsonObject().getAsJsonObject("userApps").get(user).equals(JsonParser.parseString(expected));
    }

    static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the view, then a drag onto the other one. */
    static void drag(View root, View from, View to) {
        float[] a = center(from);
        float[] b = center(to);
        touch(root, MotionEvent.ACTION_DOWN, a[0], a[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(root, MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(root, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(root, MotionEvent.ACTION_UP, b[0], b[1]);
    }

    static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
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

    static void tapPoster(PosterView<?> posters, int page) {
        for (int i = 0; i < posters.getChildCount(); i++) {
            if (posters.getChildAt(i).getLeft() == page * posters.getWidth()) {
                posters.getChildAt(i).performClick();
            }
        }
    }

    static int views(StubServer server, int poster) {
        return server.data("posters").getAsJsonArray().get(poster - 1).getAsJsonObject().get("views").getAsInt();
    }

    private void open(String title) throws Exception {
        activity = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        home = (GuicedHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        workspace = (Workspace) home.findViewById(R.id.workspace);
        TestServer.waitFor(() -> titles().contains(title));
    }

    /** The apps of the cells, screen after screen. */
    private List<String> titles() {
        cells.clear();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                if (screen.getChildAt(j).getTag() instanceof AppItem) {
                    cells.add(screen.getChildAt(j));
                    titles.add(((AppItem) screen.getChildAt(j).getTag()).title);
                }
            }
        }
        return titles;
    }

    private View cell(String title) {
        return cells.get(titles().indexOf(title));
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
        JsonArray visitor = server.data("apps").getAsJsonObject().getAsJsonObject("userApps").getAsJsonArray("default");
        for (int id = 10; id <= 15; id++) {
            visitor.add(id);
        }
        open("办公通讯录");
        assertEquals(13, titles().size());
        assertEquals("添加应用", titles().get(12));
        assertEquals(3, poster().getAdapter().getCount());
        assertEquals(2, workspace.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.dynamicEmptyView).getVisibility());
        assertEquals(View.VISIBLE, cell("成绩查询").findViewById(R.id.unread_num).getVisibility());

        visitor.asList().subList(6, 12).clear();
        home.onRefresh(null);
        TestServer.waitFor(() -> titles().size() == 7);
        assertEquals(1, workspace.getChildCount());
    }

    @Test
    public void emptyListShowsTheAddItemOnly() throws Exception {
        server.data("apps").getAsJsonObject().getAsJsonObject("userApps").getAsJsonArray("default").asList().clear();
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

        tapPoster(poster(), 0);
        assertEquals("bjlhdx://course", shadowOf(activity).getNextStartedActivity().getDataString());
        TestServer.waitFor(() -> views(server, 9) == 1);
        // auto-play turns to the poster without a URI, whose tap does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(2, poster().getCurrentItem());
        tapPoster(poster(), 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dragReordersAndLeavingEditModeSaves() throws Exception {
        login(app);
        open("图书借阅");
        drag(root(), cell("工资查询"), cell("图书借阅"));
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());
        int page = poster().getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(page, poster().getCurrentItem());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestServer.waitFor(() -> userApps(server, "10001", "[2,3,1]"));
        open("工资查询");
        assertEquals(List.of("我的课表", "图书借阅", "工资查询", "添加应用"), titles());
    }

    @Test
    public void removingAsksAndCancelKeepsTheApp() throws Exception {
        login(app);
        File js = new File(Utility.getJsUrlFromopenUrl(app, "bjlhdx://course").substring(7)).getParentFile();
        js.mkdirs();
        new File(js, "index.html").createNewFile();
        open("图书借阅");
        drag(root(), cell("图书借阅"), cell("图书借阅"));

        cell("图书借阅").performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        cell("图书借阅").performClick();
        answer(0);
        assertNotNull(cell("图书借阅"));
        cell("我的课表").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("工资查询", "图书借阅", "添加应用"), titles());
        assertFalse(js.exists());
        TestServer.waitFor(() -> userApps(server, "10001", "[1,3]"));

        // a tap on an empty cell leaves edit mode; a pull reloads from the server
        View screen = workspace.getChildAt(0);
        float[] empty = {center(screen)[0] * 1.8f, center(screen)[1] + screen.getHeight() * 3 / 8f};
        touch(root(), MotionEvent.ACTION_DOWN, empty[0], empty[1]);
        touch(root(), MotionEvent.ACTION_UP, empty[0], empty[1]);
        assertEquals(View.INVISIBLE, cell("工资查询").findViewById(R.id.delete).getVisibility());
        server.data("apps").getAsJsonObject().getAsJsonObject("userApps").getAsJsonArray("10001").add(5);
        touch(root(), MotionEvent.ACTION_DOWN, 160, 200);
        for (int y = 220; y <= 400; y += 30) {
            touch(root(), MotionEvent.ACTION_MOVE, 160, y);
        }
        touch(root(), MotionEvent.ACTION_UP, 160, 400);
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
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
