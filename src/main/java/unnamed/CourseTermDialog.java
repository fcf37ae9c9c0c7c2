/*
 * Shows a grid of the term's 25 weeks and lets the user say which week is the current one; the
 * tapped week becomes a shifted term start. setTermData must be called after construction, because
 * it looks up the title and grid in the layout set there. The listener receives the new TermInfo
 * after the dialog has been dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

import java.util.Calendar;

/** Shows the term and its 25 weeks; picking a week reports the term as seen from that week. */
public class CourseTermDialog extends Dialog {

	public interface TermSelectListener {
		void onTermSelected(TermInfo termInfo);
	}

	public CourseTermDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.course_term_dialog);
	}

	/**
	 * The week w is reported as a TermInfo whose start lies (currentWeek - w) weeks later, so that
	 * CourseUtils.weeksBetween(start, today) gives w.
	 */
	public void setTermData(final TermInfo current, final TermSelectListener listener, final int currentWeek) {
		((TextView) findViewById(R.id.course_term_title)).setText(getContext().getString(R.string.course_term_title,
				current.getYear(), current.getTerm()));
		String[] weeks = new String[25];
		for (int i = 0; i < weeks.length; i++) {
			// The current week's cell uses the hint string instead of the plain week label. A
			// current week above 25 is never marked.
			weeks[i] = getContext().getString(i + 1 == currentWeek ? R.string.course_main_current_course_hint
					: R.string.course_term_week, String.valueOf(i + 1));
		}
		GridView grid = (GridView) findViewById(R.id.course_term_weeks);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.course_day_item, weeks));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar c = Calendar.getInstance();
				c.setTime(current.getDate());
				// Position p stands for week p+1. With current week 5, tapping week 3 (position 2)
				// moves the start (5-2-1)*7 = 14 days later, so today falls in week 3. Tapping
				// week 8 moves the start 21 days earlier.
				c.add(Calendar.DATE, (currentWeek - position - 1) * 7);
				dismiss();
				listener.onTermSelected(new TermInfo(current.getYear(), current.getTerm(), c.getTime()));
			}
		});
	}
}
