/*
 * Lists the museums that have a seal or a sign seal and opens one of them on the seal page.
 * loadInfo runs sqlSeal, and addInfo turns each row with a non-blank name into one entry across
 * eight parallel lists, including an open or closed flag computed from today's hours. The adapter
 * and the intent to SealActivity both rely on a given index naming the same museum in every list.
 * timeInit must run before loading because that flag is compared against the time it records.
 * Tapping an entry remembers its position, and onRestart rebuilds the lists and scrolls back to
 * it.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.adapter.BrowseListAdapter;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyLog;
import alliance.museum.brisc.net.cn.common.getWeek;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**图章集列表
 */
public class SealListActivity extends CommonActivity{
	private LinearLayout ll;
	private TextView title;
	private ListView listView;
	
	private long now;
	private SimpleDateFormat sdf;
	private Date currentDate,newOpenDate,newCloseDate;
	private java.sql.Date date;
	/**
	 * judge is handed to the adapter, and reList sets it back to true before each rebuild.
	 */
	private boolean judge = true,distanceJudge = false;
	private String week;
	//查询分馆馆的sql语句
	private String sql = "select * from museum join image on image.museumid = museum.museumid where museum.museumid = ";
	private String sql2 = "select * from museum join image on image.museumid = museum.museumid "
						+ "where seal = 0 and image.type = 'icon'";
	/**
	 * Sorting by sign_seal desc puts rows with sign_seal 1 ahead of the rest.
	 */
	private String sqlSeal = "select * from museum where seal = 1 or sign_seal = 1 order by sign_seal desc";  
	//展览馆名字数据,图片数据,id数据,收藏数据,开馆状态数据
	private ArrayList<String> nameArray = new ArrayList<String>();
	private ArrayList<String> iconArray = new ArrayList<String>();
	private ArrayList<String> idArray = new ArrayList<String>();
	private ArrayList<String> collectArray = new ArrayList<String>();
	private ArrayList<String> stateArray = new ArrayList<String>();
	private ArrayList<String> sealArray = new ArrayList<String>();
	private ArrayList<String> distanceArray = new ArrayList<String>();
	private ArrayList<String> createArray = new ArrayList<String>();
	//遍历数据库时用的一些变量
	private Cursor cursor;
	private String name,id,collect,open,close,preclose,image,seal,distance,create;
	private int idMuseum;
	//接意图返回列表定位参数
	private int listPos;
	//intent
	private Intent intent;
	
	@Override
	protected void onRestart() {
		// A seal may have been added or cleared on the seal page, so the list is rebuilt against
		// the time of now and scrolled back to the entry that was opened.
		timeInit();
		reList(sql);
		listView.setSelection(listPos);
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_seal_list);
		
		ll = (LinearLayout) findViewById(R.id.LL);
		ll.setBackgroundDrawable(bg);
		
		title = (TextView) findViewById(R.id.title);
		title.setLayoutParams(MyCustom.setLP(LayoutParams.FILL_PARENT, size.getH(80)));
		title.setTextSize(DisplayUtil.px2sp(cxt, 35));
		timeInit();
		loadInfo(sqlSeal);
		listInit();
		
