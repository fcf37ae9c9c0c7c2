/*
 * Holds one course as Gson fills it from the server's JSON or from a database row, and as
 * CourseStorage.saveCourse writes it back field by field. The field names must therefore match the
 * course table's columns. Gson uses the package-private empty constructor.
 */
package unnamed;

/**
 * One course of a user's term as the server sends it: its weekday (1 Monday .. 7 Sunday), its periods
 * and the weeks it runs, its status (CourseStorage.COURSE_STATUS) and update stamp.
 */
public class CourseItem {
	String courseId;
	String token;
	String year;
	String term;
	String name;
	String place;
	int weekday;
	int startSection;
	int endSection;
	int startWeek;
	int endWeek;
	String status;
	String updateAt;

	CourseItem() {
	}

	/** A course added by hand to the user's term. */
	public CourseItem(String token, TermInfo termInfo, String name, String place, int weekday, int startSection,
			int endSection, int startWeek, int endWeek) {
		// The id is the "local-" prefix plus the current millisecond. saveCourse replaces any
		// stored course with the same token and id.
		this.courseId = "local-" + System.currentTimeMillis();
		this.token = token;
		this.year = termInfo.getYear();
		this.term = termInfo.getTerm();
		this.name = name;
		this.place = place;
		this.weekday = weekday;
		this.startSection = startSection;
		this.endSection = endSection;
		this.startWeek = startWeek;
		this.endWeek = endWeek;
		this.status = CourseStorage.COURSE_STATUS[0];
		// "" is the smallest text value, so a hand-added course never raises
		// CourseStorage.getMaxUpdateAt above the server's stamps.
		this.updateAt = "";
	}
}
