/*
 * Robolectric tests of AppListActivity, the app catalogue, against the stub server, whose "apps"
 * and "posters" data stat reads back to check the counters that the app reports. open builds the
 * activity from an intent whose data and isSearch extra pick the mode, and settle idles the main
 * looper in 100 ms steps until a condition holds, so loading, paging, searching and downloads can
 * finish. Adapter position 0 is a header row with the search box and posters, so app rows start at
 * 1. Some tests open the main screens first to check home entries and the menu badge.
 */
package com.belnevia.wisedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belnevia.bjlhdx.TestServer.find;
import static com.belnevia.bjlhdx.TestServer.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.app.AppListActivity;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private StubServer server;
    private Application app;
    private AppListActivity activity;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // A new server starts for each test; errorViewRetries replaces it after stopping it.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void settle(BooleanSupplier condition) throws InterruptedException {
        TestServer.waitFor(() -> {
            // Advancing the looper 100 ms between checks lets timers and posted answers run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Opens the list (the app's biz URI when given) and waits until the loading view has gone. */
    private void open(String uri) throws Exception {
        // A null uri gives no data; the extra is true only for the string "search", which is still
        // set as the intent data.
        Intent intent = new Intent(app, AppListActivity.class).setData(uri == null ? null : Uri.parse(uri))
                .putExtra("isSearch", "search".equals(uri));
        // setup() creates, starts and resumes the activity, which starts the first load; callers
        // settle on loaded before they read rows.
        activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        pull = activity.findViewById(R.id.main_pull_refresh_view);
        list = pull.getRefreshableView();
    }

    private boolean loaded() {
        // The empty view serves for loading and for errors; GONE means that a page arrived.
        return activity.findViewById(R.id.dynamicEmptyView).getVisibility() == View.GONE;
    }

    private int count() {
        return list.getAdapter().getCount();
    }

    private View row(int position) {
        // getView with a null convertView builds a new row, so positions that are not on screen
        // work too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pull(PullToRefreshBase.Mode mode) {
        pull.setCurrentMode(mode);
        pull.setRefreshing();
    }

    private void search(String keyword) {
        // The search box lives in the list's first child, the header row.
        View header = list.getChildAt(0);
        ((EditText) header.findViewById(R.id.public_search_edit)).setText(keyword);
        header.findViewById(R.id.public_search_btn).performClick();
    }

    private long stat(String data, int index, String field) {
        // Poster entries hold their counters directly, while app entries sit in an apps array and
        // keep them under statInfo; index is 0-based in the server data, one less than the row
        // position.
        com.google.gson.JsonObject o = server.data(data).isJsonArray() ? server.data(data).getAsJsonArray().get(index).getAsJsonObject()
                : server.data(data).getAsJsonObject().getAsJsonArray("apps").get(index).getAsJsonObject().getAsJsonObject("statInfo");
        return o.get(field).getAsLong();
    }

    @Test
    public void listShowsTheFirstPageOfTheCatalogue() throws Exception {
        open(null);
        settle(this::loaded);
        // The first page is the header plus 15 apps; without the package installed, row 1's button
        // reads install.
        assertEquals(16, count());
        View row = row(1);
        assertEquals("工资查询", text(row, R.id.app_name));
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.value_star)).getRating(), 0);
        assertEquals("版本 1.2.0", text(row, R.id.app_version));
        assertEquals("200KB", text(row, R.id.app_size));
        assertEquals("按月查看工资明细和全年统计", text(row, R.id.app_introduce));
        assertEquals(app.getString(R.string.app_status_install), text(row, R.id.app_install));
        // Each clearing of the search text, followed by a second of looper time, gives one change
        // notification, so three clears give 3.
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                redraws[0]++;
            }
        });
        for (int i = 0; i < 3; i++) {
            ((EditText) list.getChildAt(0).findViewById(R.id.public_search_edit)).setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, redraws[0]);
    }

    @Test
    public void errorViewRetries() throws Exception {
        // With the server down before opening, the first load fails and the empty view shows the
        // failed text; after a restart, clicking the empty view retries.
        server.stop();
        open(null);
        View empty = activity.findViewById(R.id.dynamicEmptyView);
        settle(() -> find(empty, app.getString(R.string.empty_failed)) != null);
        server = TestServer.start();
        empty.performClick();
        settle(this::loaded);
        assertEquals(16, count());
    }

    @Test
    public void postersShowAndATapOpensItsUri() throws Exception {
        open(null);
        settle(this::loaded);
        PosterView<?> posters = list.getChildAt(0).findViewById(R.id.app_poster);
        // Waits for all 5 posters and a laid-out child before tapping.
        settle(() -> posters.getAdapter().getCount() == 5 && posters.getChildCount() > 0);
        posters.getChildAt(0).performClick();
        // A poster tap starts its bjlhdx URI, and the view is reported to the server, so the
        // posters entry at index 1 reaches 1.
        assertEquals("bjlhdx://biz/app/2", shadowOf(activity).getNextStartedActivity().getDataString());
        settle(() -> stat("posters", 1, "views") == 1);
    }

    @Test
    public void searchFindsByKeywordShowsEmptyTextAndClearingRestores() throws Exception {
        open(null);
        settle(this::loaded);
        search("课");
        // The keyword matches two apps, so with the header the count is 3.
        settle(() -> count() == 3);
        assertEquals("我的课表", text(row(1), R.id.app_name));
        search("zzz");
        // With no match only the header remains, and it then shows its empty-result notice.
        settle(() -> count() == 1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.app_search_empty).getVisibility());
        ((EditText) list.getChildAt(0).findViewById(R.id.public_search_edit)).setText("");
        settle(() -> count() == 16);
    }

    @Test
    public void pullLoadsNextPagesUntilTheTotalAndReloadsTheFirst() throws Exception {
        open(null);
        settle(this::loaded);
        pull(PullToRefreshBase.Mode.PULL_FROM_END);
        // A pull from the end adds the next page, three apps (19); the next pull finds the total
        // reached, hides the footer and keeps 19; a pull from the start reloads the first page
        // (16).
        settle(() -> count() == 19);
        pull(PullToRefreshBase.Mode.PULL_FROM_END);
        settle(() -> pull.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(19, count());
        pull(PullToRefreshBase.Mode.PULL_FROM_START);
        settle(() -> count() == 16);
        search("信息中心");
        // This keyword returns another full first page with a different row 3, and a pull from the
        // end then adds one more (17).
        settle(() -> count() == 16 && "校园缴费".equals(text(row(3), R.id.app_name)));
        pull(PullToRefreshBase.Mode.PULL_FROM_END);
        settle(() -> count() == 17);
    }

    @Test
    public void installButtonAddsDownloadsInstallsAndOpens() throws Exception {
        // Once signed in, the home screen lists the user's apps; waiting for one entry shows that
        // it loaded.
        login(app, "student", "123456");
        Activity home = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        settle(() -> find(home, "图书借阅") != null);
        // Fakes an installed package with a launcher activity, so its row reads open and a click
        // launches it.
        PackageInfo card = new PackageInfo();
        card.packageName = "edu.campus.card";
        card.versionName = "1.5.0";
        shadowOf(app.getPackageManager()).installPackage(card);
        ComponentName cardMain = new ComponentName("edu.campus.card", "edu.campus.card.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cardMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cardMain, launcher);
        open(null);
        settle(this::loaded);
        assertEquals(app.getString(R.string.app_status_open), text(row(1), R.id.app_install));

        // Row 4's button adds the app to the home screen, the server's downCount for apps[3] rises
        // to 261, and the row reads open.
        row(4).findViewById(R.id.app_install).performClick();
        settle(() -> find(home, "校园缴费") != null
                && stat("apps", 3, "downCount") == 261);
        assertEquals(app.getString(R.string.app_status_open), text(row(4), R.id.app_install));

        // Row 7 needs a download: it reads downloading, then install with downCount 701, and a
        // click then starts the system installer with the APK MIME type.
        row(7).findViewById(R.id.app_install).performClick();
        assertEquals(app.getString(R.string.app_status_downloading), text(row(7), R.id.app_install));
        settle(() -> app.getString(R.string.app_status_install).equals(text(row(7), R.id.app_install))
                && stat("apps", 6, "downCount") == 701);
        row(7).findViewById(R.id.app_install).performClick();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Installing the package and sending the PACKAGE_ADDED broadcast, which the activity
        // listens for, turns row 7 to open.
        PackageInfo map = new PackageInfo();
        map.packageName = "edu.campus.map";
        map.versionName = "2.3.4";
        shadowOf(app.getPackageManager()).installPackage(map);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:edu.campus.map")));
        settle(() -> app.getString(R.string.app_status_open).equals(text(row(7), R.id.app_install)));

        assertEquals(app.getString(R.string.app_status_open), text(row(8), R.id.app_install));
        // Open on row 8 launches the installed package's launcher activity.
        row(8).findViewById(R.id.app_install).performClick();
        assertEquals(cardMain, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void bizUriShowsThatAppAndTheTitleBarGoesBack() throws Exception {
        open("bjlhdx://biz/app/7");
        settle(this::loaded);
        // A biz URI lists only that app: the header plus one row.
        assertEquals(2, count());
        row(1).findViewById(R.id.app_icon).performClick();
        Intent biz = shadowOf(activity).getNextStartedActivity();
        assertEquals("bjlhdx://biz/app/7", biz.getDataString());
        // The icon and detail both start the same biz URI, and it resolves back to
        // AppListActivity.
        assertEquals(AppListActivity.class.getName(), app.getPackageManager().resolveActivity(biz, 0).activityInfo.name);
        row(1).findViewById(R.id.app_detail).performClick();
        assertEquals(biz.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        ((TitleBar) find(activity, TitleBar.class)).getLeftView().performClick();
        // In this mode the title bar's left view goes back and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchModeHasItsTitleAndNoPosters() throws Exception {
        open("search");
        settle(this::loaded);
        // Search mode carries the app_search title and hides the posters in the header.
        assertTrue(find(activity, app.getString(R.string.app_search)) != null);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.app_poster).getVisibility());
    }

    @Test
    public void menuModeHasTheMenuActionAndTheUnreadBadge() throws Exception {
        login(app, "student", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu opens first, so that the apps item click can be seen closing it.
        main.getSlidingMenu().toggle();
        find(main, app.getString(R.string.main_menu_apps)).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        View apps = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // The EventBus message count reaches the apps fragment's badge; in menu mode the left
        // title action opens the sliding menu.
        EventBus.getInstance().setMessageCount(3);
        settle(() -> find(apps, BadgeView.class).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) find(apps, BadgeView.class)).getText().toString());
        ((TitleBar) find(apps, TitleBar.class)).getLeftView().performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }
}
