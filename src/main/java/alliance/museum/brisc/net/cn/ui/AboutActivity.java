/*
 * Builds an about screen with two scaled images, a share button, a "more" button and a text read
 * from the "vi" preference, and logs an "about" entry when created. The fields bg, bmp, size, cxt,
 * pre, db and intent are inherited from CommonActivity. The share button opens a chooser for an
 * ACTION_SEND intent, and the more button opens a web page whose address comes from the tv4
 * string. bj2qj is a static helper that shifts characters 33 to 126 into a higher code range.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.MyLog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends CommonActivity
{
	private LinearLayout                ll;
	private ImageView                   iv,iv2;
	private Button                     btn_more,btn_share;
	
	private TextView txt_vi;
	
	
	
	final static char SBC_SPACE = 12288;  
	  
    final static char DBC_SPACE = ' ';  
      
    final static char DBC_CHAR_START = 33;  
      
    final static char DBC_CHAR_END = 126;  
      
    final static char SBC_CHAR_START = 65281;  
      
    final static char SBC_CHAR_END = 65374;  
      
    /**
     * Equals SBC_CHAR_START minus DBC_CHAR_START (65281 - 33), so adding it maps the range 33..126
     * onto 65281..65374.
     */
    final static int CONVERT_STEP = 65248;  
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// By this point bg holds the go_home_btn drawable assigned in initUI, and clearing its
		// callback drops the drawable's reference back to the view.
		if (bg!=null)
		{
			bg.setCallback(null);
	 	}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.ui_about);
		  initUI();	
		  MyLog.log(pre, db, "about", "0");
	}
	  
	private void initUI()
	{
		
		ll = (LinearLayout) findViewById(R.id.LL);
		 // bg is read here before initUI reassigns it, so the layout background is whatever bg
		 // held on entry, while both buttons get go_home_btn.
		 ll.setBackgroundDrawable(bg);
		iv = (ImageView) findViewById(R.id.iv);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(bmp.getBitmap(R.drawable.brisc_info1,cxt));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.getW(433),size.getH(92));
		params.topMargin = size.getH(40);
		params.bottomMargin = size.getH(10);
		iv.setLayoutParams(params);
		
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setImageBitmap(bmp.getBitmap(R.drawable.brisc_info2,cxt));
		 params = new LinearLayout.LayoutParams(size.getW(433),size.getH(456));
		params.topMargin = size.getH(30);
		iv2.setLayoutParams(params);
		

		
		
		 btn_share = (Button) findViewById(R.id.btn_share);
         // This params object is reused unchanged for btn_more, so both buttons share the same
         // size and margins.
         params = setLPs(170, 90);
		params.topMargin = size.getH(50);
		params.rightMargin=size.getH(10);
		params.leftMargin=size.getH(10);
		btn_share.setLayoutParams(params);
		
		bg=getResources().getDrawable(R.drawable.go_home_btn);
		btn_share.setBackgroundDrawable(bg);
		
		btn_share.setText(cxt.getResources().getString(R.string.share));
		btn_share.setTextColor(cxt.getResources().getColor(R.color.white));
		btn_share.setTextSize(DisplayUtil.px2sp(cxt, 30));			

		// Returning false leaves the event to the Button itself, which keeps later events coming;
		// Share fires on ACTION_UP even if the finger moved off the button, and ACTION_CANCEL
		// leaves the text blue.
		btn_share.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btn_share.setTextColor(cxt.getResources().getColor(R.color.blue));
				}
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					btn_share.setTextColor(cxt.getResources().getColor(R.color.white));
					Share();					
				}
				return false;
			}
		});
		
		
		 btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setLayoutParams(params);
		btn_more.setBackgroundDrawable(bg);
		btn_more.setText(cxt.getResources().getString(R.string.more));
		btn_more.setTextColor(cxt.getResources().getColor(R.color.white));
		btn_more.setTextSize(DisplayUtil.px2sp(cxt, 30));

		btn_more.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btn_more.setTextColor(cxt.getResources().getColor(R.color.blue));
				}
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					btn_more.setTextColor(cxt.getResources().getColor(R.color.white));
					Uri uri = Uri.parse("http://" + getResources().getString(R.string.tv4));
					intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);								
				}
				return false;
			}
		});
		
		

		 	 txt_vi = (TextView) findViewById(R.id.txt_vi);
		// When the "vi" preference is missing, the text view gets "".
		MyCustom.mSetText(cxt, txt_vi, pre.getString("vi", ""), R.color.grey,DisplayUtil.px2sp(cxt, 25));//设置文本
		params = setLPs(-2, -2);
		txt_vi.setLayoutParams(params);
	}
	//分享信息	
	private void Share()
	{
		// The chooser lets the user pick the app, and sms_body is read by messaging apps.
		String URL = "http://203.0.113.10/tess//ips.php?getversion=YOUR_APP_ID";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        //短信的附加内容
        shareIntent.putExtra("sms_body", getString(R.string.share_main_title) + ": " +
                getString(R.string.share_main_info));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, cxt.getString(R.string.app_name));
        // The extra text joins title, info, URL and download text with no separators, whereas
        // sms_body puts ": " between title and info.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_main_title)+
        		getString(R.string.share_main_info)+URL+getString(R.string.download));
        System.out.println("下载链接：URL "+URL);

        // The chooser is started through the inherited cxt, so the user picks the receiving app
        // each time.
        cxt.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_mode)));
		
	}
	
	  /**
     * 半角转全角
     * 
     * @param src
     *            String.
     * @return 全角字符串.
     */
    public static String bj2qj(String src) {
        // Null comes back as null and an empty string as "".
        if (src == null) {
            return src;
        }
        StringBuilder buf = new StringBuilder(src.length());
        char[] ca = src.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            // For example 'A' (65) becomes 65 + 65248 = 65313, while a space (32) or any character
            // outside 33..126 is copied unchanged.
            if (ca[i] >= DBC_CHAR_START && ca[i] <= DBC_CHAR_END) {
                buf.append((char) (ca[i] + CONVERT_STEP));

            } else {
                buf.append(ca[i]);
            }
        }
        return buf.toString();
    }
	
}
