/*
 * Loading dialog with four status lines and a frame animation, sized from the screen dimensions
 * passed to createDialog. createDialog builds one shared instance and stores its text views, sizes
 * and offsets in static fields. The setters and onWindowFocusChanged therefore act on the most
 * recently created dialog, and createDialog must run before any of them. setMessage appends
 * coloured text to one line, and the two update setters rewrite lines two and three with a count.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class MyProgressDialog extends Dialog {
	/**
	 * Static, so they always point at the views of the dialog built by the latest createDialog
	 * call.
	 */
	private static TextView tv1; 
	private static TextView tv2; 
	private static TextView tv3; 
	private static TextView tv4; 
	private SpannableString span = null;
	private static MyProgressDialog myProgressDialog = null;
	private Context cxt = null;
	/**
	 * Screen size kept for sizing the loading image in onWindowFocusChanged.
	 */
	private static int W;
	private static int H;
	/**
	 * x is the text size for the four lines; y is how far the dialog is lifted above centre.
	 */
	private static int x;
	private static int y;
	
	public MyProgressDialog(Context context) {
		super(context);
		cxt = context;
	}
	
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		cxt = context;
	}
	
	public static MyProgressDialog createDialog(Context cxt, int SW, int SH, Drawable bg){
		W = SW;
		H = SH;
		// Text size is 2.5% of width above 540 px, otherwise 1/36: 720 px gives 18, 480 px gives
		// 13.
		if(SW > 540)
			x = (int)(SW*0.025);
		else
			x = (int)(SW*0.027777777777777776);
		// About 1/19.2 of the height, e.g. 960 px gives 50.
		y = (int)(SH*0.052083333333333336);
		myProgressDialog = new MyProgressDialog(cxt, R.style.CustomProgressDialog);
		myProgressDialog.setContentView(R.layout.my_progress_dialog);
		myProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		myProgressDialog.getWindow().getAttributes().y = -y;
		// Window takes about 76% of screen width and about 21% of height.
		myProgressDialog.getWindow().setLayout((int)(SW*0.7638888888888888), (int)(SH*0.20833333333333334));
		Drawable drawable = cxt.getResources().getDrawable(R.drawable.dialog_bg);
		myProgressDialog.getWindow().setBackgroundDrawable(drawable);
		tv1 = (TextView)myProgressDialog.findViewById(R.id.tv1);
		tv2 = (TextView)myProgressDialog.findViewById(R.id.tv2);
		tv3 = (TextView)myProgressDialog.findViewById(R.id.tv3);
		tv4 = (TextView)myProgressDialog.findViewById(R.id.tv4);
		// Each line starts with just its label; setMessage and the update setters add to or
		// replace it later.
		MyCustom.mSetText(cxt, tv1, R.string.connect_server, R.color.white, x, 0);
		MyCustom.mSetText(cxt, tv2, R.string.update_content, R.color.white, x, 0);
		MyCustom.mSetText(cxt, tv3, R.string.update_image, R.color.white, x, 0);
		MyCustom.mSetText(cxt, tv4, R.string.get_position, R.color.white, x, 0);
		return myProgressDialog;
	}

	/**
	 * The frame animation is started here, once the window has focus, and the image is sized to
	 * W·100/540 by H·20/960 (e.g. 100 by 20 on a 540×960 screen); the background of loadingIV must
	 * be an AnimationDrawable.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		if (myProgressDialog == null)
			return;
		ImageView imageView = (ImageView) myProgressDialog.findViewById(R.id.loadingIV);
		imageView.setLayoutParams(MyCustom.setLP((int)(W*0.18518518518518517), (int)(H*0.020833333333333332)));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * 
	 * [Summary] setTitile 标题
	 * @param strTitle
	 * @return
	 * 
	 */
	public MyProgressDialog setTitile(String strTitle) {
		return myProgressDialog;
	}
	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * @param text
	 * @param type
	 * @param color
	 * @return
	 * 
	 */
	public MyProgressDialog setMessage(String text, int type, int color) {
		span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(type == 1){
			tv1.append(span);
			tv1.append(".");
		}else if(type == 2){
			tv2.setText(cxt.getResources().getString(R.string.update_content));
			tv2.append(span);
			tv2.append(".");
		}else if(type == 3){
			tv3.setText(cxt.getResources().getString(R.string.update_image));
			tv3.append(span);
			tv3.append(".");
		}else if(type == 4){
			tv4.setText(cxt.getResources().getString(R.string.get_position));
			tv4.append(span);
			tv4.append(".");
		}
		
		return myProgressDialog;
	}
	
	public MyProgressDialog setUpdateMessage(Context cxt, int updateCount){
		tv2.setText(cxt.getResources().getString(R.string.update_content)+" "+updateCount+".");
		return myProgressDialog;
	}
	
	public MyProgressDialog setUpdateImageMessage(Context cxt, int updateCount){
		tv3.setText(cxt.getResources().getString(R.string.update_image)+" "+updateCount+".");
		return myProgressDialog;
	}
}
