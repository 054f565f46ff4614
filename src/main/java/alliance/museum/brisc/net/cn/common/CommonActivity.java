/*
 * Base activity for the app's screens. onCreate makes the window fullscreen without a title,
 * records the display size, and opens the shared SQLite database through DbHelper. It then applies
 * the saved language, or the device language on first launch, and starts a background upload of
 * the event log once that table holds more than three rows. Only a subclass whose simple name is
 * AllianceActivity compares the stored app version and the museum row count to reset the sync
 * timestamp. The layout helpers size views through the SetSize built from the display size, and
 * onDestroy closes the database depending on a preference.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.download.HttpClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends Activity {
	public static String TAG ="";
	public Context cxt; 
	public SetSize size;
	/**
	 * Pixel width and height of the default display, read in onCreate and passed to SetSize.
	 */
	public int SW;
	public int SH;	
	public  SharedPreferences pre;
	public int getW;
	public int getH;
	public  Intent intent;	
	protected FrameLayout.LayoutParams FLLP;
	protected LinearLayout.LayoutParams LLLP;
	protected BitmapCache bmp; 
	protected Locale locale;
	private DbHelper helper;	
	protected SQLiteDatabase db;
	protected HttpClient httpClient;
	protected String language;
	private PackageInfo info;
	public final String tag="alliance";
	protected Boolean signW = false;
	public Drawable bg;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press (repeat count 0) finishes with a fade; repeats of a held back
		// key go to super. Menu shows the dialog built by MyDialog and reports the key as handled.
		boolean sign = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			MyDialog.onCreateDialog(cxt).show();
		} else {
			sign = super.onKeyDown(keyCode, event);
		}
		return sign;
	}
	public void switchLanguage(Locale locale)
	{
	    Resources resources = getResources(); 
	    Configuration config = resources.getConfiguration(); 
	    DisplayMetrics dm = resources.getDisplayMetrics(); 
	    // Writes the locale into the shared Configuration and pushes it back, so later resource
	    // lookups in this process use it.
	    config.locale = locale; 	    
	    resources.updateConfiguration(config, dm);
	}
	private void setLanguage(String language)
	{
		Resources resources = getResources(); 
		Configuration config = resources.getConfiguration(); 
		DisplayMetrics dm = resources.getDisplayMetrics(); 
		// Only the exact code "zh" selects Locale.CHINA; any other value, e.g. "fr" or "en", gives
		// Locale.ENGLISH.
		if(language.equals("zh")){
			config.locale =Locale.CHINA;
		}else{
			config.locale = Locale.ENGLISH;
		}		 
		resources.updateConfiguration(config, dm);
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// The preference defaults to true, so the helper and database are closed unless sign_close
		// was stored as false.
		if(pre.getBoolean("sign_close", true)){
			helper.close();
			db.close();
		}
		System.gc();
	}
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cxt = this;
		Log.e(TAG, getLocalClassName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		 WindowManager wm = getWindowManager();	
		 Display display = wm.getDefaultDisplay();
		 SW = display.getWidth();
		 SH = display.getHeight();
		 System.out.println("SW="+SW+ "  SH="+SH);
		 intent = new Intent();
		 pre = PreferenceManager.getDefaultSharedPreferences(cxt);
		 // The version check runs before the database is opened, so deleteDatabase removes the
		 // file before DbHelper reopens and recreates it below.
		 if(cxt.getClass().getSimpleName().equals("AllianceActivity")){
			 String vi = pre.getString("vi","");		
			 try {
				    info = cxt.getPackageManager().getPackageInfo(getPackageName(), 0);
				    Log.i(TAG,info.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			 // a new app version resets the sync timestamp and the local database
			 if(!vi.equals(info.versionName)){
				 pre.edit().putString("timestamp", null).commit();
				 cxt.deleteDatabase(Conf.sqlite);
			 }
			 // Stores the current version so the next launch compares against it.
			 pre.edit().putString("vi", info.versionName).commit();
		 }
		 // db starts null in every new instance, so each activity opens its own helper and
		 // writable database here.
		 if (db == null) {
			 helper = new DbHelper(cxt);
			 db = helper.getWritableDatabase();  
		}
		
		 
		 if(cxt.getClass().getSimpleName().equals("AllianceActivity")){
		 	 Cursor	c = db.rawQuery("select museumid from museum", null);		 	 
		 	 // An empty museum table clears the stored timestamp, the same reset a version change
		 	 // causes.
		 	 if(c.getCount()==0){
				 pre.edit().putString("timestamp", null).commit(); 
		 	 }
		 	 c.close();
		 }

		 bg = getResources().getDrawable(R.drawable.bg_all);

		 size = new SetSize(SW, SH);
		 bmp=BitmapCache.getInstance();	
			language = pre.getString("language", "");
			// On first launch the device language code, e.g. "zh", is saved and passed to
			// MyLog.log with "0"; later launches reuse the saved value.
			if (language.equals("")) {
				locale = Locale.getDefault();
				language = locale.getLanguage();
				pre.edit().putString("language", language).commit();				
				MyLog.log(pre, db, language, "0");
			} 
			Log.i("alliance",language);
			setLanguage(language);
			Cursor	c = db.rawQuery("select * from log",null);
			 // An upload starts only above three rows: four logged events trigger one, three do
			 // not.
			 if(c.getCount()>3){
			BriscAsyncTask task=new BriscAsyncTask();
			 task.execute();
			 }
			c.close();	
	}
	/**
	 * Scales w and h through size.getW and size.getH and adds the layout weight.
	 */
	public LinearLayout.LayoutParams setLP(int w,int h,int weight){
		return new LinearLayout.LayoutParams(size.getW(w), size.getH(h), weight);	
	}
	public LinearLayout.LayoutParams setLPs(int w,int h){
		return new LinearLayout.LayoutParams(size.getW(w), size.getH(h));	
	}
	public LinearLayout.LayoutParams setLP(int w,int h){
		// -1 and -2 map to FILL_PARENT and WRAP_CONTENT; any other value is used as raw pixels,
		// without passing through size.
		if(w == -1){
			w = LinearLayout.LayoutParams.FILL_PARENT;
		}else if(w ==-2){
			w = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		if(h == -1){
			h = LinearLayout.LayoutParams.FILL_PARENT;
		}else if(h ==-2){
			h = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		return new LinearLayout.LayoutParams(w,h);	
	}
	private final  class BriscAsyncTask extends AsyncTask<Object,Object,Object>{
		
		/**
		 * Calls onCancelled directly after the result arrives; here that only runs the superclass
		 * method.
		 */
		@Override
		public void  onPostExecute(Object result){
			super.onPostExecute(result);			
			onCancelled();
		}
		
		@Override
		public void  onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		public void onCancelled(){
			super.onCancelled();
		}


		@Override
		protected Object doInBackground(Object... params) {		
			uploadMsg();
			return null;
		}}
	/**
	 * Sends every log row as one JSON array. The rows sent are deleted only when the server
	 * answers "0", so a failed upload keeps them for a later launch, and rows written meanwhile
	 * stay for the next upload. Errors from the delete are ignored.
	 */
	private void uploadMsg(){
		Cursor c = db.rawQuery("select * from log", null);	
		if(c.getCount()>0){
			JSONArray jsonArray = new JSONArray();
			String eventtype,relatedid,module,time;
			while(c.moveToNext()){
				eventtype = c.getString(c.getColumnIndex("eventtype"));
				relatedid = c.getString(c.getColumnIndex("relatedid"));
				module = c.getString(c.getColumnIndex("module"));
				time = c.getString(c.getColumnIndex("time"));
				JSONObject obj = new JSONObject();
				try {
					obj.put("eventtype", eventtype);
					obj.put("module", module);
					obj.put("relatedid", relatedid);
					obj.put("time", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				jsonArray.put(obj);
			}
			// The server URL and token fall back to empty strings when unset; only a reply of "0"
			// counts as success.
			String urlServer = pre.getString("urlServer", "");
			String token = pre.getString("token", "");
			if((new HttpClient()).uploadStatue(urlServer, jsonArray, token, "submitlog")
					.equals("0")){
				Log.i(TAG, "upload_log_success");
				try{
				 // The LIMIT takes the count read before the upload: with 5 rows sent, the 5
				 // lowest rowids are removed.
				 db.execSQL("DELETE FROM log WHERE rowid IN (SELECT rowid FROM log ORDER BY rowid LIMIT ?)",
						 new Object[] { c.getCount() });
				}catch(Exception e){
				}		
			}
		}
		c.close();
	}
	

}
