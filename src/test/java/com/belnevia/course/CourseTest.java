/*
 * Robolectric tests of the course timetable screens against the stub server's course data. They
 * cover opening the week view, syncing changed courses, picking weeks and terms, adding a course
 * and handling an empty term. Each test signs in as student in setUp, stores a term start with
 * term() and opens CourseMainActivity with open(), which waits for the progress dialog to go away.
 * page() reads one weekday's list, title() reads the week header and dialog() waits for a dialog's
 * text. changeOnServer edits the server's data in place, so the next fetch sees a changed course.
 */
package com.belnevia.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import stubserver.StubServer;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;
import unnamed.CoursePagerAdapter;
import unnamed.CourseStorage;
import unnamed.ProgressDialogHelper;
import unnamed.TermInfo;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * This is the weekday index with Monday as 0. DAY_OF_WEEK is 1 for Sunday, so Sunday gives
	 * (1+5)%7 = 6 and Monday gives (2+5)%7 = 0.
	 */
	private static final int TODAY = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		// Every test starts signed in as student; login returns only once the account manager
		// reports that user.
		TestServer.login(app, "student", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Term 1 of 2026-2027 as the user's term, started on the Monday weeksAgo weeks back. */
	private void term(String user, int weeksAgo) {
		Calendar c = Calendar.getInstance();
		// Going back TODAY days lands on this week's Monday, and 7*weeksAgo more days lands on an
		// earlier Monday. With weeksAgo 2 the current week is week 3, as the first test checks.
		c.add(Calendar.DATE, -TODAY - 7 * weeksAgo);
		CourseStorage.saveTermInfo(app, new TermInfo("2026-2027", "1", c.getTime()), user);
	}

	private CourseMainActivity open() throws Exception {
		CourseMainActivity a = Robolectric.buildActivity(CourseMainActivity.class).setup().get();
		// mDialog is a static field, so the wait covers whichever progress dialog was shown last;
		// null means none was shown.
		TestServer.waitFor(() -> ProgressDialogHelper.mDialog == null || !ProgressDialogHelper.mDialog.isShowing());
		return a;
	}

	/** The courses shown on day page i (0 Monday). */
	private static String page(CourseMainActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.course_main_pager);
		// Selecting the page and then idling the main looper runs the pending UI work, so the
		// page's fragment has a view before it is read.
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ((CoursePagerAdapter) pager.getAdapter()).getItem(i).getView()
				.findViewById(R.id.course_day_list);
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			// Each item's first line is kept, and everything up to the last "节 " is removed,
			// leaving the course name. A line such as "1-2节 高等数学" gives 高等数学. Names end with ';',
			// so an empty day gives "".
			s.append(((String) list.getAdapter().getItem(k)).split("\n")[0].replaceAll(".*节 ", "")).append(';');
		}
		return s.toString();
	}

	private static String title(CourseMainActivity a) {
		return ((TextView) a.findViewById(R.id.course_main_title_hint)).getText().toString();
	}

	/** The showing dialog's view of exactly this text, once there is one. */
	private static View dialog(String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		// found is cleared on each poll, so views from an earlier dialog or an earlier poll never
		// linger.
		TestServer.waitFor(() -> {
			found.clear();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			}
			// findViewsWithText matches substrings and ignores case, so only views whose whole
			// text equals the wanted text are kept.
			found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private void changeOnServer(int i, String name) {
		// Edits the server's live JSON, so the app's next fetch sees the change without a server
		// restart.
		JsonObject c = server.data("course").getAsJsonObject().getAsJsonArray("courses").get(i).getAsJsonObject();
		c.addProperty("name", name);
		// A later updateAt marks the course as changed. The day is made by appending i+1 to a
		// fixed prefix, so it stays a valid single-digit day only for i up to 8.
		c.addProperty("updateAt", "2026-12-0" + (i + 1) + " 08:00:00");
	}

	@Test
	public void openingFetchesTheTermAndShowsTheWeeksCoursesOnTheirWeekdays() throws Exception {
		term("student", 2);
		CourseMainActivity a = open();
		// A term that started two Mondays ago puts today in week 3, marked as the current week.
		assertEquals("第3周（本周）", title(a));
		assertEquals(TODAY, ((ViewPager) a.findViewById(R.id.course_main_pager)).getCurrentItem());
		ViewGroup indicator = (ViewGroup) a.findViewById(R.id.course_main_indicator);
		// The indicator's child at TODAY holds a dot that is selected for the page being shown.
		assertTrue(((ViewGroup) indicator.getChildAt(TODAY)).getChildAt(0).isSelected());
		assertEquals("高等数学;大学英语;", page(a, 0));
		assertEquals("大学物理;程序设计;", page(a, 1));
		assertEquals("数据结构;", page(a, 3));
		// After paging to day 3, the indicator follows the pager.
		assertTrue(((ViewGroup) indicator.getChildAt(3)).getChildAt(0).isSelected());

		// A start 30 weeks back is past the term's end. A toast says the term is over, and the
		// title shows week 25, the last week, marked as not the current week.
		term("student", 30);
		a = open();
		assertEquals("本学期课程已结束，请切换查看下学期课。", ShadowToast.getTextOfLatestToast());
		assertEquals("第25周（非本周）", title(a));
		assertEquals("社团活动;", page(a, 5));
	}

	@Test
	public void localCoursesAskWhetherToSyncTheServersUpdates() throws Exception {
		term("student", 2);
		open();
		// The first open stored the courses locally. Changing the server afterwards makes the next
		// open find a difference and ask what to do.
		changeOnServer(0, "高等数学A");
		CourseMainActivity a = open();
		dialog("课程信息有变动，是否同步最新课程信息？");
		// Choosing to ignore keeps the local name.
		dialog("忽略").performClick();
		assertEquals("高等数学;大学英语;", page(a, 0));

		// Reopening asks again because ignoring did not adopt the server's change; choosing 同步
		// replaces the local copy.
		a = open();
		dialog("同步").performClick();
		TestServer.waitFor(() -> {
			// idleFor also advances the looper's clock by 100 ms on each poll, so delayed messages
			// run as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "同步成功，课程表已是最新。".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals("高等数学A;大学英语;", page(a, 0));

		changeOnServer(1, "大学英语B");
		open();
		// The prompt appeared because course 1 changed. Pointing the server setting at a path with
		// no data before tapping sync makes the sync fail and offer a retry.
		ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, server.baseUrl() + "none/");
		dialog("同步").performClick();
		dialog("同步失败，是否重新同步");
	}

	@Test
	public void syncButtonReplacesTheTermsCoursesOrReportsWhyNot() throws Exception {
		term("student", 2);
		open();
		// This course exists only locally; it is added to show that a sync replaces the term's
		// courses instead of merging them.
		CourseStorage.saveCourse(app, new unnamed.CourseItem("student", CourseStorage.loadTermInfo(app, "student"),
				"自习", "图书馆", 1, 9, 10, 1, 25));
		CourseMainActivity a = open();
		changeOnServer(1, "大学英语B");
		// Tapping sync in the add menu hides the menu and shows a progress dialog.
		a.findViewById(R.id.course_add_dialog_sync).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.course_main_add_layout).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Waits until the local-only 自习 entry is gone, which means the list was replaced.
		TestServer.waitFor(() -> !"高等数学;大学英语;自习;".equals(page(a, 0)));
		assertEquals("高等数学;大学英语B;", page(a, 0));
		// Advances the main looper 3 s so that delayed messages run before the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("同步成功，课程表已是最新。", ShadowToast.getTextOfLatestToast());

		ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, server.baseUrl() + "none/");
		CourseMainActivity b = open();
		b.findViewById(R.id.course_add_dialog_sync).performClick();
		// The real sleep gives the background request time to fail before the looper is advanced.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		dialog("同步失败，是否重新同步");

		// With no active network, tapping sync shows a toast whose text contains -1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CourseMainActivity c = open();
		c.findViewById(R.id.course_add_dialog_sync).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("-1"));
	}

	@Test
	public void titlePicksAWeekSettingsSetTheTermAndAddAddsACourse() throws Exception {
		term("student", 2);
		CourseMainActivity a = open();
		a.findViewById(R.id.course_top_middle_layout).performClick();
		// The week picker is a grid in the dialog that opens when the title is tapped; position 9
		// is week 10.
		GridView weeks = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.course_term_weeks);
		weeks.performItemClick(null, 9, 9);
		assertEquals("第10周（非本周）", title(a));
		// Week 10 shows a different Tuesday from week 3, so the courses shown depend on each
		// course's week range.
		assertEquals("大学物理;数据库原理;", page(a, 1));

		a.findViewById(R.id.course_add_dialog_setting).performClick();
		CourseSetTermActivity s = Robolectric.buildActivity(CourseSetTermActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		((Spinner) s.findViewById(R.id.course_set_term_term)).setSelection(1);
		// Saving term 2 (spinner index 1) stores the new term and restarts the main screen with
		// CLEAR_TOP.
		s.findViewById(R.id.course_set_term_save).performClick();
		TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent reopen = shadowOf(app).getNextStartedActivity();
		// The mask tests only the CLEAR_TOP bit, so other flags on the intent don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("2", CourseStorage.loadTermInfo(app, "student").getTerm());

		CourseMainActivity b = open();
		// Term 2 has a different Monday.
		assertEquals("操作系统;", page(b, 0));
		b.findViewById(R.id.course_add_dialog_add).performClick();
		CourseAddActivity add = Robolectric.buildActivity(CourseAddActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Saving without a name shows a toast and keeps the screen open.
		add.findViewById(R.id.course_add_save).performClick();
		assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((TextView) add.findViewById(R.id.course_add_name)).setText("自习");
		((Spinner) add.findViewById(R.id.course_add_start_section)).setSelection(8);
		((Spinner) add.findViewById(R.id.course_add_end_section)).setSelection(9);
		((Spinner) add.findViewById(R.id.course_add_end_week)).setSelection(24);
		// Spinner indices are zero-based: 8 and 9 are sections 9 and 10, and 24 is week 25,
		// matching the course saved in the sync test.
		add.findViewById(R.id.course_add_save).performClick();
		assertTrue(add.isFinishing());
		// The new course appears after 操作系统 once the day list reloads.
		TestServer.waitFor(() -> "操作系统;自习;".equals(page(b, 0)));
	}

	@Test
	public void anEmptyTermShowsNoCoursesAndBackClosesTheMenuFirst() throws Exception {
		// Signs in as teacher, whose term has no courses on the server; this second login replaces
		// student.
		TestServer.login(app, "teacher", "abcdef");
		term("teacher", 2);
		CourseMainActivity a = open();
		assertEquals("", page(a, 0));
		// The empty view is looked up from the decor view because it lives in the day page's
		// fragment.
		assertEquals(View.VISIBLE, a.getWindow().getDecorView().findViewById(R.id.course_day_empty).getVisibility());
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Each back press is a down/up pair. The first press leaves the add menu hidden and the
		// activity open; only the second finishes it.
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		assertEquals(View.GONE, a.findViewById(R.id.course_main_add_layout).getVisibility());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		assertTrue(a.isFinishing());
	}
}
