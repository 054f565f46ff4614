/*
 * Application subclass that starts the Baidu location client and keeps the last fix and city. When
 * the "signloc" preference is on, each fix launches a background task. The task measures the
 * great-circle distance from the fix to every museum in the SQLite "museum" table, stores each
 * distance in km and stamps the nearest unsealed museum within 50 m. It also sets up two
 * BMapManager instances whose error callbacks show toasts through the static instance published in
 * onCreate.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.ui.AllianceActivity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyLocation extends Application {
	/**
	 * Created in onCreate, where myListener is registered on it, so it receives the fixes handled
	 * by MyLocationListenner.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	/**
	 * NotifyLister.onNotify vibrates this for 1000 ms, so it must be assigned before a position
	 * alert fires.
	 */
	public Vibrator mVibrator01;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	/**
	 * Last fix, written by the listener and read by each distance task as the point every museum
	 * is measured from.
	 */
	public double latitude;
	public double longitude;

	/**
	 * Two fixed decimals, used for the km value stored in the "pos" column.
	 */
	private DecimalFormat df;

	/**
	 * Radius in metres, so getDistance returns metres and the 50 threshold in the task is metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;
	/**
	 * Degrees-to-radians factor for getDistance.
	 */
	private double rad = 3.1415926535897932 / 180.0;

	/**
	 * Opened lazily by the first distance task and then kept for later tasks and for
	 * onPostExecute.
	 */
	private SQLiteDatabase db;
	private SharedPreferences pre;
	public TextView mTv;
	private String mData;

	private boolean loc;
	
	private Context cxt;

	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		cxt = this;

		df = new DecimalFormat("0.00");

		// Preferences are opened here because the listener uses pre without a null check. The
		// database opens with the first distance task: the launcher deletes and recreates the
		// file on a new version, after this runs.
		pre = PreferenceManager.getDefaultSharedPreferences(cxt);

		super.onCreate();

		Log.d("locSDK_Demo1", "... Application onCreate... pid=" + android.os.Process.myPid());

		// Must come before initEngineManager, whose failure toast and the listeners reach the
		// context through getInstance(); until this line getInstance() returns null.
		mInstance = this;

		initEngineManager(this);

		// 获取地图控制器
		mBMapMan = new BMapManager(this);
		// 初始化地图,设置key
		boolean isSuccess = mBMapMan.init(mStrKey, new MyGeneralListener());
		// setNotifyInternal is only called when init on mBMapMan reports success.
		if (isSuccess)
			mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		
	}

	/**
	 * Keeps the message even when no TextView is attached, so toMyString can still return it;
	 * exceptions from setText are printed, not rethrown.
	 */
	public void logMsg(String str) {
		try {
			mData = str;
			if (mTv != null) {
				mTv.setText(mData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last string passed to logMsg, or null if logMsg was never called.
	 */
	public String toMyString() {
		return mData;
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix with latitude or longitude of exactly 0 is treated as no fix. The scan also
			// runs only while the "signloc" preference is true; each task fills its own lists.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// Publishes the city through a static field of AllianceActivity, overwritten on
				// every fix.
				AllianceActivity.strCity = location.getCity();

				System.out.println("lat:" + latitude);
				System.out.println("lon:" + longitude);
				System.out.println("city:" + AllianceActivity.strCity);

				// Read on every fix, so switching the preference takes effect from the next fix.
				loc = pre.getBoolean("signloc", false);

				if (latitude != 0 && longitude != 0 && loc) {
					// A fresh task is needed per fix because an AsyncTask instance can be executed
					// only once.
					AsyncTaskDistance asyncTaskDistance = new AsyncTaskDistance();
					asyncTaskDistance.execute();
				}
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 位置提醒回调函数
	 * 
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(1000);
		}
	}

	/**
	 * Haversine formula: s = 2·asin(√(sin²(Δφ/2) + cosφ1·cosφ2·sin²(Δλ/2))) times the radius.
	 * Example: two points 0.001° of latitude apart on one meridian give Δφ ≈ 1.7453e-5 rad, about
	 * 111.3195 m.
	 */
	public double getDistance(double lat_a, double lng_a, double lat2,
			double lng2) {
		double radLat1 = (lat_a * rad);
		double radLat2 = (lat2 * rad);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng2) * rad;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals: Math.round(s·10000)/10000.0, e.g. 111.319490… becomes 111.3195.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * doInBackground fills the lists and stores every museum's distance. onPostExecute stamps
	 * the nearest museum within 50 m. Lists, pos and dis belong to the task, so a fix that comes
	 * while an earlier task still runs does not touch them.
	 */
	private final class AsyncTaskDistance extends AsyncTask<Object, Object, Object> {
		/**
		 * Parallel lists: index i in each refers to the same museum row, and pos indexes into all
		 * of them.
		 */
		private ArrayList<String> idArray = new ArrayList<String>();
		private ArrayList<String> nameArray = new ArrayList<String>();
		private ArrayList<String> latArray = new ArrayList<String>();
		private ArrayList<String> lonArray = new ArrayList<String>();
		private ArrayList<String> signArray = new ArrayList<String>();
		/**
		 * -1 in pos means no museum lies within 50 m; -1 in dis means no candidate has been seen
		 * yet.
		 */
		private int pos = -1;
		private double dis = -1;

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (pos != -1) {
				// Only a museum whose sign_seal is still "0" is stamped, so a museum already
				// sealed is neither updated again nor logged again.
				if (signArray.get(pos).equals("0")) {
					Time time = new Time();
					time.setToNow();
					// Time.month is 0-based, hence the +1; the parts are not zero-padded.
					String strTime = time.year + "-" +
							(time.month + 1) + "-" + time.monthDay;

					ContentValues cv = new ContentValues();
					cv.put("sign_seal", "1");
					cv.put("sign_seal_create", strTime);
					db.update("museum", cv, "museumid=?", new String[] { idArray.get(pos) });
					// Records a "seal_find" event with the museum name as the related id, using
					// the same open database.
					MyLog.log(pre, db, "seal_find", nameArray.get(pos));
				}
			}
			
			onCancelled();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The database is opened here, on the worker thread, and the handle is kept for later
			// tasks.
			if (db == null)
				db = new DbHelper(cxt).getWritableDatabase();
			Cursor c = db.rawQuery("select sign_seal,"
					+ " museumid, lat, lon, name from museum", null);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String lat = c.getString(c.getColumnIndex("lat"));
					String lon = c.getString(c.getColumnIndex("lon"));
					// Rows with empty or "0" coordinates are skipped, so they take no part in the
					// scan and their "pos" column is left unchanged.
					if (!lat.trim().equals("") && !lat.equals("0")
							&& !lon.trim().equals("") && !lon.equals("0")) {
						idArray.add(c.getString(c.getColumnIndex("museumid")));
						latArray.add(c.getString(c.getColumnIndex("lat")));
						lonArray.add(c.getString(c.getColumnIndex("lon")));
						signArray.add(c.getString(c.getColumnIndex("sign_seal")));
						nameArray.add(c.getString(c.getColumnIndex("name")));
					}
				}
			}
			c.close();

			// All "pos" updates share one transaction; without setTransactionSuccessful,
			// endTransaction would roll every one back.
			db.beginTransaction();
			for (int i = 0; i < idArray.size(); i++) {
				// Stored coordinates are text, so Double.valueOf throws NumberFormatException on a
				// non-numeric value.
				double distance = getDistance(Double.valueOf(latArray.get(i)),
						Double.valueOf(lonArray.get(i)), latitude, longitude);

				// Strict comparison keeps the earlier row on a tie; for example, rows at 30 m and
				// 20 m leave pos on the 20 m row.
				if (distance < 50) {
					if (dis > distance || dis == -1) {
						dis = distance;
						pos = i;
					}
				}

				ContentValues cv = new ContentValues();
				// Metres to km with two decimals, e.g. 1234.5678 m is stored as "1.23".
				cv.put("pos", df.format(distance / 1000));
				db.update("museum", cv, "museumid=?", new String[] { idArray.get(i) });
			}
			db.setTransactionSuccessful();
			db.endTransaction();

			return null;
		}

	}

	public static MyLocation getInstance() {
		return mInstance;
	}

	private static MyLocation mInstance = null;
	/**
	 * Cleared by MyGeneralListener when the permission callback reports 300.
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";

	@Override
	public void onTerminate() {
		// Destroys the manager created in initEngineManager and nulls it so it is not reused.
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; other codes are ignored.
			if (iError == 2) {
				Toast.makeText(MyLocation.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(MyLocation.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						MyLocation.getInstance().getApplicationContext(),
						"请在 DemoApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				// Other code can check this flag to see that the key was rejected.
				MyLocation.getInstance().m_bKeyRight = false;
			}
		}
	}

	/**
	 * Reuses an existing manager but calls init on every call; a failed init shows a toast and
	 * nothing more.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(
					MyLocation.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
}
