/*
 * Runs the book, payment and timetable activities against a stub server that is started before
 * each test and stopped after it, with "student" logged in by default. Each table is read from its
 * TableLayout: child 0 is the header, and every row is followed by a divider, so N data rows give
 * 2 + 2N children. Because rows arrive asynchronously, loaded() waits for that child count before
 * anything is asserted. Rows are compared as their cell texts joined with "|", and navigation is
 * driven by clicking the activities' buttons.
 */
package uapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
public class UappTest {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1. Calendar.SUNDAY is 1, so Sunday maps to index 0, which
	 * matches the label that txt_week shows.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The account differs between the student and teacher cases, so this must run before any
		// activity is built.
		login("student");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void login(String name) {
		// commit() writes synchronously, so the name is stored before the next buildActivity call.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("USER_NAME", name).commit();
	}

	/** The texts of row i of the table (child i; rows alternate with divider lines). */
	private static String row(TableLayout table, int i) {
		TableRow tr = (TableRow) table.getChildAt(i);
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < tr.getChildCount(); c++) {
			// Cells are joined with "|", so an empty last cell leaves a trailing "|". The
			// timetable assertions rely on that.
			s.append(c > 0 ? "|" : "").append(((TextView) tr.getChildAt(c)).getText());
		}
		return s.toString();
	}

	private static TableLayout loaded(Activity a, int tableId, int children) throws Exception {
		final TableLayout table = (TableLayout) a.findViewById(tableId);
		// Waits on the child count rather than a fixed delay, because the server's answer fills
		// the table after setup() returns.
		TestServer.waitFor(() -> table.getChildCount() == children);
		return table;
	}

	@Test
	public void booksShowTheAccountsRowsAndBackCloses() throws Exception {
		BookTable a = Robolectric.buildActivity(BookTable.class).setup().get();
		// 2 + 2 * 3 means the header and its divider plus three book rows, each with its divider.
		// Index 2 is the first book and index 6 is the third.
		TableLayout table = loaded(a, R.id.booklist, 2 + 2 * 3);
		assertEquals("书名|作者|出版社", row(table, 0));
		assertEquals("数据结构|严蔚敏|清华大学出版社", row(table, 2));
		assertEquals("围城|钱锺书|人民文学出版社", row(table, 6));
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void paymentsShowTheAccountsRows() throws Exception {
		PaymentTable a = Robolectric.buildActivity(PaymentTable.class).setup().get();
		TableLayout table = loaded(a, R.id.paymentlist, 2 + 2 * 3);
		// Index 4 is the second data row.
		assertEquals("2026-09-03 12:10|-12.50|108.00|食堂", row(table, 4));
		a.findViewById(R.id.pbtn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void dayTimetableOpensOnTodayAndStepsToSundayAndMonday() throws Exception {
		TimeTable a = Robolectric.buildActivity(TimeTable.class).setup().get();
		final TextView week = (TextView) a.findViewById(R.id.txt_week);
		TableLayout table = loaded(a, R.id.timelist, 2 + 2 * 16);
		assertEquals(WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], week.getText().toString());
		// 2 + 2 * 5 is the sixth period row. Only its first cell, the period name, is checked.
		assertEquals("附加节", row(table, 2 + 2 * 5).split("\\|")[0]);
		// Steps back one day per click and waits for the label to change before clicking again, so
		// clicks never outrun the loads. On a Sunday the loop makes no clicks.
		while (!week.getText().toString().equals("星期日")) {
			String before = week.getText().toString();
			a.findViewById(R.id.pre).performClick();
			TestServer.waitFor(() -> !week.getText().toString().equals(before));
		}
		// Waits on the row content, not the label, because the rows can update after the label
		// does.
		TestServer.waitFor(() -> row(table, 2 + 2 * 12).equals("第10节|晚自习"));
		assertEquals(2 + 2 * 16, table.getChildCount());
		a.findViewById(R.id.next).performClick();
		TestServer.waitFor(() -> week.getText().toString().equals("星期一"));
		TestServer.waitFor(() -> row(table, 2).equals("第1节|高等数学"));
		// Monday has no course in period 10, so the row ends in an empty cell after the "|".
		assertEquals("第10节|", row(table, 2 + 2 * 12));
	}

	@Test
	public void badAnswerShowsTheToastAndAnAccountWithoutDataAnEmptyTable() throws Exception {
		// Pointing the server setting at the "none/" path gives the timetable an answer it cannot
		// use.
		ConfigPrefs.putString(RuntimeEnvironment.getApplication(), AppConfig.KEY_SERVER_URL, server.baseUrl() + "none/");
		TimeTable t = Robolectric.buildActivity(TimeTable.class).setup().get();
		TestServer.waitFor(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) t.findViewById(R.id.txt_week)).getText().toString());
		// Only the header and its divider remain.
		assertEquals(2, ((ViewGroup) t.findViewById(R.id.timelist)).getChildCount());

		// ConfigPrefs keeps the bad URL, so it must be restored before the second activity is
		// built.
		ConfigPrefs.putString(RuntimeEnvironment.getApplication(), AppConfig.KEY_SERVER_URL, server.baseUrl());
		login("teacher");
		TimeTable e = Robolectric.buildActivity(TimeTable.class).setup().get();
		TableLayout table = loaded(e, R.id.timelist, 2 + 2 * 16);
		for (int p = 0; p < 16; p++) {
			// The teacher account has no timetable data, yet all 16 period rows are still built,
			// each with an empty course cell.
			assertTrue(row(table, 2 + 2 * p).endsWith("|"));
		}
	}
}
