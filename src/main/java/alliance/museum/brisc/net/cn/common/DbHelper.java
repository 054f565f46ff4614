/*
 * Opens the app's SQLite file named by Conf.sqlite at schema version 2 and defines its eleven
 * tables. A new file gets them through onCreate. An existing file at a lower version goes through
 * onUpgrade instead: it first stores a timestamp preference for each city, then drops every table
 * and recreates it empty. That discards all cached museum data and any log rows not yet uploaded.
 * CommonActivity opens this helper and reads and writes the tables.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class DbHelper extends SQLiteOpenHelper {	
	/**
	 * Set only by the one-argument constructor; updateTable reads preferences through it.
	 */
	private Context cxt;	
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);	
	}
	public DbHelper(Context context) {
		// Raising the 2 makes SQLiteOpenHelper call onUpgrade for older files on the next
		// getWritableDatabase.
		super(context, Conf.sqlite, null, 2);
		cxt = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		updateTable(db);	
	}

	/**
	 * Types such as INT(11), VARCHAR(255), YEAR or TIME only set SQLite column affinity; declared
	 * lengths are not enforced, so longer strings are stored as given.
	 */
	private void createTable(SQLiteDatabase db) {
		
		String city = "CREATE TABLE IF NOT EXISTS city (cityid INTEGER PRIMARY KEY NOT NULL, "
				+ "city VARCHAR(255) NOT NULL ," +
						"city_eng VARCHAR(255) NULL DEFAULT NULL)";

		// district refers to city by cityid and museum to district by districtid, but no foreign
		// keys are declared, so a row can name a parent that does not exist.
		String district = "CREATE TABLE IF NOT EXISTS district (districtid INTEGER PRIMARY KEY NOT NULL," +
				"cityid INT(11) NULL DEFAULT NULL, " +
						"district VARCHAR(255) NOT NULL,"
				+ "district_eng VARCHAR(255) NULL DEFAULT NULL)";
		
		// museumid is INT(11) with a separate PRIMARY KEY clause, so unlike INTEGER PRIMARY KEY it
		// is not the rowid; pos defaults to -1 and the flags seal, sign_seal and collect to 0.
		String museum = "CREATE TABLE IF NOT EXISTS museum (museumid INT(11)  NOT NULL ," +
						"name VARCHAR(255)   NOT NULL,"
				+ "name_eng VARCHAR(255) NOT NULL," +
						"districtid INT(11)  NULL DEFAULT NULL, " +
						"street VARCHAR(255) NOT NULL,"
				+ "`street_eng` VARCHAR( 255 ) NULL DEFAULT NULL, " +
						"lane INT(3) NULL DEFAULT NULL,number INT(3) NULL DEFAULT NULL,floor INT(3) NULL DEFAULT NULL,"
				+ "categoryid1 INT(11)  NULL DEFAULT NULL,categoryid2 INT(11)  NULL DEFAULT NULL,"+
						"description TEXT NULL DEFAULT NULL,description_eng TEXT NULL DEFAULT NULL,"
				+ "area INT(5) NULL DEFAULT NULL,established YEAR NULL DEFAULT NULL,"+
						"phone1 VARCHAR(30) NULL DEFAULT NULL,phone2 VARCHAR(30) NULL DEFAULT NULL,"
				+ "email VARCHAR(255) NULL DEFAULT NULL,"+
						"homepage_link VARCHAR(255) NULL DEFAULT NULL,exhibit_link VARCHAR(255) NULL DEFAULT NULL,"
				+ "parking_link VARCHAR(255) NULL DEFAULT NULL,"+
				"ticket_full INT(6)  NULL DEFAULT NULL,ticket_concession INT(6)  NULL DEFAULT NULL, " +
				"ticket_remark TEXT NULL DEFAULT NULL,"+
				"open_mon TIME NULL DEFAULT NULL,open_tue TIME NULL DEFAULT NULL,"+
				"open_wed TIME NULL DEFAULT NULL, open_thu TIME NULL DEFAULT NULL,open_fri TIME NULL DEFAULT NULL, "+
				"open_sat TIME NULL DEFAULT NULL,open_sun TIME NULL DEFAULT NULL, "+
"close_mon TIME NULL DEFAULT NULL,close_tue TIME NULL DEFAULT NULL,close_wed TIME NULL DEFAULT NULL,"+
"close_thu TIME NULL DEFAULT NULL,close_fri TIME NULL DEFAULT NULL,close_sat TIME NULL DEFAULT NULL,"+
"close_sun TIME NULL DEFAULT NULL,"+
"preclose_mon TIME NULL DEFAULT NULL,preclose_tue TIME NULL DEFAULT NULL,preclose_wed TIME NULL DEFAULT NULL,"+
" preclose_thu TIME NULL DEFAULT NULL,"+
"  preclose_fri TIME NULL DEFAULT NULL,"+
" preclose_sat TIME NULL DEFAULT NULL,"+
" preclose_sun TIME NULL DEFAULT NULL,"+
" `open_remark` TEXT NULL DEFAULT NULL ,"+
" `open_remark_eng` TEXT NULL DEFAULT NULL ,"+
" `ticket_remark_eng` TEXT NULL DEFAULT NULL,"+
" `pos` double NULL DEFAULT -1, `hot` DOUBLE NOT NULL DEFAULT '0', seal BOOL DEFAULT 0,"
+ " sign_seal BOOL DEFAULT 0, sign_seal_create DATETIME NULL DEFAULT NULL, "
+"collect BOOL DEFAULT 0, lat varchar(30), lon varchar(30), `a_z` VARCHAR( 255 ) NULL DEFAULT NULL, updated DATETIME NULL DEFAULT NULL,"+
						" PRIMARY KEY (museumid))";

		String category = "CREATE TABLE IF NOT EXISTS category (museum_categoryid INTEGER PRIMARY KEY NOT NULL UNIQUE,"+
			             "category VARCHAR(255) NOT NULL,"+
			             "category_eng VARCHAR(255) NULL DEFAULT NULL)";
		String panorama = "CREATE TABLE IF NOT EXISTS panorama (panoramaid INTEGER PRIMARY KEY NOT NULL UNIQUE,"+
	                      "museumid INT(11) NULL DEFAULT NULL,title VARCHAR(255) NOT NULL,"+
	      "title_eng VARCHAR(255) NULL DEFAULT NULL, imageid_equirect INT(11) NULL DEFAULT NULL)";
		
		// type has no declared type, so it holds values of any kind and defaults to the text
		// 'icon'; both size columns default to -1.
		String image = "CREATE TABLE IF NOT EXISTS image (imageid INTEGER PRIMARY KEY NOT NULL, "
				+ "museumid INT(11) NULL DEFAULT NULL, type NOT NULL DEFAULT 'icon', "
				+ "size INT(11) NULL DEFAULT -1, size_thumbnail INT(11) NULL DEFAULT -1)";
		
		String news = "CREATE TABLE IF NOT EXISTS news (museum_newsid INTEGER PRIMARY KEY NOT NULL UNIQUE," +
				"museumid INT(11) NOT NULL ,"+
				"time DATETIME NOT NULL,"+
				"title VARCHAR(255) NOT NULL,"+	 
				"title_eng VARCHAR(255) NOT NULL,"+		
				"body TEXT NOT NULL,"+
				"body_eng TEXT NOT NULL,"+
				"enabled BOOL DEFAULT 0,"+
				"created DATETIME NOT NULL,"+
				"updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)";
		
		// SQLite accepts the backtick-quoted names; port defaults to 443 and ssl to '1'.
		String server = "CREATE TABLE IF NOT EXISTS server (  `serverid` INT(11)  NOT NULL ,"+
						  "  `servername` VARCHAR(255) NULL DEFAULT NULL,"+
						 "  `hostname` VARCHAR(255) NULL DEFAULT NULL,"+
						  "  `port` INT(5) NULL DEFAULT 443,"+
						  "  `ssl` BOOLEAN NOT NULL DEFAULT '1',"+
						 "  `priority` INT(2)  NULL DEFAULT NULL,"+
						  "  PRIMARY KEY (`serverid`))";
		
		
		// seal has no key, so the same museum and position can be stored more than once.
		String seal = "CREATE TABLE IF NOT EXISTS seal (museumid INT(11) NULL DEFAULT NULL, "+
				 " x INT(11) NULL DEFAULT NULL, "+
				 " y INT(11) NULL DEFAULT NULL, "+
				 " scale DOUBLE NULL DEFAULT NULL,"+
						" type INT(11) NULL DEFAULT NULL, created DATETIME NULL DEFAULT NULL)";
		
		// These four columns are what uploadMsg in CommonActivity serializes; with no declared
		// key, its delete selects rows by the implicit rowid.
		String log = "CREATE TABLE IF NOT EXISTS log (eventtype VARCHAR(255) NOT NULL, "
				+ "relatedid INT(11) NULL DEFAULT NULL, module VARCHAR(255) NOT NULL, "
				+ "time DATETIME NULL DEFAULT NULL)";
		
		String data = "CREATE TABLE IF NOT EXISTS data (museumid INT(11) NULL DEFAULT NULL,"+
				" message TEXT NOT NULL, name VARCHAR(255) NOT NULL,"
				+ " vote FLOAT NOT NULL, ago DATETIME NULL DEFAULT NULL, leave BOOL DEFAULT 0)";
		
		// IF NOT EXISTS turns each statement into a no-op for a table that is already there, so
		// the tables are rebuilt only after updateTable drops them.
		db.execSQL(city);
		db.execSQL(district);
		db.execSQL(museum);
		db.execSQL(category);
		db.execSQL(panorama);
		db.execSQL(image);
		db.execSQL(news);
		db.execSQL(server);
		db.execSQL(seal);
		db.execSQL(log);
		db.execSQL(data); 		
		
	}

	private void updateTable(SQLiteDatabase db) {
		
		SharedPreferences pre = 
			    PreferenceManager.getDefaultSharedPreferences(cxt);  
		// vi defaults to "0" and language to "zh" when unset.
		String vi = pre.getString("vi", "0");
		String language = pre.getString("language", "zh");
		String cityString = "city";
		// Picks the column for the saved language: "zh" reads city, while "en" reads city_eng.
		if(!language.equals("zh")){
			cityString += "_eng";
		}
 int count = 0;
		 // remember a per-city timestamp before the tables are dropped and recreated
		 Cursor c = db.rawQuery("select "+cityString+" from city", null);		 
		 count = c.getCount();
		 // For each city name, e.g. "Hangzhou" with vi "3", the key "Hangzhou_timestamp_3" is set
		 // to "1000000000".
		 for(int i = 0; i<count; i++){
			 c.moveToPosition(i);
		 pre.edit().putString(c.getString(c.getColumnIndex(cityString))+"_timestamp_"+vi, 
				 "1000000000").commit();
		 }
  
		 c.close();
		
		// All eleven tables are dropped, including log, so unsent events are lost along with the
		// cached data.
		db.execSQL("DROP TABLE IF EXISTS city");
		db.execSQL("DROP TABLE IF EXISTS district");
		db.execSQL("DROP TABLE IF EXISTS museum");
		db.execSQL("DROP TABLE IF EXISTS category");
		db.execSQL("DROP TABLE IF EXISTS panorama");
		db.execSQL("DROP TABLE IF EXISTS image");
		db.execSQL("DROP TABLE IF EXISTS news");
		db.execSQL("DROP TABLE IF EXISTS server");
		db.execSQL("DROP TABLE IF EXISTS seal");
		db.execSQL("DROP TABLE IF EXISTS log");
		db.execSQL("DROP TABLE IF EXISTS data");
		// Recreates every table empty through the same createTable path a new file uses.
		onCreate(db);
	}

}
