/*
 * Builds a city's recommendation screen. The screen holds a three-row list (hot, new, nearby) of
 * museums picked at random from the local database, and a banner of advert pictures handed in
 * through the launching intent. loadInfo fills five parallel lists, and the list adapter and item
 * click handler read them at the same position; the refresh button clears them and reruns
 * loadInfo. With more than one banner picture, a ViewFlipper shows them under a row of up to ten
 * dots. A Timer posting to a Handler advances it every ten seconds, swipes move it through the
 * GestureDetector, and a touch pauses the timer until release.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.adapter.RecommendListAdapter;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.MyLog;
import alliance.museum.brisc.net.cn.common.getWeek;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendActivity extends CommonActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener {
	private ListView listView;
	private Button updateBtn;
	/**
	 * Row icons, indexed 0 to 2 in the same order as the three loadInfo passes.
	 */
	private int[] icon = { R.drawable.recommend_hot,
			R.drawable.recommend_new, R.drawable.recommend_distance };
	/**
	 * Row type labels, matched by index to icon and to the loadInfo passes.
	 */
	private int[] type = { R.string.chn_hot, R.string.chn_new,
			R.string.chn_browse_distance };

	private ViewFlipper flipperPic;
	private ImageView[] images;
	private ImageView[] pointView;
	private GestureDetector detector;

	private ImageView titleShadow;

	/**
	 * Parallel lists: one list row's name, other-language name, icon id, collect value and museum
	 * id sit at the same index in each. imageTitleArray is replaced in onCreate by the intent's
	 * banner list.
	 */
	private ArrayList<String> nameChnArray = new ArrayList<String>(), 
			imageArray = new ArrayList<String>(),
			imageTitleArray = new ArrayList<String>(),
			nameEngArray = new ArrayList<String>(),
			idArray = new ArrayList<String>(),
			collectArray = new ArrayList<String>();

	/**
	 * Advert data read by the flipper's child index, so each must line up with imageTitleArray.
	 */
	private ArrayList<String> iconADArray = new ArrayList<String>(),
			collectADArray = new ArrayList<String>(),
			idADArray = new ArrayList<String>();

	/**
	 * The launching intent, reused when starting the next screen, so the extras it arrived with
	 * travel along.
	 */
	private Intent intent;

	private LinearLayout ll;
	private String week;
	private Date date;
	private long now;

	private LinearLayout picsLL;
	/**
	 * Number of dots actually drawn: the banner count capped at 10.
	 */
	private int sumPoint;
	private LinearLayout pointLL;

	private TimerTask taskPic;
	private Timer timerPic;

	private LinearLayout llPic;
	
	private String cityid;
	private Cursor cursor;
	private File fPath;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaches the shared background drawable's callback so it no longer points back at this
		// activity's views.
		if (bg != null) {
			bg.setCallback(null);
		}
		// Stops the slide timer so no further advance messages reach the flipper after the screen
		// is gone.
		if (timerPic != null) {
			timerPic.cancel();
			if (taskPic != null) {
				taskPic.cancel();
			}
		}
		
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_recommend_list);
		
		intent = getIntent();
		// The size of this list decides in listInit between a single static picture and the
		// flipper.
		imageTitleArray = intent.getStringArrayListExtra("imageArray");
		iconADArray = intent.getStringArrayListExtra("iconADArray");
		collectADArray = intent.getStringArrayListExtra("collectADArray");
		idADArray = intent.getStringArrayListExtra("idADArray");
		
		cityid = intent.getStringExtra("cityid");
		// Must run before listInit, which builds the adapter from the lists filled here.
		loadInfo();
		
		listInit();

		MyLog.log(pre, db, "recommend", "0");

		// One entry means only one pass added a row. For a city with no museums, the hot and new
		// passes add nothing and only the distance placeholder remains, so the user is told the
		// list is empty.
		if (idArray.size() == 1) {
			MyDialog.getDialog(cxt, 
					cxt.getResources().getString(R.string.dialog_home_null), true).show();
		}
	}
	
	private void loadInfo() {
		// Limits museums to the given city through its district and skips names that are empty or
		// a single space.
		String sql = "select name, name_eng, collect, museum.museumid, street, lane, number," +
				" museum.districtid from museum " +
				"join district on district.districtid = museum.districtid " +
				"join city on city.cityid = district.cityid " +
				"where museum.name != ' ' and museum.name != '' " +
				"and city.cityid = ?";
		String[] sqlArgs = new String[] { String.valueOf(cityid) };
		
		String name, name_eng, collect, museumid, sql_image;
		
		// All three reads run inside one transaction, committed at the end.
		db.beginTransaction();
		
		// Three passes build the rows in the same order as the icon and type arrays: hot (no
		// ordering), new (newest updated first), distance (pos >= 0, by pos).
		for (int i = 0; i < 3; i++) {
			String sql1 = sql;
			
			//判断i值，决定selete
			if (i == 2) {
				sql1 += " and pos >=0 order by pos asc";
			} else if (i == 1) {
				sql1 += " order by updated desc";
			}
			
			cursor = db.rawQuery(sql1, sqlArgs);
			
			//决定查询的范围区间
			int tempRandom = 0;
			// New and distance passes with more than ten rows pick among the first ten of their
			// ordering. With 25 rows by updated desc, that is one of the ten most recent. Other
			// cases scale by count minus one, so 5 rows give Math.random()*4, truncated to an
			// index from 0 to 3.
			if (i == 2 || i == 1) {
				if (cursor.getCount() > 10) {
					tempRandom = (int) (Math.random() * 10);
				} else {
					tempRandom = (int) (Math.random() * (cursor.getCount()-1));
				}
			} else {
				tempRandom = (int) (Math.random() * (cursor.getCount()-1));
			}
			
			String image = "";
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(tempRandom);
				
				// For any language other than Chinese the two names swap, so nameChnArray always
				// holds the name shown first in the current language.
				if (!language.equals("zh")) {
					name_eng = cursor.getString(cursor.getColumnIndex("name"));
					name = cursor.getString(cursor.getColumnIndex("name_eng"));
				} else {
					name = cursor.getString(cursor.getColumnIndex("name"));
					name_eng = cursor.getString(cursor.getColumnIndex("name_eng")); 
				}
				
				collect = cursor.getString(cursor.getColumnIndex("collect"));
				
				museumid = cursor.getString(cursor.getColumnIndex("museumid"));
				// Takes the first icon image of the chosen museum, or an empty string when it has
				// none.
				sql_image = "select * from image where type = 'icon' and museumid = "+museumid;
				Cursor cursor1 = db.rawQuery(sql_image, null);

				if (cursor1 != null && cursor1.getCount() > 0) {
					cursor1.moveToFirst();
					image = cursor1.getString(cursor1.getColumnIndex("imageid"));
				} else {
					image = "";
				}
				cursor1.close();
				
				// A row whose displayed name is blank after trimming is dropped, so the list can
				// end up shorter than three.
				if (!name.trim().equals("")) {
					nameChnArray.add(name.trim());
					nameEngArray.add(name_eng.trim());
					imageArray.add(image);
					collectArray.add(collect);
					idArray.add(museumid);
				}
			} else {
				// Only the distance pass adds a placeholder when it finds no rows. The "-1" in the
				// other-language slot marks it so the item click handler ignores it.
				if (i == 2) {
					if (language.equals("zh")) {
						nameChnArray
								.add(getResources().getString(R.string.chn_dialog_position));
						nameEngArray.add("-1");
					} else {
						nameChnArray.add("-1");
						nameEngArray.add(getResources().getString(R.string.chn_dialog_position));
					}
					imageArray.add("");
					collectArray.add("");
					idArray.add("");
				}
			}
			cursor.close();
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private void listInit() {
		// 得到week值
		now = System.currentTimeMillis();
		date = new Date(now);
		week = getWeek.getWeekOfDate(date);

		ll = (LinearLayout) findViewById(R.id.LL);
		ll.setBackgroundDrawable(bg);

		// Zero or one banner pictures get a plain full-size image instead of the flipper, and
		// tapping it opens the about screen.
		if (imageTitleArray.size() <= 1 && llPic == null) {
			llPic = (LinearLayout) findViewById(R.id.llPic);

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(setLPs(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			iv.setOnClickListener(aboutOnClick);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imageTitleArray.size() == 1) {
				iv.setImageBitmap(bmp.getBitmap(
						imageTitleArray.get(0), cxt));
			} else {
				iv.setImageBitmap(bmp.getBitmap(R.drawable.ad, cxt));
			}
			llPic.addView(iv);
		}

		// 设定图片区域高度
		picsLL = (LinearLayout) findViewById(R.id.picLL);
		// Banner area height is size.getH of 240 units: 200 for pictures plus 40 for the dots.
		picsLL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, size.getH(200 + 40)));

		if (imageTitleArray.size() > 1) {
			flipperPic = (ViewFlipper) findViewById(R.id.vf);
			flipperPic.setOnTouchListener(this);
			flipperPic.setOnClickListener(flipperPicOnClick);
			flipperPic.setLongClickable(true);

			detector = new GestureDetector(this);

			runPicTime();

			images = new ImageView[imageTitleArray.size()];
			
			final int count = imageTitleArray.size();
			
			// The ad drawable is set on bmp while the banner pictures load and is switched back to
			// the app icon afterwards.
			bmp.setIcon(R.drawable.ad);
			
			for (int i = 0; i < count; i++) {
				images[i] = new ImageView(this);
				images[i].setScaleType(ImageView.ScaleType.FIT_XY);
				images[i].setImageBitmap(bmp.getBitmap(imageTitleArray.get(i), cxt));
				flipperPic.addView(images[i], new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
			}
			
			bmp.setIcon(R.drawable.icon);

			pointLL = (LinearLayout) findViewById(R.id.pointLL);
			pointLL.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, size.getH(30)));
			// Sized to every picture but only the first sumPoint slots are filled. With 12
			// pictures, 10 dots are drawn and none is highlighted while child 10 or 11 shows.
			pointView = new ImageView[images.length];

			sumPoint = pointView.length;
			if (pointView.length > 10) {
				sumPoint = 10;
			}
			
			// 设置小点儿的大小
			getH = size.getH(11+5+6);
			getW = size.getW(getH, 22.0F, 22.0F);

			for (int i = 0; i < sumPoint; i++) {
				pointView[i] = new ImageView(this);
				pointView[i].setLayoutParams(new ViewGroup.LayoutParams(
						getW, getH));

				if (i == 0) {
					pointView[i]
							.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					pointView[i].setBackgroundResource(R.drawable.feature_point);
				}

				pointLL.addView(pointView[i]);
			}
		}

		titleShadow = (ImageView) findViewById(R.id.titleShadow);

		titleShadow.setLayoutParams(MyCustom.setLP(LinearLayout.LayoutParams.FILL_PARENT,
				size.getH(35)));
		bg = getResources().getDrawable(R.drawable.title_shadow);
		titleShadow.setBackgroundDrawable(bg);

		listView = (ListView) findViewById(R.id.recommend_list);
		// Side padding as fractions of screen width: on a 1080-pixel width this is about 22 pixels
		// left and 10 right.
		listView.setPadding((int) (0.020833333333333333333333333333333 * SW), 
				0, (int) (0.009259259259259259259259259259259 * SW), 0);
		listView.setAdapter(new RecommendListAdapter(cxt, 
				icon, nameChnArray, nameEngArray, imageArray, type, SW, SH, size, language));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Placeholder rows carry "-1" in one name slot and open nothing.
				if (!nameEngArray.get(position).equals("-1")
						&& !nameChnArray.get(position).equals("-1")) {
					// Extras go onto the reused launching intent before it is redirected to the
					// museum screen.
					intent.putExtra("icon", imageArray.get(position));
					intent.putExtra("collect", collectArray.get(position));
					intent.putExtra("id", idArray.get(position));
					intent.putExtra("week", week);
					intent.setClass(cxt, MuseumInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});

		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setBackgroundResource(R.drawable.recommend_update_btn);
		updateBtn.setLayoutParams(new LinearLayout.LayoutParams(
				size.getW(220), size.getH(120)));
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five parallel lists are cleared together so loadInfo rebuilds them aligned,
				// with a fresh random pick. A new adapter then shows them.
				collectArray.clear();
				idArray.clear();
				nameChnArray.clear();
				nameEngArray.clear();
				imageArray.clear();
				
				loadInfo();

				listView.setAdapter(new RecommendListAdapter(cxt, icon,
						nameChnArray, nameEngArray, imageArray, type, SW,
						SH, size, language));
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A press pauses automatic advancing, and the release starts a new Timer with a fresh
		// ten-second delay.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			timerPic.cancel();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			runPicTime();
		}

		// Passing the event on lets the detector report flings to onFling.
		return detector.onTouchEvent(event);
	}

	private void runPicTime() {
		timerPic = new Timer();

		// Created on the calling UI thread, so messages posted from the timer thread change the
		// flipper on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					flipperPic.setInAnimation(AnimationUtils
							.loadAnimation(cxt, R.anim.push_left_in));
					flipperPic.setOutAnimation(AnimationUtils
							.loadAnimation(cxt, R.anim.push_left_out));

					flipperPic.showNext();

					setPoint();
					break;

				default:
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

		// First advance after ten seconds, then every ten seconds.
		timerPic.schedule(taskPic, 10000, 10000);
	}

	private void setPoint() {
		for (int i = 0; i < sumPoint; i++) {
			// Highlights the dot whose index matches the flipper's displayed child, and plain dots
			// for the rest.
			if (i == flipperPic.getDisplayedChild()) {
				pointView[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView[i].setBackgroundResource(R.drawable.feature_point);
			}
		}
	}

	View.OnClickListener flipperPicOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds which banner picture is showing and uses its index into the advert lists.
			int count = images.length;
			for (int i = 0; i < count; i++) {
				if (flipperPic.getCurrentView() == images[i]) {
					if (week == null) {
						now = System.currentTimeMillis();
						date = new Date(now);
						week = getWeek.getWeekOfDate(date);
					}

					// An empty advert id sends the tap to the about screen instead of a museum.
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
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A horizontal drag of more than 5 pixels right to left shows the next picture, and left
		// to right shows the previous one.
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
		
		// Returns true for every fling, so it counts as handled even under the 5-pixel threshold.
		return true;
	}

	View.OnClickListener aboutOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses the launching intent, so its extras are carried to the about screen.
			intent.setClass(cxt, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};
}
