/*
 * Runs the app's start screen: it shows a splash, keeps the screen lit, and after the EULA is
 * accepted syncs local data with a server before handing off to HomeActivity. onCreate sets up the
 * splash and calls Eula.show, whose acceptance calls init. init builds the loading panel, reads
 * saved credentials and starts BriscAsyncTask. On a background thread that task registers and logs
 * in against the first server that answers, merges incremental table updates into SQLite inside
 * one transaction, and downloads ad images and an image zip to the SD folder. It also uploads
 * queued comments and checks the app version, reporting every step through publishProgress to the
 * loading text and progress bar. The ad and news carousels, setAd and setAdInfo, rebuild
 * ViewFlippers from the database for the selected city and advance on Timers; touches pause them
 * and swipes move them.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.Gps;
import alliance.museum.brisc.net.cn.common.IAddressTask;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyLog;
import alliance.museum.brisc.net.cn.common.ReadTxtFile;
import alliance.museum.brisc.net.cn.common.Unzip;
import alliance.museum.brisc.net.cn.common.VersionCompare;
import alliance.museum.brisc.net.cn.common.getWeek;
import alliance.museum.brisc.net.cn.download.HttpClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the gesture and touch listener, so both carousels and the news text views
 * feed their touches into one GestureDetector, and onFling decides which flipper to move.
 */
