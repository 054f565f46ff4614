/*
 * Shows the home screen for one chosen city: a rotating strip of ad pictures, a rotating panel of
 * news items, and buttons that open the browse, recommend and panorama screens for that city.
 * onCreate writes museum distances and starts location updates. If an update timestamp is saved,
 * it builds the screen from the local city, image, news and museum tables; otherwise it offers the
 * Wi-Fi settings. Picking another city stops both rotation timers and runs BriscAsyncTask, which
 * downloads changed museum and image rows for that city, writes them in one transaction, then
 * rebuilds the ads and news. Ads and news each keep parallel lists in which one index links a
 * picture or item to its museum id, icon and collect value, and the click handlers read the lists
 * by that index.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.CustomProgressDialog;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.Gps;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.MyLog;
import alliance.museum.brisc.net.cn.common.getWeek;
import alliance.museum.brisc.net.cn.download.HttpClient;
import alliance.museum.brisc.net.cn.javabean.MuseumBean;
import alliance.museum.brisc.net.cn.common.MyLocation;
import alliance.museum.brisc.net.cn.myconst.AppValue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and gesture listener. Touches on either flipper reach one
 * GestureDetector, and signFlipper records which flipper the current gesture began on, so onFling
 * moves the right one.
 */
public class HomeActivity extends CommonActivity implements
		 View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener{
	
	private GestureDetector detector;
	private ViewFlipper flipperPic, flipperInfo;
	/**
	 * One view per entry of imageArray, at the same index. A slot whose bitmap is missing is still
	 * created but never added to flipperPic.
	 */
	private ImageView[] imageViews;
	private ImageView iv;

	private LinearLayout btnsLL, pointLL, picsLL;
	private TextView[] tvsTitle, tvsTime, tvsStr;
	private ImageView  ivLogo,  logo, nameTitle;
	private LinearLayout[] LL;
	private ScrollView[] sv;
	/**
	 * Dots under the ad pictures. The array is sized to countPath, but only the first sum entries
	 * are created and shown.
	 */
	private ImageView[] pointView;
	/**
	 * Number of dots actually shown: countPath capped at 10, so 12 pictures give 10 dots.
	 */
	private int sum;

	private Timer timerPic;
	private TimerTask taskPic;
	/**
	 * sumPic counts the chosen city's ad rows. sumInfo counts its news rows, and the news rotation
	 * only runs while sumInfo is above 1.
	 */
	private int sumPic, sumInfo;
	private Timer timerInfo;
	private TimerTask taskInfo;

	/**
	 * True while a touch that began on flipperPic is in progress, false for touches on the news
	 * views; it stays unset until the first ACTION_DOWN reaches onTouch.
	 */
	private Boolean signFlipper;

	private TextView browseBtn, recommendBtn, panoramaBtn,tvCity;
	private ImageView titleShadow;
	private FrameLayout fl, flMain;
	private LinearLayout llPic, llLogo;

	private File fPath;
	private String timestamp;
	public PowerManager pm;
	public PowerManager.WakeLock wakeLock;
	private String name, time, title, body;
	final String TAG = "HomeActivity";
	private final String DATABASE_FILENAME = "alliance_museum.db";

	private String week;

	private LocationClient mLocClient;
	/**
	 * checkedItem indexes item, item2 and cityid together; -1 means no city choice has been saved
	 * yet. After initUI, sumCity holds the number of cities that have a name.
	 */
	private int checkedItem, sumCity;
	/**
	 * item holds the names in the display language, item2 the Chinese names sent in update
	 * requests, and cityid the ids used in every city query.
	 */
	private String[] item, item2, cityid;
	/**
	 * City name saved in preferences (the Shanghai resource by default). initUI compares it with
	 * the passed city to decide whether the saved choice still applies.
	 */
	private String strCityOld;
	private JSONArray jsonArray;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// close() removes the unpacked map files and stops both rotation timers before the
		// location client is stopped.
		close();

		mLocClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 结束HomeActivity的自身
		if (pre.getBoolean("finish", false)) {
			// The flag is cleared before finishing, so the next time this screen opens it is not
			// closed at once.
			pre.edit().putBoolean("finish", false).commit();
			finish();
		}
		// Tapping a news item cancels timerInfo, so the rotation is restarted on return; with a
		// single item nothing rotates.
		if (timerInfo != null && sumInfo > 1)
			runInfoTime();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) opens the exit dialog and is consumed. Key
		// repeats and all other keys get the default handling.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Dialog dialog = dialog(R.string.dialog_exit, "exit");
			dialog.show();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	

	/**
	 * Builds a confirm dialog whose OK action depends on index: "exit" runs close() and finishes,
	 * "gps" opens the location settings with request code 0, whose result comes back through
	 * onActivityResult. Cancel only dismisses.
	 */
	private Dialog dialog(int info, String index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(MyCustom.getStr(cxt, R.string.information));
		builder.setMessage(MyCustom.getStr(cxt, info));
		builder.setPositiveButton(MyCustom.getStr(cxt, R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (index.equals("exit")) {
							close();
							finish();
						} else if (index.equals("gps")) {
							Intent intent = null;
							intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);
						}

					}
				});
		builder.setNegativeButton(MyCustom.getStr(cxt,R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		return builder.create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_home);

		pre.edit().putBoolean("signloc", true).commit();
		intent = getIntent();

		// City name passed by the previous screen. A null value is replaced by the Shanghai
		// resource in initUI.
		strCity = intent.getStringExtra("city");

		// 获得用户选择的城市
		checkedItem = pre.getInt("city_item", -1);

		strCityOld = pre.getString("city",
				getResources().getString(R.string.shanghai));

		// 取当前城市
		setLoc();
		// Distances are written before the UI is built, using the coordinates in AppValue at this
		// moment.
		saveDistance();

		// With the default "0" (no update timestamp saved), the screen is not built from the
		// tables; instead the dialog offers the Wi-Fi settings or leaves.
		timestamp = pre.getString("timestamp", "0");
		if (!timestamp.equals("0")) {
			initUI();
		} else {
			AlertDialog dialog = myDialog();
			dialog.show();
		}
	}

	/**
	 * The dialog cannot be cancelled by back or outside taps. OK opens the Wi-Fi settings with
	 * request code 0, so the return goes through onActivityResult; Cancel finishes the screen.
	 */
	public AlertDialog myDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setCancelable(false);

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(MyCustom.getStr(cxt,R.string.chn_dialog_title));
		builder.setMessage(R.string.down_faile);
		builder.setPositiveButton(
				MyCustom.getStr(cxt,R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 startActivityForResult(new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
					}
				});

		builder.setNegativeButton(MyCustom.getStr(cxt,R.string.chn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		return builder.create();
	}

	/**
	 * 获取当前位置
	 */
	private void setLoc() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		// 　设置定位参数
		LocationClientOption option = new LocationClientOption();
		// Location results go to the listener held by the MyLocation application object, not to
		// this activity, and keep arriving every 3000 ms until onDestroy stops the client.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 设置百度定位接口版本
		option.setServiceName("com.baidu.location.service_v2.9");
		// 设置取所有位置标志，即带有地址信息的坐标
		option.setAddrType("all");
		// 设置发起定位请求的间隔时间为3000ms
		option.setScanSpan(3000);
		option.setPriority(2);
		// 设置返回结果中是否包含兴趣点：是
		option.setPoiNumber(10);
		// 设置是否打开缓存
		option.disableCache(true);
		// 　设置定位信息
		mLocClient.setLocOption(option);
		// 　注册定位事件
		mLocClient.registerLocationListener(((MyLocation) getApplication()).myListener);
		// 开始定位
		mLocClient.start();

	}

	/**
	 * Loads the city list, settles the chosen city, then sizes and wires the views. setAd and
	 * setAdInfo read cityid[checkedItem], so the city arrays and checkedItem must be settled
	 * before they run.
	 */
	private void initUI() {

		Cursor c = db.rawQuery(
				"select city.cityid, city.city, city.city_eng from city",
				null);

		// Starts as the row count, which sizes the arrays before rows with blank names are
		// dropped.
		sumCity = c.getCount();

		if (sumCity > 0) {
			item = new String[sumCity];
			item2 = new String[sumCity];
			cityid = new String[sumCity];

			// n counts the kept cities and is the next free slot in all three arrays.
			int n = 0;
			String city;
			for (int i = 0; i < sumCity; i++) {
				c.moveToPosition(i);

				// cityid, item and item2 are filled at n only for non-empty names, so one index
				// names one city in all three. item2 holds the Chinese name used for the update
				// request; item holds the name in the display language.
				city = c.getString(c.getColumnIndex("city"));
				if (!city.trim().equals("")) {
					item2[n] = city;

					if (language.equals("zh")) {
						city = c.getString(c.getColumnIndex("city"));
					} else {
						city = c.getString(c.getColumnIndex("city_eng"));
					}

					// If a city has a Chinese name but an empty display-language name, item2[n] is
					// still written but n does not advance, so the next kept city overwrites that
					// slot.
					if (!city.trim().equals("")) {
						cityid[n] = c.getString(c.getColumnIndex("cityid"));
						item[n++] = city;
					}

				}
			}
			// the cities without a name are left out
			item = java.util.Arrays.copyOf(item, n);
			item2 = java.util.Arrays.copyOf(item2, n);
			cityid = java.util.Arrays.copyOf(cityid, n);
			// Example: 5 rows, one with a blank name, give n = 4, and all three arrays are cut to
			// length 4.
			sumCity = n;
		}
		c.close();

		// a saved choice past the end of the list (the city table shrank) falls back to the first
		if (checkedItem >= sumCity) {
			checkedItem = 0;
		}

		// Without a passed city name, matching below uses the Shanghai resource.
		if (strCity == null) {
			strCity = getResources().getString(R.string.shanghai);
		}

		if (item != null) {
			// The choice is matched again when none is saved, or when the passed city no longer
			// contains the saved name. Each item contained in strCity, e.g. "上海" in "上海市", sets
			// checkedItem, so the last match wins and is saved.
			if (checkedItem == -1
					|| strCity.trim().indexOf(strCityOld.trim()) == -1) {
				for (int i = 0; i < item.length; i++) {
					if (strCity.trim().indexOf(item[i].trim()) != -1) {
						checkedItem = i;
						pre.edit().putInt("city_item", checkedItem).commit();
					}
				}
			}
		} else {
			// With no city rows, the list holds only the passed name and cityid stays null, which
			// the buttons answer with the no-data dialog.
			checkedItem = 0;
			item = new String[1];
			item[0] = strCity;
		}

		// No item matched, so the first city and the Shanghai name are used.
		if (checkedItem == -1) {
			checkedItem = 0;
			strCity = getResources().getString(R.string.shanghai);
		}

		flMain = (FrameLayout) findViewById(R.id.flMain);
		picsLL = (LinearLayout) findViewById(R.id.picLL);
		// 广告框高度比例
		double per = 0.25;
		picsLL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (SH * per)));

		flipperPic = (ViewFlipper) findViewById(R.id.flipperPic);
		flipperInfo = (ViewFlipper) findViewById(R.id.flipperScroll);

		bg = cxt.getResources().getDrawable(R.drawable.text_bg);
		flipperInfo.setBackgroundDrawable(bg);

		// One detector serves both flippers; onTouch passes every event to it.
		detector = new GestureDetector(this);

		// Both build from the current checkedItem. Picking a city calls them again through
		// BriscAsyncTask.
		setAd();
		setAdInfo();

		btnsLL = (LinearLayout) findViewById(R.id.btnsLL);

		LLLP = setLP(-1, size.getH(550));
		btnsLL.setPadding(0, size.getH(50), 0, 0);
		btnsLL.setLayoutParams(LLLP);

		bg = cxt.getResources().getDrawable(R.drawable.btns_bg);
		btnsLL.setBackgroundDrawable(bg);

		browseBtn = (TextView) findViewById(R.id.browseBtn);
		browseBtn.setText(getResources().getString(R.string.chn_main_browse));

		browseBtn.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		bg = cxt.getResources().getDrawable(
				R.drawable.main_browse_btn);
		browseBtn.setBackgroundDrawable(bg);

		// 按钮的比例：高、宽
		getH = size.getH(193);
		getW = size.getW(getH, 251, 193);
		LLLP = setLP(getW, getH);

		browseBtn.setLayoutParams(LLLP);
		// The 27 px text size is converted to sp and used for all three buttons.
		int txtSize = 27;
		browseBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		browseBtn.setPadding(0, 0, 0, size.getH(10));

		browseBtn.setOnClickListener(this);

		recommendBtn = (TextView) findViewById(R.id.recommendBtn);

		recommendBtn.setTextColor(cxt.getResources().getColor(
				R.color.main_blue));
		bg = cxt.getResources().getDrawable(
				R.drawable.main_recommend_btn);
		recommendBtn.setBackgroundDrawable(bg);
		// Uses the same LLLP as the browse button, so both buttons get the same 251:193 size.
		recommendBtn.setLayoutParams(LLLP);
		recommendBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		recommendBtn.setPadding(0, 0, 0, size.getH(10));
		recommendBtn.setText(getResources().getString(
				R.string.chn_main_recommend));
		recommendBtn.setOnClickListener(this);

		/*
		 * 360示例全景 base_h:171px
		 */
		panoramaBtn = (TextView) findViewById(R.id.panoramaBtn);

		// The panorama button is wider, at a 550:171 ratio, and sits 65 scaled pixels below the
		// pair.
		getH = size.getH(171);
		getW = size.getW(getH, 550, 171);
		LLLP = setLP(getW, getH);
		LLLP.topMargin = size.getH(65);
		panoramaBtn.setLayoutParams(LLLP);
		panoramaBtn.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		bg = cxt.getResources().getDrawable(
				R.drawable.main_panorama);
		panoramaBtn.setBackgroundDrawable(bg);
		panoramaBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		panoramaBtn.setText(getResources()
				.getString(R.string.chn_main_panorama));
		panoramaBtn.setPadding(0, 0, 0, size.getH(20));

		// Shows the pressed image on down and the normal image on up, and opens the panorama list
		// only on up. Returning true keeps the rest of the gesture coming to this listener.
		panoramaBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bg = cxt.getResources().getDrawable(
							R.drawable.main_panorama_press);
					panoramaBtn.setBackgroundDrawable(bg);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					bg = cxt.getResources().getDrawable(
							R.drawable.main_panorama);
					panoramaBtn.setBackgroundDrawable(bg);
					// A null cityid means no city rows exist, so a notice dialog is shown instead.
					if (cityid != null) {
						intent.setClass(cxt, PanoramaListActivity.class);
						intent.putExtra("cityid", cityid[checkedItem]);
						startActivity(intent);
					} else {
						MyDialog.getDialog(cxt, getResources().getString(R.string.dialog_home_null), false).show();
					}
				}

				return true;
			}
		});

		/*
		 * 地区选择
		 */
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setGravity(Gravity.CENTER);
		tvCity.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(size.getW(250),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LP.topMargin = size.getH(745);
		tvCity.setLayoutParams(LP);
		tvCity.setClickable(true);
		// Opens a single-choice list of item with the current city checked; choosing one reloads
		// that city's data.
		tvCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alert = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.alert_dialog_single_choice)
						.setSingleChoiceItems(item, checkedItem,
								new DialogInterface.OnClickListener() {
									// 定位
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Both timers are stopped and cleared before the rebuild;
										// setAd and setAdInfo start new ones only when there is
										// more than one picture or news item.
										if (timerPic != null) {
											timerPic.cancel();
											timerPic = null;
										}
										if (timerInfo != null) {
											timerInfo.cancel();
											timerInfo = null;
										}
										// The new index is saved and set as checkedItem before the
										// task starts, because getUpdate reads item2[checkedItem]
										// in the background.
										pre.edit()
												.putInt("city_item", whichButton)
												.commit();
										tvCity.setText(item[whichButton]);
										MyLog.log(pre, db,item[whichButton], "0");
										checkedItem = whichButton;
										BriscAsyncTask task = new BriscAsyncTask();
										task.execute();
										dialog.dismiss();
									}
								});
				alert = builder.create();
				alert.show();
				// Logs that the city list was opened; the choice itself is logged by the name
				// picked.
				MyLog.log(pre, db,"settingCity", "0");
			}
		});

		MyCustom.mSetText(cxt, tvCity, R.color.white,
				 DisplayUtil.px2sp(cxt, 25));
		tvCity.setGravity(Gravity.CENTER);

		// Shows the chosen city, e.g. item[0] when nothing matched.
		tvCity.setText(item[checkedItem]);
		titleShadow = (ImageView) findViewById(R.id.titleShadow);
		titleShadow.setLayoutParams( MyCustom.setLP(LinearLayout.LayoutParams.FILL_PARENT, size.getH(35)));
		bg = getResources().getDrawable(
				R.drawable.title_shadow);
		titleShadow.setBackgroundDrawable(bg);
		
	}



	/**
	 * Deletes a file, or a folder with no entries, directly. For any other folder it recurses into
	 * each entry and calls delete on the folder inside the loop.
	 */
	public void delDir(File file) {
		// 判断是否为文件或空文件夹
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			// 检索出文件夹中的文件数组
			File[] files = file.listFiles();
			// 逐一删除
			for (File f : files) {
				delDir(f);
				file.delete();
			}
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Moves the flipper the gesture began on. A finger travel of more than 5 px to the left shows
	 * the next child, more than 5 px to the right the previous one. Example: x from 300 to 200
	 * gives 100, so next. Smaller moves change nothing but are still consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (signFlipper) {
			if (e1.getX() - e2.getX() > 5) {
				flipperPic.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipperPic.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipperPic.showNext();
				setPoint();
			} else if (e1.getX() - e2.getX() < -5) {
				flipperPic.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipperPic.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipperPic.showPrevious();
				setPoint();
			}
		} else {
			if (e1.getX() - e2.getX() > 5) {
				flipperInfo.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
				flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				flipperInfo.showNext();
			} else if (e1.getX() - e2.getX() < -5) {
				flipperInfo.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
				flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				flipperInfo.showPrevious();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Routes touches on the ad flipper, the news flipper and the news text views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (v == flipperPic) {
				signFlipper = true;
				// Auto-rotation pauses while a finger is on the pictures; the matching ACTION_UP
				// starts a fresh timer.
				timerPic.cancel();
			} else {
				// Any other view sends the fling to flipperInfo.
				signFlipper = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == flipperPic) {
				runPicTime();
			}
		}
		// Every event goes to the detector, so it sees the down, moves and up of the same gesture.
		return detector.onTouchEvent(event);
	}

	/**
	 * Point
	 */
	private void setPoint() {
		// Lights the dot at the flipper's displayed child index. Only the first sum dots exist, so
		// with more than 10 pictures the positions from 10 on light no dot.
		for (int i = 0; i < sum; i++) {//点摇摆
			if (i == flipperPic.getDisplayedChild())
				pointView[i].setBackgroundResource(R.drawable.feature_point_cur);
			else
				pointView[i].setBackgroundResource(R.drawable.feature_point);
		}
	}

	/**
	 * pic time
	 */
	private void runPicTime() {
		// Each call creates a new Timer. The TimerTask runs on the timer thread, so it only posts
		// message 1 to a Handler made here on the UI thread, and that Handler advances the flipper
		// and the dots.
		timerPic = new Timer();
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					flipperPic.setInAnimation(AnimationUtils.loadAnimation(
							cxt, R.anim.push_left_in));
					flipperPic.setOutAnimation(AnimationUtils.loadAnimation(
							cxt, R.anim.push_left_out));
					flipperPic.showNext();
					setPoint();
					break;
				}
				super.handleMessage(msg);
			}
		};
		taskPic = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First advance after 10 s, then every 10 s.
		timerPic.schedule(taskPic, 1000 * 10, 1000 * 10);
	}

	private void runInfoTime() {
		/**
		 * info time
		 */
		if (timerInfo!=null)
			timerInfo.cancel();
		// Any earlier timer was cancelled above, so only one news rotation runs. It advances with
		// a fade after 7 s and then every 7 s.
		timerInfo = new Timer();
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					flipperInfo.setInAnimation(AnimationUtils.loadAnimation(
							cxt, android.R.anim.fade_in));
					flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(
							cxt, android.R.anim.fade_out));
					flipperInfo.showNext();
					break;
				}
				super.handleMessage(msg);
			}
		};

		taskInfo = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timerInfo.schedule(taskInfo, 1000 * 7, 1000 * 7);
	}

	/**
	 * Number of ad pictures whose bitmap exists and were added to flipperPic; 0 switches to the
	 * single still picture in llPic.
	 */
	private int countPath = 0;
	/**
	 * museumTextIdArray and collectArray hold the museum id and collect value of each news row, at
	 * the row's index.
	 */
	private ArrayList<String> museumTextIdArray = new ArrayList<String>();
	private ArrayList<String> collectArray = new ArrayList<String>();
	/**
	 * Image ids of the ads: first the ads without a museum, then the chosen city's ads.
	 */
	private ArrayList<String> imageArray = new ArrayList<String>();

	/**
	 * 广告图片
	 */
	private void setAd() {

		// The four parallel ad lists and the dots are emptied, so a city change starts from
		// nothing.
		countPath = 0;
		imageArray.clear();
		collectADArray.clear();
		idADArray.clear();
		iconADArray.clear();
		if (pointLL != null)
			pointLL.removeAllViews();

		if (flipperPic != null) {
			flipperPic.removeAllViews();
			flipperPic.setVisibility(View.VISIBLE);
		}
		if (llPic != null)
			llPic.setVisibility(View.GONE);
		// The chosen city's id, as the buttons pass it; with no cities (cityid null) no ad matches.
		Cursor c = db.rawQuery(
				"select imageid, museum.museumid, collect from image "
						+ "join museum on museum.museumid = image.museumid "
						+ "join district on district.districtid = museum.districtid "
						+ "join city on city.cityid = district.cityid "
						+ "where city.cityid = ?"
						+ " and type = 'ad' limit 10", new String[] { cityid == null ? "" : cityid[checkedItem] });

		// At most 10 city ads, because of the query limit.
		sumPic = c.getCount();

		// Ads with an empty museum id belong to no museum. They get empty collect, id and icon
		// entries, which the click handler treats as a link to AboutActivity.
		Cursor c3 = db
				.rawQuery(
						"select imageid from image where museumid = '' and type = 'ad'",
						null);
		if ( c3.getCount() > 0) {
			while (c3.moveToNext()) {
				imageArray.add(c3.getString(c.getColumnIndex("imageid")));
				collectADArray.add("");
				idADArray.add("");
				iconADArray.add("");
			}
		}
		c3.close();

		// Example: 1 general ad and 3 city ads give n = 4, so the picture timer starts; an n of 0
		// or 1 stops any timer that is running.
		int n = sumPic + imageArray.size();
		if (n > 1)
			runPicTime();
		else if (timerPic != null)
			timerPic.cancel();

		// Each city ad adds its image, collect value and museum id, plus the museum's first icon
		// image or "" when it has none, so all four lists stay the same length.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {

				String id = c.getString(c.getColumnIndex("museumid"));
				imageArray.add(c.getString(c.getColumnIndex("imageid")));
				collectADArray.add(c.getString(c.getColumnIndex("collect")));
				idADArray.add(id);

				Cursor c2 = db.rawQuery(
						"select imageid from image where type = 'icon' and museumid = ?",
						new String[] { id });
				if (c2.getCount() > 0) {

					c2.moveToFirst();
					iconADArray
							.add(c2.getString(c2.getColumnIndex("imageid")));
				} else {
					iconADArray.add("");
				}
				c2.close();

			}

		}
		c.close();

		// The flipper is filled only when there are two or more pictures. A picture whose bitmap
		// is missing is skipped, and countPath counts the pictures added.
		if (imageArray.size() > 1) {
			imageViews = new ImageView[imageArray.size()];
			for (int i = 0, count = imageArray.size(); i < count; i++) {
				imageViews[i] = new ImageView(this);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
				if (bmp.checkPicExist(cxt,imageArray.get(i))) {
					countPath++;
					imageViews[i].setImageBitmap(bmp.getBitmap(imageArray.get(i),cxt));
					flipperPic.addView(imageViews[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
				}

			}
		}

		/**
		 * 小圆点
		 */
		if (pointLL == null) {
			// The dot row is looked up and sized only once; later calls reuse it after
			// removeAllViews above.
			pointLL = (LinearLayout) findViewById(R.id.pointLL);
			pointLL.setLayoutParams(MyCustom.setLP(-1, size.getH(30)));
		}
		pointView = new ImageView[countPath];
		sum = pointView.length;
		if (pointView.length > 10)
			sum = 10;
		/**
		 * 按钮的比例：宽、高
		 */
		getH = size.getH(22);
		getW = size.getW(getH, 22, 22);
		// Dots are 22 by 22 scaled pixels; the first one starts lit, matching the flipper's first
		// child.
		for (int i = 0; i < sum; i++) {
			pointView[i] = new ImageView(this);
			pointView[i].setLayoutParams(new ViewGroup.LayoutParams(getW, getH));
			if (i == 0)
				pointView[i].setBackgroundResource(R.drawable.feature_point_cur);
			else
				pointView[i].setBackgroundResource(R.drawable.feature_point);
			pointLL.addView(pointView[i]);
		}

		/**
		 * 只有一个或无广告框图片时
		 */
		if (countPath == 0) {
			// No picture in the flipper, so it is hidden and the still picture area is shown in
			// its place.
			flipperPic.setVisibility(View.GONE);
			// llPic and its image view are built only on the first call. Later calls show it again
			// with the image of the city chosen now.
			if (llPic == null) {
				llPic = (LinearLayout) findViewById(R.id.llPic);

				iv = new ImageView(this);

				iv.setLayoutParams(setLPs(-1,-1));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				iv.setOnClickListener(aboutOnClick);
				llPic.addView(iv);
			}else{
				llPic.setVisibility(View.VISIBLE);
			}
			// Example: with exactly one ad picture the flipper loop is skipped and countPath stays
			// 0, so that picture is shown still here; with none, the ad drawable is shown.
			if (imageArray.size() == 1) {
				iv.setImageBitmap(bmp.getBitmap(imageArray.get(0),cxt));
			} else {
				iv.setImageBitmap(bmp.getBitmap(R.drawable.ad,cxt));
			}
		} else {
			// Only a filled flipper gets the touch routing, the long-click flag that lets flings
			// through, and the click that opens the shown ad.
			flipperPic.setOnTouchListener(this);
			flipperPic.setLongClickable(true);
			flipperPic.setOnClickListener(flipperPicOnClick);
		}

	}

	/**
	 * 广告文字
	 */
	private ArrayList<String> iconADArray = new ArrayList<String>();
	/**
	 * collectADArray, idADArray and iconADArray share imageArray's index. The recommend button
	 * passes all four on together.
	 */
	private ArrayList<String> collectADArray = new ArrayList<String>();
	private ArrayList<String> idADArray = new ArrayList<String>();
	/**
	 * Icon image id for each news row, or "" when the museum has none, indexed like
	 * museumTextIdArray and collectArray.
	 */
	private ArrayList<String> newsIconArray = new ArrayList<String>();


	/**
	 * Lists the enabled news of museums in the chosen city and builds one scrolling page for each
	 * item with a non-empty body; with none, it shows the logo instead.
	 */
	private void setAdInfo() {

		collectArray.clear();
		newsIconArray.clear();
		museumTextIdArray.clear();

		if (flipperInfo != null)
			flipperInfo.removeAllViews();
		if (llLogo != null)
			llLogo.removeAllViews();
		Cursor c = db
				.rawQuery(
						"select museum.museumid, museum.collect, museum.name, museum.name_eng, "
								+ "news.title, news.body, news.title_eng, news.body_eng, news.time from news "
								+ "join museum on news.museumid = museum.museumid "
								+ "join district on district.districtid = museum.districtid "
								+ "join city on city.cityid = district.cityid "
								+ "where city.cityid = ?"
								+ " and enabled = 1", new String[] { cityid == null ? "" : cityid[checkedItem] });
		// More than one news row starts the 7-second rotation; otherwise any running news timer is
		// stopped.
		sumInfo = c.getCount();
		if (sumInfo > 1) {
			runInfoTime();
		}else if(timerInfo!=null)
			timerInfo.cancel();

		// View arrays are sized by rows, so index i here matches row i in the three news lists.
		LL =  new LinearLayout[c.getCount()];
		sv =  new ScrollView[c.getCount()];
		tvsTitle =  new TextView[c.getCount()];
		tvsTime =  new TextView[c.getCount()];
		tvsStr =  new TextView[c.getCount()];

		// Flings on the news flipper are only taken when there is something to flip to.
		if (c.getCount() > 1) {
			flipperInfo.setOnTouchListener(this);
			flipperInfo.setLongClickable(true);
		}

		if (c != null  && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);

				String id = c.getString(c.getColumnIndex("museumid"));
				museumTextIdArray.add(id);

				collectArray.add(c.getString(c.getColumnIndex("collect")));
				time = c.getString(c.getColumnIndex("time"));
				if (language.equals("zh")) {
					name = c.getString(c.getColumnIndex("name"));
					title = c.getString(c.getColumnIndex("title"));
					body = c.getString(c.getColumnIndex("body"));
				} else {
					name = c.getString(c.getColumnIndex("name_eng"));
					title = c.getString(c.getColumnIndex("title_eng"));
					body = c.getString(c.getColumnIndex("body_eng"));
				}

				Cursor c2 = db
						.rawQuery(
								"select imageid from image where type = 'icon' and museumid = ?",
								new String[] { id });

				if (c2.getCount() > 0) {
					c2.moveToFirst();
					newsIconArray.add(c2.getString(c2
							.getColumnIndex("imageid")));
				} else {
					newsIconArray.add("");
				}
				c2.close();

				LL[i] = new LinearLayout(this);
				LL[i].setOrientation(LinearLayout.VERTICAL);

				sv[i] = new ScrollView(this);

				// Dragging inside a page pauses the rotation, and lifting restarts it when there
				// is more than one item. Returning false leaves the scrolling itself to the
				// ScrollView.
				sv[i].setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (timerInfo != null)
								timerInfo.cancel();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (timerInfo != null && sumInfo > 1)
								runInfoTime();
						}
						return false;
					}
				});
				tvsTitle[i] = new TextView(this);
				tvsTime[i] = new TextView(this);
				tvsTime[i].setPadding(0, size.getH(10), 0, 0);
				tvsStr[i] = new TextView(this);
				tvsStr[i].setPadding(0, 0, 0, size.getH(10));
				tvsTitle[i].setGravity(Gravity.CENTER);
				tvsTime[i].setGravity(Gravity.CENTER);
				tvsStr[i].setGravity(Gravity.CENTER);

				// Items are clickable and passed to the gesture detector only when there are two
				// or more; a single item stays plain text.
				if (sumInfo > 1) {
					tvsTitle[i].setOnClickListener(onClick);
					tvsTime[i].setOnClickListener(onClick);
					tvsStr[i].setOnClickListener(onClick);

					tvsTitle[i].setOnTouchListener(this);
					tvsTitle[i].setLongClickable(true);
					tvsTime[i].setOnTouchListener(this);
					tvsTime[i].setLongClickable(true);
					tvsStr[i].setOnTouchListener(this);
					tvsStr[i].setLongClickable(true);
				}
				MyCustom.mSetText3(cxt, tvsTitle[i], R.color.darkblue,
						 DisplayUtil.px2sp(cxt, 25),-1,-2);

				MyCustom.mSetText4(cxt, tvsTime[i], R.color.union_scroll_title,
						 DisplayUtil.px2sp(cxt, 18),-1,-2);
				MyCustom.mSetText4(cxt, tvsStr[i], R.color.lightblue,
						 DisplayUtil.px2sp(cxt, 23),-1,-2);

				tvsTitle[i].setText(title);
				// When the text after the first ten characters of time equals the R.string.time
				// resource, only those ten characters are shown, after the museum name when there
				// is one; any other time is shown whole.
				try {
					if (time.substring(10, time.length()).trim()
							.equals(cxt.getResources().getString(R.string.time))) {
						if (!name.equals(""))
							tvsTime[i].setText(name + "  "
									+ time.substring(0, 10));
						else
							tvsTime[i].setText(time.substring(0, 10));
					} else {
						if (!name.equals(""))
							tvsTime[i].setText(name + "  " + time);
						else
							tvsTime[i].setText(time);
					}

				} catch (Exception e) {
					// A time shorter than ten characters makes substring throw, so the name and
					// the raw time are shown.
					tvsTime[i].setText(name + "  " + time);
					e.printStackTrace();
				}

				// Items with an empty body are not added, so flipperInfo can have fewer children
				// than rows. The click handler finds its row by view identity, not by flipper
				// position.
				if (!body.equals("")) {
					mHtml(body, tvsStr[i]);
					LL[i].addView(tvsTime[i]);
					LL[i].addView(tvsTitle[i]);
					LL[i].addView(tvsStr[i]);
					sv[i].addView(LL[i]);

					flipperInfo.addView(sv[i], new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}

			}

		}
		/**
		 * 当没有文字框时，设置logo
		 */
		if (c.getCount() == 0 || flipperInfo.getChildCount() == 0) {
			// The logo view is created once; later calls put the same view back after
			// removeAllViews above.
			if (llLogo == null) {

				llLogo = (LinearLayout) findViewById(R.id.llLogo);
				ivLogo = new ImageView(this);
				ivLogo.setOnClickListener(aboutOnClick);
				getH = size.getH(58);
				getW = size.getW(getH, 230, 58);
				ivLogo.setLayoutParams(MyCustom.setLP(getW, getH));
				bg = getResources().getDrawable(
						R.drawable.logo);
				ivLogo.setBackgroundDrawable(bg);
				llLogo.addView(ivLogo);
			} else {
				llLogo.addView(ivLogo);
			}
		}
		c.close();
	}

	/**
	 * Html
	 */
	private void mHtml(String html, TextView mTextView) {
		// The text of Html.fromHtml is set trimmed, its links kept for the loop below.
		CharSequence charSS = Html.fromHtml(html);
		// Example: converted text "\n Opening hours \n" trims to "Opening hours", found at start
		// 2, so characters 2 to 15 are kept along with their spans.
		String strr = charSS.toString();
		int start = strr.indexOf(strr.trim());
		mTextView.setText(charSS.subSequence(start, start + strr.trim().length()));
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = mTextView.getText();
		int end;
		// Each URLSpan gets a MyURLSpan over the same range, so a tap on a link runs
		// MyURLSpan.onClick.
		if (text instanceof Spannable) {
			end = text.length();
			Spannable sp = (Spannable) mTextView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), cxt);
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			mTextView.setText(style);
		}
	}

	@Override
	public void onClick(View v) {

		// Both buttons need a city id. When there are no city rows, cityid is null and a notice
		// dialog appears instead.
		if (v == browseBtn) {
			intent.setClass(cxt, BrowseActivity.class);
            if (cityid != null){
                intent.putExtra("cityid", cityid[checkedItem]);
                startActivity(intent);
            }
            else {
                MyDialog.getDialog(cxt, getResources().getString(R.string.dialog_home_null), false).show();
            }
			
		} else if (v == recommendBtn) {
            if (cityid != null){
                // The four ad lists are passed in their shared order, so the next screen gets the
                // same pictures with their museums, icons and collect values.
                intent.putStringArrayListExtra("imageArray", imageArray);
                intent.putExtra("cityid", cityid[checkedItem]);
                intent.putStringArrayListExtra("iconADArray", iconADArray);
                intent.putStringArrayListExtra("collectADArray", collectADArray);
                intent.putStringArrayListExtra("idADArray", idADArray);
                intent.setClass(cxt, RecommendActivity.class);

                startActivity(intent);
            }
            else {
                MyDialog.getDialog(cxt, getResources().getString(R.string.dialog_home_null), false).show();
            }
		}


	
	}

	/**
	 * Removes the whole GetURL.SDCARD folder when maps.zip is in it, then stops and clears both
	 * timers. It is called from the exit dialog and from onDestroy, so the null checks let a
	 * second call pass.
	 */
	private void close() {
		File fPath = new File(GetURL.SDCARD + "maps.zip");
		if ( fPath.exists() ) {
			File fPath1 = new File(GetURL.SDCARD);
			delDir(fPath1);
		}
		if (timerPic != null) {
			timerPic.cancel();
			timerPic = null;
		}
		if (timerInfo != null) {
			timerInfo.cancel();
			timerInfo = null;
		}
	}

	/**
	 * 获得拼音首字母
	 */
	public static String converterToFirstSpell(String chines) {

		// Builds an uppercase initials string: each character above 128 becomes the first letter
		// of its first toneless pinyin reading, and any other character is kept. Example: "上海A"
		// gives "SHA".
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					// a character with no pinyin, such as full-width punctuation, is kept
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					// A character for which the library returns no reading, such as full-width
					// punctuation, is kept as it is.
					pinyinName += pinyin == null ? nameChar[i] : pinyin[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both settings screens are started with request code 0. Any result other than RESULT_OK
		// closes and nulls db, finishes this screen and opens AllianceActivity with the current
		// intent.
		switch (resultCode) {
		case RESULT_OK:
			break;

		default:
			db.close();
			db = null;
			finish();
			intent.setClass(cxt, AllianceActivity.class);
			startActivity(intent);
			break;
		}

	}


	// 定义short点击事件
	View.OnClickListener flipperPicOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Finds the shown picture by view identity, so i is its index in the ad lists even
			// when missing bitmaps left gaps in the flipper.
			for (int i = 0, count = imageViews.length; i < count; i++) {
				if (flipperPic.getCurrentView() == imageViews[i]) {

					// The weekday is worked out on the first picture tap and kept for later taps.
					if (week == null) {
						now = System.currentTimeMillis();
						date = new Date(now);

						week = getWeek.getWeekOfDate(date);
					}

					// An empty museum id marks a general ad, which opens AboutActivity; a museum
					// ad opens that museum with its icon, collect value and the weekday.
					if (idADArray.get(i).equals("")) {
						intent.setClass(cxt, AboutActivity.class);
					} else {
						intent.putExtra("icon", iconADArray.get(i));
						intent.putExtra("collect", collectADArray.get(i));
						intent.putExtra("id", idADArray.get(i));
						intent.putExtra("week", week);

						intent.setClass(cxt, MuseumInfoActivity.class);

					}
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

				}
			}
		}
	};

	private Date date;
	private long now;

	/**
	 * Used by the still ad picture and by the logo; both open AboutActivity with a fade.
	 */
	View.OnClickListener aboutOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				intent.setClass(cxt, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	};

	/**
	 * Number of tables an update writes; set in doInBackground.
	 */
	private int tableCount;//表长度

	/**
	 * Keys read, in this order, from the update response into strArray. The first tableCount of
	 * them hold the rows for the table of the same name, and index[5], "timestamp", is read as
	 * index.length - 2.
	 */
	private String[] index = { "museum", "image", "newestversion",
			"mandatoryversion", "count", "timestamp", "total_count" };

	/**
	 * Column order for museum rows. dealInfo uses the first column, museumid, as the key for
	 * update or insert, and a_z comes after name so that it can take the initial derived from
	 * name.
	 */
	private String[] museum = { "museumid", "name", "name_eng", "districtid",
			"street", "lane", "number", "floor", "categoryid1", "categoryid2",
			"description", "description_eng", "area", "established", "phone1",
			"phone2", "email", "homepage_link", "exhibit_link", "parking_link",
			"ticket_full", "ticket_concession", "ticket_remark", "open_mon",
			"open_tue", "open_wed", "open_thu", "open_fri", "open_sat",
			"open_sun", "close_mon", "close_tue", "close_wed", "close_thu",
			"close_fri", "close_sat", "close_sun", "preclose_mon",
			"preclose_tue", "preclose_wed", "preclose_thu", "preclose_fri",
			"preclose_sat", "preclose_sun", "hot", "lat", "lon", "updated",
			"a_z" };
	/**
	 * Column order for image rows, keyed by imageid.
	 */
	private String[] image = { "imageid", "museumid", "type", "size",
			"size_thumbnail" };

	/**
	 * strArray holds the update response's values in index order. a_zArray collects the initial of
	 * each museum name parsed so far.
	 */
	private ArrayList<String> strArray = new ArrayList<String>(), a_zArray = new ArrayList<String>();
	/**
	 * Column lists looked up by the same position as index; doInBackground appends museum and
	 * image, so positions 0 and 1 match tables 0 and 1.
	 */
	private ArrayList<String[]> list = new ArrayList<String[]>();
	/**
	 * Values of the row being parsed, in the order of its column list.
	 */
	private String[] strArray2;
	private ContentValues cv;

	/**
	 * Shows a progress dialog, runs getUpdate for the chosen city off the UI thread, then rebuilds
	 * the ads and news on the UI thread. doInBackground returns true whatever getUpdate returns.
	 */
	private class BriscAsyncTask extends AsyncTask<Object, Object, Object> {
		private CustomProgressDialog prgBar;

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			setAd();
			setAdInfo();
			// Called directly here only to dismiss and clear the progress dialog.
			onCancelled();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if ( prgBar == null) {
				prgBar = CustomProgressDialog.createDialog(cxt);
			}
			prgBar.show();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			if ( prgBar != null) {
				prgBar.dismiss();
				prgBar = null;
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public Object doInBackground(Object... params) {
			// index has 7 keys, so tableCount = 7 - 5 = 2: the museum and image tables.
			tableCount = index.length - 5;
			list.add(museum);
			list.add(image);
			getUpdate();
			return true;
		}

		/**
		 * Fetches url and hands the response to getInfo. It returns true only when the response is
		 * an object holding every key in strs.
		 */
		private Boolean downDB(String str, String url, String[] strs) {
			httpClient = new HttpClient();
			Log.d(TAG, str + " downloading......");
			// The logged URL shows *** in place of the token value.
			System.out.println("url>>>" + url.replaceAll("token=[^&]*", "token=***"));
			String info = httpClient.GetResponse(url, cxt);
			httpClient.clear();
			if (getInfo(info, strs))
				return true;
			else
				return false;
		}

		/**
		 * A null response returns false. Otherwise strArray is refilled with each key's string in
		 * strs order, and a missing key or bad JSON returns false.
		 */
		private Boolean getInfo(String info, String[] strs) {
			if (info == null) {
				return false;
			} else {
				strArray.clear();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(info);

					for (int i = 0, count = strs.length; i < count; i++) {
						strArray.add(jsonObject.getString(strs[i]));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		/**
		 * Parses info as an array of row objects for table index[count], then updates or inserts
		 * each row by its first column. Invalid JSON returns false, which makes getUpdate end the
		 * transaction.
		 */
		public Boolean dealInfo(String info, int count, String[] strs) {
			// 解析JSon
			try {
				jsonArray = new JSONArray(info);
				strArray2 = new String[strs.length];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					// each row starts empty, so a field it lacks takes no value from the row before
					java.util.Arrays.fill(strArray2, "");

					// Columns are filled in strs order, so in the museum table name sets the
					// newest initial before a_z is read. A row without an a_z field takes that
					// initial, e.g. name "上海博物馆" gives "S".
					for (int j = 0, strCount = strs.length; j < strCount; j++) {
						try {

							// 如果得到museum表里的name就生成a_z
							if (index[count].equals("museum")
									&& strs[j].equals("name")) {
								strArray2[j] = jsonObject.getString(strs[j])
										.trim();
								a_zArray.add(converterToFirstSpell(strArray2[j])
										.substring(0, 1));
							} else {
								strArray2[j] = jsonObject.getString(strs[j]);
							}

							// A literal "null" string from the server is stored as "".
							if (strArray2[j].equalsIgnoreCase("null")) {
								strArray2[j] = "";
							}

						} catch (Exception e) {
							// 获取到的值为空：这个值不是name或不是museum表,就该是空值。
							if (!strs[j].equals("name")
									&& !index[count].equals("museum")) {
								// In the museum table a field that throws keeps what this row
								// set before the throw, or else stays "" as the row began.
								strArray2[j] = "";
							}

							// 获取到的值为空：如果这个值是a_z，给它先最后生成的a_z值
							if (strs[j].equals("a_z") && a_zArray.size() > 0)
								strArray2[j] = a_zArray.get(a_zArray.size() - 1);
							else if (strs[j].equals("a_z")) {
								// An a_z missing before any name was parsed stays empty.
								strArray2[j] = "";
							}

						}
					}

					// 如果表里有就更新 否则生成
					Cursor cursor = db.rawQuery("select * from " + index[count]
							+ " where " + strs[0] + " = ?",
							new String[] { String.valueOf(strArray2[0]) });
					// A row that already exists with this key is updated in every column;
					// otherwise a new row is inserted.
					if (cursor != null && cursor.getCount() > 0) {
						updateSQL(count, strs);
					} else {
						saveSQL(count, strs);
					}
					cursor.close();
				}
				strArray2 = null;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			jsonArray = null;
			return true;
		}

		/**
		 * Inserts strArray2 as one row, column by column in strs order.
		 */
		public void saveSQL(int count, String[] strs) {
			cv = new ContentValues();
			for (int i = 0, strCount = strArray2.length; i < strCount; i++) {
				cv.put(strs[i], strArray2[i]);
			}

			db.insert(index[count], "", cv);
			cv.clear();
			cv = null;
		}

		/**
		 * Writes every column of strArray2 over the row whose first column equals strArray2[0].
		 */
		public void updateSQL(int count, String[] strs) {

			cv = new ContentValues();
			for (int i = 0, strCount = strArray2.length; i < strCount; i++) {
				cv.put(strs[i], strArray2[i]);
			}
			db.update(index[count], cv, strs[0] + "=?",
					new String[] { strArray2[0] });
			cv.clear();
			cv = null;
		}

		/**
		 * Downloads the changes for the chosen city and applies them. It returns false with no
		 * city list, a failed download, or a table that fails to parse.
		 */
		private boolean getUpdate() {
			if (item2 != null) {
				String cityString = item2[checkedItem];
				// The request names the city in Chinese (item2), the saved token, and the last
				// timestamp saved for this city and vi value, with 1000000000 used when none is
				// saved.
				String url = pre.getString("urlServer",
						"https://203.0.113.10")
						+ "/tess/api/ips.php?getupdate"
						+ "&city="
						+ cityString
						+ "&token="
						+ pre.getString("token", "")
						+ "&timestamp="
						+ pre.getString(
								cityString + "_timestamp_"
										+ pre.getString("vi", ""),
								"1000000000") + "&vi="
						+ pre.getString("vi", "") + "_"
						+ pre.getString("vm", "");
				if (downDB("update", url, index)) {

					// strArray.get(5) is the server's "timestamp" value, saved only after both
					// tables are written.
					String timestamp = strArray.get(index.length - 2);

					// Both tables are written in one transaction. A failing table ends it without
					// setTransactionSuccessful, so none of its rows are kept and the saved
					// timestamp is not advanced.
					db.beginTransaction();
					for (int i = 0; i < tableCount; i++) {
						System.out.println("table >>>" + index[i]);
						if (!dealInfo(strArray.get(i), i, list.get(i))) {
							db.endTransaction();
							return false;
						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();

					pre.edit()
							.putString(
									cityString + "_timestamp_"
											+ pre.getString("vi", ""),
									timestamp).commit();

					// 时间差
					String time = String.valueOf(System.currentTimeMillis());
					// The first ten digits of the millisecond clock give whole seconds while that
					// count has 13 digits, e.g. 1234567890123 gives 1234567890. time_dif is the
					// server timestamp minus that value.
					time = time.substring(0, 10);
					int timeDif = Integer.valueOf(timestamp)
							- Integer.valueOf(time);

					pre.edit().putInt("time_dif", timeDif).commit();
					// 获得时间
					long now = System.currentTimeMillis();
					Date date = new Date(now);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yy/MM/dd HH:mm:ss");
					// Local time of this update, formatted as yy/MM/dd HH:mm:ss.
					pre.edit().putString("update", sdf.format(date)).commit();

				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Opens the tapped news item. param is the row of the tapped view, found by comparing it with
	 * each item's three text views.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		int param = 0;

		@Override
		public void onClick(View v) {
			if (timerInfo != null)
				timerInfo.cancel();
			for (int i = 0; i < tvsTitle.length; i++) {

				if (v == tvsTitle[i]) {
					param = i;
				} else if (v == tvsTime[i]) {
					param = i;
				} else if (v == tvsStr[i]) {
					param = i;
				}
			}
			// The shown texts and the row's icon, collect value and museum id go to
			// MessageActivity.
			intent.putExtra("name", tvsTime[param].getText());
			intent.putExtra("title", tvsTitle[param].getText());
			intent.putExtra("info", tvsStr[param].getText().toString());
			intent.putExtra("icon", newsIconArray.get(param));
			intent.putExtra("collect", collectArray.get(param));
			intent.putExtra("id", museumTextIdArray.get(param));

			intent.setClass(cxt, MessageActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

	};
	private String strCity;

	/**
	 * Replaces a link span: a tap shows the URL in a toast, clears the widget background, and
	 * opens the URL with ACTION_VIEW through the stored context.
	 */
	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Context cxt;

		MyURLSpan(String url, Context cxt) {
			mUrl = url;
			this.cxt = cxt;
		}

		@Override
		public void onClick(View widget) {
			if (mUrl.equals(mUrl)) {
				Toast.makeText(cxt, mUrl, Toast.LENGTH_LONG).show();
				widget.setBackgroundColor(Color.parseColor("#00000000"));
				Uri uri = Uri.parse(mUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				cxt.startActivity(it);
			}
		}
	}

	/**
	 * Writes to museum.pos the distance from AppValue's coordinates to each museum whose lat and
	 * lon are both set, in kilometres with two decimals. Example: 1530 m is stored as "1.53".
	 */
	private void saveDistance() {
		DecimalFormat df = new DecimalFormat("0.00");
		Gps gps = new Gps(this);
		Cursor c = db.rawQuery("select sign_seal, museumid, lat, lon from museum", null);
		double dest = 0;
		List<MuseumBean> beans = new ArrayList<MuseumBean>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				String lat2 = c.getString(c.getColumnIndex("lat"));
				String lon2 = c.getString(c.getColumnIndex("lon"));
				// Coordinates that are empty or exactly "0" count as not set, and those museums
				// keep their old pos.
				if (!lat2.trim().equals("") && !lat2.equals("0") && !lon2.trim().equals("") && !lon2.equals("0")) {
					MuseumBean bean = new MuseumBean();
					bean.setMuseumid(c.getString(c.getColumnIndex("museumid")));
					bean.setLat(c.getString(c.getColumnIndex("lat")));
					bean.setLon(c.getString(c.getColumnIndex("lon")));
					beans.add(bean);
				}
			}
		}
		c.close();

		// All updates run in one transaction, so the rows are written together.
		db.beginTransaction();
		for (int i = 0; i < beans.size(); i++) {
			// 单位为米
			dest = gps.distance(Double.valueOf(beans.get(i).getLat()), Double
					.valueOf(beans.get(i).getLon()), AppValue.Latitude,
					AppValue.Longitude);
			Log.i(TAG, "distance:" + dest);
			String museumid = beans.get(i).getMuseumid();
			cv = new ContentValues();
			cv.put("pos", df.format(Double.valueOf(dest).doubleValue() / 1000));
			db.update("museum", cv, "museumid=?", new String[] { museumid });
		}
		db.setTransactionSuccessful();
		db.endTransaction();

	}

}
