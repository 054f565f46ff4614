/*
 * Inserts one "click" row into the "log" table with the module and related id. The time is current
 * epoch seconds plus the stored "time_dif" offset.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class MyLog {
	public static void log(SharedPreferences pre, SQLiteDatabase db, String mode, String relate) {
		// The first ten digits of the 13-digit millisecond count give whole seconds.
		String time1 = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		int time2 = pre.getInt("time_dif", 0);
		ContentValues cv = new ContentValues();
		cv.put("eventtype", "click");
		cv.put("relatedid", relate);
		cv.put("module", mode);
		cv.put("time", Integer.valueOf(time1)+time2);
		db.insert("log", "", cv);
	}
}
