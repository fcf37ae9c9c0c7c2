/*
 * Robolectric tests of the three home hosts: MainActivity with a sliding menu,
 * StyleTabMainActivity with a tab bar and MainSliderActivity_ with its theme modes. They check
 * that the menu and the tabs swap the fragment in main_content, and that each fragment's title bar
 * buttons act on the host. They also check that back leaves edit mode and the menu before
 * finishing, that an APP_OPEN_URI extra is opened on start and that the unread count reaches the
 * badges. shown() names the fragment in main_content, and fragmentBar() finds that fragment's
 * TitleBar with TestServer.find.
 */
package com.belnevia.wisedu;

import static com.belnevia.bjlhdx.TestServer.find;
import static com.belnevia.bjlhdx.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.lancher.Folder;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.MainActivity;
import com.belnevia.wisedu.activity.MainFragment;
import com.belnevia.wisedu.activity.StyleTabMainActivity;
import com.belnevia.wisedu.activity.UserSettingFragment;
import com.belnevia.wisedu.activity.UserTest;
import com.belnevia.wisedu.activity.app.AppListActivity;
import com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.EventBus;
import unnamed.PreferenceStore;
import unnamed.ThemeSettings;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    /**
     * Menu rows 1 to 5 and tabs 0 to 4 map to these fragments in this order; the names are
     * compared with getSimpleName.
     */
    private static final String[] FRAGMENTS = {"MainFragment", "AppListFragment", "MessageFragment",
            "UserCenterFragment", "UserSettingFragment"};

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast assumes every host is a support FragmentActivity; the fragment in main_content is
     * the one on screen.
     */
    private static String shown(Activity host) {
        return ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(R.id.main_content).getClass().getSimpleName();
    }

    /** The title bar of the fragment shown in the host. */
    private static TitleBar fragmentBar(Activity host) {
        // The search starts at main_content, not the decor view, so any title bar belonging to the
        // host itself is skipped.
        return find(host.findViewById(R.id.main_content), TitleBar.class);
    }

    private static void clickRight(TitleBar bar) {
        // Child 1 of the bar is taken as its right-hand action; getLeftView is used for the left
        // one.
        bar.getChildAt(1).performClick();
    }

    @Test
    public void slidingMenuAndTabsReachEachFragment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("MainFragment", shown(main));
        // Child 0 of the menu shows the user's name, 游客 when signed out; children 1 to 5 open the
        // FRAGMENTS in order.
        ViewGroup menu = (ViewGroup) main.getSlidingMenu().getChildAt(0);
        assertEquals("游客", ((TextView) menu.getChildAt(0)).getText().toString());
        for (int i = 0; i < FRAGMENTS.length; i++) {
            // Each row is tapped with the menu open, and picking a fragment closes the menu.
            main.getSlidingMenu().toggle();
            menu.getChildAt(i + 1).performClick();
            assertEquals(FRAGMENTS[i], shown(main));
            assertFalse(main.getSlidingMenu().isMenuShowing());
        }
        // showHomePage returns to MainFragment from the last fragment shown.
        main.showHomePage();
        assertEquals("MainFragment", shown(main));

        StyleTabMainActivity tabs = Robolectric.buildActivity(StyleTabMainActivity.class).setup().get();
        // The tab bar is the sibling after main_content in their shared parent. Tabs are tapped
        // from last to first, so every tap, including MainFragment's, changes the fragment.
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.main_content).getParent()).getChildAt(1);
        for (int i = FRAGMENTS.length - 1; i >= 0; i--) {
            // The tap goes to the first plain TextView in the tab.
            find(tabBar.getChildAt(i), TextView.class).performClick();
            assertEquals(FRAGMENTS[i], shown(tabs));
        }
        tabs.showHomeTab();
        assertEquals("MainFragment", shown(tabs));

        MainSliderActivity_ slider = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        // The slider host starts on GuicedHomeFragment instead of MainFragment.
        assertEquals("GuicedHomeFragment", shown(slider));
    }

    @Test
    public void titleBarRoutesToTheFragmentsActions() throws Exception {
        login(app, "student", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu header switches from 游客 to the user's nickname once the profile loads.
        TestServer.waitFor(() -> "小明".equals(((TextView) ((ViewGroup) main.getSlidingMenu().getChildAt(0)).getChildAt(0)).getText().toString()));
        // The home fragment's left button toggles the host's sliding menu, first open and then
        // closed.
        fragmentBar(main).getLeftView().performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        fragmentBar(main).getLeftView().performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // The right button starts AppListActivity in search mode through the isSearch extra.
        clickRight(fragmentBar(main));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertTrue(search.getBooleanExtra("isSearch", false));
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, search).setup().get();
        // In search mode the list's title reads 搜索应用, and its left button finishes it.
        assertEquals("搜索应用", ((TextView) find(fragmentBar(list), TextView.class)).getText().toString());
        fragmentBar(list).getLeftView().performClick();
        assertTrue(list.isFinishing());

        // Theme mode 1 makes the tab host's right button open the settings, hosted in
        // FragmentInstaniateActivity_.
        ThemeSettings.setThemeMode(app, 1);
        StyleTabMainActivity tabs = Robolectric.buildActivity(StyleTabMainActivity.class).setup().get();
        clickRight(fragmentBar(tabs));
        Intent settings = shadowOf(tabs).getNextStartedActivity();
        FragmentInstaniateActivity_ host = Robolectric.buildActivity(FragmentInstaniateActivity_.class, settings).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof UserSettingFragment);
        // Inside that host the fragment's own bar is hidden; the host's bar, found from the decor
        // view, shows the settings title.
        assertEquals(View.GONE, fragmentBar(host).getVisibility());
        TitleBar hostBar = find(host.getWindow().getDecorView(), TitleBar.class);
        assertEquals(app.getString(R.string.main_behind_setting), ((TextView) find(hostBar, TextView.class)).getText().toString());
        hostBar.getLeftView().performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void themeTwoShowsUserCenterAndSettingsInItsContent() throws Exception {
        login(app, "student", "123456");
        // Theme mode 2 makes the slider show a name bar above main_content that opens the user
        // centre.
        ThemeSettings.setThemeMode(app, 2);
        MainSliderActivity_ slider = Robolectric.buildActivity(MainSliderActivity_.class).setup().get();
        // The first child of main_content's parent is that name bar.
        TextView top = (TextView) ((ViewGroup) slider.findViewById(R.id.main_content).getParent()).getChildAt(0);
        TestServer.waitFor(() -> "小明".equals(top.getText().toString()));
        top.performClick();
        assertEquals("UserCenterFragment", shown(slider));
        TestServer.waitFor(() -> ((TextView) slider.findViewById(R.id.user_center_nickname)).length() > 0);
        // Editing the nickname in the user centre updates the name bar at once.
        UserTest.edit(slider, R.id.user_center_nickname_edit, "阿明");
        assertEquals("阿明", top.getText().toString());
        // Back returns from the user centre to the home fragment.
        slider.onBackPressed();
        assertEquals("GuicedHomeFragment", shown(slider));

        // find on the activity returns the first TitleBar under its decor view.
        clickRight(find(slider, TitleBar.class));
        assertEquals("UserSettingFragment", shown(slider));
        // Logging out goes back home and resets the bar to 游客; the next back press then finishes
        // the activity.
        slider.findViewById(R.id.user_setting_logout).performClick();
        assertEquals("GuicedHomeFragment", shown(slider));
        assertEquals("游客", top.getText().toString());
        slider.onBackPressed();
        assertTrue(slider.isFinishing());
    }

    @Test
    public void backLeavesEditModeFirst() throws Exception {
        login(app, "student", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        Folder folder = (Folder) home.getView().findViewById(R.id.folder);
        // Waits for the folder's items to load, shown by more than one child, before long-pressing
        // the first one.
        TestServer.waitFor(() -> folder.getChildCount() > 1);
        AdapterView.OnItemLongClickListener longClick = folder.getOnItemLongClickListener();
        // Calls the long-click listener directly, which puts the home fragment into edit mode.
        longClick.onItemLongClick(folder, folder.getChildAt(0), 0, 0);
        assertTrue(home.isInEditMode());

        // Back is handled in order: edit mode is turned off first, then the open menu is closed,
        // and only after that is the activity finished.
        main.onBackPressed();
        assertFalse(home.isInEditMode());
        assertFalse(main.isFinishing());
        main.getSlidingMenu().toggle();
        main.onBackPressed();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openUriFromTheSplashIsOpened() throws Exception {
        String page = server.baseUrl() + "pages/notice.html";
        // An APP_OPEN_URI extra makes the host start an activity whose data is that URI as soon as
        // the host starts.
        Intent intent = new Intent(app, MainActivity.class).putExtra("APP_OPEN_URI", page);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());

        intent = new Intent(app, StyleTabMainActivity.class).putExtra("APP_OPEN_URI", "bjlhdx://salary")
                .putExtra("EXTRA_NOTICE_STYLE_TAB", true);
        StyleTabMainActivity tabs = Robolectric.buildActivity(StyleTabMainActivity.class, intent).setup().get();
        assertEquals("bjlhdx://salary", shadowOf(tabs).getNextStartedActivity().getDataString());
        assertEquals("MessageFragment", shown(tabs));

        // uri(page) stores the page in the intent that main starts; building an activity from that
        // intent shows the slider opens the page too.
        MainSliderActivity_.intent(main).uri(page).start();
        MainSliderActivity_ slider = Robolectric.buildActivity(MainSliderActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf(slider).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreadCountReachesTheShownFragment() throws Exception {
        login(app, "student", "123456");
        // A stored unread count of 3 appears on the home bar's badge at start.
        new PreferenceStore(app).setLong(EventBus.KEY_UNREAD, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BadgeView badge = find(fragmentBar(main), BadgeView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Counts over 99 display as 99+.
        EventBus.getInstance().setMessageCount(120);
        assertEquals("99+", badge.getText().toString());

        StyleTabMainActivity tabs = Robolectric.buildActivity(StyleTabMainActivity.class).setup().get();
        // The tab host's message badge shows the current count. It hides at 0, and hideNoticeNum
        // hides it even when the count is 4.
        BadgeView notice = find(((ViewGroup) tabs.findViewById(R.id.main_content).getParent()).getChildAt(1), BadgeView.class);
        assertEquals("99+", notice.getText().toString());
        EventBus.getInstance().setMessageCount(0);
        assertEquals(View.GONE, notice.getVisibility());
        EventBus.getInstance().setMessageCount(4);
        tabs.hideNoticeNum();
        assertEquals(View.GONE, notice.getVisibility());
    }
}
