/*
 * Shows a pop-up card with a title, a museum name and a body text passed in as intent extras, and
 * leads either back or on to the museum's detail page. onCreate sizes the card, fills the three
 * text views, and wires up the close button and a double-tap detector on the body. For "zh" the
 * body is first turned into fullwidth characters and stripped of whitespace. Its length then picks
 * between a fixed scrollable height and wrap-content. Pressing back or releasing the close button
 * finishes the page. A double tap calls startActivity, which forwards the museum's icon, collect,
 * id and weekday to MuseumInfoActivity and closes this page.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.common.getWeek;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：Android客户端：消息提示页面
 */
public class MessageActivity extends CommonActivity {
	
	private Date date;
	private long now;
	private String week;
	
	private String title;
	private String name;
	private String info;
	private String icon;
	private String collect;
	private String id;
	
	private Drawable background;
	private LinearLayout.LayoutParams linearParams;
	
	private LinearLayout ll;
	private TextView tvTitle;
	private TextView tvName;
	private TextView tvInfo;
	
	private Button exit;
	
	
	/**
	 * State for onDoubleClick: the time of the first press, the time of the second, and how many
	 * presses are pending (0, 1 or 2).
	 */
	private double firClick=0;
	private double secClick=0;
	private int count=0;
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity();
			
		}
	};
	
	private AnimationDrawable anim;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not the repeats from a held key. By now background
		// holds the close button's drawable, whose callback is cleared before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			background.setCallback(null);
			this.finish();
			MessageActivity.this.overridePendingTransition(								
					android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.ui_message);
		
		now = System.currentTimeMillis();
		date = new Date(now);
		week = getWeek.getWeekOfDate(date);
		
		intent = this.getIntent();
		
		title = intent.getStringExtra("title");
		name = intent.getStringExtra("name");
		info = intent.getStringExtra("info");
		icon = intent.getStringExtra("icon");
		collect = intent.getStringExtra("collect");
		id = intent.getStringExtra("id");
		
		ll = (LinearLayout) findViewById(R.id.LL);		
		ll.setLayoutParams(new LinearLayout.LayoutParams(size.getW(450), LinearLayout.LayoutParams.WRAP_CONTENT));
		background = cxt.getResources().getDrawable(R.drawable.progress_dialog_frame);
		ll.setBackgroundDrawable(background);
		
		tvName = (TextView) findViewById(R.id.name);
		MyCustom.mSetText4(cxt, tvName, R.color.white, 
				DisplayUtil.px2sp(cxt,20), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvName.setText(name);
		
		tvTitle = (TextView) findViewById(R.id.title);
		MyCustom.mSetText3(cxt, tvTitle, R.color.white, 
				DisplayUtil.px2sp(cxt,30), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitle.setText(title);
		
		tvInfo = (TextView) findViewById(R.id.info);
		tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Removes every whitespace run from the converted text. Because the fullwidth conversion
		// leaves the ASCII space unchanged, spaces are removed here as well.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(bj2qj(info));
		String temp = m.replaceAll("");
		
		// Chinese text is measured after stripping, other languages on the raw info. Above 100
		// characters the view gets the fixed height size.getH(330) and scrolls via the movement
		// method set above. For example, 150 characters gives the fixed height and 80 gives
		// wrap-content.
		int length;
		if(language.equals("zh")){
			length = temp.length();
		}else{
			length = info.length();
		}
		
		if(length > 100){
			MyCustom.mSetText4(cxt, tvInfo, R.color.white, 
					DisplayUtil.px2sp(cxt,25), ViewGroup.LayoutParams.MATCH_PARENT, size.getH(330));
		}
		else{
			MyCustom.mSetText4(cxt, tvInfo, R.color.white, 
					DisplayUtil.px2sp(cxt,25), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		
		if(language.equals("zh")){
			// The Chinese body starts with eight spaces as a paragraph indent.
			tvInfo.setText("        " + temp);
		}else{
			tvInfo.setText(info);
		}
		tvInfo.setOnTouchListener(new onDoubleClick());
		
		exit = (Button) findViewById(R.id.exit);
		linearParams = new LinearLayout.LayoutParams(size.getW(40),size.getW(40));		
		exit.setLayoutParams(linearParams);
		
		// background is reassigned here, so from now on the field refers to the close icon rather
		// than the card frame.
		background = cxt.getResources().getDrawable(R.drawable.close);
		exit.setBackgroundDrawable(background);
		exit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					

					break;

				// Closes on release rather than on press; returning false leaves the event
				// unconsumed.
				case MotionEvent.ACTION_UP:
					MessageActivity.this.finish();
					MessageActivity.this.overridePendingTransition(								
							android.R.anim.fade_in, android.R.anim.fade_out);

					break;
				}
				
				return false;
			}
		});
		
	}

	static final char DBC_CHAR_START = 33; // 半角!
	static final char DBC_CHAR_END = 126; // 半角~
	static final int CONVERT_STEP = 65248; // 全角半角转换间隔
	/**
	 * Printable ASCII from '!' (33) to '~' (126) moves into the fullwidth block by adding 65248:
	 * '!' becomes 65281 and 'A' (65) becomes 65313. Space (32) and every character outside that
	 * range are copied unchanged, and null input is returned as is.
	 */
	public static String bj2qj(String src) {
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] >= DBC_CHAR_START && ca[i] <= DBC_CHAR_END) {
				buf.append((char) (ca[i] + CONVERT_STEP));
			} else {
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}
	
	class onDoubleClick implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Two ACTION_DOWN events within 1000 ms open the detail page. A second press that comes
			// too late counts as the first press of a new pair.
			if(event.getAction() == MotionEvent.ACTION_DOWN){						
				count++;
				if(count == 1){
					firClick = System.currentTimeMillis();							
				}else if(count == 2){
					secClick = System.currentTimeMillis();				
					// Example: presses at 0 ms and 600 ms open the page and reset the state.
					// Presses at 0 ms and 1500 ms leave count at 1, with 1500 ms as the new first
					// press.
					if (secClick - firClick < 1 * 1000) {
						startActivity();
						count = 0;
						firClick = 0;
					} else {
						count = 1;
						firClick = secClick;
					}
						secClick = 0;
					}					
			}					
			return false;		
		}		
	}
	
	private void startActivity() {
		// Reuses the incoming intent, so its original extras are forwarded along with these. The
		// page finishes right after launching, so it does not stay under the detail page.
		intent.putExtra("icon", icon);
		intent.putExtra("collect", collect);
		intent.putExtra("id", id);
		intent.putExtra("week", week);
        intent.setClass(cxt, MuseumInfoActivity.class);
        startActivity(intent);
    	MessageActivity.this.finish();
    	MessageActivity.this.overridePendingTransition( R.anim.fade, R.anim.hold);
	}
	
	private void mHtml(String string, TextView tv){
		string = Html.fromHtml(string).toString();					
		tv.setText(string.trim()); 							
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), cxt);
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(style);
         }	
	}
	
	private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Context context;
        
        MyURLSpan(String url, Context context) {
            mUrl = url;
            this.context = context;
            
        }
        @Override
        public void onClick(View widget) {
            if(mUrl.equals(mUrl))
            {
                Toast.makeText(context, mUrl, 1).show();
                widget.setBackgroundColor(Color.parseColor("#00000000"));
                Uri uri= Uri.parse(mUrl);
                Intent it= new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        }
        }
}
