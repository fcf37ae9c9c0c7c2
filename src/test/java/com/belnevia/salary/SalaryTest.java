/*
 * Robolectric tests of the salary summary and monthly details screens against the stub server's
 * salary data. Most tests sign in as teacher first. summary() opens SalaryMainActivity, waits for
 * the loading view to hide and then advances the looper 2 s for delayed UI work. The tests cover
 * the summary values, opening a month, failure and retry, pull to refresh, picking a month in the
 * details list and bad intent extras.
 */
package com.belnevia.salary;

import static com.belnevia.bjlhdx.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.bjlhdx.TestServer;
import com.belnevia.widget.views.DynamicEmptyView;

import java.util.Calendar;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SalaryTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private SalaryMainActivity summary() throws Exception {
		SalaryMainActivity a = Robolectric.buildActivity(SalaryMainActivity.class).setup().get();
		// The DynamicEmptyView covers the screen while loading or after a failure; GONE means data
		// arrived.
		TestServer.waitFor(() -> a.findViewById(R.id.dynamicEmptyView).getVisibility() == View.GONE);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return a;
	}

	@Test
	public void summaryShowsLatestSalaryMonthsAndOpensAMonth() throws Exception {
		login(app, "teacher", "abcdef");
		SalaryMainActivity a = summary();
		View root = a.getWindow().getDecorView();
		assertEquals("7390.50", text(root, R.id.salary_main_salary_num));
		assertEquals("T20001", text(root, R.id.salary_main_user_name_text));
		// The card number is formatted into a string resource, so the expected text is built from
		// the same resource with the masked number.
		assertEquals(a.getString(R.string.salary_card_hint, "6222 0202 **** 3388"), text(root, R.id.salary_main_user_card_text));
		assertEquals("2025年3月", text(a.findViewById(R.id.salary_main_first_item), R.id.salary_item_month));
		assertEquals("6440.00", text(a.findViewById(R.id.salary_main_third_item), R.id.salary_item_amount));
		// Items run newest first, so the second item opens the month before the first item's
		// month; year and month go as string extras, and the month is not zero-padded.
		a.findViewById(R.id.salary_main_second_item).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(SalaryDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2025", details.getStringExtra("YEAR"));
		assertEquals("2", details.getStringExtra("MONTH"));
	}

	@Test
	public void failureShowsFailedViewAndATapRetries() throws Exception {
		// Only USER_NAME is stored and nobody signs in. The request fails with the server's "not
		// signed in" message, yet the screen still shows the stored name.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_NAME", "teacher").commit();
		SalaryMainActivity a = Robolectric.buildActivity(SalaryMainActivity.class).setup().get();
		DynamicEmptyView empty = a.findViewById(R.id.dynamicEmptyView);
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
		// Child 1 of the empty view holds its message text, here the failure message.
		assertEquals(app.getString(R.string.empty_failed), ((TextView) empty.getChildAt(1)).getText().toString());
		assertEquals("teacher", text(a.getWindow().getDecorView(), R.id.salary_main_user_name_text));
		login(app, "teacher", "abcdef");
		// After a real sign-in, tapping the failed view retries the load.
		empty.performClick();
		TestServer.waitFor(() -> empty.getVisibility() == View.GONE);
		assertEquals("T20001", text(a.getWindow().getDecorView(), R.id.salary_main_user_name_text));
	}

	@Test
	public void pullStretchesAndReloadsDetailsOpensThisMonthBackCloses() throws Exception {
		login(app, "teacher", "abcdef");
		SalaryMainActivity a = summary();
		View scroll = a.findViewById(R.id.salary_main_scrollview_layout);
		View header = a.findViewById(R.id.salary_main_layout);
		// The pull-to-stretch handler is the scroll view's touch listener, called here directly
		// with synthetic events.
		View.OnTouchListener pull = shadowOf(scroll).getOnTouchListener();
		// This is the header's layout height before pulling; a down followed by a 300 px move
		// enlarges it.
		int base = header.getLayoutParams().height;
		pull.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
		assertTrue(header.getLayoutParams().height > base);
		// Removing teacher's entry before the release makes the reload that the release starts
		// return no data.
		server.data("salary").getAsJsonObject().remove("teacher");
		pull.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
		// Releasing snaps the header back to its original height and reloads; the empty result
		// shows -- placeholders.
		assertEquals(base, header.getLayoutParams().height);
		TestServer.waitFor(() -> "--".equals(text(a.getWindow().getDecorView(), R.id.salary_main_salary_num)));
		assertEquals("--年--月", text(a.findViewById(R.id.salary_main_first_item), R.id.salary_item_month));

		// With no month loaded, the details button falls back to the current month. MONTH is
		// Calendar.MONTH plus 1 because Calendar months start at 0.
		a.findViewById(R.id.salary_main_to_detail).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		Calendar now = Calendar.getInstance();
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), details.getStringExtra("YEAR"));
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), details.getStringExtra("MONTH"));
		// action_back is the back view of the title bar, and tapping it finishes the activity.
		a.findViewById(R.id.action_back).performClick();
		assertTrue(a.isFinishing());
	}

	private static void pick(ListView list, int year, int month) {
		// The change button sits in row 0, the month header. Its dialog holds year and month
		// NumberPickers, and the positive button applies them.
		list.getAdapter().getView(0, null, list).findViewById(R.id.salary_details_change).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.date_picker_year)).setValue(year);
		((NumberPicker) dialog.findViewById(R.id.date_picker_month)).setValue(month);
		// The positive button reloads the list for the picked month.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void detailsShowTheMonthPickAnotherAndNoData() throws Exception {
		login(app, "teacher", "abcdef");
		// The month given in the extras shows six rows: row 0 is the month header, row 3 is an
		// item named 课时补贴 and row 5 holds 7390.50, the amount the summary showed for the latest
		// month.
		Intent intent = new Intent(app, SalaryDetailsActivity.class).putExtra("YEAR", "2025").putExtra("MONTH", "3");
		SalaryDetailsActivity d = Robolectric.buildActivity(SalaryDetailsActivity.class, intent).setup().get();
		ListView list = d.findViewById(R.id.salary_details_listview);
		DynamicEmptyView empty = d.findViewById(R.id.dynamicEmptyView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("2025年3月", text(list.getAdapter().getView(0, null, list), R.id.salary_details_month));
		assertEquals("课时补贴", text(list.getAdapter().getView(3, null, list), R.id.salary_details_item_name));
		assertEquals("7390.50", text(list.getAdapter().getView(5, null, list), R.id.salary_details_item_amount));
		assertEquals(View.GONE, empty.getVisibility());

		pick(list, 2025, 2);
		// The second month picked has one row fewer, so row 4 is its last.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("6140.00", text(list.getAdapter().getView(4, null, list), R.id.salary_details_item_amount));

		// A month with no data empties the list, and the empty view shows the no-data message.
		pick(list, 2025, 7);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(d.getString(R.string.salary_month_no_data), ((TextView) empty.getChildAt(1)).getText().toString());
	}

	@Test
	public void badExtrasSendNothingAndTitleBarActions() throws Exception {
		// YEAR is not a number and MONTH is missing, so no request is sent: no adapter is set and
		// the empty view's text stays blank.
		SalaryDetailsActivity d = Robolectric.buildActivity(SalaryDetailsActivity.class, new Intent().putExtra("YEAR", "x")).setup().get();
		ListView list = d.findViewById(R.id.salary_details_listview);
		DynamicEmptyView empty = d.findViewById(R.id.dynamicEmptyView);
		assertNull(list.getAdapter());
		assertEquals("", ((TextView) empty.getChildAt(1)).getText().toString());

		// The first child of content is the wrapping layout, and its first child is the title bar.
		// In that bar, child 0 is back and child 1 is the home action.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		bar.getChildAt(1).performClick();
		// Child 1 sends the BELNEVIA_TOHOME broadcast, and it is the first broadcast recorded.
		assertEquals("BELNEVIA_TOHOME", shadowOf(app).getBroadcastIntents().get(0).getAction());
		bar.getChildAt(0).performClick();
		assertTrue(d.isFinishing());
	}
}
