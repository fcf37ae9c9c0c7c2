/*
 * Checks the home screen on three host activities against the stub server: the grid, the tabbed
 * grid and the paged workspace, with the theme mode set before each host is built. Cells are found
 * by walking the fragment's view tree for views tagged with an AppItem, so titles() always
 * reflects what is bound at that moment. Server-side JSON is edited in place to change what the
 * next pull-to-refresh returns, and saved orders are read back from the server's userApps list for
 * account 10001. Touches, long presses and drags are dispatched as MotionEvents, with the main
 * looper idled after each one so posted work runs before assertions.
 */
package unnamed;

import static com.belnevia.bjlhdx.TestServer.find;
import static com.belnevia.bjlhdx.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.jslibrary.Utility;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.lancher.CellLayout;
import com.belnevia.sdk.ui.view.advance.lancher.Folder;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.MainActivity;
import com.belnevia.wisedu.activity.MainHostActivity;
import com.belnevia.wisedu.activity.StyleTabMainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The home against the stub server: the grid (MainFragment on MainActivity, theme 0) and the paged
 * workspace (GuicedHomeFragment on MainSliderActivity_, theme 2).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * These are the logged-in student's apps in home order, with the add item always last. The
     * server ids are 1, 2 and 3 for the first three titles, as the saved orders show.
     */
    private static final List<String> MINE = List.of("工资查询", "我的课表", "图书借阅", "添加应用");
    /**
     * This is MINE after dragging the first app onto the third. It moves into that slot and the
     * others shift left, which is saved as [2,3,1].
     */
    private static final List<String> MOVED = List.of("我的课表", "图书借阅", "工资查询", "添加应用");
    private StubServer server;
    private Application app;
    private ActivityController<? extends MainHostActivity> controller;
    private MainHostActivity activity;
    private ContentFragment home;
    /**
     * Filled by titles(); cell() and tap() index into it.
     */
    private final List<View> cells = new ArrayList<View>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main screen (MainActivity: theme 0, StyleTabMainActivity 1, else 2) once the app shows. */
    private void open(Class<? extends MainHostActivity> screen, String title) throws Exception {
        // The theme mode must agree with the host class being built: 0, 1 or 2 as listed above.
        ThemeSettings.setThemeMode(app, screen == MainActivity.class ? 0 : screen == StyleTabMainActivity.class ? 1 : 2);
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        home = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Waits until the given title is shown, so the server's answer has been bound before the
        // test goes on.
        TestServer.waitFor(() -> titles().contains(title));
    }

    private JsonArray userApps(String user) {
        // This is the live array inside the stub server's data. Edits to it change what later
        // requests return.
        return server.data("apps").getAsJsonObject().getAsJsonObject("userApps").getAsJsonArray(user);
    }

    private void waitForUserApps(String expected) throws Exception {
        // Compares parsed JSON, so both ids and order must match.
        TestServer.waitFor(() -> userApps("10001").equals(JsonParser.parseString(expected)));
    }

    private int views(int poster) {
        // Posters are numbered from 1 here, so poster 9 is array index 8.
        return server.data("posters").getAsJsonArray().get(poster - 1).getAsJsonObject().get("views").getAsInt();
    }

    /** The apps of the cells in order (grid positions, or workspace screens and slots). */
    private List<String> titles() {
        // Cleared and rebuilt on every call, so cells lines up index for index with the returned
        // titles.
        cells.clear();
        collect(home.getView());
        List<String> titles = new ArrayList<String>();
        for (View cell : cells) {
            titles.add(((AppItem) cell.getTag()).title);
        }
        return titles;
    }

    private void collect(View v) {
        // A depth-first, parent-before-children walk, so the order follows the view tree: grid
        // positions, or workspace screens and then their slots.
        if (v.getTag() instanceof AppItem) {
            cells.add(v);
        }
        // The instanceof test in the loop condition makes leaf views stop the recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i));
        }
    }

    private View cell(String title) {
        return cells.get(titles().indexOf(title));
    }

    private void tap(String title) {
        View cell = cell(title);
        // Cells inside a Folder are tapped through performItemClick, which reaches the folder's
        // item click handling rather than the view's own click listener. The cell's index in cells
        // is passed as the position.
        if (cell.getParent() instanceof Folder) {
            ((Folder) cell.getParent()).performItemClick(cell, cells.indexOf(cell), 0);
        } else {
            cell.performClick();
        }
    }

    /** Presses the latest dialog's button (0: cancels it). */
    private void answer(int button) {
        // 0 is none of DialogInterface's button constants, which are negative, so it is free to
        // mean a cancel.
        if (button == 0) {
            ShadowDialog.getLatestDialog().cancel();
        } else {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        // Runs the dialog callbacks that were posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Robolectric removes the intent it returns and gives null when no activity was started.
        // That lets tapsOpenAppsAndPosters assert that a tap opened nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PosterView<?> posters() {
        return find(home.getView(), PosterView.class);
    }

    private void tapPoster(int page) {
        PosterView<?> posters = posters();
        for (int i = 0; i < posters.getChildCount(); i++) {
            // Finds the page by its left edge: page n starts at n times the pager width. Child
            // order is not used.
            if (posters.getChildAt(i).getLeft() == page * posters.getWidth()) {
                posters.getChildAt(i).performClick();
            }
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatching through the decor view lets every parent see the touch, including
        // intercepting ones such as the pull-to-refresh view.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // These are screen coordinates of the view's center, used as the touch point for the whole
        // window.
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A long press on one app, then a drag onto the other. */
    private void drag(String from, String to) {
        float[] a = center(cell(from));
        float[] b = center(cell(to));
        touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
        // Holding for 1000 ms passes Android's default long-press timeout of 500 ms. That starts
        // the drag and edit mode before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The midpoint move makes the drag pass over the space between the cells before it lands
        // on the target.
        touch(MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(MotionEvent.ACTION_UP, b[0], b[1]);
    }

    /** A pull down from the middle of the home. */
    private void pull() {
        float[] c = center(home.getView());
        // The down event is at 100 px above the center, followed by eight 25 px moves to 100 px
        // below it: 200 px of downward travel. That is well past the stub's threshold of four
        // touch slops, so the release starts a refresh.
        for (int d = 0; d <= 200; d += 25) {
            touch(d == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c[0], c[1] - 100 + d);
        }
        touch(MotionEvent.ACTION_UP, c[0], c[1] + 100);
    }

    /** In edit mode: no and a cancel keep 图书借阅, yes removes 我的课表 and its JS cache. */
    private void removeInEditMode() throws Exception {
        // substring(7) drops the first seven characters of the JS URL to leave a file path, whose
        // parent folder is the app's JS cache.
        File js = new File(Utility.getJsUrlFromopenUrl(app, "bjlhdx://course").substring(7)).getParentFile();
        js.mkdirs();
        new File(js, "index.html").createNewFile();
        // Dragging a cell onto itself is a long press with no move. It enters edit mode without
        // changing the order.
        drag("图书借阅", "图书借阅");
        // In edit mode a tap asks whether to remove the app. A negative answer and a cancel both
        // keep it; only the positive answer to 我的课表 removes it.
        tap("图书借阅");
        answer(DialogInterface.BUTTON_NEGATIVE);
        tap("图书借阅");
        answer(0);
        tap("我的课表");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("工资查询", "图书借阅", "添加应用"), titles());
        assertFalse(js.exists());
        // With id 2 removed, the saved list for 10001 is [1,3].
        waitForUserApps("[1,3]");
        // Adds id 5 on the server, so the pull shows 今日课程 ahead of the add item.
        userApps("10001").add(5);
        pull();
        TestServer.waitFor(() -> titles().equals(List.of("工资查询", "图书借阅", "今日课程", "添加应用")));
    }

    private void tapsOpenAppsAndPosters(Class<? extends MainHostActivity> screen) throws Exception {
        // The visitor sees 成绩查询, which logged-in users here do not.
        open(screen, "成绩查询");
        tap("我的课表");
        Intent intent = started();
        assertEquals("bjlhdx://course", intent.getDataString());
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("我的课表", intent.getStringExtra("name"));
        tap("成绩查询");
        // 成绩查询 first asks about a new version. Only the positive answer starts its intent.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bjlhdx://biz/app/9", started().getDataString());

        // This is the server's view counter before the tap. Tapping the poster at page 0 must
        // raise it by exactly one, besides opening its URI.
        int viewed = views(9);
        tapPoster(0);
        assertEquals("bjlhdx://course", started().getDataString());
        TestServer.waitFor(() -> views(9) == viewed + 1);
        // auto-play turns to the poster without a URI, whose tap does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(2, posters().getCurrentItem());
        tapPoster(2);
        assertNull(started());
    }

    @Test
    public void tapsOpenAppsAskForNewVersionsAndPostersReport() throws Exception {
        tapsOpenAppsAndPosters(MainActivity.class);
        // Clears the stored data so the workspace host does not start from the grid's stored apps
        // and posters.
        AppDataStore.clear(app);
        tapsOpenAppsAndPosters(MainSliderActivity_.class);
    }

    @Test
    public void gridShowsAppsBadgesIconsPostersAndAddItemLast() throws Exception {
        login(app, "student", "123456");
        open(MainActivity.class, "图书借阅");
        assertEquals(MINE, titles());
        // An update shows as a visible badge with no text, while a count shows its number. A cell
        // with neither keeps the badge invisible.
        TextView update = cell("工资查询").findViewById(R.id.unread_num);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals("", update.getText().toString());
        assertEquals("2", ((TextView) cell("我的课表").findViewById(R.id.unread_num)).getText().toString());
        assertEquals(View.INVISIBLE, cell("图书借阅").findViewById(R.id.unread_num).getVisibility());
        // Compound drawables are ordered left, top, right, bottom, so index 1 is the icon above
        // the title.
        assertTrue(((TextView) cell("图书借阅").findViewById(R.id.item)).getCompoundDrawables()[1] instanceof IconDrawable);
        assertEquals(3, posters().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.dynamicEmptyView).getVisibility());

        // Once the posters array is emptied, the next refresh hides the grid's poster view. The
        // workspace instead removes it, which is why posters() returns null there.
        server.data("posters").getAsJsonArray().asList().clear();
        pull();
        TestServer.waitFor(() -> posters().getVisibility() == View.GONE);
        // an icon that loads after its cell was bound to another app stays off the cell
        AppItem late = new AppItem();
        late.iconUrl = server.baseUrl() + "files/212";
        AppItem shown = new AppItem();
        shown.iconBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        View cell = cell("图书借阅");
        AppFolderAdapter adapter = (AppFolderAdapter) ((Folder) find(home.getView(), Folder.class)).getAdapter();
        // Binds a cell to an app whose icon must load from the URL, then rebinds it at once to an
        // app that already has a bitmap. After the load completes, the cell must still show the
        // second app's bitmap.
        adapter.bindView(cell, late);
        adapter.bindView(cell, shown);
        TestServer.waitFor(() -> late.iconBitmap != null);
        assertSame(shown.iconBitmap, ((IconDrawable) ((TextView) cell.findViewById(R.id.item)).getCompoundDrawables()[1]).getBitmap());
    }

    @Test
    public void gridDragSavesTheOrderOnLeavingEditMode() throws Exception {
        login(app, "student", "123456");
        open(MainActivity.class, "图书借阅");
        drag("工资查询", "图书借阅");
        Folder folder = find(home.getView(), Folder.class);
        assertTrue(folder.isInEditMode());
        assertEquals(View.VISIBLE, cell("我的课表").findViewById(R.id.delete).getVisibility());
        assertEquals(MOVED, titles());

        // The first back press only leaves edit mode, and that is when the order is sent: [2,3,1].
        activity.onBackPressed();
        assertFalse(folder.isInEditMode());
        assertFalse(activity.isFinishing());
        waitForUserApps("[2,3,1]");
        // The host is destroyed and reopened so the order is read back rather than kept in memory.
        controller.pause().stop().destroy();
        open(MainActivity.class, "工资查询");
        assertEquals(MOVED, titles());
        AppDataStore.clear(app); // the apps then show only from the server's answer, so no later bind ends the drag
        open(StyleTabMainActivity.class, "工资查询");
        // From MOVED, 我的课表 takes 工资查询's last slot and the others shift left, so [2,3,1] becomes
        // [3,1,2].
        drag("我的课表", "工资查询");
        activity.onBackPressed();
        waitForUserApps("[3,1,2]");
    }

    @Test
    public void gridRemoveAsksNoKeepsYesRemoves() throws Exception {
        login(app, "student", "123456");
        open(MainActivity.class, "图书借阅");
        removeInEditMode();
    }

    @Test
    public void gridTitleBarTokenChangeAndUnreadBadge() throws Exception {
        open(MainActivity.class, "成绩查询");
        TitleBar bar = find(home.getView(), TitleBar.class);
        // Child 1 of the title bar opens login for a visitor and, once logged in, the app list in
        // search mode.
        bar.getChildAt(1).performClick();
        assertEquals("com.belnevia.wisedu.activity.LoginActivity", started().getComponent().getClassName());

        login(app, "student", "123456");
        // Pausing and resuming makes the home reload for the newly logged-in account.
        controller.pause().resume();
        TestServer.waitFor(() -> titles().equals(MINE));
        bar.getChildAt(1).performClick();
        Intent search = started();
        assertEquals("com.belnevia.wisedu.activity.app.AppListActivity", search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isSearch", false));
        bar.getLeftView().performClick();
        assertTrue(((MainActivity) activity).getSlidingMenu().isMenuShowing());
        // The badge count is taken from the stored config value when onMessageNotify runs.
        home.getConfig().setLong("unread_count_message", 5);
        home.onMessageNotify(-1);
        BadgeView badge = find(bar, BadgeView.class);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void workspacePagesDropEmptyTrailingScreens() throws Exception {
        // The visitor list starts with six apps. Adding ids 10 to 15 makes 12 apps plus the add
        // item, which fills two workspace screens.
        JsonArray visitor = userApps("default");
        for (int id = 10; id <= 15; id++) {
            visitor.add(id);
        }
        open(MainSliderActivity_.class, "办公通讯录");
        Workspace workspace = find(home.getView(), Workspace.class);
        assertEquals(13, titles().size());
        assertEquals("添加应用", titles().get(12));
        assertEquals(3, posters().getAdapter().getCount());
        assertEquals(2, workspace.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.dynamicEmptyView).getVisibility());
        assertEquals(View.VISIBLE, cell("成绩查询").findViewById(R.id.unread_num).getVisibility());

        // Removes the six added ids, leaving 6 apps plus the add item in one screen. The second
        // screen is dropped, not left empty.
        visitor.asList().subList(6, 12).clear();
        pull();
        TestServer.waitFor(() -> titles().size() == 7);
        assertEquals(1, workspace.getChildCount());
        server.data("posters").getAsJsonArray().asList().clear();
        pull();
        TestServer.waitFor(() -> posters() == null);
        // With the posters gone, the first app sits in row 0.
        assertEquals(0, ((CellLayout.LayoutParams) cell("工资查询").getLayoutParams()).cellY);
    }

    @Test
    public void workspaceEmptyListShowsTheAddItemOnly() throws Exception {
        userApps("default").asList().clear();
        server.data("posters").getAsJsonArray().asList().clear();
        open(MainSliderActivity_.class, "添加应用");
        // The stored posters key shows that the empty answer has been received and saved before
        // the assertions run.
        TestServer.waitFor(() -> app.getSharedPreferences("app_data_store", 0).contains("posters"));
        assertEquals(List.of("添加应用"), titles());
        assertNull(posters());
    }

    @Test
    public void workspaceDragSavesTheOrderOnLeavingEditMode() throws Exception {
        login(app, "student", "123456");
        open(MainSliderActivity_.class, "图书借阅");
        drag("工资查询", "图书借阅");
        assertEquals(MOVED, titles());
        // In edit mode the poster auto-play is paused, so the page stays the same across 5000 ms.
        int page = posters().getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(page, posters().getCurrentItem());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitForUserApps("[2,3,1]");
        open(MainSliderActivity_.class, "工资查询");
        assertEquals(MOVED, titles());
    }

    @Test
    public void workspaceRemoveAsksAndATapOnAnEmptyCellLeavesEditMode() throws Exception {
        login(app, "student", "123456");
        open(MainSliderActivity_.class, "图书借阅");
        removeInEditMode();
        View screen = ((Workspace) find(home.getView(), Workspace.class)).getChildAt(0);
        // This point is at 1.8 times the center x and 7/8 of the height, toward the lower right of
        // the first screen. After the removal that area holds no app.
        float[] empty = {center(screen)[0] * 1.8f, center(screen)[1] + screen.getHeight() * 3 / 8f};
        touch(MotionEvent.ACTION_DOWN, empty[0], empty[1]);
        touch(MotionEvent.ACTION_UP, empty[0], empty[1]);
        assertEquals(View.INVISIBLE, cell("工资查询").findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void workspaceHostHearsStartNicknameAndLogout() throws Exception {
        open(MainSliderActivity_.class, "成绩查询");
        // The fragment's listener is the host activity itself, so these calls exercise the host's
        // handling of them.
        HomeFragmentListener listener = ((BaseHomeFragment) home).listener;
        assertSame(activity, listener);
        listener.onNicknameChanged("新昵称");
        assertTrue(shows("新昵称"));
        listener.onLogout();
        assertTrue(shows(app.getString(R.string.main_visitor)));
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
