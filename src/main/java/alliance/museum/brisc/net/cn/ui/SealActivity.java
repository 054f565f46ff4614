/*
 * Shows one museum's seal page and lets the user stamp, clear and browse seals. The launching
 * intent supplies parallel lists of museum ids, seal flags and creation dates, plus an index
 * count. initUI picks that entry, restores a stored seal from the seal table when its flag is "1",
 * and wires the clear button and the stamp click. Touches on llSeal first pass through
 * llSealTouch, which saves the lift point into x and y before the click handler reads it. They
 * then go to the GestureDetector, whose onFling moves to another entry by relaunching this
 * activity with the same lists.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Acts as its own gesture listener, and only onFling consumes events, so a plain tap falls through
 * to the llSeal click listener.
 */
public class SealActivity extends CommonActivity implements OnGestureListener{
	private LinearLayout llTitle,ll,llNum,llSeal;
	private ImageView ivSeal;
	private LayoutParams linearParams;
	
	private TextView tvTitle;
	private ImageButton clear;
	private Drawable background;
	private ImageView seal;
	/**
	 * One slot per drawn date character; addSeal fills time.length()-2 slots, so the date string
	 * can be at most 10 characters long.
	 */
	private ImageView[] ivs = new ImageView[8];
	/**
	 * Indexed by the seal type that is stored in the seal table or picked at random on stamping,
	 * so every type must stay within 0..seals.length-1.
	 */
	private int[] seals = {R.drawable.seal_1,
						   R.drawable.seal_2
						   };
	/**
	 * Digit images indexed by the digit's value, so times[7] draws a 7 in the date under the seal.
	 */
	private int[] times = {R.drawable.time_0,
							R.drawable.time_1,
							R.drawable.time_2,
							R.drawable.time_3,
							R.drawable.time_4,
							R.drawable.time_5,
							R.drawable.time_6,
							R.drawable.time_7,
							R.drawable.time_8,
							R.drawable.time_9};

		final static int NONE = 0; 
	    final static int DRAG = 1; 
	    final static int ZOOM = 2; 
	    Matrix matrix = new Matrix(); 
	    Matrix savedMatrix = new Matrix(); 
	    PointF start = new PointF(); 
	    PointF end = new PointF(); 
	    PointF mid = new PointF(); 
	    float oldDist,offsetX,offsetY,scale; 
	    /**
	     * x and y hold the last touch-up point on llSeal and are overwritten by the stored
	     * position when a saved seal is restored; type is the restored seal's drawable index.
	     */
	    int mode = NONE,x,y,type,dist;
	    
	    
	    private Intent intent;
	    private ArrayList<String> sealArray = new ArrayList<String>();
	    private ArrayList<String> idArray = new ArrayList<String>();
	    private ArrayList<String> createArray = new ArrayList<String>();
	    int count;
	    
	    /**
	     * 手势识别
	     */
	    private GestureDetector detector; 
	    int xDown,yDown,xUp,yUp;
	    
