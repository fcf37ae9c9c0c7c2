/*
 * Lists one weekday's courses for the week chosen in CourseMainActivity.selectedWeek, and rebuilds
 * the list whenever the app broadcasts that the courses or the page changed. The day, term and
 * token travel in the arguments bundle, so the fragment still has them when it is rebuilt with the
 * empty constructor. load reads them back, queries CourseStorage for the running courses of that
 * week, keeps the day's courses and fills the adapter. The receiver is registered in onCreateView
 * and unregistered in onDestroyView, so load only runs while the adapter exists.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevia.bjlhdx.R;
import com.belnevia.course.CourseMainActivity;

/** One weekday's courses (dayIndex 0 Monday .. 6 Sunday) in CourseMainActivity.selectedWeek. */
public class CourseDayFragment extends Fragment {
	private ArrayAdapter<String> adapter;
	/**
	 * The receiver does not check which action fired, because both actions mean the list must be
	 * rebuilt.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	/**
	 * The framework recreates a fragment through its no-argument constructor and then restores its
	 * arguments bundle.
	 */
	public CourseDayFragment() {
	}

	public CourseDayFragment(int dayIndex, TermInfo termInfo, String token) {
		Bundle args = new Bundle();
		args.putInt("day", dayIndex);
		args.putSerializable("term", termInfo);
		args.putString("token", token);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_day_fragment, container, false);
		ListView list = (ListView) v.findViewById(R.id.course_day_list);
		list.setEmptyView(v.findViewById(R.id.course_day_empty));
		// The adapter must exist before the first load and before the receiver is registered,
		// because load clears and refills it.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.course_day_item);
		list.setAdapter(adapter);
		load();
		IntentFilter filter = new IntentFilter(CourseUtils.ACTION_COURSES_CHANGED);
		filter.addAction(CourseUtils.ACTION_PAGE_CHANGED);
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. CourseUtils.notifyCoursesChanged
		// sends its broadcast with the app's own package set.
		getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		return v;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void load() {
		TermInfo ti = (TermInfo) getArguments().getSerializable("term");
		adapter.clear();
		// dayIndex starts at 0 but CourseItem.weekday starts at 1, hence the +1: page 0 shows
		// weekday 1. The query already orders rows by weekday and startSection, so the day's list
		// comes out in period order.
		for (CourseItem ci : CourseDataLoader.loadCourses(CourseStorage.queryCourses(getActivity(),
				getArguments().getString("token"), ti.getYear(), ti.getTerm(), CourseStorage.COURSE_STATUS[0],
				CourseMainActivity.selectedWeek), getArguments().getInt("day") + 1)) {
			adapter.add(getString(R.string.course_day_item, ci.startSection, ci.endSection, ci.name, ci.place));
		}
	}
}
