/*
 * Form screen that builds one CourseItem from its fields, stores it through CourseStorage for the
 * user's current term, signals that the courses changed, and closes. Back closes without saving
 * anything.
 */
package com.belnevia.course;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnevia.bjlhdx.R;

import unnamed.CourseItem;
import unnamed.CourseStorage;
import unnamed.CourseUtils;
import unnamed.ToastUtils;

/** Adds a course of the user's term by hand: name, place, weekday, periods and weeks. */
public class CourseAddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_add);
		findViewById(R.id.course_add_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.course_add_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Spinner positions start at 0 and the stored values at 1, so position 0 gives 1. With nothing
	 * selected the position is -1, which gives 0.
	 */
	private int selected(int spinnerId) {
		return ((Spinner) findViewById(spinnerId)).getSelectedItemPosition() + 1;
	}

	private void save() {
		String name = ((EditText) findViewById(R.id.course_add_name)).getText().toString().trim();
		// The name is trimmed, so one made only of spaces counts as empty: a toast shows and the
		// screen stays open.
		if (name.length() == 0) {
			ToastUtils.show(this, getString(R.string.course_name_empty));
			return;
		}
		// Reads the same "USER_NAME" key that ShareprefenceUtil writes, or an empty string when
		// none is stored. It becomes the course's owner and picks that user's term.
		String token = PreferenceManager.getDefaultSharedPreferences(this).getString("USER_NAME", "");
		// The five selections go in constructor order: weekday, start period, end period, start
		// week, end week, each taken from its spinner as is.
		CourseStorage.saveCourse(this, new CourseItem(token, CourseStorage.loadTermInfo(this, token), name,
				((EditText) findViewById(R.id.course_add_place)).getText().toString().trim(),
				selected(R.id.course_add_weekday), selected(R.id.course_add_start_section),
				selected(R.id.course_add_end_section), selected(R.id.course_add_start_week),
				selected(R.id.course_add_end_week)));
		// Comes after the save so whatever is notified finds the new course stored; finish() comes
		// last.
		CourseUtils.notifyCoursesChanged(this);
		finish();
	}
}
