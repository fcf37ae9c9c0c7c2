/*
 * Robolectric tests of the Messages screen in the main activity against the stub server, whose
 * "messages" JSON data the tests read and change directly. A test signs in through the splash,
 * opens the fragment from the sliding menu and waits for the list to settle. Each query stores the
 * newest id as the user's cursor and the shown messages in a per-user cache, which the cursor and
 * cache helpers read back. Pull gestures fetch newer or older pages, a long click or the title bar
 * deletes one message or all of them, and the server's push/send endpoint delivers pushes that
 * raise the unread badge.
 */
package com.belnevia.wisedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.sdk.model.entity.Request;
import com.belnevia.sdk.service.MapSerializableProvider;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.wisedu.activity.MainActivity;
import com.belnevia.wisedu.activity.MessageFragment;
import com.belnevia.wisedu.activity.SplashActivity_;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.entity.CursorEntity;
import com.belnevia.wisedu.entity.TalkMsgEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.TypeLiteral;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import unnamed.AccountManager;
import unnamed.EventBus;
import unnamed.LogoutCallback;
import unnamed.MessageCommands;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private StubServer server;
    private LauncherApplication app;
    /**
     * Set by open together with pullList and list, and replaced when a test opens the screen
     * again; the helpers below all act on these.
     */
    private MessageFragment fragment;
    private PullToRefreshListView pullList;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user the splash signs in with, and with it the push channel. */
    private void login(String name, String password) throws Exception {
        // The name and password go where the splash reads them.
        new PreferenceStore(app).setString(AccountManager.KEY_USER_NAME, name);
        new PreferenceStore(app).setString(AccountManager.KEY_PASSWORD, password);
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // setup() does not wait for the sign-in answer, so the test polls until a token exists.
        TestServer.waitFor(() -> AccountManager.getInstance(app).getToken() != null);
    }

    /** Opens Messages from the main screen's menu; waits until the first query is answered. */
    private void open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the menu item replaces the main content with the Messages fragment, which the
        // next line reads.
        tap(activity, R.string.main_menu_messages);
        fragment = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        pullList = (PullToRefreshListView) fragment.getView().findViewById(R.id.talkList);
        list = pullList.getRefreshableView();
        settle();
    }

    private void tap(MainActivity activity, int item) {
        // The menu items are the children of the sliding menu's first child and are taken to be
        // TextViews; every item whose text equals the string is clicked.
        ViewGroup menu = (ViewGroup) activity.getSlidingMenu().getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().equals(app.getString(item))) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** Runs the main looper until the list's loading and refresh indicators went away. */
    private void settle() throws Exception {
        TestServer.waitFor(() -> {
            // Runs 300 ms of the main looper per poll, until the empty view and the pull list's
            // children 0 and 2 are all GONE.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return fragment.getView().findViewById(R.id.dynamicEmptyView).getVisibility() == View.GONE
                    && pullList.getChildAt(0).getVisibility() == View.GONE && pullList.getChildAt(2).getVisibility() == View.GONE;
        });
    }

    /** A pull gesture on the list: dy > 0 pulls down at its top, dy < 0 up at its end. */
    private void pull(int dy) {
        // A pull down only refreshes at the list's top and a pull up only at its end, so the
        // selection moves there first and the looper runs 100 ms to lay it out.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        // The down event is at y 200 and the move and up events are at 200 + dy, all with one
        // timestamp; dy 300 drags from 200 to 500.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
    }

    private String subject(int position) {
        // Builds a fresh row from the adapter instead of reading visible children, so rows that
        // are off screen can be checked too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.message_subject)).getText().toString();
    }

    private long id(int position) {
        // Ids are strings on the entity and numbers in the server data.
        return Long.parseLong(((TalkMsgEntity) list.getAdapter().getItem(position)).getMessageId());
    }

    private JsonObject serverMessage(long id) {
        // Returns the live JSON object, so a test can change a status and the server answers from
        // the changed data; returns null when no message has that id.
        for (JsonElement e : server.data("messages").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long send(String user, String subject) throws Exception {
        // Posts a form to push/send and reads the new message's id from the response body; the
        // subject is URL-encoded because it holds non-ASCII text.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "push/send").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("userName=" + user + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&body=b").getBytes("UTF-8"));
        }
        return Long.parseLong(new String(http.getInputStream().readAllBytes(), "UTF-8"));
    }

    private CursorEntity cursor(String user) {
        // Reads the cursor stored for this user name.
        return new MapSerializableProvider<String, CursorEntity>(app, TypeLiteral.get(CursorEntity.class)).get(user, null);
    }

    @SuppressWarnings("unchecked")
    private List<TalkMsgEntity> cache(String user) {
        // Request(1) through MessageCommands returns the user's cached messages.
        return (List<TalkMsgEntity>) app.getInstance(MessageCommands.class).execute(user, new Request(1)).getData();
    }

    /**
     * Clicks a button of the latest dialog, the confirmation shown before a delete.
     */
    private void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void openShowsNewestMessagesKeepsCursorAndCacheThenCachedAndNewer() throws Exception {
        login("student", "123456");
        open();
        // The first page holds 20 messages, ids 25 down to 6, newest first, and the cursor keeps
        // the newest id, 25.
        assertEquals(20, list.getCount());
        assertEquals(25, id(0));
        assertEquals(6, id(19));
        assertEquals("毕业设计开题", subject(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2025届毕业设计开题答辩将于第3周进行。", ((TextView) row.findViewById(R.id.message_body)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.message_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(25, cursor("student").getMessageCurosr());
        assertEquals(20, cache("student").size());

        // The second open shows the 20 cached messages first, then a query for ids above cursor 25
        // puts the new one on top, giving 21 and moving the cursor to it.
        long added = send("student", "新消息");
        open();
        TestServer.waitFor(() -> list.getCount() == 21);
        assertEquals(added, id(0));
        assertEquals(added, cursor("student").getMessageCurosr());
    }

    @Test
    public void answerAfterLeavingTheMessagesStillKeepsCursorAndCache() throws Exception {
        login("student", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.string.main_menu_messages);
        // Going back home before the first answer arrives does not lose it: the cursor and cache
        // are still written.
        tap(activity, R.string.main_menu_home);
        TestServer.waitFor(() -> cache("student").size() == 20);
        assertEquals(25, cursor("student").getMessageCurosr());
    }

    @Test
    public void pullDownFetchesNewerPullUpOlderUntilTheEnd() throws Exception {
        login("student", "123456");
        open();
        // The first pull down finds nothing newer, so the list keeps its 20 rows.
        pull(300);
        settle();
        long added = send("student", "下拉得到的消息");
        pull(300);
        settle();
        assertEquals(21, list.getCount());
        assertEquals("下拉得到的消息", subject(0));
        assertEquals(added, cursor("student").getMessageCurosr());

        // A pull up fetches the five older messages, ids 5 to 1, so 21 + 5 = 26 with id 1 last.
        pull(-300);
        settle();
        assertEquals(26, list.getCount());
        assertEquals(1, id(25));
        // At the end a further pull up adds nothing, and the one after it does not even show the
        // footer indicator, which is checked without settle.
        pull(-300);
        settle();
        assertEquals(26, list.getCount());
        pull(-300);
        assertEquals(View.GONE, pullList.getChildAt(2).getVisibility());
    }

    @Test
    public void deleteOneAndAllOnTheServerAndLocally() throws Exception {
        login("student", "123456");
        open();
        // A long click on position 1 (id 24), then the confirmation, deletes that message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> list.getCount() == 19);
        // The server marks the message DELETED instead of removing it, and the cache drops it too.
        assertEquals("DELETED", serverMessage(24).get("status").getAsString());
        assertEquals(19, cache("student").size());
        // After the delete, a pull up adds the five older messages: 19 + 5 = 24.
        pull(-300);
        settle();
        assertEquals(24, list.getCount());

        // Child 1 of the title bar is the delete-all action; the negative button cancels it and
        // nothing changes.
        titleBar().getChildAt(1).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(24, list.getCount());
        titleBar().getChildAt(1).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> list.getCount() == 0);
        // Once the list is empty, the empty view shows neither its first child nor the loading
        // text.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ViewGroup empty = (ViewGroup) fragment.getView().findViewById(R.id.dynamicEmptyView);
        assertTrue(empty.getChildAt(0).getVisibility() != View.VISIBLE
                && !((TextView) empty.getChildAt(1)).getText().toString().equals(app.getString(R.string.empty_loading)));
        // Delete-all reaches the oldest message, 1, but leaves message 26, which the list never
        // showed, UNREAD; the delete cursor records 25, the newest id the list held.
        assertEquals("DELETED", serverMessage(1).get("status").getAsString());
        assertEquals("UNREAD", serverMessage(26).get("status").getAsString());
        assertEquals(25, cursor("student").getMessageDeleteCursor());
        assertEquals(0, cache("student").size());
        // Reopening the screen still shows nothing.
        open();
        assertEquals(0, list.getCount());
    }

    @Test
    public void unreadCountShowsOnTheBadgeAndIsStoredNotForLoggedOut() throws Exception {
        login("student", "123456");
        open();
        // onMessageNotify stores the count under EventBus.KEY_UNREAD and shows it on the badge; a
        // count of 0 hides the badge.
        fragment.onMessageNotify(3);
        assertEquals(3, new PreferenceStore(app).getLong(EventBus.KEY_UNREAD, 0));
        BadgeView badge = badge();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        fragment.onMessageNotify(0);
        assertEquals(View.GONE, badge.getVisibility());

        // The logout callbacks do nothing; logging out is enough for the next notify to leave the
        // badge hidden.
        AccountManager.getInstance(app).logout(new LogoutCallback() {
            public void onStart() {
            }

            public void onSuccess() {
            }

            public void onFailure(Exception e) {
            }
        });
        fragment.onMessageNotify(5);
        assertEquals(View.GONE, badge.getVisibility());
    }

    private ViewGroup titleBar() {
        // The title bar is the first child of the pull list's grandparent.
        return (ViewGroup) ((ViewGroup) pullList.getParent().getParent()).getChildAt(0);
    }

    /** The badge over the title bar's left action. */
    private BadgeView badge() {
        // Second child inside the title bar's first child.
        return (BadgeView) ((ViewGroup) titleBar().getChildAt(0)).getChildAt(1);
    }

    @Test
    public void pushedMessageRaisesTheBadgeAndComesWithTheNextRefresh() throws Exception {
        login("student", "123456");
        open();
        send("student", "推送的消息");
        // The push arrives over the channel that login opened; waiting on the stored unread count
        // ensures it was handled before the badge is checked.
        TestServer.waitFor(() -> new PreferenceStore(app).getLong(EventBus.KEY_UNREAD, 0) == 1);
        assertEquals("1", badge().getText().toString());
        assertEquals(View.VISIBLE, badge().getVisibility());
        // A pull down brings the pushed message to the top and hides the badge again.
        pull(300);
        settle();
        assertEquals("推送的消息", subject(0));
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void emptyListAndFailedDelete() throws Exception {
        // Marking messages 26 and 27 DELETED in the server data leaves the teacher's first query
        // empty.
        login("teacher", "abcdef");
        for (long id : new long[] {26, 27}) {
            serverMessage(id).addProperty("status", "DELETED");
        }
        open();
        assertEquals(0, list.getCount());
        // A pull from the end on the empty list also returns nothing.
        pullList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullList.setRefreshing();
        assertEquals(0, list.getCount());

        // With 27 set back to READ, onClick reloads the list and shows that one message.
        serverMessage(27).addProperty("status", "READ");
        fragment.onClick(null);
        settle();
        assertEquals(1, list.getCount());
        // With the server stopped, the delete fails; 20 rounds of idling with 50 ms sleeps give
        // about 1 s for the failure to come back, after which the list, the cache and the delete
        // cursor (0) are unchanged.
        server.stop();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, list.getCount());
        assertEquals(1, cache("teacher").size());
        assertEquals(0, cursor("teacher").getMessageDeleteCursor());
    }
}
