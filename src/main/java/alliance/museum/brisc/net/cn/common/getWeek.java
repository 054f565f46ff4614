/*
 * Maps a date's weekday to a three-letter lowercase key through the default-zone Calendar.
 */
package alliance.museum.brisc.net.cn.common;

import java.sql.Date;
import java.util.Calendar;

/**
 * Names a date's weekday the way the museum table's open_, close_ and preclose_ columns end:
 * "mon" to "sun".
 */
public class getWeek {
	private static final String[] WEEKS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes WEEKS: Sunday
		// is 0, "sun", and Saturday is 6, "sat".
		return WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