		MyLog.log(pre, db, "passport", "0");
	}
	
	/**初始化当前的时间，如星期几，当前时间
	 * 
	 */
	private void timeInit(){
		now = System.currentTimeMillis();
		date = new java.sql.Date(now);
		week = getWeek.getWeekOfDate(date);
		// addInfo also uses sdf to parse opening hours, so it depends on this method having run
		// first.
		sdf = new SimpleDateFormat ("HH:mm");   
		try {
			// Formatting and then parsing strips the date. At 14:30, currentDate becomes 14:30 on
			// the epoch day, the same day sdf.parse gives the opening and closing times, so their
			// millisecond values compare as times of day.
			currentDate = sdf.parse(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**获取查询到的信息
	 * @param sql SQL语句
	 */
	private void loadInfo(String sql){
		// Kept in a field because addInfo reads this same cursor by position.
		cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				addInfo(i);
			}
		}else{
			// When no museum qualifies, a notice is shown in the tv view.
			TextView tv = (TextView) findViewById(R.id.tv);
			MyCustom.mSetText(cxt, tv, R.string.null_seal, R.color.white, DisplayUtil.px2sp(cxt, 30));
		}
		cursor.close();
	}

	/**添加数据
	 * @param i 该条第几条数据循环
	 */
	private void addInfo(int i){
		cursor.moveToPosition(i);							
		name = cursor.getString(cursor.getColumnIndex("name")).trim();
		// Rows with a blank name are skipped, so list indices can differ from cursor positions
		// while staying aligned across all eight lists.
		if(!name.equals("")){
			id = cursor.getString(cursor.getColumnIndex("museumid"));
			collect = cursor.getString(cursor.getColumnIndex("collect"));
			// Columns are chosen by today's week string, so each weekday has its own hours.
			open = cursor.getString(cursor.getColumnIndex("open_"+week));
			close = cursor.getString(cursor.getColumnIndex("close_"+week));
			preclose = cursor.getString(cursor.getColumnIndex("preclose_"+week));
			seal = cursor.getString(cursor.getColumnIndex("seal"));
			distance = cursor.getString(cursor.getColumnIndex("pos"));
			create = cursor.getString(cursor.getColumnIndex("sign_seal_create"));
			
			// Takes the first image id of the museum, or an empty string when it has none.
			Cursor c = db.rawQuery("select imageid from image where museumid = "+id, null);
			if (c.getCount()>0) {
				c.moveToFirst();
				image = c.getString(c.getColumnIndex("imageid"));
			}else{
				image = "";
			}
			c.close();
			
			// Blank or unreadable hours count as closed. The comparison is strict, so 09:00 with an
			// opening time of 09:00 counts as closed.
			if (open.trim().equals("") || close.trim().equals("")) {
				stateArray.add("0");
			}else{
				try {
					newOpenDate = sdf.parse(open);
					newCloseDate = sdf.parse(close);
					// A range whose closing time is earlier than its opening time, such as 20:00
					// to 02:00, can never pass both tests and so counts as closed.
					if (currentDate.getTime() > newOpenDate.getTime() 
							&& currentDate.getTime() < newCloseDate.getTime()) {
						stateArray.add("1");
					}else{
						//闭馆
						stateArray.add("0");
					}
				} catch (ParseException e) {
					e.printStackTrace();
					stateArray.add("0");// 时间格式不对也算闭馆
				}
			}
			
			// All eight lists are appended together here, which keeps the index alignment that
			// SealActivity relies on.
			createArray.add(create);
			collectArray.add(collect);
			idArray.add(id);
			nameArray.add(name);
			iconArray.add(image);
			sealArray.add(seal);
			distanceArray.add(distance);
		}
	}
	
	/**刷新列表
	 * @param sql 未使用，始终按sqlSeal查询
	 */
	private void reList(String sql){
		// Every list is cleared first; otherwise loadInfo would append a second copy of each
		// entry.
		judge = true;
		idArray.clear();
		nameArray.clear();
		iconArray.clear();
		collectArray.clear();
		stateArray.clear();
		sealArray.clear();
		distanceArray.clear();
		createArray.clear();
		loadInfo(sqlSeal);
		listView.setAdapter(new BrowseListAdapter(cxt, iconArray, nameArray, 
				idArray, collectArray, stateArray, sealArray, distanceArray, 
				SW, SH, db, judge, size, language));
		listView.startLayoutAnimation();
	}
	
	/** 显示图章列表
	 * 
	 */
	private void listInit(){
		listView = (ListView) findViewById(R.id.list);
		listView.setPadding(size.getW(10), 0, size.getW(10), 0);
		listView.setAdapter(new BrowseListAdapter(cxt, iconArray, nameArray, 
								idArray, collectArray, stateArray, sealArray, distanceArray, 
								SW, SH, db, judge, size, language));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Saved so that onRestart can scroll back to this entry.
				listPos = arg2;
				Intent intent = new Intent();
				intent.putExtra("sealArray", sealArray);
				intent.putExtra("idArray", idArray);
				intent.putExtra("createArray", createArray);
				// The clicked position is the index SealActivity reads from each list, and the
				// whole lists are passed so that it can swipe between entries.
				intent.putExtra("count", arg2);
				intent.setClass(cxt, SealActivity.class);
		    	startActivity(intent);
		    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
	}
}