public class AllianceActivity extends CommonActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	public static boolean signLoc = false;
	private LinearLayout btnsLL;
	private LinearLayout picsLL;
	private TextView browseBtn, panoramaBtn, recommendBtn;
	/**
	 * Working state shared by the task's steps. user and pass come from preferences or from
	 * register, urlServer stays empty until a server answers, token comes from getToken, and
	 * versionNew and versionMandatory come from the update reply or from saved preferences.
	 */
	private String user, pass, strCityOld, body, title, time, name, week,
			deleted, token, api, registerParameterURL, timestamp,
			versionMandatory, versionNew, myCity, urlServer;
	/**
	 * City name that getUpdate matches against the city table and initUI matches against the list;
	 * when it is null, both fall back to the shanghai string resource.
	 */
	public static String strCity;
	private PackageInfo info;
	private ActivityInfo infoType;
	private Address ad;
	private ContentValues cv;
	private Date date;
	private long now;
	private GestureDetector detector;
	private DecimalFormat df;
	private File fPath;
	private ImageButton ibSeal;
	private JSONArray jsonArray;
	private LocationManager lm;
	private Location location;
	private IAddressTask.MLocation mLocation;
	public PowerManager pm;
	public PowerManager.WakeLock wakeLock;
	/**
	 * sign is set by register and gates the login step, signFile becomes true only when the SD
	 * folder had to be created, which triggers the full zip download, and signFlipper tells
	 * onFling which flipper the current gesture belongs to.
	 */
	private Boolean sign, signFile, signFlipper;
	/**
	 * Cleared whenever an update dialog is shown, so the task's finishing handler does not also
	 * open HomeActivity underneath it.
	 */
	private boolean signIntent = true;
	private TextView txt_connect_server, txt_update_content, txt_update_image,
			txt_get_position;
	private ProgressBar proBar;
	private ImageView img_loading, img_ad;
	private ImageView[] imageViews;
	private Drawable bg;
	private ViewFlipper flipperPic, flipperInfo;
	private LinearLayout llLoading, llPic, llLogo, llScroll;
	private AnimationDrawable animationDrawable;
	private FrameLayout fl, flMain;
	private TextView[] tvsTitle, tvsTime, tvsStr;
	private Timer timer, timerPic, timerInfo, timerPosition;
	private TimerTask taskPic, taskInfo, taskPosition;
	private double lat = -1, lon = -1, dis;
	private ImageView iv, ivLogo, nameTitle, logo, titleShadow;
	/**
	 * cityid and item are parallel arrays filled by initUI; checkedItem indexes both, so the same
	 * index gives the shown city name and the id passed to other screens.
	 */
	private String[] strArray2, cityid, item;
	private ArrayList<String> nameArray = new ArrayList<String>();
	private ArrayList<String> imageArray = new ArrayList<String>();
	private ArrayList<String> newsIconArray = new ArrayList<String>();
	private ArrayList<String> iconADArray = new ArrayList<String>();
	private ArrayList<String> idADArray = new ArrayList<String>();
	private ArrayList<String> collectADArray = new ArrayList<String>();
	private ArrayList<String> serverArray = new ArrayList<String>();
	private ArrayList<String> a_zArray = new ArrayList<String>();
	private ArrayList<String> strArray = new ArrayList<String>();
	/**
	 * Column arrays added by initParams in the same order as the first tableCount entries of
	 * index, so list.get(i) is the column set for table index[i].
	 */
	private ArrayList<String[]> list = new ArrayList<String[]>();
	/**
	 * Keys read from the register reply; getInfo stores their values in strArray in this order, so
	 * strArray.get(0) is the user and get(1) the password.
	 */
	private String[] registerStrs = { "user", "pass" };
	private String[] tokenStrs = { "token" };
	/**
	 * Keys of the update and deleted replies. The first eight name tables and pair with list; the
	 * last five are metadata. With 13 entries, length-5 is newestversion, length-4
	 * mandatoryversion, length-2 timestamp and length-1 total_count, which is how getUpdate reads
	 * them, and tableCount is 13-5 = 8.
	 */
	private String[] index = { "city", "district", "server", "museum",
			"category", "image", "news", "panorama", "newestversion",
			"mandatoryversion", "count", "timestamp", "total_count" };
	/**
	 * Per-table column lists: each name is both the JSON key read from the server and the column
	 * written, and element 0 is the key that dealInfo and deleteInfo match rows on.
	 */
	private String[] city = { "cityid", "city", "city_eng" };
	private String[] district = { "districtid", "cityid", "district",
			"district_eng" };
	private String[] server = { "serverid", "servername", "hostname", "port",
			"ssl", "priority" };
	/**
	 * When a museum row lacks a_z, dealInfo fills it with the first letter of the converted name;
	 * name comes before a_z here, so that letter is already recorded when a_z is handled.
	 */
	private String[] museum = { "museumid", "name", "name_eng", "districtid",
			"street", "lane", "number", "floor", "categoryid1", "categoryid2",
			"description", "description_eng", "area", "established", "phone1",
			"phone2", "email", "homepage_link", "exhibit_link",
			"parking_link", "ticket_full", "ticket_concession",
			"ticket_remark", "open_mon", "open_tue", "open_wed", "open_thu",
			"open_fri", "open_sat", "open_sun", "close_mon", "close_tue",
			"close_wed", "close_thu", "close_fri", "close_sat", "close_sun",
			"preclose_mon", "preclose_tue", "preclose_wed", "preclose_thu",
			"preclose_fri", "preclose_sat", "preclose_sun", "hot", "lat",
			"lon", "updated", "a_z" };
	private String[] category = { "museum_categoryid", "category",
			"category_eng" };
	private String[] image = { "imageid", "museumid", "type", "size",
			"size_thumbnail" };
	private String[] news = { "museum_newsid", "museumid", "time", "title",
			"title_eng", "body", "body_eng", "enabled", "created", "updated" };
	private String[] panorama = { "panoramaid", "museumid", "title",
			"title_eng", "imageid_equirect" };
	private Gps gps;
	private ScrollView[] sv;
	private LinearLayout[] LL;
	private TextView tvCity;
	private WifiManager wifi;
	/**
	 * checkedItem is saved as city_item. updateCount means the remaining row count while tables
	 * update and the remaining kilobytes while the zip downloads, and onProgressUpdate shows it.
	 */
	private int sumPic, sumInfo, sumCity, checkedItem, updateCount, pos,
			checkedItemOld = -1, proBarUpdate, recLen = 0, from = 0;
	private final String DATABASE_FILENAME = "alliance_museum.db";
	private ImageView[] pointView;
	private LinearLayout pointLL;
	/**
	 * sum is the number of indicator dots, capped at 10; tableCount is the number of tables
	 * synced; countPath counts ad images found on disk during setAd.
	 */
	private int sum, tableCount, countPath = 0;
	/**
	 * Set to false once the user confirms exit, so a task finishing afterwards does not start
	 * HomeActivity.
	 */
	private boolean signClose = true;
	private SpannableString span = null;
	/**
	 * msg holds the vm metadata value appended to every vi parameter, and serverString holds the
	 * server metadata value tried first by register and getToken.
	 */
	private String finish = "", serverString = "", msg;

	@Override
	protected void onRestart() {
		super.onRestart();
		if (proBar != null)
			proBar.setProgress(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		close();
	}

	/**
	 * The first back press opens an exit confirmation instead of leaving; key repeats from holding
	 * the button fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog(R.string.dialog_exit, "exit").show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * index chooses what OK does: "exit" clears signClose, tears down and finishes, and "gps"
	 * opens the system location settings. Cancel does nothing for either.
	 */
	private Dialog dialog(int info, final String index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(MyCustom.getStr(cxt, R.string.information))
				.setMessage(MyCustom.getStr(cxt, info))
				.setPositiveButton(MyCustom.getStr(cxt, R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (index.equals("exit")) {
									signClose = false;
									close();
									finish();
								} else if (index.equals("gps")) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 0);
								}
							}
						});
		builder.setNegativeButton(MyCustom.getStr(cxt, R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		return builder.create();
	}

	/**
	 * Both buttons pass the selected city's id. The recommend screen also gets the four ad arrays,
	 * which setAd fills in step so one index describes one ad.
	 */
	public void onClick(View v) {
		if (v == browseBtn) {
			intent.setClass(cxt, BrowseActivity.class);
			intent.putExtra("cityid", cityid[checkedItem]);
			startActivity(intent);
		} else if (v == recommendBtn) {
			MyLog.log(pre, db, "recommend", "0");
			intent.putStringArrayListExtra("imageArray", imageArray);
			intent.putExtra("cityid", cityid[checkedItem]);
			intent.putStringArrayListExtra("iconADArray", iconADArray);
			intent.putStringArrayListExtra("collectADArray", collectADArray);
			intent.putStringArrayListExtra("idADArray", idADArray);
			intent.setClass(cxt, RecommendActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * When maps.zip is present, the whole SD folder is deleted recursively, taking every
	 * downloaded image with it; the bitmap cache and running timers are then cleared.
	 */
	private void close() {
		File fPath = new File(GetURL.SDCARD + "maps.zip");
		if (fPath.exists() == true) {
			fPath = new File(GetURL.SDCARD);
			this.delDir(fPath);
		}

		bmp.clearCache();

		if (timerPosition != null) {
			timerPosition.cancel();
			if (taskPosition != null)
				taskPosition.cancel();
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
	 * Downloads every name in nameArray, which getNameArray must fill first. "ad" fetches the full
	 * image under its id, and "icon" fetches the thumbnail and saves it with an "s" suffix, so an
	 * icon and a full image with the same id never share a file. Any thrown error ends the loop
	 * and leaves the remaining names undownloaded.
	 */
	private void downImageFile(String index) throws Exception {
		String path = "", name = "";
		String fileName = "";
		for (int i = 0; i < nameArray.size(); i++) {
			httpClient = new HttpClient();
			fileName = nameArray.get(i);
			if (index.equals("ad")) {
				path = urlServer + "/tess/api/ips.php?getimagefile="
						+ fileName + "&token=" + token;
				System.out.println("ad>>>" + fileName);
			} else if (index.equals("icon")) {
				path = urlServer + "/tess/api/ips.php?getimageth=" + fileName
						+ "&token=" + token;
				System.out.println("icon>>>" + fileName);
				fileName += "s";
			}
			File file = new File(GetURL.SDCARD, fileName);
			// A name that resolves outside the SD folder, such as one containing "../", is skipped
			// without any request being made.
			if (!isInsideFolder(new File(GetURL.SDCARD), file))
				continue;
			HttpResponse response = httpClient.GetInputStream(path);
			InputStream inStream = response.getEntity().getContent();
			// "rws" makes each write reach storage before returning, and seek(0) starts writing at
			// the beginning of the file.
			RandomAccessFile raf = new RandomAccessFile(file, "rws");
			raf.seek(0);
			byte[] buf = new byte[10240];
			int len;
			try {
				while ((len = inStream.read(buf)) != -1) {
					raf.write(buf, 0, len);
				}
			} finally {
				inStream.close();
				raf.close();
			}
		}
	}

	/**
	 * The separator is appended before comparing so that a folder "/sd/app" does not accept
	 * "/sd/app2/x", whose path merely starts with the same letters.
	 */
	private static boolean isInsideFolder(File base, File file)
			throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Strips leading and trailing whitespace from the rendered HTML without losing its spans: for
	 * rendered text "\n\nHi there\n", trim gives "Hi there", indexOf gives 2, and the subsequence
	 * 2 to 10 is shown.
	 */
	private void mHtml(String html, TextView tv) {
		// the text is set trimmed, its links kept for the loop below
		CharSequence spanned = Html.fromHtml(html);
		String str = spanned.toString();
		int start = str.indexOf(str.trim());
		tv.setText(spanned.subSequence(start, start + str.trim().length()));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			// Each original link range also gets a MyURLSpan on the copied text, with the same
			// start and end, so tapping the link runs the custom click handling.
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), cxt);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(style);
		}
	}

	/**
	 * Click handling for links in news bodies: it shows the URL in a toast, clears the tapped
	 * view's background and opens the URL with an ACTION_VIEW intent.
	 */
	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Context cxt;

		MyURLSpan(String url, Context cxt) {
			this.mUrl = url;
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

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A swipe counts once the finger has moved more than 5 pixels horizontally. Moving left (start
	 * x minus end x above 5) shows the next page and moving right shows the previous one;
	 * signFlipper picks the ad flipper with slide animations or the news flipper with fades.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (signFlipper) {
			if ((e1.getX() - e2.getX()) > 5) {
				flipperPic.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipperPic.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipperPic.showNext();
				setPoint();
			} else if ((e1.getX() - e2.getX()) < -5) {
				flipperPic.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipperPic.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipperPic.showPrevious();
				setPoint();
			}
		} else {
			if ((e1.getX() - e2.getX()) > 5) {
				flipperInfo.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
				flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				flipperInfo.showNext();
			} else if ((e1.getX() - e2.getX()) < -5) {
				flipperInfo.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
				flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				flipperInfo.showPrevious();
			}
		}

		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * ACTION_DOWN on the ad flipper pauses its autoplay and marks the gesture as an ad swipe; a
	 * down on any other view marks it as a news swipe. ACTION_UP on the ad flipper starts a new
	 * autoplay timer. Every event goes to the detector so onFling can see the whole gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == flipperPic) {
				signFlipper = true;
				timerPic.cancel();
			} else
				signFlipper = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == flipperPic)
				runPicTime();
		}
		return detector.onTouchEvent(event);
	}

	/**
	 * Highlights the dot whose index equals the displayed child. Only the first sum dots exist, so
	 * when more than 10 ads are on disk, showing child 10 or later highlights none.
	 */
	private void setPoint() {
		for (int i = 0; i < sum; i++) {
			if (i == flipperPic.getDisplayedChild())
				pointView[i].setBackgroundResource(R.drawable.feature_point_cur);
			else
				pointView[i].setBackgroundResource(R.drawable.feature_point);
		}
	}

	/**
	 * A file or empty folder is deleted directly. Otherwise each child is removed recursively, and
	 * the folder delete tried after each child succeeds once the last child is gone.
	 */
	public void delDir(File file) {
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			for (File f : files) {
				this.delDir(f);
				file.delete();
			}
		}
	}

	/**
	 * Builds the loading panel with its four step lines, the progress bar and the spinner frames
	 * from progress_item.
	 */
	private void initLoadingUI() {
		bg = getResources().getDrawable(R.drawable.dialog_bg);
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		LLLP = setLP(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LLLP.bottomMargin = size.getH(50);
		llLoading.setLayoutParams(LLLP);
		llLoading.setBackgroundDrawable(bg);
		llLoading.setVisibility(View.VISIBLE);
		txt_connect_server = (TextView) findViewById(R.id.txt_connect_server);
		txt_update_content = (TextView) findViewById(R.id.txt_update_content);
		txt_update_image = (TextView) findViewById(R.id.txt_update_image);
		txt_get_position = (TextView) findViewById(R.id.txt_get_position);
		proBar = (ProgressBar) findViewById(R.id.prgBar_sum);
		proBar.setProgress(0);
		bg = cxt.getResources().getDrawable(
				R.drawable.seekbar_bg_color_grey);
		proBar.setProgressDrawable(bg);
		img_loading = (ImageView) findViewById(R.id.imgView_loading);
		bg = cxt.getResources().getDrawable(R.anim.progress_item);
		img_loading.setBackgroundDrawable(bg);
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		// The frame animation is started from a pre-draw listener because the view must be
		// attached to the window first; the listener stays registered, and calling start on a
		// running AnimationDrawable has no effect.
		img_loading.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						animationDrawable.start();
						return true;
					}
				});
	}

	private void setMessage(String text, int step, int i) {
		span = new SpannableString(text);
		// 设置前景颜色
		span.setSpan(new ForegroundColorSpan(i), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (step == 1) {
			txt_connect_server.append(span);
			txt_connect_server.append(".");
		} else if (step == 2) {
			txt_update_content.setText(cxt.getResources().getString(
					R.string.update_content));
			txt_update_content.append(span);
			txt_update_content.append(".");
		} else if (step == 3) {
			txt_update_image.setText(cxt.getResources().getString(
					R.string.update_image));
			txt_update_image.append(span);
			txt_update_image.append(".");
		} else if (step == 4) {
			txt_get_position.append(span);
			txt_get_position.append(".");
		}
	}

	private void setUpdateMessage(Context c, int op) {
		txt_update_content.setText(c.getResources().getString(
				R.string.update_content)
				+ " " + op + ".");
	}

	/**
	 * The image line is passed updateCount / 100, so during the zip download 5000 remaining
	 * kilobytes show as 50.
	 */
	private void setUpdateImageMessage(Context c, int op) {
		txt_update_image.setText(c.getResources().getString(
				R.string.update_image)
				+ " " + op + ".");
	}

	/**
	 * Hides the loading panel; clearing the callback of the drawable last held in bg drops its
	 * reference to the view it was drawn on.
	 */
	private void stopLoading() {
		if (bg != null)
			bg.setCallback(null);
		img_loading.clearAnimation();
		llLoading.setVisibility(View.GONE);
	}

	/**
	 * Background sync. The first progress value is a code: "0" hides the loading panel, "1" and
	 * "-1" mark a step as ok or failed (the step number comes second), "2" refreshes the row count
	 * and "3" refreshes the download count.
	 */
	private class BriscAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			pre.edit().putBoolean("sign_close", true).commit();
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}

			if ((Boolean) result) {
				getNameArray("icon");
				proBar.setMax(100);
				proBar.setProgress(100);
				new downloadTask().start();
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(50);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Created with the task, on the UI thread that builds it in downInfo, so the activity
		 * switch runs there. It opens HomeActivity only if no update dialog cleared signIntent and
		 * the user has not confirmed exit.
		 */
		private Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				if (signIntent && signClose) {
					intent.setClass(cxt, HomeActivity.class);
					intent.putExtra("city", strCity);
					cxt.startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			}

		};

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onProgressUpdate(Object... progress) {
			super.onProgressUpdate(progress);
			if (progress[0].toString().equals("0")) {
				stopLoading();
			} else if (progress[0].toString().equals("1")) {
				setMessage(" " + MyCustom.getStr(cxt, R.string.ok),
						Integer.valueOf(progress[1].toString()), MyCustom.getColor(
								cxt, R.color.green));
			} else if (progress[0].toString().equals("-1")) {
				setMessage(" " + MyCustom.getStr(cxt, R.string.failed),
						Integer.valueOf(progress[1].toString()), MyCustom.getColor(
								cxt, R.color.red));
			} else if (progress[0].toString().equals("2")) {
				setUpdateMessage(cxt, updateCount);
			} else if (progress[0].toString().equals("3")) {
				setUpdateImageMessage(cxt, updateCount / 100);
			}
		}

		@Override
		public Object doInBackground(Object... params) {
			pre.edit().putBoolean("sign_close", false).commit();
			sign = false;
			register();
			if ((sign) && (getToken())) {
				proBar.setProgress(5);
				if (getUpdate()) {
					if (VersionCompare.getState(info.versionName,
							versionMandatory)) {
						signIntent = false;
						handler2.sendEmptyMessage(0);
					} else {
						getDeleted();
						proBar.setProgress(10);
						fPath = new File(GetURL.SDCARD);
						// The folder is only created when missing, and that first run downloads
						// the full image zip; when the folder already exists, the image step is
						// reported as ok and the bar jumps to 80.
						if ((fPath.exists() == false))// 不存在此文件
						{
							fPath.mkdirs();
							signFile = true;
						}
						getNameArray("ad");
						try {
							downImageFile("ad");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (signFile) {
							downZip();
						} else {
							publishProgress(1, 3);
							proBar.setProgress(80);
						}
						// Queued comments are uploaded only after a successful login, since the
						// upload needs urlServer and token.
						leaveMessage();
						if (VersionCompare.getState(info.versionName, versionNew)) {
							signIntent = false;
							handler2.sendEmptyMessage(1);
						}
						setPosition();
						return true;
					}
				}
			} else {
				// Offline path: with no saved version strings nothing is shown; otherwise a saved
				// mandatory version takes precedence over a saved newest version when choosing the
				// dialog.
				versionMandatory = pre.getString("versionMandatory", "");
				versionNew = pre.getString("versionNew", "");
				if (versionNew.equals("") && versionMandatory.equals("")) {
					signIntent = true;
				} else if (!versionMandatory.equals("")
						&& (VersionCompare.getState(info.versionName,
								versionMandatory))) {
					signIntent = false;
					Message msg = new Message();
					msg.what = 0;
					handler2.sendMessage(msg);
				} else if (VersionCompare.getState(info.versionName, versionNew)) {
					signIntent = false;
					Message msg = new Message();
					msg.what = 1;
					handler2.sendMessage(msg);
				}
			}
			return false;
		}

		/**
		 * With a known city, myCity is saved as the "city" preference and step 4 is marked ok;
		 * otherwise myCity becomes the shanghai string and step 4 is marked failed.
		 */
		private void setPosition() {
			if (strCity != null) {
				pre.edit().putString("city", myCity).commit();
				System.out.println("city:" + myCity);
				publishProgress(1, 4);
			} else {
				myCity = getResources().getString(R.string.shanghai);
				publishProgress(-1, 4);
			}
		}

		/**
		 * Issues the request, parses the reply into strArray by the given keys, and releases the
		 * client. The result is false when no reply arrives or any key is missing.
		 */
		private Boolean downDB(String label, String url, String[] strs) {
			httpClient = new HttpClient();
			Log.d(TAG, label + " downloading......");
			// the query part carries credentials and the token
			int query = url.indexOf('?');
			System.out.println("url>>>" + (query == -1 ? url : url.substring(0, query)));
			String info = httpClient.GetResponse(url, cxt);
			httpClient.clear();
			return getInfo(info, strs) ? true : false;
		}

		/**
		 * strArray is cleared first and filled in key order, so strArray.get(i) holds the value
		 * for strs[i]. After a failure it may hold a partial prefix, which callers never read
		 * because they check the result first.
		 */
		private Boolean getInfo(String info, String[] strs) {
			if (info == null)
				return false;
			strArray.clear();
			try {
				JSONObject jsonObject = new JSONObject(info);
				for (int i = 0; i < strs.length; i++)
					strArray.add(jsonObject.getString(strs[i]));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Merges one table's rows. For each row it publishes "2" and decrements updateCount, so
		 * the label counts down from total_count. It fills strArray2 from the row, turning the
		 * text "null" into "", trims museum names and records their first pinyin letter, then
		 * updates the local row whose strs[0] matches or inserts a new one. A malformed array
		 * returns false, and getUpdate then rolls back the whole transaction.
		 */
		public Boolean dealInfo(String info, int count, String[] strs) {
			try {
				jsonArray = new JSONArray(info);
				strArray2 = new String[strs.length];
				for (int i = 0; i < jsonArray.length(); i++) {
					publishProgress(2);
					updateCount--;
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					// each row starts empty, so a field it lacks takes no value from the row before
					java.util.Arrays.fill(strArray2, "");
					for (int j = 0; j < strs.length; j++) {
						try {
							if (index[count].equals("museum")
									&& strs[j].equals("name")) {
								strArray2[j] = jsonObject.getString(strs[j])
										.trim();
								a_zArray.add(converterToFirstSpell(strArray2[j])
										.substring(0, 1));
							} else {
								strArray2[j] = jsonObject.getString(strs[j]);
							}
							if (strArray2[j].equalsIgnoreCase("null")) {
								strArray2[j] = "";
							}
						} catch (Exception e) {
							if (!(strs[j].equals("name"))
									&& !index[count].equals("museum")) {
								strArray2[j] = "";
							}
							if (strs[j].equals("a_z") && a_zArray.size() > 0) {
								strArray2[j] = a_zArray.get(a_zArray.size() - 1);
							} else if (strs[j].equals("a_z"))
								strArray2[j] = "";
						}
					}
					info = "select * from " + index[count] + " where "
							+ strs[0] + " = ?";
					Cursor cursor = db.rawQuery(info, new String[] { strArray2[0] });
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
		 * For each entry in the deleted list, deletes the local row whose first column matches the
		 * entry's key, passing the key to deletedSQL through the deleted field. An entry without
		 * the key ends the method with false, skipping the entries after it.
		 */
		public Boolean deleteInfo(String info, int count, String[] strs) {
			try {
				jsonArray = new JSONArray(info);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					deleted = jsonObject.getString(strs[0]);
					Log.i(TAG, deleted + "  " + index[count]);
					info = "select * from " + index[count] + " where "
							+ strs[0] + " = ?";
					Cursor cursor = db.rawQuery(info, new String[] { deleted });
					if (cursor != null && cursor.getCount() > 0) {
						deletedSQL(count, strs);
					}
					cursor.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Copies strArray2 into ContentValues column by column, relying on strArray2 and strs
		 * having the same length and order.
		 */
		public void saveSQL(int count, String[] strs) {
			cv = new ContentValues();
			for (int i = 0; i < strArray2.length; i++) {
				cv.put(strs[i], strArray2[i]);
			}
			db.insert(index[count], "", cv);
			cv.clear();
			cv = null;
		}

		public void updateSQL(int count, String[] strs) {
			cv = new ContentValues();
			for (int i = 0; i < strArray2.length; i++) {
				cv.put(strs[i], strArray2[i]);
			}
			db.update(index[count], cv, strs[0] + "=?",
					new String[] { strArray2[0] });
			cv.clear();
			cv = null;
		}

		public void deletedSQL(int count, String[] strs) {
			db.delete(index[count], strs[0] + "=?", new String[] { deleted });
		}

		/**
		 * Only runs when no user is saved. Servers are tried in serverArray order, metadata server
		 * first and then the server table. The first success fixes urlServer and saves the
		 * credentials; if every server fails, step 1 is marked failed and sign stays false.
		 */
		private void register() {
			if (user.trim().equals("")) {
				for (String url : serverArray) {
					System.out.println("register_url>>>" + url);
					api = url + "/tess/api/register.php?"
							+ registerParameterURL;
					if (downDB("register", api, registerStrs)) {
						urlServer = url;
						user = strArray.get(0);
						pass = strArray.get(1);
						pre.edit().putString("user", user).commit();
						pre.edit().putString("pass", pass).commit();
						sign = true;
						break;
					}
				}
				if (!sign)
					publishProgress(-1, 1);
			} else {
				sign = true;
			}
		}

		/**
		 * urlServer is still empty here unless register has just succeeded, so with saved
		 * credentials every server is tried in turn, while a fresh registration logs in only to
		 * the server that issued it. Success saves token and server and marks step 1 ok.
		 */
		private boolean getToken() {
			if (urlServer.trim().equals("")) {
				for (String url : serverArray) {
					System.out.println("token_url>>>" + url);
					api = url + "/tess/api/login-ips.php?user=" + user + "&pass="
							+ pass + "&" + registerParameterURL;
					if (downDB("tokenDown", api, tokenStrs)) {
						urlServer = url;
						token = strArray.get(0);
						pre.edit().putString("token", token).commit();
						pre.edit().putString("urlServer", urlServer).commit();
						publishProgress(1, 1);
						return true;
					}
				}
				publishProgress(-1, 1);
				return false;
			} else {
				api = urlServer + "/tess/api/login-ips.php?user=" + user
						+ "&pass=" + pass + "&" + registerParameterURL;
				if (downDB("tokenDown", api, tokenStrs)) {
					token = strArray.get(0);
					pre.edit().putString("token", token).commit();
					pre.edit().putString("urlServer", urlServer).commit();
					publishProgress(1, 1);
					return true;
				}
				publishProgress(-1, 1);
				return false;
			}
		}

		/**
		 * Finds the first city row (city or city_eng by language) containing strCity. With rows
		 * "A" and "Bcity" and strCity "B", row 0 fails and sets myCity to shanghai, then row 1
		 * matches and breaks with myCity "Bcity". With no match, myCity stays shanghai.
		 */
		private boolean getUpdate() {
			if (strCity == null)
				strCity = getResources().getString(R.string.shanghai);
			String cityString = "city";
			if (!language.equals("zh"))
				cityString = "city_eng";
			Cursor cursor = db.rawQuery("select " + cityString + " from city", null);
			int count = cursor.getCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					myCity = cursor.getString(cursor
							.getColumnIndex(cityString));
					if (myCity.indexOf(strCity) != -1) {
						break;
					} else {
						myCity = getResources().getString(R.string.shanghai);
					}
				}
			} else {
				myCity = getResources().getString(R.string.shanghai);
			}

			cursor.close();
			// The sync time is stored per city and per app version, so the first run for a city,
			// or after a version change, asks for everything newer than the default 1000000000.
			timestamp = pre.getString(myCity + "_timestamp_" + info.versionName,
					"1000000000");
			api = urlServer + "/tess/api/ips.php?getupdate&city=" + strCity
					+ "&token=" + token + "&timestamp=" + timestamp + "&vi="
					+ info.versionName + "_" + msg;
			// All tables are merged in one transaction. If any table fails, the transaction ends
			// without being marked successful, so the whole run's changes are rolled back, step 2
			// fails, and the stored timestamps are not advanced, so the next run asks again.
			if (downDB("update", api, index)) {
				updateCount = Integer.valueOf(strArray.get(index.length - 1));
				versionMandatory = strArray.get(index.length - 4);
				versionNew = strArray.get(index.length - 5);
				pre.edit().putString("versionNew", versionNew).commit();
				pre.edit().putString("versionMandatory", versionMandatory)
						.commit();
				System.out
						.println(versionMandatory + "," + versionNew);
				publishProgress(2);
				String timestamp = strArray.get(index.length - 2);
				db.beginTransaction();
				for (int i = 0; i < tableCount; i++) {
					System.out.println("table >>>" + index[i]);
					if (!dealInfo(strArray.get(i), i, list.get(i))) {
						db.endTransaction();
						publishProgress(-1, 2);
						return false;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				publishProgress(1, 2);
				pre.edit()
						.putString(
								myCity + "_timestamp_" + info.versionName,
								timestamp).commit();
				pre.edit().putString("timestamp", timestamp).commit();
				// The first 10 digits of the millisecond clock are the current seconds, e.g.
				// 1700000000123 gives "1700000000"; a server timestamp of 1700000100 then stores
				// time_dif = 100.
				String time = String.valueOf(System.currentTimeMillis())
						.substring(0, 10);
				int timeDif = Integer.valueOf(timestamp)
						- Integer.valueOf(time);
				pre.edit().putInt("time_dif", timeDif).commit();
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
				pre.edit().putString("update", sdf.format(date)).commit();

				return true;
			}
			publishProgress(-1, 2);
			return false;
		}

		/**
		 * Uses the timestamp field, which getUpdate set to the previous sync time, so only
		 * deletions since the last sync are requested. The reply uses the same table keys as the
		 * update, and each table's deletions run in one transaction.
		 */
		private void getDeleted() {
			if (timestamp != "1000000000") {
				api = urlServer + "/tess/api/ips.php?getdeletedmuseum"
						+ "&token=" + token + "&timestamp=" + timestamp
						+ "&vi=" + info.versionName + "_" + msg;
				if (downDB("deleted", api, index)) {
					db.beginTransaction();
					for (int i = 0; i < tableCount; i++)
						deleteInfo(strArray.get(i), i, list.get(i));
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		}

		/**
		 * A failure anywhere in the download or unzip marks step 3 as failed and does not stop the
		 * rest of the sync.
		 */
		private void downZip() {
			try {
				api = urlServer + "/tess/api/ips.php?getimagezip" + "&token="
						+ token;
				downloadZip(api, "maps.zip");
			} catch (Exception e) {
				publishProgress(-1, 3);
				e.printStackTrace();
			}
		}

		/**
		 * Sizes the bar in kilobytes. For a 5,000,000-byte body, sum is 5000, the bar starts at
		 * 500 + 100 = 600 of a 6000 maximum, and each 10240-byte read adds 10, ending near 5600.
		 * Reads under 1000 bytes add nothing, and an unknown length of -1 gives a sum of 0.
		 */
		private void downloadZip(String path, String name) throws Exception {
			System.out.println("zip>>>" + name);
			httpClient = new HttpClient();
			HttpResponse response = httpClient.GetInputStream(path);
			InputStream inStream = response.getEntity().getContent();
			File file = new File(GetURL.SDCARD, name);
			long sumLen = response.getEntity().getContentLength();
			RandomAccessFile raf = new RandomAccessFile(file, "rws");
			raf.seek(0);
			byte[] buf = new byte[10240];
			int len, sum = (int) (sumLen / 1000);
			updateCount = sum;
			proBarUpdate = (int) (sum * 0.1) + updateCount / 50;
			proBar.setMax(updateCount + updateCount / 5);
			try {
				while ((len = inStream.read(buf)) != -1) {
					updateCount -= len / 1000;
					raf.write(buf, 0, len);
					publishProgress(3);
					proBarUpdate += len / 1000;
					proBar.setProgress(proBarUpdate);
				}
				publishProgress(1, 3);
			} finally {
				inStream.close();
				raf.close();
			}
			Unzip.unZip(GetURL.SDCARD + "maps.zip", GetURL.SDCARD, "s");
		}

		/**
		 * Collects image ids of the given type whose file is not yet in the SD folder, checking
		 * icons under the "s" suffix that downImageFile saves them with. The type is put directly
		 * into the query text.
		 */
		private void getNameArray(String index) {
			nameArray.clear();
			Cursor cursor = db.rawQuery(
					"select imageid from image where type = '" + index + "'",
					null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor
							.getColumnIndex("imageid"));
					if (index.equals("icon"))
						fPath = new File(GetURL.SDCARD + name + "s");
					else if (index.equals("ad"))
						fPath = new File(GetURL.SDCARD + name);
					if ((fPath.exists() == false))// 不存在此文件
						nameArray.add(name);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Downloads missing thumbnails off the UI thread after the sync; getNameArray("icon") must
	 * fill nameArray before start, as onPostExecute does.
	 */
	public class downloadTask extends Thread {
		public void run() {
			try {
				downImageFile("icon");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The loading panel must exist before the task starts publishing to it, and initParams must
	 * open the database and load credentials before downInfo reads the server table and starts the
	 * task.
	 */
	private void init() {
		initLoadingUI();
		initParams();
		downInfo();
	}

	/**
	 * Opens the database if needed, resets urlServer so getToken tries every server, loads saved
	 * credentials and city choice, and pairs each table name with its column list.
	 */
	private void initParams() {
		gps = new Gps(cxt);

		if (db == null) {
			DbHelper helper = new DbHelper(this);
			db = helper.getWritableDatabase();
		}
		df = new DecimalFormat("0.00");
		pos = -1;
		dis = -1;
		urlServer = "";
		// Swaps without a temporary so SH holds the larger side: SH=480, SW=800 gives SW=1280,
		// SH=800, SW=480.
		if (SH < SW) {
			SW += SH;
			SH = SW - SH;
			SW -= SH;
		}
		user = pre.getString("user", "");
		pass = pre.getString("pass", "");
		token = pre.getString("token", "");
		checkedItem = pre.getInt("city_item", -1);
		strCityOld = pre.getString("city",
				getResources().getString(R.string.shanghai));
		Cursor cursor = db
				.rawQuery(
						"select city.cityid, city.city, city.city_eng from city join district on district.cityid = city.cityid join museum on museum.districtid = district.districtid where city !='' and city_eng != '' group by city.cityid",
						null);
		// Counts the cities that have at least one museum; a saved choice at or beyond that count
		// falls back to the first city.
		sumCity = cursor.getCount();
		cursor.close();
		if (checkedItem >= sumCity) {
			checkedItem = 0;
		}
		signFile = false;
		tableCount = index.length - 5;
		list.add(city);
		list.add(district);
		list.add(server);
		list.add(museum);
		list.add(category);
		list.add(image);
		list.add(news);
		list.add(panorama);
	}

	/**
	 * Builds the city list and the main screen, then releases the wake lock. Cities with blank
	 * names are skipped, leaving their slots null at the end of item. When nothing is saved, or
	 * the saved city no longer contains strCity, it searches item for strCity through indexOf and
	 * saves the matched index as city_item.
	 */
	private void initUI() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		Cursor cursor = db
				.rawQuery(
						"select city.cityid, city.city, city.city_eng from city join district on district.cityid = city.cityid join museum on museum.districtid = district.districtid where city !='' and city_eng != '' group by city.cityid",
						null);
		sumCity = cursor.getCount();
		if (sumCity > 0) {
			int n = 0;
			item = new String[sumCity];
			cityid = new String[sumCity];
			for (int i = 0; i < sumCity; i++) {
				cursor.moveToPosition(i);
				cityid[i] = cursor.getString(cursor.getColumnIndex("cityid"));
				String nameString;
				if (language.equals("zh"))
					nameString = cursor.getString(cursor.getColumnIndex("city"));
				else
					nameString = cursor.getString(cursor.getColumnIndex("city_eng"));
				if (!nameString.trim().equals(""))
					item[n++] = nameString;
			}
		}
		cursor.close();
		if (strCity == null) {
			strCity = getResources().getString(R.string.shanghai);
		}
		if (item != null) {
			if ((checkedItem == -1)
					|| (strCityOld.trim().indexOf(strCity.trim()) == -1)) {
				for (int i = 0; i < item.length; i++) {
					if (item[i].trim().indexOf(strCity.trim()) == 1) {
						checkedItem = i;
						pre.edit().putInt("city_item", checkedItem).commit();
					}
				}
			}
		} else {
			// With no cities in the database, the list has one entry, the current strCity, which
			// is selected.
			checkedItem = 0;
			item = new String[1];
			item[0] = strCity;
		}
		if (checkedItem == -1) {
			checkedItem = 0;
			strCity = getResources().getString(R.string.shanghai);
		}
		flMain = (FrameLayout) findViewById(R.id.flMain);
		picsLL = (LinearLayout) findViewById(R.id.picLL);
		// The ad area takes a quarter of the screen height, which initParams has made the longer
		// side.
		picsLL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (SH * 0.25)));
		flipperPic = (ViewFlipper) findViewById(R.id.flipperPic);
		flipperInfo = (ViewFlipper) findViewById(R.id.flipperScroll);
		bg = cxt.getResources().getDrawable(R.drawable.text_bg);
		flipperInfo.setBackgroundDrawable(bg);
		detector = new GestureDetector(this);
		setAd();
		setAdInfo();
		btnsLL = (LinearLayout) findViewById(R.id.btnsLL);
		LLLP = setLP(LinearLayout.LayoutParams.MATCH_PARENT,
				size.getH(550));
		btnsLL.setPadding(0, size.getH(50), 0, 0);
		btnsLL.setLayoutParams(LLLP);
		bg = cxt.getResources().getDrawable(R.drawable.btns_bg);
		btnsLL.setBackgroundDrawable(bg);
		browseBtn = (TextView) findViewById(R.id.browseBtn);
		browseBtn.setText(getResources().getString(R.string.chn_main_browse));
		browseBtn.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		bg = cxt.getResources().getDrawable(R.drawable.main_browse_btn);
		browseBtn.setBackgroundDrawable(bg);
		getH = size.getH(193);
		getW = size.getW(getH, 251, 193);
		LLLP = setLP(getW, getH);
		browseBtn.setLayoutParams(LLLP);
		int txtSize = 27;
		browseBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		browseBtn.setPadding(0, 0, 0, size.getH(10));
		browseBtn.setOnClickListener(this);

		recommendBtn = (TextView) findViewById(R.id.recommendBtn);
		recommendBtn.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		bg = cxt.getResources().getDrawable(R.drawable.main_recommend_btn);
		recommendBtn.setBackgroundDrawable(bg);
		recommendBtn.setLayoutParams(LLLP);
		recommendBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		recommendBtn.setPadding(0, 0, 0, size.getH(10));
		recommendBtn.setText(getResources().getString(
				R.string.chn_main_recommend));
		recommendBtn.setOnClickListener(this);

		panoramaBtn = (TextView) findViewById(R.id.panoramaBtn);
		getH = size.getH(171);
		getW = size.getW(getH, 550, 171);
		LLLP = setLP(getW, getH);
		LLLP.topMargin = size.getH(65);
		panoramaBtn.setLayoutParams(LLLP);
		panoramaBtn.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		bg = cxt.getResources().getDrawable(R.drawable.main_panorama);
		panoramaBtn.setBackgroundDrawable(bg);
		panoramaBtn.setTextSize(DisplayUtil.px2sp(cxt, txtSize));
		panoramaBtn.setText(getResources()
				.getString(R.string.chn_main_panorama));
		panoramaBtn.setPadding(0, 0, 0, size.getH(20));
		// The panorama button swaps to its pressed image on down, then restores it and opens the
		// panorama list on up. Returning true consumes every event, so no click listener is
		// involved.
		panoramaBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bg = cxt.getResources().getDrawable(
							R.drawable.main_panorama_press);
					panoramaBtn.setBackgroundDrawable(bg);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					bg = cxt.getResources().getDrawable(
							R.drawable.main_panorama);
					panoramaBtn.setBackgroundDrawable(bg);
					intent.setClass(cxt, PanoramaListActivity.class);
					intent.putExtra("cityid", cityid[checkedItem]);
					startActivity(intent);
				}
				return true;
			}
		});

		flMain.setVisibility(View.VISIBLE);
		// The splash background, title and logo from onCreate are removed once the main layout is
		// shown.
		fl.setBackgroundDrawable(null);
		nameTitle.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		if (bg != null)
			bg.setCallback(null);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setGravity(Gravity.CENTER);
		tvCity.setTextColor(cxt.getResources().getColor(R.color.main_blue));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				size.getW(250), LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = size.getH(745);
		tvCity.setLayoutParams(linearParams);
		tvCity.setClickable(true);
		// Picking a city saves it as city_item, updates the label and rebuilds both carousels for
		// the new checkedItem.
		tvCity.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				new AlertDialog.Builder(AllianceActivity.this).setIcon(
						android.R.drawable.ic_dialog_info).setTitle(
						R.string.alert_dialog_single_choice).setSingleChoiceItems(
						item, checkedItem,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								pre.edit().putInt("city_item", which).commit();
								tvCity.setText(item[which]);
								MyLog.log(pre, db, item[which], "0");
								checkedItem = which;
								setAd();
								setAdInfo();
								dialog.dismiss();
							}

						}).create().show();
				MyLog.log(pre, db, "settingCity", "0");
			}
		});
		MyCustom.mSetText(cxt, tvCity, R.color.white, DisplayUtil.px2sp(cxt, 25));
		tvCity.setGravity(Gravity.CENTER);
		tvCity.setText(item[checkedItem]);
		titleShadow = (ImageView) findViewById(R.id.titleShadow);
		titleShadow.setLayoutParams(MyCustom.setLP(LinearLayout.LayoutParams.MATCH_PARENT,
				size.getH(35)));
		bg = getResources().getDrawable(R.drawable.title_shadow);
		titleShadow.setBackgroundDrawable(bg);
	}

	/**
	 * Rebuilds the ad carousel for the selected city. Ads with no museum come first with empty
	 * companions, then up to 10 city ads with their museum id, collect value and first icon id,
	 * keeping the four arrays parallel. The query uses checkedItem + 1 as the city id. Autoplay
	 * starts when the combined count is above 1.
	 */
	private void setAd() {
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
		Cursor cursor = db.rawQuery("select imageid, museum.museumid, collect from image "
				+ "join museum on museum.museumid = image.museumid "
				+ "join district on district.districtid = museum.districtid "
				+ "join city on city.cityid = district.cityid where city.cityid = "
				+ (checkedItem + 1) + " and type = 'ad' limit 10", null);
		sumPic = cursor.getCount();
		Cursor c = db.rawQuery(
				"select imageid from image where museumid = '' and type = 'ad'", null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				imageArray.add(c.getString(cursor.getColumnIndex("imageid")));
				collectADArray.add("");
				idADArray.add("");
				iconADArray.add("");
			}
		}
		c.close();
		// n counts ads in the database, whether or not their files exist yet.
		int n = sumPic + imageArray.size();
		if (n > 1) {
			runPicTime();
		} else {
			if (timerPic != null)
				timerPic.cancel();
		}
		String id = "";
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex("museumid"));
				imageArray.add(cursor.getString(cursor.getColumnIndex("imageid")));
				collectADArray
						.add(cursor.getString(cursor.getColumnIndex("collect")));
				idADArray.add(id);
				Cursor c2 = db
						.rawQuery(
								"select imageid from image where type = 'icon' and museumid = ?",
								new String[] { id });
				if (c2.getCount() > 0) {
					c2.moveToFirst();
					iconADArray.add(c2.getString(c2
							.getColumnIndex("imageid")));
				} else {
					iconADArray.add("");
				}
				c2.close();
			}
		}
		cursor.close();
		// Flipper pages are built only for more than one ad, and only for files already on disk.
		// Each imageViews slot keeps its array index, so a click can map the shown view back to
		// the parallel arrays even when some files are missing.
		if (imageArray.size() > 1) {
			imageViews = new ImageView[imageArray.size()];
			int count = imageArray.size();
			for (int i = 0; i < count; i++) {
				imageViews[i] = new ImageView(this);
				imageViews[i]
						.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				fPath = new File(GetURL.SDCARD + imageArray.get(i));
				if (fPath.exists()) {
					countPath++;
					imageViews[i].setImageBitmap(bmp.getBitmap(
							imageArray.get(i), cxt));
					flipperPic.addView(imageViews[i], new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}
		if (pointLL == null) {
			pointLL = (LinearLayout) findViewById(R.id.pointLL);
			pointLL.setLayoutParams(MyCustom.setLP(LinearLayout.LayoutParams.MATCH_PARENT,
					size.getH(30)));
		}
		// One dot per image actually added to the flipper, with at most 10 created.
		pointView = new ImageView[countPath];
		sum = pointView.length;
		if (pointView.length > 10) {
			sum = 10;
		}
		getH = size.getH(22);
		getW = size.getW(getH, 22, 22);
		for (int i = 0; i < sum; i++) {
			pointView[i] = new ImageView(this);
			pointView[i].setLayoutParams(new ViewGroup.LayoutParams(getW, getH));
			if (i == 0) {
				pointView[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView[i].setBackgroundResource(R.drawable.feature_point);
			}

			pointLL.addView(pointView[i]);
		}
		// When no page was added, the flipper is hidden and llPic shows the single ad, or the
		// bundled default image, linked to the About screen. llPic is built only once; later calls
		// just make it visible again.
		if (countPath == 0) {
			flipperPic.setVisibility(View.GONE);
			if (llPic == null) {
				llPic = (LinearLayout) findViewById(R.id.llPic);
				iv = new ImageView(this);
				iv.setLayoutParams(setLPs(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				if (imageArray.size() == 1) {
					iv.setImageBitmap(bmp.getBitmap(imageArray.get(0),
							cxt));
				} else {
					iv.setImageBitmap(bmp.getBitmap(R.drawable.ad, cxt));
				}

				iv.setOnClickListener(aboutOnClick);
				llPic.addView(iv);
			} else {
				llPic.setVisibility(View.VISIBLE);
			}
		} else {
			flipperPic.setOnTouchListener(this);
			// Long-clickable makes the view consume ACTION_DOWN itself when onTouch returns false,
			// so the later move and up events still reach onTouch and the detector can see a
			// fling.
			flipperPic.setLongClickable(true);
			flipperPic.setOnClickListener(flipperPicOnClick);
		}
	}

	/**
	 * Opens the ad under the finger: an ad with no museum id opens About, and any other opens
	 * MuseumInfoActivity with its icon, collect value, id and the weekday, which is computed once
	 * and cached in week.
	 */
	View.OnClickListener flipperPicOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int count = imageViews.length;
			for (int i = 0; i < count; i++) {
				if (flipperPic.getCurrentView() == imageViews[i]) {
					if (week == null) {
						now = System.currentTimeMillis();
						date = new Date(now);
						week = getWeek.getWeekOfDate(date);
					}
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
	private int[] picArray = { R.drawable.ad };
	/**
	 * Parallel to the news cursor rows, like newsIconArray, so the index of a tapped text view
	 * selects that item's museum and collect value.
	 */
	private ArrayList<String> museumTextIdArray = new ArrayList<String>();
	private ArrayList<String> collectArray = new ArrayList<String>();
	String databaseFilename = GetURL.SQL + DATABASE_FILENAME;

	/**
	 * Rebuilds the news carousel for the selected city from enabled news rows. Each row becomes a
	 * scrollable page with a museum and time line, a title, and the body rendered by mHtml.
	 * Autoplay runs only when there is more than one row.
	 */
	private void setAdInfo() {
		collectArray.clear();
		newsIconArray.clear();
		museumTextIdArray.clear();
		if (flipperInfo != null)
			flipperInfo.removeAllViews();
		if (llLogo != null)
			llLogo.removeAllViews();
		Cursor cursor = db.rawQuery("select museum.museumid, museum.collect, museum.name, museum.name_eng, news.title, news.body, news.title_eng, news.body_eng, news.time from news "
				+ "join museum on news.museumid = museum.museumid "
				+ "join district on district.districtid = museum.districtid "
				+ "join city on city.cityid = district.cityid where city.cityid = "
				+ (checkedItem + 1) + " and enabled = 1", null);
		sumInfo = cursor.getCount();
		if (sumInfo > 1) {
			runInfoTime();
		} else {
			if (timerInfo != null)
				timerInfo.cancel();
		}
		// Sized by cursor rows, so view arrays and id lists share row indexes even when a row gets
		// no page.
		LL = new LinearLayout[cursor.getCount()];
		sv = new ScrollView[cursor.getCount()];
		tvsTitle = new TextView[cursor.getCount()];
		tvsTime = new TextView[cursor.getCount()];
		tvsStr = new TextView[cursor.getCount()];
		if (cursor.getCount() > 1) {
			flipperInfo.setOnTouchListener(this);
			flipperInfo.setLongClickable(true);
		}
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String id = cursor.getString(cursor
						.getColumnIndex("museumid"));
				museumTextIdArray.add(id);
				collectArray
						.add(cursor.getString(cursor.getColumnIndex("collect")));
				time = cursor.getString(cursor.getColumnIndex("time"));
				if (language.equals("zh")) {
					name = cursor.getString(cursor.getColumnIndex("name"));
					title = cursor.getString(cursor.getColumnIndex("title"));
					body = cursor.getString(cursor.getColumnIndex("body"));
				} else {
					name = cursor.getString(cursor.getColumnIndex("name_eng"));
					title = cursor
							.getString(cursor.getColumnIndex("title_eng"));
					body = cursor.getString(cursor.getColumnIndex("body_eng"));
				}
				Cursor c = db
						.rawQuery(
								"select imageid from image where type = 'icon' and museumid = ?",
								new String[] { id });
				if (c.getCount() > 0) {
					c.moveToFirst();
					newsIconArray.add(c.getString(c
							.getColumnIndex("imageid")));
				} else {
					newsIconArray.add("");
				}
				c.close();
				LL[i] = new LinearLayout(this);
				LL[i].setOrientation(LinearLayout.VERTICAL);
				sv[i] = new ScrollView(this);
				// Dragging inside a long news page pauses autoplay, and lifting the finger
				// restarts it when there is more than one item.
				sv[i].setOnTouchListener(new View.OnTouchListener() {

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
				MyCustom.mSetText3(cxt, tvsTitle[i],
						R.color.darkblue, DisplayUtil.px2sp(cxt, 25),
						-1, -2);
				MyCustom.mSetText4(cxt, tvsTime[i],
						R.color.union_scroll_title, DisplayUtil.px2sp(cxt, 18),
						-1, -2);
				MyCustom.mSetText4(cxt, tvsStr[i], R.color.lightblue,
						DisplayUtil.px2sp(cxt, 23), -1, -2);
				tvsTitle[i].setText(title);
				try {
					// When the text after the first 10 characters equals the time string resource,
					// only the first 10 characters are shown. A time shorter than 10 characters
					// throws here, and the catch shows the name with the full time.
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
					tvsTime[i].setText(name + "  " + time);
					e.printStackTrace();
				}
				// A row with an empty body still fills the id, collect and icon arrays but adds no
				// page.
				if (!body.equals("")) {
					mHtml(body, tvsStr[i]);
					LL[i].addView(tvsTime[i]);
					LL[i].addView(tvsTitle[i]);
					LL[i].addView(tvsStr[i]);
					sv[i].addView(LL[i]);
					flipperInfo.addView(sv[i], new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}
		// With no news page, the logo is shown instead. removeAllViews at the top has already
		// detached ivLogo, so adding it again does not give it two parents.
		if (cursor.getCount() == 0 || flipperInfo.getChildCount() == 0) {
			if (llLogo == null) {
				llLogo = (LinearLayout) findViewById(R.id.llLogo);
				ivLogo = new ImageView(this);
				ivLogo.setOnClickListener(aboutOnClick);
				ivLogo.setLayoutParams(MyCustom.setLP(size.getW(230),
								size.getH(58)));
				bg = getResources().getDrawable(R.drawable.logo);
				ivLogo.setBackgroundDrawable(bg);
				llLogo.addView(ivLogo);
			} else {
				llLogo.addView(ivLogo);
			}
		}
		cursor.close();
	}

	View.OnClickListener aboutOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			intent.setClass(cxt, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * Finds which page's text was tapped and opens MessageActivity with that page's contents.
	 * param is kept between clicks, so a view not found in the arrays reuses the previous index.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		int param = 0;

		public void onClick(View v) {
			if (timerInfo != null)
				timerInfo.cancel();
			for (int i = 0; i < tvsTitle.length; i++) {
				if (v == tvsTitle[i])
					param = i;
				else if (v == tvsTime[i])
					param = i;
				else if (v == tvsStr[i])
					param = i;
			}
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

	/**
	 * Creates a new Timer on each call, which first fires after 10 s and then every 10 s. The task
	 * posts to a Handler made on the calling UI thread, so the flipper is advanced there and not
	 * on the timer thread.
	 */
	private void runPicTime() {
		timerPic = new Timer();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					flipperPic.setInAnimation(AnimationUtils.loadAnimation(cxt,
							R.anim.push_left_in));
					flipperPic.setOutAnimation(AnimationUtils.loadAnimation(cxt,
							R.anim.push_left_out));
					flipperPic.showNext();
					setPoint();
					break;
				}
				super.handleMessage(msg);
			}
		};
		taskPic = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timerPic.schedule(taskPic, 10 * 1000, 10 * 1000);
	}

	/**
	 * Any previous news timer is cancelled first, so only one 7-second autoplay runs after a pause
	 * and resume.
	 */
	private void runInfoTime() {
		if (timerInfo != null)
			timerInfo.cancel();
		timerInfo = new Timer();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					flipperInfo.setInAnimation(AnimationUtils.loadAnimation(cxt,
							android.R.anim.fade_in));
					flipperInfo.setOutAnimation(AnimationUtils.loadAnimation(cxt,
							android.R.anim.fade_out));
					flipperInfo.showNext();
					break;
				}
				super.handleMessage(msg);
			}
		};
		taskInfo = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timerInfo.schedule(taskInfo, 7 * 1000, 7 * 1000);
	}

	/**
	 * Gathers device details for the register and login queries, builds the server list, and
	 * starts the sync task. The MAC is copied character by character without colons, so "aa:bb:cc"
	 * becomes "aabbcc". Missing metadata is caught and leaves msg and serverString null.
	 */
	public void downInfo() {
		try {
			info = cxt.getPackageManager().getPackageInfo(getPackageName(),
					0);
			Log.i(TAG, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		WifiInfo wifiInfo = wifi.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		StringBuffer sbMac = new StringBuffer();
		if (mac != null) {
			for (int i = 0, j = 1; i < mac.length(); i++, j++) {
				if (!mac.substring(i, j).toString().trim().equals(":".trim())) {
					sbMac.append(mac.substring(i, j).toString().trim());
				}
			}
		}

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			msg = bundle.getString("vm");
			serverString = bundle.getString("server");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		}
		System.out.println("infoType:" + msg);
		System.out.println("server:" + serverString);

		registerParameterURL = "macid=" + sbMac
				+ "&authcode=" + pre.getString("authcode", "YOUR_AUTH_CODE")
				+ "&brand=" + Build.BRAND + "&model="
				+ URLEncoder.encode(Build.MODEL) + "&host=" + android.os.Build.HOST
				+ "&uuser=" + URLEncoder.encode(Build.USER) + "&device=" + Build.DEVICE
				+ "&vi=" + info.versionName + "_" + msg;

		pre.edit().putString("brand", Build.BRAND).commit();
		pre.edit().putString("vi", info.versionName).commit();
		pre.edit().putString("vm", msg).commit();

		serverArray.add(serverString);
		Cursor cursor = db.rawQuery("select * from server", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("port")).trim()
						.equals("")) {
					serverArray.add("https://"
							+ cursor.getString(cursor.getColumnIndex("hostname")));
				} else {
					serverArray.add("https://"
							+ cursor.getString(cursor.getColumnIndex("hostname"))
							+ ":"
							+ cursor.getString(cursor.getColumnIndex("port")));
				}
			}

		}
		cursor.close();
		BriscAsyncTask task = new BriscAsyncTask();
		task.execute();
	}

	/**
	 * Uploads comments not yet sent (leave = 0). The stored send time becomes seconds elapsed,
	 * e.g. now 1700000500 minus 1700000000 gives ago 500. A status of "0" marks every row for that
	 * museum as sent and posts a matching contact record with the commenter's name.
	 */
	private void leaveMessage() {
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		Cursor cursor = db.rawQuery("select * from data where leave = 0", null);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			String museumid = cursor.getString(cursor.getColumnIndex("museumid"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String vote = cursor.getString(cursor.getColumnIndex("vote"));
			String ago = cursor.getString(cursor.getColumnIndex("ago"));
			int t = Integer.valueOf(time) - Integer.valueOf(ago);
			JSONObject obj = new JSONObject();
			try {
				obj.put("museumid", museumid);
				obj.put("message", message);
				obj.put("name", name);
				obj.put("vote", vote);
				obj.put("ago", t);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray = new JSONArray();
			jsonArray.put(obj);
			HttpClient hc = new HttpClient();
			String statue = hc.uploadStatue(urlServer, jsonArray, token,
					"submitcomment");
			if (statue.equals("0")) {
				db.execSQL("update data set leave = 1 where museumid = ?", new Object[] { museumid });
				// upload contact
				jsonArray = new JSONArray();
				JSONObject j = new JSONObject();
				try {
					j.put("name", name);
					j.put("phone", "");
					j.put("email", "");
					j.put("ago", t);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(j);
				hc = new HttpClient();
				hc.uploadStatue(urlServer, jsonArray, token, "submitcontact");
			}
		}
		cursor.close();
	}

	/**
	 * Built as a field on the UI thread, so the task can show dialogs by sending it messages.
	 * Message 0 shows the mandatory dialog, whose cancel only finishes; message 1 shows the
	 * optional one, whose cancel continues to HomeActivity.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateDialog(cxt,
						getResources().getString(R.string.download_app), true, true,
						false, R.string.more_finish, versionMandatory).show();
				break;
			case 1:
				updateDialog(
						cxt,
						getResources().getString(R.string.download_app2),
						true, true, true, R.string.upload2, versionNew).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A non-cancelable dialog. The update button offers the store or a direct download from
	 * urlServer, then closes and finishes this screen. On Samsung devices the store choice uses
	 * the samsungapps scheme, otherwise a market URI, and opens the web store page if the chooser
	 * fails. The second button, shown only when btn_cancel is set, uses btnText; when finish is
	 * set it optionally opens HomeActivity and then finishes.
	 */
	public AlertDialog updateDialog(final Context context, String txt,
			final boolean finish, boolean btn_cancel,
			final boolean intentBoolean, int btnText, String vi) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(MyCustom.getStr(context, R.string.download_msg))
				.setMessage(txt + " v" + vi)
				.setPositiveButton(MyCustom.getStr(context, R.string.upload),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String[] item = {
										getResources().getString(R.string.download_store),
										getResources().getString(R.string.download_direct) };
								new AlertDialog.Builder(context)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle(R.string.download_method)
										.setSingleChoiceItems(item, -1,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														if (whichButton == 0) {
															Intent intent = new Intent(Intent.ACTION_VIEW);
															if( pre.getString("brand", "").equals("samsung") ) {
																intent.setData(Uri
																		.parse("samsungapps://ProductDetail/"
																				+ getPackageName()
																				+ "/"));
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																		| Intent.FLAG_ACTIVITY_CLEAR_TOP);
															}
															else {
																intent.setData(Uri
																		.parse("market://details?id="
																				+ getPackageName()));
															}
															try {
																((Activity) context)
																		.startActivity(Intent
																				.createChooser(
																						intent,
																						context.getString(R.string.download_method)));
															} catch (Exception e) {
																Uri uri = Uri
																		.parse("https://market.android.com/details?id="
																				+ getPackageName());
																Intent it = new Intent(
																		Intent.ACTION_VIEW,
																		uri);
																startActivity(it);
															}
														} else if (whichButton == 1) {
															Uri uri = Uri
																	.parse(urlServer
																			+ "/tess/ips.php?getversion=YOUR_AUTH_CODE&vi="
																			+ info.versionName
																			+ "_"
																			+ msg);
															Intent it = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																	| Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(it);
														}
														close();
														finish();
														dialog.dismiss();
													}
												}).create().show();
							}
						});
		if (btn_cancel) {
			builder.setNegativeButton(MyCustom.getStr(context, btnText),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (finish) {
								if (intentBoolean) {
									intent.setClass(context, HomeActivity.class);
									intent.putExtra("city", myCity);
									context.startActivity(intent);
									overridePendingTransition(
											android.R.anim.fade_in,
											android.R.anim.fade_out);
								}
								finish();
							}
						}
					});
		}

		return builder.create();
	}

	/**
	 * Replaces each character above 128 with the first letter of its first toneless uppercase
	 * pinyin reading and keeps other characters, so "北京" becomes "BJ" and "A1" stays "A1";
	 * dealInfo keeps only the first letter of the result.
	 */
	public static String converterToFirstSpell(String chines) {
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

	/**
	 * Shows the EULA once per versionCode, storing the accepted flag in default preferences under
	 * "eula_" plus the code. Accepting runs init, declining finishes the activity, and a version
	 * already accepted runs init directly, so no sync starts before acceptance.
	 */
	public class Eula {

		private String EULA_PREFIX = "eula_";
		private Context cxt;

		public Eula(Context cxt) {
			this.cxt = cxt;
		}

		private PackageInfo getPackageInfo() {
			PackageInfo pi = null;
			try {
				pi = cxt.getPackageManager().getPackageInfo(
						cxt.getPackageName(), PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return pi;
		}

		public void show() {
			PackageInfo versionInfo = getPackageInfo();

			// the eulaKey changes every time you increment the version number in
			// the AndroidManifest.xml
			final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(cxt);
			boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
			if (hasBeenShown == false) {

				// Show the Eula
				String title = cxt.getString(R.string.app_name) + " v"
						+ versionInfo.versionName;

				// The Chinese text is used only when language is "zh"; every other language gets
				// the English asset.
				String txtString = "eula.txt";
				if (!language.equals("zh")) {
					txtString = "eula_en.txt";
				}
				AssetManager assetManager = cxt.getAssets();

				InputStream inputStream = null;
				try {
					inputStream = assetManager.open(txtString);
				} catch (IOException e) {
					Log.e("tag", e.getMessage());
				}
				final String message = ReadTxtFile
						.readTextFile(inputStream);

				AlertDialog.Builder builder = new AlertDialog.Builder(cxt)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Mark this version as read.
										init();
										SharedPreferences.Editor editor = prefs
												.edit();
										editor.putBoolean(eulaKey, true);
										editor.commit();
										dialogInterface.dismiss();
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Close the activity as they have
										// declined the EULA
										((Activity) cxt).finish();
									}

								});
				builder.create().show();
			} else {
				init();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_alliance);
		pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = this.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();

		fl = (FrameLayout) findViewById(R.id.fl);
		bg = getResources().getDrawable(R.drawable.bg_all);
		fl.setBackgroundDrawable(bg);
		nameTitle = (ImageView) findViewById(R.id.nameTitle);
		bg = getResources().getDrawable(R.drawable.union_name_title);
		nameTitle.setBackgroundDrawable(bg);
		getH = size.getH(94);
		getW = size.getW(getH, 421, 94);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				getW, getH);
		linearParams.topMargin = size.getH(180);
		nameTitle.setLayoutParams(linearParams);
		logo = (ImageView) findViewById(R.id.logo);
		bg = getResources().getDrawable(R.drawable.union_logo);
		logo.setBackgroundDrawable(bg);
		getH = size.getH(380);
		getW = size.getW(getH, 540, 380);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				getW, getH);
		logo.setLayoutParams(logoParams);
		pre.edit().putBoolean("signloc", false).commit();
		wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(true);
		}
		wifi.startScan();
		new Eula(cxt).show();
	}
}
