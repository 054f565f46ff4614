/*
 * A borderless waiting dialog that shows a single looping animation. createDialog builds it with
 * its own style and layout and centres its window. The animation is started from
 * onWindowFocusChanged, because the ImageView's background only exists once the layout is
 * attached.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * A small waiting dialog: the progress_item animation alone, centred (layout
 * progress_dialog_loading, style CustomProgressDialog).
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context cxt) {
		CustomProgressDialog dialog = new CustomProgressDialog(cxt, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progress_dialog_loading);
		// Sets the window's gravity so the small dialog sits in the middle of the screen rather
		// than at the theme's default place.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * The animation starts once the window has focus, as in MyProgressDialog.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		// The loadingIV background must be an AnimationDrawable or the cast throws. Start is
		// called on every focus change, losing focus included.
		ImageView imageView = (ImageView) findViewById(R.id.loadingIV);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
}
