/*
 * Keeps each user's chosen term and course list in course.db: one term row per token, and course
 * rows keyed by token and course id. Every method opens the database, creates the tables if
 * needed, does one operation and closes it again, so no connection is held between calls. Rows
 * become CourseItem objects by turning each column into a JSON string property that Gson maps onto
 * the fields, and saveCourse does the reverse. Column names and CourseItem field names must
 * therefore stay identical.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's term and courses in the app's own SQLite database, keyed by the login name (token). */
public class CourseStorage {
	/** [0] a course that runs, [1] one the server deleted. */
	public static final String[] COURSE_STATUS = { "1", "0" };
	private static final Gson gson = new Gson();

	/**
	 * Because every open creates both tables, callers need no setup step. IF NOT EXISTS makes the
	 * repeated statements harmless.
	 */
	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("course.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS term (token TEXT PRIMARY KEY, year TEXT, term TEXT, date TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS course (courseId TEXT, token TEXT, year TEXT, term TEXT, name TEXT,"
				+ " place TEXT, weekday INTEGER, startSection INTEGER, endSection INTEGER, startWeek INTEGER,"
				+ " endWeek INTEGER, status TEXT, updateAt TEXT, PRIMARY KEY (token, courseId))");
		return db;
	}

	/** The user's saved term, or the term today falls in. */
	public static TermInfo loadTermInfo(Context context, String token) {
		SQLiteDatabase db = open(context);
		Cursor c = db.rawQuery("SELECT year, term, date FROM term WHERE token = ?", new String[] { token });
		// A stored date that is not in yyyy-MM-dd form makes CourseUtils.parseDate throw. When the
		// user has no row, the term worked out from today is returned but not saved.
		TermInfo ti = c.moveToFirst() ? new TermInfo(c.getString(0), c.getString(1), CourseUtils.parseDate(c.getString(2)))
				: CourseUtils.termOf(CourseUtils.today());
		c.close();
		db.close();
		return ti;
	}

	public static void saveTermInfo(Context context, TermInfo ti, String token) {
		ContentValues v = new ContentValues();
		v.put("token", token);
		v.put("year", ti.getYear());
		v.put("term", ti.getTerm());
		v.put("date", CourseUtils.formatDate(ti.getDate()));
		SQLiteDatabase db = open(context);
		// With token as the primary key, CONFLICT_REPLACE keeps exactly one term row per user.
		db.insertWithOnConflict("term", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** The user's courses of the year and term that run in the week, of the status (any when null). */
	public static List<CourseItem> queryCourses(Context context, String token, String year, String term, String status,
			int week) {
		// rawQuery binds only strings, but the INTEGER affinity of the week columns makes the
		// comparison numeric. For example, a course running weeks 9 to 12 matches week 10, even
		// though "10" < "9" as text.
		String w = String.valueOf(week);
		SQLiteDatabase db = open(context);
		String sql = "SELECT * FROM course WHERE token = ? AND year = ? AND term = ? AND startWeek <= ? AND endWeek >= ?";
		Cursor c = status == null
				? db.rawQuery(sql + " ORDER BY weekday, startSection", new String[] { token, year, term, w, w })
				: db.rawQuery(sql + " AND status = ? ORDER BY weekday, startSection", new String[] { token, year, term, w, w, status });
		List<CourseItem> list = new ArrayList<CourseItem>();
		while (c.moveToNext()) {
			JsonObject row = new JsonObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every value, numbers included, becomes a string property. Gson converts a string
				// such as "3" into the int fields of CourseItem.
				row.addProperty(c.getColumnName(i), c.getString(i));
			}
			list.add(gson.fromJson(row, CourseItem.class));
		}
		c.close();
		db.close();
		return list;
	}

	/** The latest update stamp of the user's courses, "" when none is stored. */
	public static String getMaxUpdateAt(Context context, String token) {
		SQLiteDatabase db = open(context);
		// ifnull turns the null max of a user with no courses into "", so the query always returns
		// one row for moveToFirst. Stamps are compared as text, so the latest stamp is the
		// greatest string.
		Cursor c = db.rawQuery("SELECT ifnull(max(updateAt), '') FROM course WHERE token = ?", new String[] { token });
		c.moveToFirst();
		String max = c.getString(0);
		c.close();
		db.close();
		return max;
	}

	public static void deleteTermCourses(Context context, String token, String term) {
		SQLiteDatabase db = open(context);
		// Removes the term's courses across every year stored for the user.
		db.delete("course", "token = ? AND term = ?", new String[] { token, term });
		db.close();
	}

	/** Stores the course, replacing the user's course of the same id. */
	public static void saveCourse(Context context, CourseItem ci) {
		ContentValues v = new ContentValues();
		// Each field, ints included, is stored in its string form. Gson leaves null fields out of
		// the tree, so those columns end up NULL in the replaced row.
		for (Map.Entry<String, JsonElement> e : gson.toJsonTree(ci).getAsJsonObject().entrySet()) {
			v.put(e.getKey(), e.getValue().getAsString());
		}
		SQLiteDatabase db = open(context);
		// Replacing on the primary key (token, courseId) turns a save of an existing course into
		// an update.
		db.insertWithOnConflict("course", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
}