	    /**
	     * Stamp state of the current entry as "1" or "0", copied from sealArray and kept in step
	     * with it by the click and clear handlers.
	     */
	    private String sealJudge;
	    private String id;
	    private int random;
	    private String nameChn;
	    private String nameEng;
	    private String str;
	    private String strTime;
	    private boolean sign;
	    private String sealTime;
	    private Time time;
	    
		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // background holds only the drawable that was assigned last, so only that one has its
	        // callback detached here.
	        if (background != null) {
	            background.setCallback(null);
	        }
	    }
		
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    setContentView(R.layout.ui_seal);
			initUI();
		}
		
		private void initUI(){
			// The three lists must be present and count must be a valid index into each of them,
			// since each list is read at count without a check.
			intent = getIntent();
			idArray = intent.getStringArrayListExtra("idArray");
			createArray = intent.getStringArrayListExtra("createArray");
			sealArray = intent.getStringArrayListExtra("sealArray");
			count = intent.getIntExtra("count", 0);
			System.out.println(idArray+","+sealArray+","+count);
			sealJudge = sealArray.get(count);
			id = idArray.get(count);
			random = 0;
			strTime = createArray.get(count);
			
			llTitle = (LinearLayout) findViewById(R.id.llTitle);
			llTitle.setLayoutParams(new LayoutParams(size.getW(500), LayoutParams.WRAP_CONTENT));
			llTitle.setPadding(0, size.getH(30), 0, size.getH(35));
			ivSeal = (ImageView) findViewById(R.id.ivSeal);
			LayoutParams lp = new LayoutParams(size.getW(65), size.getH(80));
			lp.setMargins(0, 0, size.getW(20), 0);
			// A stamped entry uses the second title icon at 65x70 with a margin of 10, while the
			// unstamped default uses the first icon at 65x80 with a margin of 20. The clear and
			// stamp handlers switch between these same pairs.
			if (sealJudge.equals("1")) {
				lp = new LayoutParams(size.getW(65), size.getH(70));
				ivSeal.setBackgroundResource(R.drawable.seal_title_2);
				lp.setMargins(0, 0, size.getW(10), 0);
			}
			ivSeal.setLayoutParams(lp);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setTextSize(DisplayUtil.px2sp(cxt, 35));
			clear = (ImageButton) findViewById(R.id.clear);
			linearParams = new LayoutParams(size.getW(55), size.getH(66));
			linearParams.rightMargin = size.getW(5);
			clear.setLayoutParams(linearParams);
			background = getResources().getDrawable(R.drawable.clear);
			clear.setBackgroundDrawable(background);
			clear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing resets the flag and removes the seal and date views. In one
					// transaction it also sets museum.seal to 0 and deletes the stored position,
					// so a reopened page shows no seal.
					sealJudge = "0";
					ll.removeAllViews();
					llNum.removeAllViews();
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					cv.put("seal", "0");
					db.update("museum", cv, "museumid=?", new String[]{""+id});
					db.delete("seal", "museumid=?", new String[]{""+id});
					db.setTransactionSuccessful();
					db.endTransaction();
					clear.setVisibility(View.INVISIBLE);
					// The local list is updated too, because it is handed on when swiping to
					// another entry.
					sealArray.set(count, "0");
					tvTitle.setText(cxt.getResources().getString(R.string.chn_seal));
					LayoutParams lp = new LayoutParams(size.getW(65), size.getH(80));
					lp.setMargins(0, 0, size.getW(20), 0);
					background = getResources().getDrawable(R.drawable.seal_title_1);
					ivSeal.setBackgroundDrawable(background);
					ivSeal.setLayoutParams(lp);
				}
			});
			
			ll = (LinearLayout) findViewById(R.id.ll);
			llNum = (LinearLayout) findViewById(R.id.llNum);
			llSeal = (LinearLayout) findViewById(R.id.llSeal);
			llSeal.setOnTouchListener(llSealTouch);
			// Fed only from llSealTouch, with this activity as its listener.
			detector = new GestureDetector(this);
			llSeal.setClickable(true);
			
			llSeal.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			readInfo();
			// Reloads the saved position and type. If no seal row exists, x, y and type keep their
			// defaults of 0.
			if (sealJudge.equals("1")) {
				Cursor c = db.rawQuery("select x, y, type, sign_seal_create from seal " +
						"join museum on museum.museumid = seal.museumid " +
						"where seal.museumid = ?", new String[]{""+id});
				if (c.getCount() > 0) {
					c.moveToFirst();
					x = Integer.valueOf(c.getString(c.getColumnIndex("x")));
					y = Integer.valueOf(c.getString(c.getColumnIndex("y")));
					sealTime = c.getString(c.getColumnIndex("sign_seal_create"));
					type = c.getInt(c.getColumnIndex("type"));
				}
				c.close();
				// Applies the same size.getW(150) shift on both axes that stamping uses, so the
				// seal is redrawn where it was placed.
				addSeal(x-size.getW(150), y-size.getW(150), type, sealTime);
				tvTitle.setText(nameChn.trim());
				clear.setVisibility(View.VISIBLE);
			}
			llSeal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An entry can be stamped only while unstamped; a click on an already stamped
					// page does nothing.
					if(sealJudge.equals("0")){
						sealJudge = "1";
						// With two seals this is Math.round(r*1) for r in [0,1): r below 0.5 gives
						// type 0, otherwise type 1, so each comes up about half the time.
						random = (int) Math.round(Math.random()*(seals.length-1));
						sign = true;
						// x and y are the lift point that llSealTouch saved during this same
						// touch, and the date comes from createArray rather than from the
						// database.
						addSeal(x-size.getW(150), y-size.getW(150), random, strTime);
						
						// The flag update and the new seal row are committed together. The row
						// stores the unshifted touch point, and the restore path applies the shift
						// again.
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						cv.put("seal", "1");
						db.update("museum", cv, "museumid=?", new String[]{""+id});
						ContentValues cv1 = new ContentValues();
			        	cv1.put("x", x);
			        	cv1.put("y", y);
			        	cv1.put("type", random);
			        	cv1.put("museumid", id);
						db.insert("seal", "", cv1);
						db.setTransactionSuccessful();
						db.endTransaction();
						clear.setVisibility(View.VISIBLE);
						sealArray.set(count, "1");
						// Reloaded so the title shows this museum's name.
						readInfo();
						tvTitle.setText(nameChn);
						LayoutParams lp = new LayoutParams(size.getW(65), size.getH(70));
						lp.setMargins(0, 0, size.getW(10), 0);
						background = getResources().getDrawable(R.drawable.seal_title_2);
						ivSeal.setBackgroundDrawable(background);
						ivSeal.setLayoutParams(lp);
					}
				}
			});
		}
		
		/**
		 * If no museum row matches, nameChn and nameEng keep their previous values.
		 */
		private void readInfo(){
			Cursor cursor = db.rawQuery("select * from museum where museumid = ?", new String[]{""+id});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				nameChn = cursor.getString(cursor.getColumnIndex("name"));
				nameEng = cursor.getString(cursor.getColumnIndex("name_eng"));
			}
			cursor.close();
		}
		
	    /**
	     * Builds a 400x400 seal view at the given margins inside ll, then fills llNum with one
	     * image per date character.
	     */
	    private void addSeal(int x, int y, int type, String time){
	    	seal = new ImageView(cxt);
	        linearParams = new LayoutParams(size.getW(400), size.getW(400));
	        linearParams.leftMargin = x;
	        linearParams.topMargin = y;
	        seal.setLayoutParams(linearParams);
	        seal.setScaleType(ScaleType.MATRIX);
	        background = getResources().getDrawable(seals[type]);
	        seal.setBackgroundDrawable(background);
	        ll.addView(seal);
	        
	        int len;
	        // Draws the date from index 2 onward. For "2013-05-07" (10 chars), len 8 gives
	        // "13-05-07". For a 9-char "2013-5-07", len 7 gives "13-5-07", and for an 8-char
	        // "2013-5-7", len 6 gives "13-5-7". Every drawn character must be a digit or '-'.
	        // Anything else makes Integer.valueOf throw.
	        len = time.length() - 2;
	        
	    	for(int i = 0; i<len; i++){
	    		ivs[i] = new ImageView(cxt);
		    	str = time.substring(i+2, i+3);
		    	// llNum is placed once, on the first character, 265 to the right of and 405 below
		    	// the seal's margins; 405 is past the seal's height of 400, so the date sits just
		    	// under it.
		    	if(i == 0){
		            linearParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		            linearParams.leftMargin = size.getW(265) + x;
		            linearParams.topMargin = size.getW(405) + y;
		            llNum.setLayoutParams(linearParams);
		    	}
		    	if(str.equals("-")){
		    		background = getResources().getDrawable(R.drawable.time_point);
		    	}else{
		    		// A single digit picks its image by value, e.g. "5" gives times[5].
		    		background = getResources().getDrawable(times[Integer.valueOf(str)]);
		    	}
		    	ivs[i].setBackgroundDrawable(background);
		    	llNum.addView(ivs[i]);
	    	}
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
				float arg3) {
			// A finger moving left by more than 5 pixels means the next entry, and moving right
			// means the previous one. With 3 entries, count 2 wraps to 0 going forward and count 0
			// wraps to 2 going back. Both directions need the current entry stamped and more than
			// one entry.
			if(e1.getX()-e2.getX()>5){
				if(sealJudge.equals("1")){
					if(sealArray.size()>1){
						if(count==sealArray.size()-1){
							count = 0;
						}else{
							count ++;
						}
						// The activity relaunches itself with the same lists and the new index,
						// then finishes so that swipes don't stack pages.
						Intent intent = new Intent();
						intent.putExtra("sealArray", sealArray);
						intent.putExtra("idArray", idArray);
						intent.putExtra("createArray", createArray);
						intent.putExtra("count", count);
						intent.setClass(cxt, SealActivity.class);
				    	startActivity(intent);
				    	finish();
				    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			}else if(e1.getX()-e2.getX()<-5){
				if(sealJudge.equals("1")){
					if(sealArray.size()>1){
						if(count==0){
							count = sealArray.size()-1;
						}else{
							count --;
						}
						Intent intent = new Intent();
						intent.putExtra("sealArray", sealArray);
						intent.putExtra("idArray", idArray);
						intent.putExtra("createArray", createArray);
						intent.putExtra("count", count);
						intent.setClass(cxt, SealActivity.class);
				    	startActivity(intent);
				    	finish();
				    	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				}
			}
			// Returning true makes the detector consume the fling's lift, so the same gesture does
			// not also fire the stamp click.
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	    
	    OnTouchListener llSealTouch = new OnTouchListener() 
	    { 
	        // onDown and onSingleTapUp return false, so a tap returns false here. The view then
	        // handles the event itself and runs its click listener after x and y are set.
	        public boolean onTouch(View v, MotionEvent event) 
	        { 
	        	// 记录抬起位置，作为盖章位置
	        	if (event.getAction()==MotionEvent.ACTION_UP) {
	        		x=(int) event.getX();
	        		y=(int) event.getY();
	        	}
				return detector.onTouchEvent(event);
	        } 
	    }; 
}
