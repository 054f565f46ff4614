/*
 * Shows the museums of one city as a list under six tabs: newest updated, by name, by district, by
 * category, nearby, and collected. Each tab listener sets btnsPos and an SQL string, then calls
 * reList for museum rows or reList2 for district or category rows with museum counts. loadInfo and
 * addInfo fill parallel ArrayLists that a new BrowseListAdapter reads; loadInfo2 fills name2Array
 * and sumArray. timeInit must run before any query, because it fixes the weekday suffix of the
 * open_, close_ and preclose_ columns and the HH:mm time used to mark each museum open or closed.
 * exitJudge, listPos and listPos2 let the back key and onRestart return to the list and position
 * the user left.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.adapter.BrowseListAdapter;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.MyLog;
import alliance.museum.brisc.net.cn.common.getWeek;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class BrowseActivity extends CommonActivity {
	private LinearLayout rootLayout, btnsLL;// 背景 按钮布局
	private ListView listView;// 列表
	private Cursor cursor;// 游标

	Button btn_map;
	ContentValues cv;
	/**
	 * Indexed by tab number 0 to 5, in the same order as pressBtns and btnsId; btnsPos indexes all
	 * three.
	 */
	private TextView[] btns = new TextView[6];
	/**
	 * Unpressed background of each tab. A touch on another tab puts this back on the tab at
	 * btnsPos before drawing its own pressed image.
	 */
	private int[] pressBtns = { R.drawable.browse_new_1,
			R.drawable.browse_name_1, R.drawable.browse_district_1,
			R.drawable.browse_type_1, R.drawable.browse_distance_1,
			R.drawable.browse_collect_1 };
	private int btnsPos = 0;// 按钮位置
	/**
	 * Also passed to the adapter to choose its row type, and tested in the item click handler to
	 * decide between opening a museum and drilling into a category.
	 */
	private boolean judge = true;// 当前是博物馆列表（true）还是行政区、类别列表（false）

	private String sql, sql2;// sql当前博物馆列表的语句，sql2一级列表计数查询的语句前缀
	private int listPos, listPos2;// 从单个博物馆页面、map页返回时列表所在位置
	/**
	 * Set false by a first-level item click and back to true by the back key and by every tab
	 * touch.
	 */
	private boolean exitJudge = true;// 判断是一级还是二级列表，一级列表返回时关闭activity，二级列表返回是加载一级列表
	private String firstRow = "";// 一级列表标题
	private String firstSql;// 加载一级列表时的sql语句

	/**
	 * Scratch values for the row addInfo is reading; they are overwritten for every cursor row.
	 */
	private String name, id, icon, open, close, seal, preclose, week, collect,
			distance;// 博物馆名字、id、图片、开门时间、关门时间、预关门、休息日、收藏、距离
	/**
	 * The search watcher sets this false so the next reList skips the layout animation; reList
	 * sets it back to true afterwards.
	 */
	private boolean edit = true;// 搜索输入时不播放列表动画

	private java.sql.Date date;
	private long now;
	private Date newOpenDate;// 系统开门日期格式
	private Date newCloseDate;// 系统关门日期格式
	private SimpleDateFormat sdf;// 时间格式
	private Date currentDate;// 系统现在的日期

	/**
	 * The seven museum arrays are parallel: index i in each refers to the same museum. addInfo
	 * appends to all of them for each kept row, and reList clears all of them together, so they
	 * always have equal length.
	 */
	private ArrayList<String> iconArray = new ArrayList<String>();// 图片数组
	private ArrayList<String> nameArray = new ArrayList<String>();// 标题数组
	private ArrayList<String> idArray = new ArrayList<String>();// id数组
	private ArrayList<String> collectArray = new ArrayList<String>();// 是否收藏数组
	private ArrayList<String> stateArray = new ArrayList<String>();// 营业1/打烊0
	private ArrayList<String> sealArray = new ArrayList<String>();// 贴纸数组
	private ArrayList<String> distanceArray = new ArrayList<String>();// 距离数组

	/**
	 * Parallel to sumArray; a row's count sits at the same index as its title.
	 */
	private ArrayList<String> name2Array = new ArrayList<String>();// 标题数组（行政区、类别）
	private ArrayList<String> sumArray = new ArrayList<String>();// 数字数组

	/**
	 * Ids in the same order as name2Array, filled by loadInfo2 on the district tab; arrCategoryId
	 * is filled the same way on the category tab. Both are read at listPos2.
	 */
	private ArrayList<String> arrDistanceId = new ArrayList<String>();
	private ArrayList<String> arrCategoryId = new ArrayList<String>();

	/**
	 * str and strHot both end in "where district.cityid = ", so callers append the city id and
	 * then an order or filter clause.
	 */
	private String strHot, cityid, str;// str查询语句前缀
	/**
	 * judgeTable is the join used for second-level museum lists; judgeRow is the title column
	 * bound to the tapped value.
	 */
	private String judgeTable, judgeRow;// 切换类别/区时筛选的语句部分
	private FrameLayout fLayout;
	/**
	 * Index of the tapped first-level row; onRestart uses it to bind the same title again.
	 */
	private int pos;
	private Bitmap bitmap;
	private int[] btnsId = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,
			R.id.btn4, R.id.btn5 };

	private LinearLayout llSearch;
	private ImageView search;
	private EditText searchEdit;
	private ImageButton ibSeal;// 集满按钮
	private ImageButton imgBtn_maps; // 地图按钮
	private TextView tvNull;// 无数据文字
	private ImageView ivNull;// 无数据图片
	
	View popup;
	boolean isVisible = false;
	boolean load = true;

	/**
	 * The bg field is reassigned in commonInit, so at this point it holds the map button drawable;
	 * its callback is detached from the view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bg != null) bg.setCallback(null);
	}

	/**
	 * Clearing the box runs the search watcher before the tab query below is applied. The time
	 * and weekday are taken anew, so the open state is today's.
	 */
	@Override
	protected void onRestart() {
		// Recomputes week and currentDate, and also resets sql to the newest-updated query, which
		// each branch below then replaces.
		timeInit();
		// 将搜索框清空
		searchEdit.setText("");
		// Stays empty unless the second-level query below needs its ? bound.
		String[] args = {};
		// 重新加载和更新列表
		if (btnsPos == 0) {// 热门博物馆
			sql = strHot + cityid + " order by updated desc limit 0,15";
		} else if (btnsPos == 1) {// 名称
			if (language.equals("zh")) {
				sql = str + cityid + " order by a_z asc";
			} else {
				sql = str + cityid + " order by name_eng asc";
			}
		} else if (btnsPos == 2 || btnsPos == 3) {// 二级列表点进去返回依旧显示二级列表
			// On a first-level district or category list, only the counts are reloaded, and the
			// method returns before reList and setSelection run.
			if (exitJudge) {// 一级列表：清空搜索框后重新加载一级列表
				reList2(firstSql, firstRow, sql2);
				super.onRestart();
				return;
			}
			// Rebuilds the last second-level query from judgeTable and judgeRow. Example: on the
			// category tab in Chinese, judgeRow is "category", giving "where category = ? and
			// city.cityid = 12" with name2Array.get(pos) bound.
			sql = "select museumid, name, name_eng, collect, open_" + week
					+ ", close_" + week + ", preclose_" + week
					+ ",seal ,pos from " + judgeTable + " where " + judgeRow
					+ " = ? and city.cityid = "
					+ cityid;// 传递点击选项所在行，和数据库中值一致
			args = new String[] { name2Array.get(pos) };
		} else if (btnsPos == 4) {// 附近
			// pos != -1 keeps only museums that have a distance value; the nearest 15 come first.
			sql = str + cityid + " and pos != -1 order by pos asc limit 0,15";
		} else if (btnsPos == 5) {// 收藏
			// The collected list has no city filter, so it spans every city in the database.
			sql = "select museumid, name, name_eng, collect, open_" + week
					+ ", close_" + week + ", preclose_" + week
					+ ",seal ,pos from museum where collect = 1";
		}
		// The adapter is replaced before setSelection, so the saved listPos scrolls the new list
		// back to the museum the user opened.
		reList(sql, args);
		listView.setSelection(listPos);
		super.onRestart();
	}

	/**
	 * Back with no repeat is always consumed (returns true). On a second-level list it rebuilds
	 * the first level; otherwise it closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 返回键被按下，并且不是重复按下
			if (!exitJudge) {// 判断是否是二级列表，true一级列表，false二级列表
				llSearch.setVisibility(View.GONE);
				// reList2 installs a new adapter first, so setSelection can then restore the
				// first-level row that was tapped.
				reList2(firstSql, firstRow, sql2);// 二级列表时再加载一级;一级列表不操作
				listView.setSelection(listPos2);
				exitJudge = true;// 加载后，再将exitJudge改为true
			} else {
				finish();// 一级列表时关闭activity
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Steps must stay in this order: cityid is checked, timeInit builds the default query,
	 * commonInit finds the views used by loadInfo, and the arrays are filled before listInit
	 * creates the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_browse);

		intent = getIntent();
		// A missing or non-numeric id becomes null and is concatenated as the text "null". The
		// clause "cityid = null" then matches no rows in SQL, so the list is empty and the dialog
		// below appears.
		cityid = numericId(intent.getStringExtra("cityid"));// 城市位置
		btn_map = (Button) findViewById(R.id.btnMap);
		btn_map.setText(getResources().getString(R.string.map));
		btn_map.setTextColor(getResources().getColor(R.color.white));
		btn_map.setTextSize(DisplayUtil.px2sp(cxt, 25));
		btn_map.setOnTouchListener(btnTouch6);
		btn_map.setBackgroundResource(R.drawable.list_bg);
		cv = new ContentValues();

		// 时间加载
		timeInit();
		// 公共配置
		commonInit();
		// The icon lookup in addInfo runs for each museum row, and all of these lookups happen
		// inside this single transaction.
		db.beginTransaction();
		// 加载数据
		loadInfo(sql);
		db.setTransactionSuccessful();
		db.endTransaction();

		// 列表及适配器加载
		listInit();

		// 没有数据时提示
		if (idArray.size() == 0) {
			// Shown when no museum was kept, including when every row had a blank name in the
			// current language.
			MyDialog.getDialog(cxt,
					cxt.getResources().getString(R.string.dialog_home_null),
					true).show();
		} 
	}

	// 时间加载
	private void timeInit() {
		// week is spliced into column names, so its value must match a column suffix in the museum
		// table.
		now = System.currentTimeMillis();
		date = new java.sql.Date(now);
		week = getWeek.getWeekOfDate(date);

		sdf = new SimpleDateFormat("HH:mm");
		try {
			// Formatting and then parsing with "HH:mm" drops the date, leaving only the time of
			// day. That way it compares directly with the opening and closing times, which are
			// parsed the same way. If parsing fails, the previous currentDate is kept.
			currentDate = sdf.parse(sdf.format(date));// 获取当前时间
		} catch (ParseException e) {
			e.printStackTrace();
		}

		str = "select museumid, name, name_eng, collect, open_" + week
				+ ", close_" + week + ", preclose_" + week
				+ ",seal ,pos from " + "museum join district on district.districtid = museum.districtid "
				+ "where district.cityid = ";
		strHot = "select museumid, name, name_eng, collect, open_" + week
				+ ", close_" + week + ", preclose_" + week
				+ ",seal ,pos from museum " +
				"join district on district.districtid = museum.districtid " +
				"where district.cityid = ";
		// Default query: the 15 most recently updated museums of the city.
		sql = strHot + cityid + " order by updated desc limit 0,15";
	}

	// 加载列表信息：博物馆名字、id、图片、开门时间、关门时间、预关门、休息日、收藏
	private void loadInfo(String sql, String... args) {
		System.out.println("sql:"+sql);
		// Hides any empty-state panel left from an earlier load before the new results arrive.
		if (fLayout != null)
			fLayout.setVisibility(View.GONE);
		cursor = db.rawQuery(sql, args);
		if (cursor != null && cursor.getCount() > 0) {
			// 数据设置到各个数组中去
			for (int i = 0; i < cursor.getCount(); i++) {
				addInfo(i);
			}
		} else if (btnsPos == 5 && cursor.getCount() == 0) {
			setNull();
			if (ivNull != null)
				ivNull.setVisibility(View.VISIBLE);
			if (tvNull != null)
				tvNull.setText(R.string.null_collect);
		} else if (btnsPos == 4 && cursor.getCount() == 0) {
			setNull();
			if (ivNull != null)
				ivNull.setVisibility(View.GONE);
			if (tvNull != null)
				tvNull.setText(R.string.chn_dialog_position);
		}

		// The cursor field is closed here and not read again until the next load.
		cursor.close();
	}

	// 数据设置到各个数组中去
	private void addInfo(int i) {
		cursor.moveToPosition(i);
		if (language.equals("zh")) {
			name = cursor.getString(cursor.getColumnIndex("name")).trim();// 中文名，trim()去除前后空格
		} else {
			name = cursor.getString(cursor.getColumnIndex("name_eng")).trim();// 英文名
		}
		if (!name.equals("")) {// 跳过当前语言下没有名字的博物馆
			id = cursor.getString(cursor.getColumnIndex("museumid"));
			collect = cursor.getString(cursor.getColumnIndex("collect"));
			System.out.println("WEEK的值："+week);
			open = cursor.getString(cursor.getColumnIndex("open_" + week));
			close = cursor.getString(cursor.getColumnIndex("close_" + week));
			preclose = cursor
					.getString(cursor.getColumnIndex("preclose_" + week));
			seal = cursor.getString(cursor.getColumnIndex("seal"));
			distance = cursor.getString(cursor.getColumnIndex("pos"));

			icon = "";
			// Takes the first icon image of this museum, or leaves icon as "" when there is none.
			Cursor cursor2 = db
					.rawQuery(
							"select imageid from image where type = 'icon' and museumid ="
									+ id, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				cursor2.moveToFirst();
				icon = cursor2.getString(cursor2.getColumnIndex("imageid"));
			}
			cursor2.close();

			// A blank or unreadable opening or closing time counts as closed.
			if (open.trim().equals("") || close.trim().equals("")) {
				stateArray.add("0");
			} else {
				try {
					newOpenDate = sdf.parse(open);
					newCloseDate = sdf.parse(close);
					// Both comparisons are strict. With open 09:00 and close 17:00, 14:30 counts
					// as open but exactly 09:00 counts as closed. A closing time earlier than the
					// opening time never counts as open.
					if (currentDate.getTime() > newOpenDate.getTime()
							&& currentDate.getTime() < newCloseDate.getTime()) {
						stateArray.add("1");
					} else {
						stateArray.add("0");
					}
				} catch (ParseException e) {
					e.printStackTrace();
					stateArray.add("0");// 时间格式不对也算打烊
				}
			}

			collectArray.add(collect);
			idArray.add(id);
			nameArray.add(name);
			iconArray.add(icon);
			sealArray.add(seal);
			distanceArray.add(distance);
		}
	}

	// 加载一级列表信息（行政区、类别）
	private void loadInfo2(String sql, String str, String sql2) {
		if (fLayout != null)
			fLayout.setVisibility(View.GONE);
		Cursor cursor = db.rawQuery(sql, null);// 查询出行政区或类别
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// subtract removes full-width and normal spaces from both ends, so the title is
				// also bound to the count query in that trimmed form.
				String name = subtract(cursor.getString(cursor
						.getColumnIndex(str)));
				if (!name.trim().equals("")) {
					name2Array.add(name);
					// The id is stored only for kept rows, so it lines up with name2Array.
					if (btnsPos == 2) {
						arrDistanceId.add(cursor.getString(cursor
								.getColumnIndex("districtid")));
					} else if (btnsPos == 3) {
						arrCategoryId.add(cursor.getString(cursor
								.getColumnIndex("museum_categoryid")));
					}
					// The count is the number of rows returned. sql2 must end so that appending
					// "column = ?" completes its where clause: "where " for districts, "... and "
					// for categories.
					Cursor cursor2 = db.rawQuery(sql2 + str + " = ?",
							new String[] { name });// 统计该项下的博物馆数量
					sumArray.add(cursor2.getCount() + "");
					cursor2.close();
				}
			}
		}
		cursor.close();
	}

	// 列表刷新（博物馆列表）
	private void reList(String sql, String... args) {
		// On the district tab this does nothing, because district rows open the map instead of a
		// museum list.
		if (btnsPos != 2) {

			if (btnsPos == 3) {
				// The map button under the list appears only for a category's museum list;
				// btnTouch6 reads the category id at listPos2.
				btn_map.setVisibility(View.VISIBLE);
			} else {
				btn_map.setVisibility(View.GONE);
			}
			
			judge = true;

			idArray.clear();
			nameArray.clear();// 清空上一级列表的数据
			iconArray.clear();
			collectArray.clear();
			stateArray.clear();
			sealArray.clear();
			distanceArray.clear();

			loadInfo(sql, args);// 加载博物馆信息
			// A new adapter is built on every refresh, with judge set to true.
			listView.setAdapter(new BrowseListAdapter(cxt, iconArray,
					nameArray, idArray, collectArray, stateArray, sealArray,
					distanceArray, SW, SH, db, judge, size, language));
			// 更新列表数据
			if (edit)
				listView.startLayoutAnimation();
			edit = true;
		}
	}

	// 列表刷新（行政区、类别列表）
	private void reList2(String sql, String str, String sql2) {
		btn_map.setVisibility(View.GONE);

		judge = false;
		name2Array.clear();
		sumArray.clear();
		loadInfo2(sql, str, sql2);
		listView.setAdapter(new BrowseListAdapter(cxt, name2Array,
				sumArray, SW, SH, judge, size));
		// Always animates, unlike reList, which skips the animation while the user is typing a
		// search.
		listView.startLayoutAnimation();
	}

	// 列表
	private void listInit() {
		listView = (ListView) findViewById(R.id.list);
		listView.setPadding(size.getW(10), 0, size.getW(10), 0); 
		// The first adapter is built from the arrays onCreate has just filled.
		listView.setAdapter(new BrowseListAdapter(cxt, iconArray,
				nameArray, idArray, collectArray, stateArray, sealArray,
				distanceArray, SW, SH, db, judge, size, language));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if (judge) {
					// position indexes the museum arrays directly, because they hold exactly the
					// displayed rows.
					MyLog.log(pre, db, "museumlist", idArray.get(position));
					listPos = position;// 记录列表的位置，为了返回activity列表不再返回上方
					// The activity's own incoming intent is reused, so its existing extras travel
					// along with these.
					intent.putExtra("collect", collectArray.get(position));
					intent.putExtra("id", idArray.get(position));
					intent.putExtra("week", week);
					intent.putExtra("icon", iconArray.get(position));

					intent.setClass(cxt, MuseumInfoActivity.class);
					startActivity(intent);
				    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					// Remembers the tapped first-level row for the back key, onRestart and the map
					// button, and exitJudge false marks that a second level is now shown.
					listPos2 = position;
					exitJudge = false;
					pos = position;

					if (btnsPos == 2) {// 区
						intent.setClass(cxt, MapActivity2.class);
						intent.putExtra("cityid", cityid);
						intent.putExtra("language", language);
						// A district opens the map filtered to that district, with the category
						// left empty.
						intent.putExtra("districtid", arrDistanceId.get(listPos2));
						intent.putExtra("categoryid", "");
						startActivity(intent);
					    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
					} else {// 博物馆列表
						// The shown title column is matched against the tapped title, which is
						// bound as the single argument to reList.
						judgeRow = firstRow;
						sql = "select museumid, name, name_eng, collect, open_"
								+ week + ", close_" + week + ", preclose_"
								+ week + ",seal ,pos from " + judgeTable
								+ " where " + judgeRow + " = ?"
								+ " and city.cityid = " + cityid;
						System.out.println("sql:"+sql);
						reList(sql, name2Array.get(position));
					}
				}
			}
		});
	}

	// 设置公共内容
	private void commonInit() {
		// 背景图片
		rootLayout = (LinearLayout) findViewById(R.id.LL);
		// Uses the bg drawable that is current at this point, before it is reassigned below for
		// the two title buttons.
		rootLayout.setBackgroundDrawable(bg);
		// 按钮布局
		btnsLL = (LinearLayout) findViewById(R.id.btnsLL);
		btnsLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size
				.getH(95)));

		// 按钮
		for (int i = 0; i < btns.length; i++) {
			// Each TextView gets the touch listener with the same index, so tab i sets btnsPos to
			// i.
			btns[i] = (TextView) findViewById(btnsId[i]);
			btns[i].setTextSize(DisplayUtil.px2sp(cxt, 17));// 按钮文字大小
			if (DisplayUtil.signScale) {
				btns[i].setPadding(0, size.getH(5), 0, 0);
			}
			btns[i].setEllipsize(TextUtils.TruncateAt.END);
			if (i == 0) {
				btns[i].setOnTouchListener(btnTouch0);
			} else if (i == 1) {
				btns[i].setOnTouchListener(btnTouch1);
			} else if (i == 2) {
				btns[i].setOnTouchListener(btnTouch2);
			} else if (i == 3) {
				btns[i].setOnTouchListener(btnTouch3);
			} else if (i == 4) {
				btns[i].setOnTouchListener(btnTouch4);
			} else if (i == 5) {
				btns[i].setOnTouchListener(btnTouch5);
			}
		}

		// 下方搜索框布局
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llSearch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				size.getH(90)));

		// Stays hidden until the name tab makes it visible.
		llSearch.setVisibility(View.GONE);// 隐藏搜索框
		// 搜索框背景
		llSearch.setBackgroundResource(R.drawable.list_bg);

		// 搜索键
		getH = size.getH(50);
		getW = size.getW(getH, 50, 50);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getW, getH);
		lp.leftMargin = size.getW(5);

		search = (ImageButton) findViewById(R.id.search);// 放大镜
		search.setBackgroundResource(R.drawable.search);
		search.setLayoutParams(lp);

		// 搜索框修改
		searchEdit = (EditText) findViewById(R.id.search_edit);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				size.getW(335), size.getH(60));
		lp1.leftMargin = size.getW(10);
		lp1.rightMargin = size.getW(10);

		searchEdit.setLayoutParams(lp1);// 搜索栏
		searchEdit.setTextSize(DisplayUtil.px2sp(cxt, 25));// 搜索内容字体大小

		// 搜索栏内容改变则刷新列表
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText("") calls in the tab handlers and
				// onRestart; the refresh it makes is replaced when those callers run their own
				// query next.
				edit = false;
				boolean bool = true;// 是否按输入内容搜索
				String strEdit = searchEdit.getText().toString();
				String nameString = "name_eng";// 英文搜索项
				if (language.equals("zh")) {
					// In Chinese, input with any Latin letter, or blank input, does not start a
					// name search. sql then keeps its previous value, and reList below runs that
					// query again.
					if (Pattern.compile("(?i)[a-z]").matcher(strEdit).find()
							|| strEdit.trim().equals("")) {
						bool = false;// 含英文字母或为空时不搜索
					} else {
						bool = true;
					}
					nameString = "name";// 中文搜索项
				}
				if (bool) {
					// Single quotes are doubled so the text stays inside the SQL string literal:
					// O'Neil becomes '%O''Neil%'.
					sql = str + cityid + " and " + nameString + " like '%" + strEdit.replace("'", "''") + "%'";
					if (btnsPos == 5) {
						sql = "select * from museum where collect = 1 and "
								+ nameString + " like '%" + strEdit.replace("'", "''") + "%'";
					}
				}
				// Blank or space-only input always resets to the whole city sorted by a_z, which
				// overrides any search query built above.
				if (strEdit.trim().length() <= 0) {// 输入为空格或为空时，将列表刷新为全列表
					sql = "select museumid, name, name_eng, collect, open_"
							+ week + ", close_" + week + ", preclose_" + week
							+ ",seal ,pos from museum " +
							"join district on district.districtid = museum.districtid " +
							"where district.cityid = " + cityid + " order by a_z asc";
				}
				reList(sql);
			}
		});

		// 集满图片
		getH = size.getH(50);
		getW = size.getW(getH, 44, 50);
		ibSeal = (ImageButton) findViewById(R.id.seal);
		// bg is reassigned here and again for the map button, so only the last drawable is left in
		// the field for onDestroy.
		bg = cxt.getResources().getDrawable(R.drawable.seal_title_btn);
		ibSeal.setBackgroundDrawable(bg);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getW, getH);
		linearParams.rightMargin = size.getW(25);
		ibSeal.setLayoutParams(linearParams);
		ibSeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(cxt, SealListActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// 地图按钮
		imgBtn_maps = (ImageButton) findViewById(R.id.map);
		bg = cxt.getResources().getDrawable(R.drawable.map_btn);
		imgBtn_maps.setBackgroundDrawable(bg);
		// Reuses the seal button's size and right margin.
		imgBtn_maps.setLayoutParams(linearParams);
		imgBtn_maps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty district and category ids open the map for the whole city.
				intent.setClass(cxt, MapActivity2.class);
				intent.putExtra("categoryid", "");
				intent.putExtra("districtid", "");
				intent.putExtra("cityid", cityid);
				intent.putExtra("language", language);
				startActivity(intent);
				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	// 无数据时提示
	private void setNull() {
		// The panel is built once, on first need, and later calls only show it again. ivNull and
		// tvNull exist only after this first call, which is why loadInfo checks them for null.
		if (fLayout == null) {
			fLayout = (FrameLayout) findViewById(R.id.fLayout);
			fLayout.setVisibility(View.VISIBLE);
			LinearLayout lLayout = new LinearLayout(this);
			lLayout.setLayoutParams(MyCustom.setLP(-1, -1));
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setGravity(Gravity.CENTER);

			ivNull = new ImageView(this);
			bitmap = BitmapFactory.decodeResource(cxt.getResources(),
					R.drawable.collect_null);
			ivNull.setImageBitmap(bitmap);
			ivNull.setLayoutParams(MyCustom.setLP(size.getW(250),
					size.getH(260)));
			ivNull.setScaleType(ImageView.ScaleType.FIT_XY);

			tvNull = new TextView(this);
			tvNull.setGravity(Gravity.CENTER);
			tvNull.setPadding(0, 0, 0, size.getH(80));
			MyCustom.mSetText(cxt, tvNull, R.string.null_collect,
					R.color.grey, DisplayUtil.px2sp(cxt, 30));

			lLayout.addView(ivNull);
			lLayout.addView(tvNull);
			fLayout.addView(lLayout);
		} else {
			fLayout.setVisibility(View.VISIBLE);
		}
	}

	// 城市id只接受数字，否则视为未传入
	private static String numericId(String value) {
		if (value == null) {
			return null;
		}
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// 去除首尾全角空格
	String subtract(String subtract) {
		if (subtract.startsWith("　")) {
			subtract = subtract.substring(1, subtract.length());
			subtract = subtract(subtract);
		}
		if (subtract.endsWith("　")) {
			subtract = subtract.substring(0, subtract.length() - 1);
			subtract = subtract(subtract);
		}
		return subtract.trim();
	}

	// 各个按钮的点击效果
	View.OnTouchListener btnTouch0 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[0].setBackgroundResource(R.drawable.browse_new_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				searchEdit.setText("");
				llSearch.setVisibility(View.GONE);
				btnsPos = 0;
				sql = strHot + cityid + " order by updated desc limit 0,15";
				reList(sql);
				exitJudge = true;
			}
			return false;
		}
	};
	View.OnTouchListener btnTouch1 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[1].setBackgroundResource(R.drawable.browse_name_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Clearing the box first runs the search watcher once; the sorted query below then
				// replaces its result.
				searchEdit.setText("");
				searchEdit.setTextColor(Color.BLACK);
				llSearch.setVisibility(View.VISIBLE);
				imgBtn_maps.setVisibility(View.VISIBLE);
				btnsPos = 1;
				if (language.equals("zh")) {
					sql = str + cityid + " order by a_z asc";
				} else {
					sql = str + cityid + " order by name_eng asc";
				}
				reList(sql);
				exitJudge = true;
			}
			return false;
		}
	};
	View.OnTouchListener btnTouch2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[2].setBackgroundResource(R.drawable.browse_district_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				llSearch.setVisibility(View.GONE);
				if (!exitJudge) {// 判断是一级还是二级列表，适用于第一次点击列表等操作
					// Leaving any second level on the district tab resets to the first level, so
					// the back key closes the activity.
					exitJudge = true;
				}
				btnsPos = 2;
				judgeTable = "district "
						+ "join museum on museum.districtid = district.districtid "
						+ "join city on city.cityid = district.cityid";
				if (language.equals("zh")) {
					firstRow = "district";// 一级列表标题字段
				} else {
					firstRow = "district_eng";// 一级列表标题字段
				}
				// Groups the city's museums by district and orders by count, largest first. The
				// district column used for the titles matches firstRow.
				firstSql = "select district.district, district.district_eng, district.districtid, count(*) as count "
						+ "from district "
						+ "join museum on museum.districtid = district.districtid "
						+ "join city on city.cityid = district.cityid "
						+ "where city.cityid = "
						+ cityid
						+ " group by district.districtid order by count desc";// 查询所有区名字
				// Ends in "where ", so loadInfo2 completes it as "where district = ?" or "where
				// district_eng = ?".
				sql2 = "select district.districtid from district join museum on museum.districtid = district.districtid where ";// 每个选项点击后的获取信息

				reList2(firstSql, firstRow, sql2);// 加载区列表

			}
			return false;
		}
	};
	View.OnTouchListener btnTouch3 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[3].setBackgroundResource(R.drawable.browse_type_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				llSearch.setVisibility(View.GONE);
				if (!exitJudge) {// 判断是一级还是二级列表，适用于第一次点击列表等操作
					exitJudge = true;
				}
				btnsPos = 3;
				if (language.equals("zh")) {
					firstRow = "category";// 一级列表标题字段
				} else {
					firstRow = "category_eng";// 一级列表标题字段
				}
				// Categories join only through categoryid1, so each museum is counted under that
				// single category.
				judgeTable = "category "
						+ "join museum on museum.categoryid1 = category.museum_categoryid "
						+ "join district on district.districtid = museum.districtid "
						+ "join city on city.cityid = district.cityid";
				firstSql = "select museum_categoryid,category, category_eng, count(*) as count "
						+ "from category "
						+ "join museum on categoryid1=museum_categoryid "
						+ "join district on district.districtid = museum.districtid "
						+ "join city on city.cityid = district.cityid "
						+ "where city.cityid = "
						+ cityid
						+ " group by museum_categoryid order by count desc";// 查询所有种类
				// Ends in " and ", so loadInfo2 appends the title column and the ? after the city
				// filter.
				sql2 = "select museum_categoryid from category join museum on categoryid1 = museum_categoryid join district on district.districtid = museum.districtid join city on city.cityid = district.cityid where city.cityid = "
						+ cityid + " and ";// 每个选项点击后的获取信息

				reList2(firstSql, firstRow, sql2);
			}
			return false;
		}
	};
	View.OnTouchListener btnTouch4 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[4].setBackgroundResource(R.drawable.browse_distance_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				llSearch.setVisibility(View.GONE);
				btnsPos = 4;
				// Same nearest-15 query that onRestart rebuilds for this tab.
				sql = str + cityid + " and pos != -1 order by pos asc limit 0,15";
				reList(sql);
				exitJudge = true;
			}
			return false;
		}
	};
	View.OnTouchListener btnTouch5 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btns[btnsPos].setBackgroundResource(pressBtns[btnsPos]);
				btns[5].setBackgroundResource(R.drawable.browse_collect_2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				llSearch.setVisibility(View.GONE);
				// Also hides the map button that the name tab shows, since the collected list is
				// not limited to one city.
				imgBtn_maps.setVisibility(View.GONE);
				searchEdit.setText("");
				btnsPos = 5;
				sql = "select museumid, name, name_eng, collect, open_" + week
						+ ", close_" + week + ", preclose_" + week
						+ ",seal ,pos from museum where collect = 1";
				reList(sql);
				exitJudge = true;
			}
			return false;
		}
	};
	/**
	 * Bottom map button, shown only for a category's museum list. It passes the district or
	 * category id at listPos2, so a row must have been tapped first.
	 */
	View.OnTouchListener btnTouch6 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_map.setBackgroundResource(R.drawable.list_bg2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_map.setBackgroundResource(R.drawable.list_bg);
				intent.setClass(cxt, MapActivity2.class);
				intent.putExtra("cityid", cityid);
				intent.putExtra("language", language);
				if (btnsPos == 2) {// 区
					intent.putExtra("districtid", arrDistanceId.get(listPos2));
					intent.putExtra("categoryid", "");
				} else if (btnsPos == 3) {
					intent.putExtra("categoryid", arrCategoryId.get(listPos2));
					intent.putExtra("districtid", "");
				}
				startActivity(intent);
				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
			}
			return false;
		}
	};

}
