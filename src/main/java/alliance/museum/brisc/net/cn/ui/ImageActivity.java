/*
 * Shows one image inside a white box and closes, with the exit animation, on back or on a tap. The
 * image path is the "icon" extra when present, otherwise the entry at index "id" of the "path"
 * list. A blank or missing path, or a file that fails to decode, falls back to the image_panorama
 * drawable. The image is scaled to the width given by size.getW(450), and its height keeps the
 * aspect ratio. The cxt and size fields are inherited from CommonActivity.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends CommonActivity implements Animation.AnimationListener{
	private Intent intent;
	private int id;
	private Bitmap bm;
	private int width, height, newWidth, newHeight;
	private LinearLayout mainLL;
	private String iconPath, path;
	private ArrayList<String> picPathArray = new ArrayList<String>(); 
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack;
		// A repeat count of 0 means only the first press of a held back key closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			this.finish();
			// Called right after finish so that the exit animation plays for the leaving screen.
			overridePendingTransition(0,R.anim.exit);
			isBack = true;
		} else{
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_image);
        initUI();

    }
    
    
    private void initUI() {
    	intent = getIntent();
    	iconPath = intent.getStringExtra("icon");
    	// The "icon" extra takes priority; without it, "id" indexes the path list and defaults to
    	// 0.
    	if (iconPath == null) {
    		picPathArray = intent.getStringArrayListExtra("path");
        	id = intent.getIntExtra("id", 0);
        	path = picPathArray.get(id);
    	}
    	else {
    		path = iconPath;
    	}
    	File fPath = new File(path);
    	if (!path.trim().equals("") && fPath.exists()) {
    		bm = BitmapFactory.decodeFile(path);		
    	}
    	else {
    		bm = BitmapFactory.decodeResource(cxt.getResources(), 
    				R.drawable.image_panorama);
    	}
    	
    	// fall back to the default image if decoding failed
    	try{
    		width = bm.getWidth();
        	height = bm.getHeight();
    	}catch (Exception e) {
    		e.printStackTrace();
    		bm = BitmapFactory.decodeResource(cxt.getResources(), 
    				R.drawable.image_panorama);
    		width = bm.getWidth();
        	height = bm.getHeight();
		}

    	
    	ImageView iv = new ImageView(cxt);
    	iv.setClickable(true);
    	iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.exit);
			}
		});
    	iv.setImageBitmap(bm);
    	
		
		newWidth = size.getW(450);
		// Multiplying before dividing keeps precision: a 800x600 bitmap with newWidth 450 gives
		// 600*450/800 = 337, truncated from 337.5.
		newHeight = height * newWidth / width;
		iv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
    	
    	mainLL = (LinearLayout) findViewById(R.id.mainLL);
    	ViewGroup.LayoutParams lParams = mainLL.getLayoutParams();
    	// The container takes the image's exact size, so the white background frames the image
    	// only.
    	lParams.width = newWidth;
    	lParams.height = newHeight;
    	mainLL.setLayoutParams(lParams);
    	mainLL.setBackgroundColor(cxt.getResources().getColor(R.color.white));
    	mainLL.setGravity(Gravity.CENTER);
    	mainLL.addView(iv);
    }


	@Override
	public void onAnimationStart(Animation animation) {
		
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// The activity closes whenever an animation that reports to this listener ends.
		finish();
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
