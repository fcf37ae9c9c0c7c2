/*
 * Date rules for the timetable: which teaching week a day falls in, which term a day belongs to
 * when none is saved, and the yyyy-MM-dd text the database stores. It also names the two broadcast
 * actions the day pages listen for, and sends the courses-changed one only to the app's own
 * package.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CourseUtils {
	public static final String ACTION_PAGE_CHANGED = "com.belnevia.course.PAGE_CHANGED";
	public static final String ACTION_COURSES_CHANGED = "com.belnevia.course.COURSES_CHANGED";

	public static Date today() {
		return new Date();
	}

	/** The teaching week of the day, counted from 1 in the week the term starts. */
	public static int weeksBetween(Date termStart, Date day) {
		// Days are counted in local time. A day 9 days after the start gives floorDiv(9,7)+1 =
		// week 2. A day 1 day before the start gives -1+1 = week 0.
		return (int) Math.floorDiv(epochDay(day) - epochDay(termStart), 7) + 1;
	}

	private static long epochDay(Date d) {
		// Adding the zone offset before dividing puts each day boundary at local midnight rather
		// than at UTC midnight.
		return Math.floorDiv(d.getTime() + TimeZone.getDefault().getOffset(d.getTime()), DateUtils.DAY_IN_MILLIS);
	}

	/** Tells the day pages to reload their courses. */
	public static void notifyCoursesChanged(Context context) {
		context.sendBroadcast(new Intent(ACTION_COURSES_CHANGED).setPackage(context.getPackageName()));
	}

	/** The term a day falls in when none is set: term 1 from September (August on), term 2 from March. */
	static TermInfo termOf(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		int month = c.get(Calendar.MONTH) + 1;
		// Months are 1-based here. January to July belong to the school year that began the year
		// before: May of year Y gives school year Y-1.
		int schoolYear = c.get(Calendar.YEAR) - (month >= 8 ? 0 : 1);
		// The first term covers August to January, the second February to July.
		boolean first = month >= 8 || month < 2;
		c.clear();
		// clear() drops the time of day, so the start is local midnight on 1 September of the
		// school year or 1 March of the following calendar year.
		c.set(first ? schoolYear : schoolYear + 1, first ? Calendar.SEPTEMBER : Calendar.MARCH, 1);
		// Steps forward to the first Monday on or after the 1st, so that teaching weeks run Monday
		// to Sunday.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DATE, 1);
		}
		return new TermInfo(schoolYear + "-" + (schoolYear + 1), first ? "1" : "2", c.getTime());
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
		} catch (ParseException e) {
			// Wraps the checked exception so that callers such as loadTermInfo need no try block.
			// The exception message is the text that failed to parse.
			throw new IllegalArgumentException(text, e);
		}
	}
}
