/*
 * Builds a museum visit booking form and sends it to the server. initUI reads the museum title
 * data from the launching Intent and lays out the contact, phone, visitor-count and visit-time
 * fields in scaled sizes. The phone field is prefilled from the device. The time field opens a
 * date slider dialog instead of the keyboard, and the chosen date is written back into that field.
 * On "ok" all four fields must be non-empty; they are joined into one message string and passed
 * with a seconds timestamp, the saved server and the token to MyDialog.BriscAsyncTask.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.MyDialog;
import alliance.museum.brisc.net.cn.common.ScrollForeverTextView;
import alliance.museum.brisc.net.cn.common.SetTitle;
import alliance.museum.brisc.net.cn.date.DateSlider;
import alliance.museum.brisc.net.cn.date.DefaultDateSlider;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 
 * 功能说明：博物馆预定
 */
public class MuseumOrderActivity extends CommonActivity{

	private Bitmap newbm,bm;
	private ImageView ivInfo,imageTitle,imageTitle2;
	/**
	 * Parallel arrays: ets[i] is looked up by etsId[i], so index 1 is the phone field, 2 the
	 * visitor count and 3 the visit time, and later code relies on those positions.
	 */
	private EditText[] ets = new EditText [4];
	private int[] etsId = new int []{R.id.contactET,R.id.phoneET,R.id.countET,R.id.timeET};
	private int width,height;
	private LinearLayout.LayoutParams lp;
	private LinearLayout[] lls = new LinearLayout [4];
	private int[] llsId = new int[]{R.id.llContact,R.id.llPhone,R.id.llCount,R.id.llTime};
	private TextView ok;
	private String strEng,strChn,phone,strPath;
	private TextView titleChn,titleEng,tvPhone;
	private LinearLayout imageTitleLL,ll;
	private Intent intent;
	private TextView[] tvs = new TextView[5];
	/**
	 * Five ids against four inputs, because the visitor-count row has a second label, countTV2.
	 */
	private int[] ids = new int[]{R.id.contactTV,R.id.phoneTV,R.id.countTV,R.id.countTV2,R.id.timeTV};
	private TextView contactTV,phoneTV,countTV,timeTV,countTV2;
	private ProgressDialog pd;
	private String token,server;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_museum_order);
		// Both values default to "" when absent from preferences and are passed unchanged to the
		// upload task.
		token = pre.getString("token", "");
		server = pre.getString("urlServer", "");
		initUI();
	}

	private void initUI() {
		intent=getIntent();
	    strPath=intent.getStringExtra("path");
	    // The "chn" and "eng" extras must be present, since trim() is called directly on the
	    // returned strings.
	    strChn=intent.getStringExtra("chn").trim();
	    strEng=intent.getStringExtra("eng").trim();
	    phone= intent.getStringExtra("phone");
		pd= new ProgressDialog(this);
		pd.setMessage("   Loading ...");
		ll = (LinearLayout) findViewById(R.id.LL);
		ll.setBackgroundDrawable(bg);
        imageTitleLL = ((LinearLayout)findViewById(R.id.imageTitleLL));
	    imageTitle = (ImageView) findViewById(R.id.imageTitle);
        titleChn = (ScrollForeverTextView) findViewById(R.id.titleTxtChn);
        titleEng = (ScrollForeverTextView) findViewById(R.id.titleTxtEng);
        SetTitle.setTitle(SH,SW, imageTitleLL, bm, width, height, cxt, newbm, imageTitle, titleChn, titleEng, strPath, strChn, strEng,size,language);
		imageTitle2 = (ImageView) findViewById(R.id.iv);
		imageTitle2.setLayoutParams(new AbsoluteLayout.LayoutParams(size.getW(55),size.getW(55),size.getW(479),size.getH(13)));
		imageTitle2.setBackgroundResource(R.drawable.museum_order);
		// Each of the four form rows gets the same scaled width of 450.
		for(int i=0;i<lls.length;i++){
        	lls[i] = (LinearLayout) findViewById(llsId[i]);
            lp = new LinearLayout.LayoutParams(size.getW(450),LinearLayout.LayoutParams.WRAP_CONTENT);
            lls[i].setLayoutParams(lp);
        }
        for(int i=0;i<ets.length;i++){
        	ets[i] = (EditText) findViewById(etsId[i]);
        	ets[i].setTextSize(DisplayUtil.px2sp(cxt, 25.0f));
        	// The visitor-count field (index 2) is narrower, 150 against 255 for the others.
        	if(i!=2)
            	lp = new LinearLayout.LayoutParams(size.getW(255),LinearLayout.LayoutParams.WRAP_CONTENT);
            else
            	lp=new LinearLayout.LayoutParams(size.getW(150),LinearLayout.LayoutParams.WRAP_CONTENT);
        	ets[i].setBackgroundResource(R.drawable.textfield_search_empty);
        	lp.setMargins(size.getW(30), size.getH(10), 0, size.getH(10));
        	ets[i].setLayoutParams(lp);
        	ets[i].setTextColor(Color.BLACK);
        }
        // Prefills the phone field with whatever line number TelephonyManager reports; the user
        // can still edit it.
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String tel = tm.getLine1Number();
        ets[1].setText(tel);
        ets[3].  setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Input type is set to TYPE_NULL only while the touch is dispatched, so the tap
				// moves the cursor without raising the soft keyboard. It is then restored, the
				// cursor goes to the end, and date dialog id 1 is shown. Returning true consumes
				// the event.
				int inType = ets[3].getInputType(); 
                ets[3].setInputType(InputType.TYPE_NULL); 
                ets[3].onTouchEvent(event); 
                ets[3].setInputType(inType); 
                ets[3].setSelection(ets[3].getText().length());
                showDialog(1);
                return true;
			}
		});
        ivInfo = (ImageView) findViewById(R.id.ivInfo);
        ivInfo.setImageBitmap(bmp.getBitmap((R.drawable.museum_order_info_bg),cxt));
        getH = size.getH(207);
        getW = size.getW(getH,484,207);
        lp = new LinearLayout.LayoutParams(getW, getH);
        lp.setMargins(0,size.getH(30), size.getW(12), size.getH(25));
        ivInfo.setLayoutParams(lp);
        ok = (TextView) findViewById(R.id.ok);
        ok.setText(cxt.getResources().getString(R.string.chn_upload));
        ok.setTextColor(cxt.getResources().getColor(R.color.white));
        ok.setPadding(0, 0, size.getW(25), 0);
        ok.setTextSize(DisplayUtil.px2sp(cxt, 25.0f));
        ok.setLayoutParams(new LinearLayout.LayoutParams(size.getW(280),size.getH(130)));
        ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// While the millisecond clock has 13 digits, its first 10 digits are the whole
				// seconds since the epoch.
				String created = String.valueOf(System.currentTimeMillis()).substring(0, 10);
				String contact = ets[0].getText().toString();
				String phone = ets[1].getText().toString();
				String num = ets[2].getText().toString();
				String time = ets[3].getText().toString();
				// Any empty field skips the upload and shows the "information missing" dialog
				// instead.
				if(!contact.equals("")&&!phone.equals("")&&!num.equals("")&&!time.equals("")){
					// Yields e.g. "contacts:A :telephone:123 :visitNum:2 :visitTime:" followed by
					// the chosen date, with " :" between pairs.
					String message="contacts:"+contact+" :"+"telephone:"+phone+" :"+"visitNum:"+num+" :"+"visitTime:"+time;
					System.out.println("message:"+message);
					// The task receives the progress dialog pd created in initUI together with the
					// composed message and timestamp.
					MyDialog.BriscAsyncTask task = new MyDialog.BriscAsyncTask(cxt, db, pd ,SW                                    
					                         ,server, message,created, token);
					task.execute();

				}else{
					MyDialog.getDialog(cxt,MuseumOrderActivity.this.getResources().getString(R.string.infomation_not_str), false).show();
				}
			}
		});

        // Only sets the text size of the labels; this local array is filled from ids and not kept.
        TextView[] tvs = new TextView[ids.length];
        for(int i=0;i<tvs.length;i++){
        	tvs[i] = (TextView) findViewById(ids[i]);
        	tvs[i].setTextSize(DisplayUtil.px2sp(cxt, 25.0f));
        }
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Calendar c = Calendar.getInstance();
        switch (id) {
            case 1:
            	Calendar maxTime = Calendar.getInstance();
            	// The upper bound is 124 days from now, with the current time used for the other
            	// two Calendar arguments. showDialog builds each id once and reuses it, so these
            	// bounds are fixed when the dialog first opens.
            	maxTime.add(Calendar.DAY_OF_MONTH, 124);
                dialog = new DefaultDateSlider(this,mDateSetListener,c,c,maxTime);
                break;
        }
        // Any id other than 1 returns null, so no dialog is shown.
        return dialog;
    }
    
    private DateSlider.OnDateSetListener mDateSetListener =
        new DateSlider.OnDateSetListener() {
            public void onDateSet(DateSlider view, Calendar selectedDate) {
            	// Writes a four-digit year, two-digit month and a day without a leading zero,
            	// separated by "/". This is the text later sent as visitTime.
            	ets[3].setText(String.format("%tY/%tm/%te", selectedDate, selectedDate, selectedDate));
            }
    };
}
