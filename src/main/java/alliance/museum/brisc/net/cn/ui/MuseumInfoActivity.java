/*
 * Shows one museum's detail screen, built from a local SQLite database. loadInfo reads the museum
 * row, its address, its district and its gallery image ids into fields. initUI must run after it,
 * because it turns those fields into the title, a scattered photo strip, contact rows,
 * opening-hours and ticket tables, a home-page button and a collapsible rating panel. Gallery
 * images that are missing, the description when it is blank, and the title icon are fetched from
 * the server in AsyncTasks, which update views when they finish. The collect flag, a downloaded
 * description and the user's rating are written back to the database.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.AutoBreakTextView;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.ScrollForeverTextView;
import alliance.museum.brisc.net.cn.common.SetTitle;
import alliance.museum.brisc.net.cn.download.HttpClient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many members used here are not declared in this class and come from the CommonActivity chain,
 * among them cxt, db, pre, size, language, SW, SH, bmp, getH, getW, LLLP, setLP, setLPs,
 * httpClient and TAG.
 */
public class MuseumInfoActivity extends CommonActivity {

	/* 标题图 */
	private ImageView imageTitle;
	// 两个标题
	private TextView titleChn;
	private ScrollForeverTextView titleEng;
	// 标题层
	private LinearLayout imageTitleLL;

	// 收藏按钮
	private ImageButton collect;
	/**
	 * Collect state from the launching intent. "0" means not collected and any other value means
	 * collected; the collect button switches it between "0" and "1" and stores it in
	 * museum.collect.
	 */
	private String signCollect;
	private Drawable background;
	/**
	 * Reused for the collect update and for writing a downloaded description back to the museum
	 * row.
	 */
	private ContentValues contentValues;
	// 分享按钮
	private Button btn_share;

	
	/* 博物馆管理与介绍 */
	// 跳转
	private String id, icon, week;
	/**
	 * Read from preferences in loadInfo and used to build the description and icon request URLs.
	 */
	private String server, token;
	private String imagePath;
	// 标题跳转
	private ProgressDialog dialog;
	/**
	 * bitmap holds the decoded source image being scaled and is recycled after each gallery tile;
	 * newbm holds the scaled and rotated copy that an ImageView keeps showing.
	 */
	private Bitmap bitmap, newbm;
	/**
	 * fPathShare is the shareable icon file (icon id plus "s"). refPathShare is the same file
	 * renamed to "<title>.png" while a share is in progress, and onResume and onDestroy rename it
	 * back.
	 */
	private File fPathIcon, refPathShare, fPath, fPathShare;
	private String strPath;
	private int width, height;
	/**
	 * Starts true in initUI. It turns false once the icon's image row is missing or too large, and
	 * after that a tap on the title never opens the viewer.
	 */
	private boolean sizeImage;

	/* 图片广告集 */
	// 图片空间
	private AbsoluteLayout imagesAL;
	private LayoutInflater inflater;
	/**
	 * Up to four gallery tiles; index j here matches index j in picPathArray.
	 */
	private ImageView[] picArray = new ImageView[4];
	/**
	 * Full file path of each tile in creation order, or "" for the placeholder tile; the whole
	 * list and the tapped index go to ImageActivity.
	 */
	private ArrayList<String> picPathArray = new ArrayList<String>();
	/**
	 * The museum's parking_link, passed to HomePageActivity under the key "info".
	 */
	private String info;
	
	/* 博物馆信息 */
	private LinearLayout infoLL;
	/**
	 * Rows for phone, address and homepage; the index matches images[] and newStrs in initUI.
	 */
	private LinearLayout[] llArray = new LinearLayout[3];
	/**
	 * Only indices 0 to 2 are filled, one icon per info row.
	 */
	private ImageView[] imageArray = new ImageView[5]; // 博物馆联系方式
	/**
	 * Indices 0 to 2 hold the row texts and index 5 holds the second phone number placed beside
	 * the first.
	 */
	private TextView[] textArray = new ScrollForeverTextView[6]; // 博物馆联系方式文本
	/**
	 * Column names read into strs at the same index: 0 and 1 phones, 2 homepage, 3 email, 5 and 6
	 * descriptions, 7 and 8 names. The empty slot 4 receives the order label string instead of a
	 * column value.
	 */
	private String[] strArray = { "phone1", "phone2", "homepage_link", "email",
			"", "description", "description_eng", "name", "name_eng" };
	/**
	 * Sent as the timestamp parameter of the description request in AsyncTaskInfo.
	 */
	private String timestamp;
	private String strs[] = new String[9]; // 联系方式内容
	// 博物馆地址
	private String[] strArray2 = { "street", "lane", "number", "districtid" };
	/**
	 * Slots 0 to 3 follow strArray2; slot 4 receives the district name looked up from the district
	 * table by the id in slot 3.
	 */
	private String[] strs2 = new String[5];
	
	// 照片路徑集合
	private ArrayList<String> picPath = new ArrayList<String>();
	private TableLayout.LayoutParams tableLayoutParams;

	/**
	 * Row icons by row index: phone, map, homepage.
	 */
	private int[] images = { R.drawable.museum_info_phone,
			R.drawable.museum_info_map, R.drawable.museum_info_homepage, };

	// 评价面板动画
	private LayoutAnimationController controller;

	/**
	 * sign first records whether any schedule time is set, and is then reused to record that no
	 * preclose time is set. signOpen tracks whether the current day's open slot had a time, which
	 * decides whether that day's later slots are shown.
	 */
	private boolean sign, signOpen;

	// 營業時間
	private TableLayout scheduleTable;
	private LinearLayout llTable;
	// 非一周營業和休館日
	private int[] txt_tables = { R.id.txt_table1, R.id.txt_table2,
			R.id.txt_table3, R.id.txt_table4, R.id.txt_table5, R.id.txt_table6,
			R.id.txt_table7, R.id.txt_table8, R.id.txt_table9, R.id.txt_table10, };
	/**
	 * Header cells of the schedule table. The two-column layout fills only the first nine.
	 */
	private TextView[] tv_tables = new TextView[txt_tables.length];
	// 一周固定營業和休館日
	private int[] txt_tables2 = { R.id.txt_table11, R.id.txt_table12,
			R.id.txt_table13, R.id.txt_table14, R.id.txt_table15, };
	private TextView[] tv_tables2 = new TextView[txt_tables2.length];
	// 非一周營業
	private TextView[] tvs = new TextView[21];
	/**
	 * Parallel by position to strsTimeIndex: open, preclose and close for each day, Monday first.
	 */
	private int[] tvsId = { R.id.mon_open, R.id.mon_preclose, R.id.mon_close,
			R.id.tue_open, R.id.tue_preclose, R.id.tue_close, R.id.wed_open,
			R.id.wed_preclose, R.id.wed_close, R.id.thu_open,
			R.id.thu_preclose, R.id.thu_close, R.id.fri_open,
			R.id.fri_preclose, R.id.fri_close, R.id.sat_open,
			R.id.sat_preclose, R.id.sat_close, R.id.sun_open,
			R.id.sun_preclose, R.id.sun_close };
	/**
	 * Parallel by position to strsTimeIndex2: open and close for each day, Monday first.
	 */
	private int[] tvsId2 = { R.id.mon_open, R.id.mon_close, R.id.tue_open,
			R.id.tue_close, R.id.wed_open, R.id.wed_close, R.id.thu_open,
			R.id.thu_close, R.id.fri_open, R.id.fri_close, R.id.sat_open,
			R.id.sat_close, R.id.sun_open, R.id.sun_close };

	/**
	 * The three arrays chosen together in initUI for whichever schedule layout is used.
	 */
	private String[] currentTimes;
	private String[] currentTimeKeys;
	private int[] currentTimeIds;
	private String[] strsTime = new String[21];
	private String[] strsTime2 = new String[14];
	/**
	 * Column names for strsTime. The entries at 1, 4, 7 and so on, every third one, are the
	 * preclose columns.
	 */
	private String[] strsTimeIndex = { "open_mon", "preclose_mon", "close_mon",
			"open_tue", "preclose_tue", "close_tue", "open_wed",
			"preclose_wed", "close_wed", "open_thu", "preclose_thu",
			"close_thu", "open_fri", "preclose_fri", "close_fri", "open_sat",
			"preclose_sat", "close_sat", "open_sun", "preclose_sun",
			"close_sun" };
	// 营业星期几时间
	private String[] strsTimeIndex2 = { "open_mon", "close_mon", "open_tue",
			"close_tue", "open_wed", "close_wed", "open_thu", "close_thu",
			"open_fri", "close_fri", "open_sat", "close_sat", "open_sun",
			"close_sun" };
	// 星期行
	private TableRow[] trs = new TableRow[7];
	/**
	 * Table rows for Monday to Sunday, in the same order as weeks, which is compared with the
	 * "week" intent extra.
	 */
	private int[] trsId = { R.id.tr1, R.id.tr2, R.id.tr3, R.id.tr4, R.id.tr5,
			R.id.tr6, R.id.tr7 };
	private String[] weeks = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
	
	// 票價信息
	private TableRow remarkRow;
	private TableLayout ticketTable;
	private int[] idsTicket = { R.id.ticket_adult, R.id.ticket_old_man,
			R.id.ticket_student, R.id.remarks };
	/**
	 * Adult, senior and student prices and the remark, in the order of idsTicket.
	 */
	private TextView tvsTicket[] = new TextView[4];

