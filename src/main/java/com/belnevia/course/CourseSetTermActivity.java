/*
 * Screen that shows the user's stored term, as a year span, a term number and a start date, and
 * posts the edited values to the server's setUserTerm method. The answer goes to the static
 * callback, so it reaches whatever object set it last. Saving neither stores the term locally nor
 * closes the screen.
 */
package com.belnevia.course;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.belnevia.bjlhdx.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CourseStorage;
import unnamed.CourseUtils;
import unnamed.ResponseCallback;
import unnamed.TermInfo;

/** Chooses the school year, term and start date and sends them as the user's term (setUserTerm). */
public class CourseSetTermActivity extends Activity {
	/** The timetable that takes the setUserTerm answer; CourseMainActivity sets itself. */
	public static ResponseCallback callback;

	private Spinner yearSpinner;
	private Spinner termSpinner;
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_set_term);
		yearSpinner = (Spinner) findViewById(R.id.course_set_term_year);
		termSpinner = (Spinner) findViewById(R.id.course_set_term_term);
		datePicker = (DatePicker) findViewById(R.id.course_set_term_date);
		TermInfo ti = CourseStorage.loadTermInfo(this,
				PreferenceManager.getDefaultSharedPreferences(this).getString("USER_NAME", ""));
		// Parses the first four characters of the stored year span as y; a shorter or non-numeric
		// year makes this throw. The spinner then offers three spans, (y-1)-y, y-(y+1) and
		// (y+1)-(y+2).
		int y = Integer.parseInt(ti.getYear().substring(0, 4));
		yearSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { (y - 1) + "-" + y, y + "-" + (y + 1), (y + 1) + "-" + (y + 2) }));
		// Index 1 is the middle entry, which is the stored year's own span.
		yearSpinner.setSelection(1);
		// The stored term is 1-based and the spinner 0-based: term "2" selects position 1. The
		// term entries come from the layout.
		termSpinner.setSelection(Integer.parseInt(ti.getTerm()) - 1);
		Calendar c = Calendar.getInstance();
		c.setTime(ti.getDate());
		// Calendar.MONTH and DatePicker both count months from 0, so the month is passed on
		// unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.course_set_term_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.course_set_term_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar start = Calendar.getInstance();
				// clear() zeroes every field first, so the start date is midnight in the device's
				// time zone rather than the current time of day.
				start.clear();
				start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				// The year is sent as the spinner's text exactly as shown. The term goes back to a
				// 1-based string.
				TermInfo term = new TermInfo((String) yearSpinner.getSelectedItem(),
						String.valueOf(termSpinner.getSelectedItemPosition() + 1), start.getTime());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("year", term.getYear());
				params.put("term", term.getTerm());
				// The date is sent as text formatted by CourseUtils.formatDate rather than as a
				// Date.
				params.put("date", CourseUtils.formatDate(term.getDate()));
				ApiClient.getInstance(getApplicationContext()).post("/oCourseService?_m=setUserTerm", callback,
						params, term);
			}
		});
	}
}
