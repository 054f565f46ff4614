/*
 * Shows a full-screen spherical panorama of an image file whose name comes from the "imageid"
 * Intent extra, resolved under GetURL.SDCARD. onCreate computes portrait-oriented screen sizes,
 * loads the panorama with sensor rotation on, and shows a guide dialog only while the
 * "panorama_dialog" preference is empty. Once the GL context exists, an overlay layout with an
 * on/off toggle is added. The toggle flips the shared sign flag and reloads the panorama so motion
 * control follows the flag.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.SetSize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.panoramagl.PLILoader;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLJSONLoader;
import com.panoramagl.PLSphericalPanorama;
import com.panoramagl.PLView;
import com.panoramagl.utils.PLUtils;

import javax.microedition.khronos.opengles.GL10;

public class PanoramaActivity extends PLView {

	public SetSize size;
	private int getH, getW;
	private String imageid;
	private Intent intent;
	public SharedPreferences pre;
	private Context context;
	private int screenWidth, screenHeight;
	/**
	 * Kept so onDestroy can detach the toggle's current background drawable.
	 */
	private Drawable background;
	private ToggleButton tb;
	private String signDialog;
	private boolean sign;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(background!=null){
		background.setCallback(null);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 获取窗口管理器
		WindowManager wm = getWindowManager();
		// 获得手机屏幕大小
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Swaps so screenWidth is always the shorter side, e.g. 800x480 becomes 480x800, making
		// SetSize scale in portrait terms in either orientation.
		if (screenWidth > screenHeight) {
			int replace;
			replace = screenWidth;
			screenWidth = screenHeight;
			screenHeight = replace;
		}
		size = new SetSize(screenWidth, screenHeight);

		intent = getIntent();
		imageid = intent.getStringExtra("imageid");
		
		// Must be set before the first loadPanorama call, which reads it to decide whether to
		// enable the accelerometer.
		sign = true;
		loadPanorama(0);
		context = this;
		pre = PreferenceManager.getDefaultSharedPreferences(context);
		signDialog = pre.getString("panorama_dialog", "");
		// 显示全景引导界面
		if (signDialog.equals("")) {
			MyDialog.getDialog(context, getResources().getString(R.string.panorama_info),false)
					.show();
		}
		pre.edit().putString("panorama_dialog", "true").commit();
	}

	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
		View mainView = getLayoutInflater().inflate(R.layout.ui_panorama, null);
		// Inflated over the GL surface so the toggle sits on top of the panorama.
		addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// 设置on off 按键的位置
		getH = size.getH(28);
		getW = size.getW(getH, 60, 28);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				getW, getH);
		linearParams.topMargin = size.getH(4);
		linearParams.leftMargin = size.getW(4);
		tb = (ToggleButton) mainView.findViewById(R.id.tb);
		// Starts checked with the "on" image to match sign being true from onCreate.
		tb.setChecked(true);
		background = getResources().getDrawable(R.drawable.on);
		tb.setBackgroundDrawable(background);
		tb.setOnClickListener(onCilck);
		tb.setLayoutParams(linearParams);
		// 关闭视角缩放
		getCamera().setFovEnabled(false);
	}

	private View.OnClickListener onCilck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both branches rebuild the panorama through loadPanorama(0) after updating sign, so
			// the reset applies the new motion setting.
			if (tb.isChecked()) {
				background = getResources().getDrawable(R.drawable.on);
				tb.setBackgroundDrawable(background);
				sign = true;
				loadPanorama(0);
			} else {
				background = getResources().getDrawable(R.drawable.off);
				tb.setBackgroundDrawable(background);
				sign = false;
				loadPanorama(0);
			}
			// 关闭视角缩放
			getCamera().setFovEnabled(false);
		}
	};

	/**
	 * Only index 0 builds a panorama; any other index passes null to setPanorama.
	 */
	private void loadPanorama(int index) {
		GL10 gl = this.getCurrentGL();
		PLIPanorama panorama = null;
		// Blocks the view while the old panorama is reset and the new one installed, unblocking at
		// the end.
		this.setBlocked(true);
		if (index == 0) {
			panorama = new PLSphericalPanorama();
			((PLSphericalPanorama) panorama).setImage(gl, PLImage
					.imageWithBitmap(PLUtils.getBitmap(this, "file://"
							+ GetURL.SDCARD + imageid), false));
		}
		this.reset();
		this.setPanorama(panorama);
		// With sign on, sensor rotation and left-right accelerometer control are enabled and
		// up-down is disabled. With sign off, only the accelerometer is turned off.
		if (sign) {
			this.startSensorialRotation();
			this.activateAccelerometer();
			this.setAccelerometerEnabled(true);
			this.setAccelerometerInterval(0.033f);
			this.setAccelerometerSensitivity(10.0f);
			this.setAccelerometerLeftRightEnabled(true);
			this.setAccelerometerUpDownEnabled(false);
		}else{
			this.setAccelerometerEnabled(false);
		}
		this.setBlocked(false);
	}

	/**
	 * Maps indices 0 to 3 to the raw JSON descriptions: spherical, second spherical, cubic and
	 * cylindrical. Any other index leaves the loader null.
	 */
	private void loadPanoramaFromJSON(int index) {
		PLILoader loader = null;
		if (index == 0) {
			loader = new PLJSONLoader(this, "res://raw/json_spherical");
		} else if (index == 1) {
			loader = new PLJSONLoader(this, "res://raw/json_spherical2");
		} else if (index == 2) {
			loader = new PLJSONLoader(this, "res://raw/json_cubic");
		} else if (index == 3) {
			loader = new PLJSONLoader(this, "res://raw/json_cylindrical");
		}
		this.load(loader);
	}
}
