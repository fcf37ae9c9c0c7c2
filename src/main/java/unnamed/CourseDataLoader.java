/*
 * Turns the server's JSON course list into CourseItem objects stamped with the user's token, and
 * picks one weekday's courses out of a list for a day page. Any parse failure ends in null,
 * including an empty or "null" answer: its null list makes the loop throw, and the catch returns
 * null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CourseDataLoader {
	private static final Gson gson = new Gson();

	/** The courses of a JSON list, each owned by the token; null for a bad answer. */
	public static List<CourseItem> parseCourses(String json, String token) {
		try {
			List<CourseItem> list = gson.fromJson(json, new TypeToken<List<CourseItem>>() {}.getType());
			for (CourseItem ci : list) {
				ci.token = token;
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** The courses of one weekday (1 Monday .. 7 Sunday), all of them for null, in their order. */
	public static List<CourseItem> loadCourses(List<CourseItem> courses, Integer weekday) {
		List<CourseItem> day = new ArrayList<CourseItem>();
		for (CourseItem ci : courses) {
			// Unboxing happens only after the null check. For example, weekday 3 keeps only
			// Wednesday's courses.
			if (weekday == null || ci.weekday == weekday) {
				day.add(ci);
			}
		}
		return day;
	}
}
