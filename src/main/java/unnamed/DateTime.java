/*
 * Pairs a millisecond instant with a Calendar in the default zone for reading its year and month,
 * and formats it with any pattern in the default locale. The calendar is set once, so each
 * instance stands for one fixed moment.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A moment in the device's time zone. */
public class DateTime {
	private final long millis;
	private final Calendar calendar = Calendar.getInstance();

	public DateTime(long millis) {
		this.millis = millis;
		calendar.setTimeInMillis(millis);
	}

	public long getMillis() {
		return millis;
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public int getMonthOfYear() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public String toString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