	// 邮箱和定購
	private ImageView ivOrder, ivMail;
	private TextView tvOrder, tvMail;
	private LinearLayout llOrder, llMail;

	// 回家按鈕
	private LinearLayout goHomeLL;
	private TextView goHome;
	/**
	 * "-1" means the link has not been read yet; initUI queries homepage_link, exhibit_link and
	 * parking_link only while it holds that value.
	 */
	private String home = "-1";
	private String exhibit;
	
	// 博物馆信息
	private ProgressBar bar, bar2;
	/**
	 * Set when the English street is blank and the Chinese street is used instead; it selects the
	 * alternate lane and number suffix strings.
	 */
	private boolean signNull = false;
	// 跳转
	private Intent intent;
	private Uri uri;
	private int getID;
	/**
	 * Coordinates read from the museum row. When either is "0", tapping the address searches the
	 * map by address text rather than by coordinates.
	 */
	private String lat,lon, address;
	private String add_from, add_to;

	/**
	 * Distance between the ASCII printable range and its full-width forms: SBC_CHAR_START minus
	 * DBC_CHAR_START is 0xFF01 - 0x21 = 65281 - 33 = 65248.
	 */
	static final int CONVERT_STEP = 65248;
	/**
	 * 半角转全角的字符范围
	 */
	static final char DBC_CHAR_START = 0x21; // 半角!
	static final char DBC_CHAR_END = 0x7E; // 半角~
	static final char SBC_CHAR_START = 0xFF01; // 全角！
	static final char SBC_CHAR_END = 0xFF5E; // 全角~
	/**
	 * 半角空格
	 */
	static final char DBC_SPACE = ' '; // 半角空格
	/**
	 * 全角空格
	 */
	static final char SBC_SPACE = 12288; // 全角空格
	
	/**
	 * True while the rating panel is expanded.
	 */
	private Boolean signLeave = false;
	/**
	 * Last rating reported by the bar. It stays 0 until the user moves it, and a click on submit
	 * then falls back to the stored vote.
	 */
	private float countRating;//评分
	private EditText edit_leaveMessage;
	private EditText edit_leaveName;
	private ProgressDialog dialog2;
	private LinearLayout ll_info,ll_leave,ll_leaveShadow;
	private TextView txt_leaveInfo;// 文本提交评价	
	private TextView txt_leaveGrade,txt_leaveCancel;
	private ImageView img_arrows;
	private RatingBar ratingBar;
	private LinearLayout ll_leaveGrade;
	private LinearLayout ll_leaveMessage;
	private LinearLayout ll_leaveName;
	/**
	 * Vote loaded from the museum's data row in initLeaveUI, and 0 when there is none.
	 */
	private float vote = 0.0F;
	/**
	 * Shared by the submit text, the cancel text and the arrow. When the panel is open, any of
	 * them closes it, and only submit goes on to upload. For example, with a stored vote of 3.5
	 * and an untouched bar, countRating becomes 3.5 and the upload runs; with both at 0, a dialog
	 * asks for a rating. When the panel is closed, any of them opens it.
	 */
	private View.OnClickListener onClickLeave = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(signLeave){
				closeLeave();
				if(arg0.getId()==R.id.txt_leave_info){//上传
					if(countRating>0 ||vote > 0){
						if(countRating==0){
							countRating=vote;
						}
						BriscAsyncTaskUpload taskUpload=new BriscAsyncTaskUpload();
						taskUpload.execute();
					}else{
						MyDialog.getDialog(cxt, getResources().getString(R.string.leave_dialog), false).show();
					}
				}
			}else{
				// The controller built in initUI is attached before the rows are made visible, so
				// their fade is staggered.
				ll_leave.setLayoutAnimation(controller);
				signLeave=true;
				setVisibility(View.VISIBLE);
				txt_leaveInfo.setText(getResources().getString(R.string.chn_upload));
				img_arrows.setImageBitmap(bmp.getBitmap(R.drawable.leave_up, cxt));
			}
		}
	};

	// 返回键：评价面板打开时先关闭面板
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first press of Back; held-key repeats and other keys go to the
		// superclass. An open rating panel is closed first, and a second press finishes the
		// activity with a fade.
		boolean bol;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if(!signLeave){
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}else{
				closeLeave();
			}
			bol = true;
		} else {
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复回来时恢复分享图片资源名
		if (refPathShare != null && refPathShare.exists()) {
			// Returns the file that Share renamed to its icon-based name, so it is found again
			// under that name.
			refPathShare.renameTo(fPathShare);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭时恢复分享图片资源名
		if (refPathShare != null && refPathShare.exists()) {
			refPathShare.renameTo(fPathShare);
		}
		// 解除图片背景
		if (background != null) {
			// Detaches the last background drawable from its view callback.
			background.setCallback(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_museum_info);

		// Must come before initUI, which reads strs, strs2, address, picPath, lat and lon from it.
		loadInfo();

		initUI();
		
		// 异步任务加载图片
		BriscAsyncTask task = new BriscAsyncTask();
		// Started after initUI so that picArray tiles exist when onProgressUpdate places
		// downloaded images.
		task.execute();
	}

	/**
	 * Appends the description to infoLL as plain text: the HTML markup is converted and every CR
	 * and LF removed. Chinese uses an AutoBreakTextView wrapped in blank lines; other languages
	 * use a padded TextView. An empty string adds nothing.
	 */
	private void initInfo(String info) {

		/** 博物馆简介 */
		if(!info.equals("")){
			if (language.equals("zh")) {
				AutoBreakTextView textTV = new AutoBreakTextView(cxt, null, 26,
						R.color.white, 0, 0, size.getW(50));
				textTV.setText("\n"
						+ Html.fromHtml(info).toString()
								.replaceAll("\r|\n", "") + "\n\n");
				infoLL.addView(textTV);
			} else {
				TextView textTV = new TextView(this);
				textTV.setTextColor(cxt.getResources().getColor(R.color.white));
				textTV.setTextSize(DisplayUtil.px2sp(cxt,(float) 26));
				textTV.setPadding(0, size.getH(20), 0, size.getH(30));
				textTV.setText(Html.fromHtml(info).toString()
						.replaceAll("\r|\n", ""));
				infoLL.addView(textTV);
			}
		}
	}

	/** 获取博物馆信息 */
	private void loadInfo() {
		/* 获取标题信息 */
		intent = getIntent();
		// Read with equals later in initUI, so the launching intent has to supply it.
		signCollect = intent.getStringExtra("collect");
		icon = intent.getStringExtra("icon");
		// A missing or blank icon id becomes "-1", which is then used as the icon file name and
		// image id.
		if(icon==null||icon.trim().equals("")){
			icon = "-1";
		}
		id = intent.getStringExtra("id");
		// 获取博物馆信息
		week = intent.getStringExtra("week");
		token = pre.getString("token", "");
		server = pre.getString("urlServer", "");
		timestamp = "1000000000";
		// Reads the single museum row. When none matches, the fields this block fills keep their
		// default values.
		Cursor cursor = db.rawQuery("select * from museum where museumid = ?",
				new String[] { String.valueOf(id) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);

			// 获取经纬度
			lat = cursor.getString(cursor.getColumnIndex("lat"));
			lon = cursor.getString(cursor.getColumnIndex("lon"));
			// 联系方式和博物馆介紹
			for (int i = 0; i < strArray.length; i++) {
				// A null value or missing column makes the call inside the try throw, which leaves
				// str as "", so the slot ends up "".
				if (strArray[i] != "") {
					String str = "";
					try {
						str=cursor.getString(cursor.getColumnIndex(strArray[i])).trim();
					} catch (Exception e) {
					}
						if (str != null
								&& !str.trim().equals("")) {
							strs[i] = str;
						} else {
							strs[i] = "";
						}
				} else {
					strs[i] = cxt.getResources().getString(
							R.string.chn_accept_order);
				}
			}
			// 非一周營業
			for (int i = 0; i < strsTime.length; i++) {
				// Maps column strsTimeIndex[i] into strsTime[i] after trimming.
				strsTime[i] = cursor.getString(cursor
						.getColumnIndex(strsTimeIndex[i])).trim();
			}
			// 一周營業
			for (int i = 0; i < strsTime2.length; i++) {
				strsTime2[i] = cursor.getString(cursor
						.getColumnIndex(strsTimeIndex2[i])).trim();
			}

			// 获取博物馆地址
			for (int j = 0; j < strArray2.length; j++) {
				// Street (j == 0) follows the language and may fall back to the Chinese column;
				// lane, number and district id are read directly. A null or "0" becomes "".
				String s;
				if (j == 0) {
					if (language.equals("zh")) {
						s = cursor.getString(cursor.getColumnIndex(strArray2[j]));
						signNull=false;
					} else {
						s = cursor.getString(cursor.getColumnIndex("street_eng"));
						if (s==null ||  s.equals("")) {
							s = cursor.getString(cursor.getColumnIndex(strArray2[j]));
							signNull=true;
						}
					}
				} else {
					s = cursor.getString(cursor.getColumnIndex(strArray2[j]));
				}
				if (s != null && !s.equals("0")) {
					strs2[j] = s;
				} else {
					strs2[j] = "";
				}
				// 是否需要匝和號
				if (j == 1 && !strs2[1].trim().equals("")
						&& !strs2[1].equals("0")) {
					// A non-empty lane gets a suffix string, for example "12" becomes "12"
					// followed by chn_lane, or chn_lane2 after the English fallback.
					if(!signNull)
					{
					strs2[j] = strs2[j]
							+ cxt.getResources().getString(R.string.chn_lane);
					}else
					{
						strs2[j] = strs2[j]
						                 + cxt.getResources().getString(R.string.chn_lane2);	
					}
				}
				// 是否需要號
				if (j == 2 && !strs2[2].trim().equals("")
						&& !strs2[2].equals("0")) {
					// A non-empty house number gets chn_number, or chn_number2 after the English
					// fallback.
					if(!signNull){
					strs2[j] = strs2[j]
							+ cxt.getResources().getString(R.string.chn_number);
					}else
					{
						strs2[j] = strs2[j]
						                 + cxt.getResources().getString(R.string.chn_number2);
					}
				}
			}

			// strs2[3] is the district id. Its name goes into strs2[4], which stays empty when no
			// row matches.
			strs2[4] = "";
			// Looks up the district name for the id stored in strs2[3].
			Cursor cursor2 = db.rawQuery("select * from district where districtid = ?",
					new String[] { strs2[3] });
			if (cursor2 != null && cursor2.getCount() > 0) {
				cursor2.moveToPosition(0);
				strs2[4] = cursor2.getString(cursor2.getColumnIndex("district"));
			}
			cursor2.close();
			// No street means no address at all, which hides the address and homepage rows in
			// initUI. Otherwise the parts are joined district first, each stripped of ideographic
			// and ordinary edge spaces.
			if (strs2[0].equals("")) {
				address = "";
			} else {
				address = subtract(strs2[4]) + subtract(strs2[0])
						+ subtract(strs2[1]) + subtract(strs2[2]);
			}
		}
		cursor.close();
		// 获取博物馆图片
		cursor = db.rawQuery(
				"select * from image where type != 'ad' and type != 'equirect' and type != 'cubic' and type != 'icon' and museumid = ?",
				new String[] { String.valueOf(id) });
		// 判断大小 仅加载900000字节以下的图片
		if (cursor.getCount() > 0) {
			// Keeps gallery ids whose recorded size is under 900000 bytes and not -1. For example,
			// 500000 is kept while 900000 and -1 are skipped.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String path = cursor.getString(cursor.getColumnIndex("imageid"));
				int size = Integer.valueOf(cursor.getString(cursor.getColumnIndex("size")));
				if (size < 900000 && size != -1) {
					picPath.add(path);
				}
			}
		}
		cursor.close();
	}

	/** 初始界面 */
	private void initUI() {

		// Fade layout animation for the rating panel rows; each child starts 0.3 of the
		// animation's duration after the previous one.
		Animation animation = AnimationUtils.loadAnimation(cxt, R.anim.fade);
		controller = new LayoutAnimationController(animation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(0.3f);

		/* 博物馆简介 */
		setRandomImages();
		// Reset here and cleared by the title click handler when the icon cannot be fetched.
		sizeImage = true;

		/* 标题 */
		imageTitleLL = (LinearLayout) findViewById(R.id.imageTitleLL);
		// setRandomImages has already run, so it has left bitmap null and newbm holding the last
		// tile's scaled image when SetTitle receives them.
		imageTitle = (ImageView) findViewById(R.id.imageTitle);
		titleChn = (TextView) findViewById(R.id.titleTxtChn);
		titleEng = (ScrollForeverTextView) findViewById(R.id.titleTxtEng);

		// 判断是中文还是其它语言，是其它语言则将中英文颠倒
		if (!language.equals("zh")) {
			// Swaps name and name_eng for non-Chinese locales, so strs[7] becomes the shown title.
			// Share and toMuseumOrder read strs[7] and strs[8] after this swap.
			String str = strs[7];
			strs[7] = strs[8];
			strs[8] = str;
		}
		SetTitle.setTitle(SH, SW, imageTitleLL, bitmap, width,
				height, cxt, newbm, imageTitle, titleChn, titleEng,
				icon, strs[7], strs[8], size, language);

		/** 标题跳转 */
		imageTitle.setOnClickListener(new View.OnClickListener() {
			// If the icon file is absent, its image row decides the next step. A size under 900000
			// that is not -1 starts BriscAsyncTaskIcon, which opens the viewer after downloading;
			// no row or a larger size clears sizeImage. If the file exists and sizeImage is still
			// true, the viewer opens straight away.
			public void onClick(View v) {
				// 第一次点击显示，然后判断sd卡有无文件，无则下载图片,显示;有则显示
					imagePath = GetURL.SDCARD
							+ icon;
					fPathIcon = new File(imagePath);
					if (!fPathIcon.exists()) {
						Cursor c = db.rawQuery("select size from image where imageid = ?",
								new String[] { icon });
						if(c.getCount()>0){
							c.moveToFirst();
							// 判断大小 仅加载900000字节以下的图片
								int size = Integer.valueOf(c.getString(c
										.getColumnIndex("size")));
								if (size < 900000 && size != -1) {
									BriscAsyncTaskIcon task = new BriscAsyncTaskIcon();
									task.execute();
								} else {
									sizeImage = false;
								}
						}else{
							sizeImage = false;
						}
					} else {
						if (sizeImage) {
							// 图片存在直接加载
							// 将路徑封装
							Intent intent = new Intent();
							intent.putExtra("icon", imagePath);
							intent.setClass(cxt, ImageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.enter, 0);

						}
					}
			}
		});

		// 添加至收藏
		getH = size.getH(60);
		// Button side scaled from 60 units of height, with width keeping the 60 by 60 proportion;
		// the button sits at an absolute position in the header.
		getW = size.getW(getH, 60, 60);
		collect = (ImageButton) findViewById(R.id.collect);
		collect.setLayoutParams(new AbsoluteLayout.LayoutParams(getW, getH, size
				.getW(485), size.getH(5)));
		// The starting drawable follows signCollect: "0" shows the off state and any other value
		// shows the on state.
		if (signCollect.equals("0")) {
			background = getResources().getDrawable(R.drawable.collect_state_off);
			collect.setBackgroundDrawable(background);
		} else {
			background = getResources().getDrawable(R.drawable.collect_state_on);
			collect.setBackgroundDrawable(background);
		}

		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, swaps the drawable, writes the new value to museum.collect for
				// this id and shows a toast.
				if (signCollect.equals("0")) {
					signCollect = "1";
					background = getResources().getDrawable(
							R.drawable.collect_state_on);
					collect.setBackgroundDrawable(background);
					contentValues = new ContentValues();
					contentValues.put("collect", "1");
					db.update("museum", contentValues, "museumid=?",
							new String[] { id });
					Toast.makeText(cxt,
							cxt.getResources().getString(R.string.add),
							Toast.LENGTH_SHORT).show();
				} else {
					signCollect = "0";
					background = getResources().getDrawable(
							R.drawable.collect_state_off);
					collect.setBackgroundDrawable(background);
					contentValues = new ContentValues();
					contentValues.put("collect", "0");
					db.update("museum", contentValues, "museumid=?",
							new String[] { id });
					Toast.makeText(cxt,
							cxt.getResources().getString(R.string.un_add),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 分享
		getH = size.getH(45);
		getW = size.getW(getH, 45, 45);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setLayoutParams(new AbsoluteLayout.LayoutParams(getW, getH,
				size.getW(490), size.getH(70)));
		btn_share.setBackgroundResource(R.drawable.share);
		// Dims the button on press, restores it and shares on release. Returning false lets the
		// view go on with its own touch handling.
		btn_share.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Down
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_share.getBackground().setAlpha(100);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {// Up
					btn_share.getBackground().setAlpha(255);
					Share();
				}
				return false;
			}

		});

	infoLL = (LinearLayout) findViewById(R.id.infoLL);
	infoLL.setPadding(size.getW(30), size.getH(20), size.getW(10), 0);
		
		// 去除第一行留白問題
		if(strs[0].equals("")&&!strs[1].equals("")){
			// Moves the second phone into the first slot when only the second is set, so the phone
			// row is not left blank.
			strs[0]=strs[1];
			strs[1]="";
		}
		/*---------------------------------------博物馆信息-----------------------------------------*/
		String[] newStrs  =new String[]{
				strs[0],address,strs[2],strs[3],strs[4],strs[1]
		};
		
		// 獲取圖片以及號碼信息，並添加點擊事件；沒有地址時不再顯示後面的項
		for (int i = 0; i < llArray.length; i++) {
			// An empty address ends the loop, so the homepage row is skipped as well. Any entry
			// whose trimmed text has 4 characters or fewer is skipped; for example "1234" is
			// dropped and "12345" is kept.
			if(i==1&&address.equals("")){
				break;
			}
			if (newStrs[i].trim().equals("")||newStrs[i].trim().length()<=4) {
				continue;
			}
			llArray[i] = new LinearLayout(this);
			llArray[i].setOrientation(LinearLayout.HORIZONTAL);
			llArray[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, size.getW(80)));
			llArray[i].setGravity(Gravity.CENTER_VERTICAL);

			imageArray[i] = new ImageView(this);
			imageArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each icon matches itself against the row icons. Phone dials the text of row
					// 0, map searches by the address text, and homepage opens the URL from row 2.
					if(v==imageArray[0]){
					uri = Uri.parse("tel:" + textArray[0].getText());
					intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					}
					if(v==imageArray[1]){
						// 转至google地图
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
										+ address));
						startActivity(intent);
					}
					if(v==imageArray[2]){
						    String str=""+textArray[2].getText();
						    if(str.length()>7){
						    if(str.substring(0, 1).equals("h")){
						    	  str = str.substring(7, str.length());
						    }
						    }
						    uri = Uri.parse("http://" + str);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
					}
				}
			});
			imageArray[i]
					.setLayoutParams(new LinearLayout.LayoutParams(size.getW(65), size
							.getW(65)));

			// 顺序是图片在先后是标题
			imageArray[i].setBackgroundResource(images[i]);

			setText(i,newStrs);


			// Every row text is tagged with its row index; the second phone is also tagged 0, like
			// the phone row.
			textArray[i].setTag(i);
			textArray[i].setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textArray[i].setMarqueeRepeatLimit(-1);
			textArray[i].setHorizontallyScrolling(true);
			textArray[i].setSingleLine(true);

			llArray[i].addView(imageArray[i]);
			llArray[i].addView(textArray[i]);
			infoLL.addView(llArray[i]);
		}
		
		// 第二個電話號碼
		if(newStrs[5].length()>4 && llArray[0] != null){// 第一個號碼那一行存在時
			setText(5, newStrs);
			textArray[5].setTag(0);
			textArray[5].setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textArray[5].setMarqueeRepeatLimit(-1);
			textArray[5].setHorizontallyScrolling(true);
			textArray[5].setSingleLine(true);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(size.getW(215),
					size.getW(65));
			textArray[5].setLayoutParams(linearParams);
			llArray[0].addView(textArray[5]);
		}
		
		// Picks the description for the language. When it is blank, AsyncTaskInfo checks the
		// database again, fetches from the server if needed and renders the result.
		String replace;
		// 博物馆简介
		if (language.equals("zh")) {
			replace = strs[5];
		} else {
			replace = strs[6];
		}
		if(!replace.trim().equals("")){
			initInfo(replace);
		}else{
			AsyncTaskInfo taskInfo = new AsyncTaskInfo();
			taskInfo.execute();
		}
		
		// 邮箱
		if (!strs[3].trim().equals("")) {
			// The mail row is shown only when an email is stored. The icon and the text both open
			// a mail composer for the text shown.
			llMail = (LinearLayout) findViewById(R.id.llMail);
			llMail.setPadding(size.getW(30), size.getH(8), size.getW(10),
					size.getH(20));
			ivMail = (ImageView) findViewById(R.id.ivMail);
			ivMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toMail();
				}
			});
			ivMail.setLayoutParams(new LinearLayout.LayoutParams(size.getW(65),
					size.getW(65)));
			background = getResources().getDrawable(R.drawable.museum_info_mail);
			ivMail.setBackgroundDrawable(background);

			tvMail = (ScrollForeverTextView) findViewById(R.id.tvMail);
			tvMail.setLayoutParams(new LinearLayout.LayoutParams(size.getW(415),
					size.getW(65)));
			tvMail.setGravity(Gravity.CENTER_VERTICAL);
			background = getResources().getDrawable(R.drawable.museum_info_btn);
			tvMail.setBackgroundDrawable(background);
			tvMail.setClickable(true);
			tvMail.setText(strs[3].trim());
			tvMail.setTypeface(null, Typeface.BOLD);
			tvMail.setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
			tvMail.setTextColor(cxt.getResources().getColor(R.color.blue));
			tvMail.setPadding(size.getW(20), 0, size.getW(20), 0);
			tvMail.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// Down
						tvMail.setTextColor(cxt.getResources().getColor(
								R.color.white));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toMail();
						tvMail.setTextColor(cxt.getResources().getColor(
								R.color.blue));
					}
					return false;
				}
			});
		} else {
			llMail = (LinearLayout) findViewById(R.id.llMail);
			llMail.setVisibility(View.GONE);
		}

		// 定購
		if (!strs[4].trim().equals("")) {
			// strs[4] holds the order label that loadInfo puts in slot 4, so this row shows
			// whenever that string resource is not blank.
			llOrder = (LinearLayout) findViewById(R.id.llOrder);
			llOrder.setPadding(size.getW(30), size.getH(30), size.getW(10),
					size.getH(20));
			ivOrder = (ImageView) findViewById(R.id.ivOrder);
			ivOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toMuseumOrder();
				}
			});
			ivOrder.setLayoutParams(new LinearLayout.LayoutParams(size.getW(65),
					size.getW(65)));
			background = getResources().getDrawable(R.drawable.museum_info_order);
			ivOrder.setBackgroundDrawable(background);

			tvOrder = (ScrollForeverTextView) findViewById(R.id.tvOrder);
			tvOrder.setLayoutParams(new LinearLayout.LayoutParams(size.getW(415),
					size.getW(65)));
			tvOrder.setGravity(Gravity.CENTER_VERTICAL);
			background = getResources().getDrawable(R.drawable.museum_info_btn);
			tvOrder.setBackgroundDrawable(background);
			tvOrder.setClickable(true);
			tvOrder.setText(strs[4]);
			tvOrder.setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
			tvOrder.setTextColor(cxt.getResources().getColor(R.color.blue));
			tvOrder.setPadding(size.getW(20), 0, size.getH(20), 0);
			tvOrder.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						tvOrder.setTextColor(cxt.getResources().getColor(
								R.color.white));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toMuseumOrder();
						tvOrder.setTextColor(cxt.getResources().getColor(
								R.color.blue));
					}
					return false;
				}
			});
		} else {
			llOrder = (LinearLayout) findViewById(R.id.llOrder);
			llOrder.setVisibility(View.GONE);
		}

		/*---------------------------------------營業時間-----------------------------------------*/
		tableLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Shared by the schedule table and the ticket table.
		tableLayoutParams.setMargins(size.getW(20), size.getH(10), size.getW(20), size.getH(10));

		llTable = (LinearLayout) findViewById(R.id.llTable);
		llTable.setLayoutParams(setLPs(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		inflater = LayoutInflater.from(this);

		// 如果1-7全为空，不定博物馆营业时间
		for (int i = 0; i < strsTime.length; i++) {
			// sign is a field that starts false; any non-blank time among the 21 columns sets it.
			if (!strsTime[i].trim().equals("")) {
				sign = true;
			}
		}
		// With no times at all, no schedule table is added.
		if (sign) {
			// 非一周营业
			for (int i = 1; i < strsTime.length; i += 3) {
				// Checks the preclose column of each day. Any one set (for example "16:30" at
				// index 7, Wednesday) clears sign and selects the three-column table.
				if (!strsTime[i].trim().equals("")) {
					sign = false;// 任一天有预闭馆时间
				}
			}

			int count;
			// 没有非一周营业时间，将一周营业和休馆时间设置
			if (sign) {
				// Two-column layout: open and close times, 14 cells, and one header cell fewer
				// than the three-column layout.
				scheduleTable = (TableLayout) inflater.inflate(
						R.layout.table_3, null).findViewById(R.id.TL1);
				currentTimes = strsTime2;
				currentTimeKeys = strsTimeIndex2;
				currentTimeIds = tvsId2;
				count = tv_tables.length - 1;
			} else {
				scheduleTable = (TableLayout) inflater.inflate(R.layout.table,
						null).findViewById(R.id.TL1);
				currentTimes = strsTime;
				currentTimeKeys = strsTimeIndex;
				currentTimeIds = tvsId;
				count = tv_tables.length;
			}

			for (int i = 0; i < count; i++) {
				tv_tables[i] = (TextView) scheduleTable.findViewById(txt_tables[i]);
				tv_tables[i].setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
			}
			scheduleTable.setLayoutParams(tableLayoutParams);

			// 判断星期几营业,并显示背景
			for (int i = 0; i < weeks.length; i++) {
				// Only today's row is looked up; it gets the highlight background unless it is the
				// last row, Sunday.
				if (week.equals(weeks[i])) {
					trs[i] = (TableRow) scheduleTable.findViewById(trsId[i]);
					// 最后一行不需要背景色
					if (i != weeks.length - 1) {
						trs[i].setBackgroundResource(R.drawable.table_bg);
					}
				}
			}

			// 判断是否是营业时间，和闭馆时间
			for (int i = 0; i < currentTimes.length; i++) {
				// An open slot of "00:00" shows the close label and clears signOpen. An open slot
				// with a time sets signOpen, so that day's later slots show their times, with
				// "00:00" shown blank; after a closed open slot they show blank. For example,
				// open_tue "00:00" shows the close label and close_tue "18:00" stays blank.
				tvs[i] = (TextView) scheduleTable.findViewById(currentTimeIds[i]);
				if (!currentTimeKeys[i].substring(0, 4).equals("open")
						|| !currentTimes[i].equals("00:00")) {
					if (currentTimeKeys[i].substring(0, 4).equals("open")) {
						signOpen = true;
					}
					if (signOpen) {
						if (currentTimes[i].equals("00:00")) {
							tvs[i].setText("");
						}else{
							tvs[i].setText(currentTimes[i].trim());
						}
					} else {
						tvs[i].setText("");
					}
				}else{
					signOpen = false;
					tvs[i].setText(getResources().getString(
								R.string.close));

				}
				// Takes the day from the key: "close_wed" gives "_wed" after the last underscore
				// and then "wed". That is compared with the week extra, and a match colors the
				// cell sky blue.
				if (!currentTimeKeys[i].equals("")
						&& week.equals(currentTimeKeys[i]
								.substring(currentTimeKeys[i].lastIndexOf("_"))
								.substring(1, 4))) {
					tvs[i].setTextColor(cxt.getResources().getColor(
							R.color.sky_blue));
				} else {
					tvs[i].setTextColor(cxt.getResources().getColor(
							R.color.white));
				}
				tvs[i].setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
			}
			llTable.addView(scheduleTable);

		}

		/*---------------------------------------票价------------------------------------------*/
		
		String full, concession, remark = "";
		// 票价查询
		Cursor c = db.rawQuery("select ticket_full, ticket_concession, ticket_remark, ticket_remark_eng from museum where museumid = ?",
				new String[] { String.valueOf(id) });
		// No museum row leaves all three values empty, so the price cells are blank and the remark
		// row is hidden.
		if (c.getCount() > 0) {
			c.moveToFirst();

			// 票价信息：0显示免费，空白显示空白，否则显示带货币单位的票价
			full = c.getString(c.getColumnIndex("ticket_full"));
			concession = c.getString(c.getColumnIndex("ticket_concession"));
			if (language.equals("zh")) {
				remark = c.getString(c.getColumnIndex("ticket_remark"));
			} else {
				remark = c.getString(c.getColumnIndex("ticket_remark_eng"));
			}
			if (remark == null) {
				remark = "";
			}
		} else {
			full = "";
			concession = "";
			remark = "";
		}
		c.close();

		// 票价显示
		remarkRow = (TableRow) findViewById(R.id.remark);

		ticketTable = (TableLayout) findViewById(R.id.TL2);
		ticketTable.setLayoutParams(tableLayoutParams);

		// Cell 0 shows the full price, cells 1 and 2 both show the concession price, and cell 3
		// shows the remark or hides its row when blank. For example, "30" shows as "30" followed
		// by the dollar string, and "0" shows the free label.
		for (int i = 0; i < idsTicket.length; i++) {
			tvsTicket[i] = (TextView) findViewById(idsTicket[i]);
			if (i == 0) {
				if (full.equals("0")) {
					tvsTicket[i].setText(cxt.getResources().getString(
							R.string.chn_free));
				} else if (full.trim().equals("")) {
					tvsTicket[i].setText("");
				} else {
					tvsTicket[i].setText(full
							+ cxt.getResources().getString(R.string.dollar));
				}
			}
			if (i == 1 || 2 == i) {
				if (concession.equals("0")) {
					tvsTicket[i].setText(cxt.getResources().getString(
							R.string.chn_free));
				} else if (concession.trim().equals("")) {
					tvsTicket[i].setText("");
				} else {
					tvsTicket[i]
							.setText(concession
									+ cxt.getResources().getString(
											R.string.dollar));
				}
			}
			if (3 == i) {
				if (remark.trim().equals("")) {
					remarkRow.setVisibility(TableRow.GONE);
				} else {
					tvsTicket[i].setText(remark.trim());
				}
			}
			tvsTicket[i].setTextColor(cxt.getResources()
					.getColor(R.color.white));
			tvsTicket[i].setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
		}

		// Fixed header cells of the ticket table; only their text size is set here.
		int count = tv_tables2.length;
		for (int i = 0; i < count; i++) {
			tv_tables2[i] = (TextView) findViewById(txt_tables2[i]);
			tv_tables2[i].setTextSize(DisplayUtil.px2sp(cxt,(float) 25));
		}

		/* ---------------------------主页------------------------------- */
		if (home.equals("-1")) {
			c = db.rawQuery("select homepage_link, exhibit_link, parking_link from museum where museumid = ?",
					new String[] { String.valueOf(id) });
			if (c.getCount() > 0) {
				c.moveToFirst();
				home = c.getString(c.getColumnIndex("homepage_link"));
				// A null link becomes "", which keeps the home button hidden.
				home = home == null ? "" : home.trim();
				System.out.println("home:"+home);
			    if(home!=null && home.length()>4){
				if (home.substring(0, 1).equals("w")) {
					home = "http://" + home;
				}
			}
				exhibit = c.getString(c.getColumnIndex("exhibit_link"));
				exhibit = exhibit == null ? "" : exhibit.trim();
				info = c.getString(c.getColumnIndex("parking_link"));
				info = info == null ? "" : info.trim();
			}
			c.close();
		}
		
		// The home button appears only for a link longer than 4 characters.
		if (home != null && home.length()>4) {
			goHomeLL = (LinearLayout) findViewById(R.id.goHomeLL);
			goHomeLL.setPadding(0, size.getW(25), 0, size.getH(20));
			
			goHome = (TextView) findViewById(R.id.goHome);
			goHome.setLayoutParams(MyCustom.setLP(size.getW(170), size.getH(90)));
			background = getResources().getDrawable(R.drawable.go_home_btn);
			goHome.setBackgroundDrawable(background);
			goHome.setText(cxt.getResources().getString(R.string.chn_go_home));
			goHome.setTextColor(cxt.getResources().getColor(R.color.blue));
			goHome.setTextSize(DisplayUtil.px2sp(cxt,(float)25));
			goHome.setClickable(true);
			goHome.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						goHome.setTextColor(cxt.getResources().getColor(
								R.color.white));

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						goHome.setTextColor(cxt.getResources().getColor(
								R.color.blue));
						// Reuses the intent field, so any extras already on it go along with id,
						// home, exhibit and info.
						intent.setClass(cxt, HomePageActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("home", home);
						intent.putExtra("exhibit", exhibit);
						intent.putExtra("info", info);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
					return false;
				}
			});
		}
		// Runs last, after the rest of the layout.
		initLeaveUI();

	}
	// 隨機產生圖片
	private void setRandomImages() {
		/* 图片空间 */
		int imagesALSH = size.getH(240);
		// Strip height is 240 scaled units; the tiles are positioned freely inside the
		// AbsoluteLayout.
		FrameLayout fl = (FrameLayout) findViewById(R.id.imagesFL);
		fl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, imagesALSH));

		imagesAL = (AbsoluteLayout) findViewById(R.id.imagesLL);
		// count is min(picPath size, 4) and at least 1. With no gallery images, one placeholder
		// tile is shown.
		int x = 0, y = 0, count = 4;
		// 小于4
		if (picPath.size() < 4) {
			count = picPath.size();
		}
		if (picPath.size() == 0) {
			count = 1;
		}
		for (int i = 0; i < count; i++) {
			picArray[i] = new ImageView(this);
			picArray[i].setClickable(true);

			String imagePath = "";
			// The placeholder records "" as its path, so tapping it opens nothing.
			if (picPath.size() == 0) {
				bitmap = BitmapFactory.decodeResource(cxt.getResources(),
						R.drawable.image_panorama);
			} else {
				// 读取图片
				imagePath = GetURL.SDCARD + picPath.get(i);

				fPath = new File(imagePath);
				if (fPath.exists()) {
					bitmap = BitmapFactory.decodeFile(imagePath);
				}else{
					// 设置默认画面
					bitmap = BitmapFactory.decodeResource(cxt.getResources(),
							R.drawable.image_panorama);
				}
			}
			picPathArray.add(imagePath);
			// 点击全景展示
			picArray[i].setOnClickListener(new View.OnClickListener() {
				// Finds the tapped tile's index and opens ImageActivity with the whole path list
				// and that index, but only when the tile has a real file on disk.
				@Override
				public void onClick(View v) {
						for (int j = 0; j < picArray.length; j++) {
							if (picArray[j] == v) {
								strPath = picPathArray.get(j);
								fPath = new File(strPath);
								if (!strPath.equals("") && fPath.exists()) {
									// 将路徑封装
									Intent intent = new Intent();
									intent.putExtra("path", picPathArray);
									intent.putExtra("id", j);
									intent.setClass(cxt, ImageActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.enter, 0);
								}
						}
					}
				}
			});
			// 缩放背景
			try {
				// An unreadable file makes decodeFile return null and getWidth throw. The
				// placeholder is used instead and the bad file deleted, so BriscAsyncTask
				// downloads it again.
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			} catch (Exception e) {
				e.printStackTrace();
				// 设置默认画面
				bitmap = BitmapFactory.decodeResource(cxt.getResources(),
						R.drawable.image_panorama);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				fPath.delete();
			}
			int newWidth = size.getW(140);
			// Scales to 140 units wide and keeps the aspect ratio. For example, 800x600 with
			// newWidth 140 gives newHeight 600*140/800 = 105, and both scale factors are 0.175.
			int newHeight = height * newWidth / width;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 随机旋转角度
			int angle = (int) (Math.random() * 10);
			// The angle is an integer from 0 to 9, negated half the time, so tiles lean between -9
			// and 9 degrees.
			if (((int) (Math.random() * 2)) == 1) {
				angle = -angle;
			}
			matrix.postRotate(angle);
			// 得到新的图片
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
			picArray[i].setImageBitmap(newbm);

			// 一个
			if (picPath.size() == 0 || picPath.size() == 1) {
				// With zero or one gallery image, the single tile lands at a random x in the left
				// half of the screen and a random y up to 0.15625 of SH.
				x = (int) (Math.random() * SW / 2);
				y = (int) (Math.random() * SH * 0.15625);
			}
			if (count == 1 && picPath.size() != 0 && picPath.size() != 1) {
				if (newHeight < imagesALSH / 2) {
					x += (int) (Math.random() * SW / 2 - newWidth / 2);
					y = (int) (Math.random() * size.getH(100));
				} else {
					x += (int) (Math.random() * SW / 2 - newWidth / 2);
					y = (int) (Math.random() * size.getH(40));
				}
			}
			// 两个
			if (count == 2) {
				// For two, three or four tiles, x moves right by a random amount that shrinks as
				// the count grows (150, 50, then 20 units). Tiles shorter than half the strip get
				// up to 100 units of random y, taller ones up to 40.
				if (newHeight < imagesALSH / 2) {
					x += (int) (Math.random() * size.getW(150));
					y = (int) (Math.random() * size.getH(100));
				} else {
					x += (int) (Math.random() * size.getW(150));
					y = (int) (Math.random() * size.getH(40));
				}
			}
			// 三个
			if (count == 3) {
				if (newHeight < imagesALSH / 2) {
					x += (int) (Math.random() * size.getW(50));
					y = (int) (Math.random() * size.getH(100));
				} else {
					x += (int) (Math.random() * size.getW(50));
					y = (int) (Math.random() * size.getH(40));
				}
			}
			// 四个
			if (count == 4) {
				if (newHeight < imagesALSH / 2) {
					x += (int) (Math.random() * size.getW(20));
					y = (int) (Math.random() * size.getH(100));
				} else {
					x += (int) (Math.random() * size.getW(20));
					y = (int) (Math.random() * size.getH(40));
				}
				// With four tiles, x is pulled back so the tile plus a fifth of its width stays on
				// screen, which gives x = SW - 1.2 * newWidth.
				if (x > (SW - 1.2 * newWidth)) {
					x = (int) (x - (x + 1.2 * newWidth - SW));
				}
			}

			picArray[i].setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
			// The next tile starts newWidth / 1.2 further right, so neighbours overlap. For
			// example, 140 advances x by 116.67, truncated after the addition.
			x = (int) (x + newWidth / 1.2);
			imagesAL.addView(picArray[i]);
			// Only the source bitmap is recycled; newbm stays in use by the ImageView.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	/**
	 * 半角转全角
	 * 
	 * @param src
	 *            String.
	 * @return 全角字符串.
	 */
	public static String bj2qj(String src) {
		// Returns null for null input. Each character from '!' to '~' moves up by CONVERT_STEP
		// into the full-width block, for example 'A' (0x41) becomes 0xFF21. The ASCII space and
		// all other characters are copied unchanged.
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] >= DBC_CHAR_START && ca[i] <= DBC_CHAR_END) { // 半角字符（除空格）根据关系转化
				buf.append((char) (ca[i] + CONVERT_STEP));
			} else { // 其他字符不处理
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * 全角转半角
	 * 
	 * @param src
	 *            String.
	 * @return 半角字符串
	 */
	public static String qj2bj(String src) {
		// Reverse of bj2qj: characters from 0xFF01 to 0xFF5E move down by CONVERT_STEP, so 0xFF21
		// becomes 'A'. The ideographic space and all other characters are kept.
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < src.length(); i++) {
			if (ca[i] >= SBC_CHAR_START && ca[i] <= SBC_CHAR_END) { // 全角字符（除空格）根据关系转化
				buf.append((char) (ca[i] - CONVERT_STEP));
			} else { // 其他字符不处理
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * Builds the marquee text view for info row i. When a second phone exists, the phone row is
	 * narrower and uses the btn_2 background. Row 1 shows the address field rather than its
	 * newStrs entry.
	 */
	private void setText(int i, String[] newStrs) {
		textArray[i] = new ScrollForeverTextView(this);
		textArray[i].setGravity(Gravity.CENTER_VERTICAL);
		textArray[i].setBackgroundResource(R.drawable.museum_info_btn);
		textArray[i].setClickable(true);
		System.out.println();
		if(i==0&&newStrs[5].length()>4){
			textArray[i].setLayoutParams(new LinearLayout.LayoutParams(size.getW(200),
					size.getW(65)));
			textArray[i].setBackgroundResource(R.drawable.museum_info_btn_2);
		}else{
			textArray[i].setLayoutParams(new LinearLayout.LayoutParams(size.getW(415),
					size.getW(65)));
			textArray[i].setBackgroundResource(R.drawable.museum_info_btn);			
		}

		if(i==1){
			textArray[i].setText(address.trim());
		}else{
			textArray[i].setText(newStrs[i].trim());
		}
		textArray[i].setTextSize(DisplayUtil.px2sp(cxt, 25));
		textArray[i].setTextColor(cxt.getResources().getColor(R.color.blue));
		textArray[i].setPadding(size.getW(20), 0, size.getH(20), 0);
		textArray[i].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, the touched view turns white.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					for (int i = 0; i < textArray.length; i++) {
						if (v == textArray[i]) {
							textArray[i].setTextColor(cxt.getResources()
									.getColor(R.color.white));
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release, either phone view turns blue again and dials the number of the
					// view this listener was built for, since i here is setText's parameter.
					if (textArray[0] == v || textArray[5] ==v ) {
							textArray[i].setTextColor(cxt.getResources()
									.getColor(R.color.blue));							
						uri = Uri.parse("tel:" + textArray[i].getText());
						intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
					if (textArray[1] == v) {
						textArray[1].setTextColor(cxt.getResources()
								.getColor(R.color.blue));
						// 转至google地图
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// Searches the map by the address text when either coordinate is "0", and
						// by "lat,lon" otherwise.
						if(lat.equals("0") || lon.equals("0")){
						intent.setData(Uri
								.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
										+ address));
						}else{
						intent.setData(Uri
								.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
										+ lat + "," + lon));
						}
						 startActivity(intent);
					}
					if (textArray[2] == v) {
						// 跳转浏览器
						textArray[2].setTextColor(cxt.getResources()
								.getColor(R.color.blue));
						String str=""+textArray[2].getText();
						if(str.length()>7){
						if(str.substring(0, 1).equals("h")){
						 str = str.substring(7,str.length());
						}}
						uri = Uri.parse("http://" + str);
						intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

				}
				return false;
			}
		});
	}
	
	/**
	 * Builds a route dialog with "from" and "to" fields, "to" prefilled with the address. The
	 * positive button stores both entries in add_from and add_to and opens a map search for the
	 * address.
	 */
	private Dialog buildDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_edit, null);

		final EditText editFrom = (EditText) textEntryView
				.findViewById(R.id.editFrom);
		final EditText editTo = (EditText) textEntryView
				.findViewById(R.id.editTo);
		editTo.setText(address.trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setView(textEntryView);
		builder.setTitle(cxt.getResources().getString(
				R.string.chn_check_line));
		builder.setPositiveButton(
				cxt.getResources().getString(R.string.chn_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						add_from = editFrom.getText().toString();
						add_to = editTo.getText().toString();
						// 转至google地图
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
										+ address));
						startActivity(intent);
					}
				});
		builder.setNegativeButton(
				cxt.getResources().getString(R.string.chn_cancel),
				null);
		return builder.create();
	}
	
	/** 发送电邮的方法 **/
	private void toMail() {
		// Any exception from startActivity, such as no app handling mailto, is ignored.
		uri = Uri.parse("mailto:"+tvMail.getText());
		intent = new Intent(Intent.ACTION_SENDTO, uri);
		 try {   
			 startActivity(intent);   
		 } catch (Exception e) {   
		} 
	}

	/** 转至博物馆订购界面，有博物馆的介绍字符串联系电话字符串 **/
	private void toMuseumOrder() {
		// Adds phone, icon id and both names to the shared intent field and opens
		// MuseumOrderActivity; strs[7] and strs[8] are already in display order after initUI's
		// swap.
		intent.putExtra("phone", strs[0]);
		intent.putExtra("path", icon);
		intent.putExtra("chn", strs[7]);
		intent.putExtra("eng", strs[8]);
		intent.setClass(cxt, MuseumOrderActivity.class);
		startActivity(intent);
	}
	
	// download imagefile to local
	private void downImageFile(String urlStr, String fileName) throws Exception {
		// Streams the response body of urlStr in 10 KB chunks into a ".part" file under
		// GetURL.SDCARD. Callers rely on a thrown exception to mean failure.
		HttpClient httpConnect = new HttpClient();
		HttpResponse response = httpConnect.GetInputStream(urlStr);
		InputStream inStream = response.getEntity().getContent();

		File file = new File(GetURL.SDCARD, fileName + ".part");
		// This is only called for files found absent, so writing from offset 0 creates the file.
		// "rws" makes each write reach the device together with the file metadata. Any failure is
		// thrown to the caller, which treats it as a failed download. The file takes its name
		// only when complete, so a broken download is tried again.
		RandomAccessFile raf = new RandomAccessFile(file, "rws");
		raf.seek(0);
		byte[] buf = new byte[10 * 1024];
		int len;
		try {
			while ((len = inStream.read(buf)) != -1) {
				raf.write(buf, 0, len);
			}
		} finally {
			inStream.close();
			raf.close();
		}
		// Runs only when the copy loop finished, because an exception leaves through the finally
		// block before reaching this line.
		file.renameTo(new File(GetURL.SDCARD, fileName));
	}
	
	// 去除首尾的全角空格和空白
	String subtract(String s) {
		if(s.startsWith("　")){
			s=s.substring(1,s.length());
			s = subtract(s);
		}
		if(s.endsWith("　")){
			s=s.substring(0,s.length()-1);
			s =	subtract(s);
		}
		return s.trim();
	}
	
	/** 分享事件 **/
	private void Share() {

		// The shared icon is stored as the icon id plus "s". While sharing it is renamed to
		// "<title>.png", so receiving apps get a readable name, and onResume or onDestroy rename
		// it back.
		fPathShare = new File(GetURL.SDCARD + icon + "s");
		refPathShare = new File(GetURL.SDCARD + strs[7] + ".png");

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Without the file, only text is shared.
		if (fPathShare.exists()) {
			fPathShare.renameTo(refPathShare);
			setUri(refPathShare, shareIntent);

		}

		shareIntent.setType("text/*");
		// Message apps get "title: description" and others get the title and description on two
		// lines; both use the Chinese description strs[5] with line breaks removed.
		shareIntent.putExtra("sms_body", strs[7] + ": "+ strs[5].replaceAll("\n|\r", ""));

		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				cxt.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, strs[7]+"\n"+ strs[5].replaceAll("\n|\r", ""));
		cxt.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.share_mode)));
	}

	private void setUri(File refPath, Intent shareIntent) {
		Uri uri = Uri.fromFile(refPath);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	}
	
	/** 评价 **/
	private void initLeaveUI(){
		String name="";
		// With several data rows for this museum, the last one read supplies the vote and name
		// that prefill the panel.
		Cursor cursor=db.rawQuery("select * from data where museumid = ?", new String[]{String.valueOf(id)});
		int count = cursor.getCount();
		if(count>0){
			for(int i=0;i<count;i++){
				cursor.moveToPosition(i);
				vote=cursor.getFloat(cursor.getColumnIndex("vote"));
				name=cursor.getString(cursor.getColumnIndex("name"));
			}
		}
		cursor.close();
		
		ll_info=(LinearLayout) findViewById(R.id.ll_info);
		// -1 and -2 are the match-parent and wrap-content size constants.
		LLLP=setLP(-1, -2);
		LLLP.topMargin=size.getH(120);
		ll_info.setLayoutParams(LLLP);
		
		ll_leaveShadow =(LinearLayout) findViewById(R.id.ll_leave_shadow);
		ll_leaveShadow.setBackgroundResource(R.drawable.leave_shadow);
		LLLP=setLPs(-1, 45);
		LLLP.setMargins(size.getW(5), size.getH(29), size.getW(5), 0);
		ll_leaveShadow.setLayoutParams(LLLP);
		
		ll_leave= (LinearLayout) findViewById(R.id.ll_leave);
		LLLP=setLPs(-1, -2);
		LLLP.setMargins(size.getW(30), size.getH(30), size.getW(30), size.getH(20));
		ll_leave.setLayoutParams(LLLP);
		
		ll_leaveGrade=(LinearLayout) findViewById(R.id.ll_leave_grade);
		LLLP=setLPs(-1, -2);
		LLLP.setMargins(0, size.getH(20), 0, size.getH(10));
		ll_leaveGrade.setLayoutParams(LLLP);
		
		ll_leaveMessage=(LinearLayout) findViewById(R.id.ll_leave_message);
		LLLP=setLPs(-1, -2);
		LLLP.setMargins(0, size.getH(8), 0, size.getH(8));
		ll_leaveMessage.setLayoutParams(LLLP);
		
		ll_leaveName=(LinearLayout) findViewById(R.id.ll_leave_name);
		LLLP=setLPs(-1, -2);
		LLLP.setMargins(0, size.getH(8), 0, size.getH(25));
		ll_leaveName.setLayoutParams(LLLP);
		
		txt_leaveGrade=(TextView) findViewById(R.id.txt_leave_grade);
		setTxt(txt_leaveGrade, R.string.leave_grade, 25, R.color.white," :  ");
		
		edit_leaveMessage=(EditText) findViewById(R.id.edit_leave_message);
		edit_leaveMessage.setLayoutParams(setLPs(-1, 170));
		setEdit(edit_leaveMessage);
		
		edit_leaveName=(EditText) findViewById(R.id.edit_leave_name);
		edit_leaveName.setLayoutParams(setLPs(-1, -2));
		setEdit(edit_leaveName);
		
		// The stored commenter name prefills the name field.
		if(!name.equals("")){
			edit_leaveName.setText(name);
		}		
		
		ratingBar=(RatingBar) findViewById(R.id.ratingbar);
		ratingBar.setRating(vote);
		// Records each rating change so that onClickLeave can tell whether the user rated.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				System.out.println(">>>>>>>>>>>>>"+rating);
				countRating=rating;
			}
		});
		
		// The submit text, the cancel text and the arrow all share onClickLeave.
		txt_leaveInfo=(TextView) findViewById(R.id.txt_leave_info);
		txt_leaveInfo.setOnClickListener(onClickLeave);
		setTxt(txt_leaveInfo, R.string.leave_info, 30, R.color.blue, "");

		txt_leaveCancel=(TextView) findViewById(R.id.txt_leave_cancel);
		txt_leaveCancel.setOnClickListener(onClickLeave);
		setTxt(txt_leaveCancel, R.string.chn_cancel, 30, R.color.blue, "");
		txt_leaveCancel.setPadding(size.getW(130), 0, 0, 0);
		
		img_arrows=(ImageView) findViewById(R.id.img_leave_arrows);
		img_arrows.setOnClickListener(onClickLeave);
		img_arrows.setImageBitmap(bmp.getBitmap(R.drawable.leave_down,cxt));
		getH=size.getH(19);
		getW=size.getW(getH, 50, 19);
		LLLP=setLP(getW, getH);
		img_arrows.setLayoutParams(LLLP);
		
		// The panel starts collapsed; only the submit text and the arrow stay visible.
		setVisibility(View.GONE);
	}
	
	/**
	 * Shows or hides the grade, message and name rows and the cancel text together; the submit
	 * text and the arrow are not changed.
	 */
	private void setVisibility(int visibility) {
		ll_leaveGrade.setVisibility(visibility);
		ll_leaveMessage.setVisibility(visibility);
		ll_leaveName.setVisibility(visibility);
		txt_leaveCancel.setVisibility(visibility);
	}
	
	/**
	 * Sets text from a string resource plus a suffix, for example the grade label followed by " :
	 * ", with a size converted from pixels.
	 */
	private void setTxt(TextView txt, int str,int size,int color,String str2 ) {
		txt.setText(getResources().getString(str)+str2);
		txt.setTextSize(DisplayUtil.px2sp(cxt, size));
		txt.setTextColor(getResources().getColor(color));
	}
	
	/**
	 * Common text size, black text and search-field background for the two input fields.
	 */
	private void setEdit(EditText edit) {
		edit.setTextSize(DisplayUtil.px2sp(cxt, 25));
		edit.setTextColor(Color.BLACK);
		edit.setBackgroundResource(R.drawable.textfield_search_empty);
		
	}
	
	/**
	 * Keeps one data row per museum: it is updated if present and inserted otherwise. A comment
	 * the server did not take keeps leave 0, so the next launch sends it again.
	 */
	private void saveDbLeave(boolean sent){
		ContentValues contentValues = new ContentValues();
		contentValues.put("museumid", id);
		// Whole seconds taken from the millisecond clock: a 13-digit millisecond string keeps its
		// first 10 digits.
		contentValues.put("ago", String.valueOf(System.currentTimeMillis() ).substring(0, 10));
		contentValues.put("message", edit_leaveMessage.getText().toString());
		contentValues.put("vote", countRating);
		contentValues.put("name", edit_leaveName.getText().toString());
		contentValues.put("leave", sent ? "1" : "0");
		// Checks for an existing row so update or insert keeps a single row for this museum.
		Cursor cursor=db.rawQuery("select museumid from data where museumid = ?", new String[]{String.valueOf(id)});
		if(cursor.getCount()>0){
			db.update("data", contentValues, "museumid=?", new String[]{id+""});
		}else{
			db.insert("data", "", contentValues);
		}
		cursor.close();
	}
	
	/** 关闭评分页面 **/
	private void closeLeave() {
		// Collapses the panel and restores the submit label and the down arrow.
		signLeave=false;
		setVisibility(View.GONE);
		txt_leaveInfo.setText(getResources().getString(R.string.leave_info));
		img_arrows.setImageBitmap(bmp.getBitmap(R.drawable.leave_down, cxt));
	}
	
	/**
	 * Sends the contact record and then the comment. Only the comment request's result decides
	 * success.
	 */
	class BriscAsyncTaskUpload extends AsyncTask<Object, Object, Object> {
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Only "0" counts as success. The comment is saved locally either way, marked sent or
			// not, and onCancelled is called to dismiss the progress dialog.
			if(result.equals("0")){
				Toast.makeText(cxt, R.string.upload_success, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(cxt, R.string.upload_fail, Toast.LENGTH_LONG).show();
			}
			saveDbLeave(result.equals("0"));
			onCancelled();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Creates the shared progress dialog when none exists; BriscAsyncTaskIcon sets that
			// field back to null when it stops, so a new one may be built here.
			if (dialog == null) {
				dialog = new ProgressDialog(cxt);
				dialog.setMessage(cxt.getResources().getString(R.string.dialog_upload2));
				dialog.setCancelable(true);
				dialog.show();
				dialog.getWindow().setLayout(size.getW(380), LinearLayout.LayoutParams.WRAP_CONTENT);
			}else{
				dialog.show();
			}
		}

		/**
		 * Called directly from onPostExecute to dismiss the dialog.
		 */
		public void onCancelled() {
			super.onCancelled();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		protected Object doInBackground(Object... params) {
			String urlServer = pre.getString("urlServer", "");
			String token = pre.getString("token", "");
			// The first request sends only the name from the form, with empty phone and email and
			// ago 0, to the "submitcontact" action.
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", edit_leaveName.getText().toString());
				obj.put("phone", "");
				obj.put("email", "");
				obj.put("ago", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(obj);
			new HttpClient().uploadStatue(urlServer, jsonArray, token, "submitcontact");
			jsonArray = new JSONArray();
			obj = new JSONObject();
			try {
				// The second request carries museum id, message and rating, with ago 0, to the
				// "submitcomment" action; its result is what onPostExecute checks against "0".
				obj.put("museumid", id);
				obj.put("ago", 0);
				obj.put("message", edit_leaveMessage.getText().toString());
				obj.put("vote", countRating);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(obj);
			return new HttpClient().uploadStatue(urlServer, jsonArray, token, "submitcomment");
		}
	}

	/** 异步下博物馆信息任务 */
	private final class AsyncTaskInfo extends
			AsyncTask<Object, Object, Object> {
		/**
		 * infoStr receives the downloaded description; string holds the column name chosen in
		 * doInBackground, which onPostExecute writes to.
		 */
		private String infoStr;
		private String string;
		
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Hides the progress bar, renders the text, then writes it to the description column
			// so the next visit reads it locally.
			onCancelled();
			initInfo(infoStr);
			contentValues = new ContentValues();
			contentValues.put(string, infoStr);
			// Reopens a writable database when the inherited handle is null.
			if (db == null) {
				db = new DbHelper(getApplicationContext()).getWritableDatabase();

			}
			db.update("museum", contentValues, "museumid=?",
					new String[] { id });
		}

		public void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		public void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		/**
		 * The progress bar is added to infoLL once and is hidden afterwards rather than removed.
		 */
		private void startProgressDialog() {
			if (bar2 == null) {
				bar2 = new ProgressBar(cxt);
				bar2.setLayoutParams(setLPs(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				infoLL.addView(bar2);
			}
		}

		private void stopProgressDialog() {
			bar2.setVisibility(View.GONE);
		}

		/**
		 * Rechecks the description column for the current language. The server is asked only when
		 * it is still blank.
		 */
		protected Object doInBackground(Object... params) {
			string = "description";
			String info="";
			if (!language.equals("zh")) {
				string = "description_eng";
			}
			/* 博物馆简介 */
			Cursor cursor = db.rawQuery("select " + string
					+ " from museum where museumid = ?", new String[] { String.valueOf(id) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				info = cursor.getString(cursor.getColumnIndex(string));

			}
			if (info == null || info.trim().equals("")) {
			// The request carries museum id, token and the fixed timestamp field.
			String api = server + "/tess/api/ips.php?getmuseum&museumid="
					+ id + "&token=" + token + "&timestamp=" + timestamp;
			httpClient = new HttpClient();
			Log.d(TAG, "info downloading......");
			System.out.println("url>>>" + api);
			String infoJSON = httpClient.GetResponse(api, cxt);
			JSONObject jsonObject;
			try {
				// The value under key "0" is parsed again as an object holding the description
				// column. A literal "null" becomes "", and a parse failure also yields "".
				infoStr = new JSONObject(infoJSON).getString("0");
				jsonObject = new JSONObject(infoStr);
				infoStr = jsonObject.getString(string);
				if (infoStr.equalsIgnoreCase("null")) {
					infoStr = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				infoStr = "";
			}

			httpClient.clear();
			}
			cursor.close();
			// The return value is not read; onPostExecute uses infoStr instead.
			return true;
		}
	}

	/** 异步下载主页博物馆头像 */
	private final class BriscAsyncTaskIcon extends
			AsyncTask<Object, Object, Object> {
		/**
		 * Downloads the title icon when its file is absent, then opens the viewer if the file now
		 * exists.
		 */
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Checks the file on disk instead of the result code, so the viewer opens only after a
			// completed download.
			if (fPathIcon.exists()) {
				// 将路徑封装
				Intent intent = new Intent();
				intent.putExtra("icon", imagePath);
				intent.setClass(cxt, ImageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter, 0);
			}
			onCancelled();
		}

		public void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		public void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		private void startProgressDialog() {
			if (dialog == null) {
				dialog = new ProgressDialog(cxt);
				dialog.setMessage(cxt.getResources().getString(
						R.string.downing));
				// Not cancelable, so the viewer cannot open behind a dismissed dialog while the
				// download runs.
				dialog.setCancelable(false);
			}
			dialog.show();
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		private void stopProgressDialog() {
			if (dialog != null) {
				dialog.dismiss();
				// Setting the field to null makes the next run build a new dialog.
				dialog = null;
			}
		}

		protected Object doInBackground(Object... params) {
			boolean result = false;
			String resultCode = "-1";
			// Checked again in the background in case the file appeared after the click.
			File fPath = new File(imagePath);
			if (!fPath.exists()) {
				String url = server
						+ "/tess/api/ips.php?getimagefile=" + icon
						+ "&token=" + token;
				System.out.println(url);

				try {
					// 下载图片
					downImageFile(url, icon);
					result = true;

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			}
			if (result) {
				resultCode = "0";
			} else {
				resultCode = "-1";
			}

			return resultCode;
		}
	}

	/** 异步下载主页图片 */
	private final class BriscAsyncTask extends
			AsyncTask<Object, Object, Object> {
		/**
		 * Receives a tile index from doInBackground, decodes the downloaded file and replaces that
		 * placeholder tile with the image scaled to 140 units wide, without rotation.
		 */
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			int count=Integer.valueOf(values[0].toString());
			String str = GetURL.SDCARD + picPath.get(count);
			bitmap = BitmapFactory.decodeFile(str);
			System.out.println(GetURL.SDCARD + picPath.get(count));
			// A file that cannot be decoded is replaced by the placeholder and deleted, so a later
			// run downloads it again.
			try {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("无法读取图片");
				// 设置默认画面
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.image_panorama);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				fPath = new File(str);
				if (fPath.exists()) {
					fPath.delete();
				}

			}
			int newWidth = size.getW(140);
			int newHeight = height * newWidth / width;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
			picArray[count].setImageBitmap(newbm);
		}

		/**
		 * Hides the progress bar once every download attempt has finished.
		 */
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
		}

		public void onPreExecute() {
			super.onPreExecute();
			// Looks up the bar only on the first run.
			if (bar == null) {
				bar = (ProgressBar) findViewById(R.id.bar);
				bar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Downloads each missing gallery file in order. Only the first four indices publish
		 * progress, since only four tiles exist.
		 */
		protected Object doInBackground(Object... params) {
			boolean result = false;
			String resultCode = "-1";
			/*-------------------------存放第一屏图片------------------------*/
			String token = pre.getString("token", "");
			String server = pre.getString("urlServer", "");
			for (int i = 0; i < picPath.size(); i++) {
				// Files already on disk are skipped, and the tiles built from them in
				// setRandomImages stay as they are.
				File fPath = new File(GetURL.SDCARD + picPath.get(i));
				if (!fPath.exists()) {
					String url = server
							+ "/tess/api/ips.php?getimagefile=" + picPath.get(i)
							+ "&token=" + token;
					System.out.println(url);

					try {
						// 下载图片
						downImageFile(url, picPath.get(i));
						if (i < 4) {
							publishProgress(i);
						}
						// The result code reflects only the last download attempted.
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
				}

			}
			if (result) {
				resultCode = "0";
			} else {
				resultCode = "-1";
			}

			return resultCode;
		}
	}


	/**
	 * A clickable text span that shows its URL in a toast, clears the clicked view's background
	 * and opens the URL with ACTION_VIEW through the context it was given.
	 */
	private static class MyURLSpan extends ClickableSpan
	   {
	       private String mUrl;
	       private Context cxt;
	   
	       MyURLSpan(String url, Context cxt)
	       {
	           mUrl = url;
	           this.cxt = cxt;
	       }
	   
	       @Override
	       public void onClick(View widget)
	       {
	           if(mUrl.equals(mUrl))
	           {
	               Toast.makeText(cxt, mUrl, Toast.LENGTH_LONG).show();
	               widget.setBackgroundColor(Color.parseColor("#00000000"));

	               Uri uri = Uri.parse(mUrl);
	               Intent it = new Intent(Intent.ACTION_VIEW, uri);  
	               cxt.startActivity(it);   
	           
	           }

	       }


	   }



}
