/*
 * Styles TextView and Button widgets in one static call, setting text, colour, bold or a given
 * typeface, text size, background and layout size from resource ids. Every overload resolves
 * strings and colours through getStr and getColor on the given Context's resources. The overloads
 * that take width and height build their layout params through setLP, which always yields
 * LinearLayout.LayoutParams. The overloads differ only in which properties they touch; any
 * property not passed keeps its current value on the view.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCustom{
	/**
	 * id is a string resource id and color is a colour resource id, not an ARGB value. size goes
	 * to setTextSize, which reads it as scaled pixels, so 16 means 16sp.
	 */
	public static void mSetText(Context context,TextView textView,int id,int color,int size){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
		// A null typeface keeps the default font family and applies only the bold style.
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
	}

	public static void mSetText2(Context context,TextView textView,int id,int color){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
	}
	public static void  mSetText(Context context,TextView textView,String text,int color,int size){
		textView.setText(text);
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
	}
	/**
	 * The text colour is left as it is; only the text, bold style and size change.
	 */
	public static void mSetText(Context context,TextView textView,String text,int size){
		textView.setText(text);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
	}
	
	/**
	 * The text and typeface are untouched, so a view that is already bold stays bold.
	 */
	public static void mSetText(Context context,TextView textView,int color,int size){
		textView.setTextColor(getColor(context, color));
		textView.setTextSize(size);
	}
	/**
	 * style is a Typeface style constant such as Typeface.NORMAL or Typeface.ITALIC, and it
	 * replaces the fixed bold used by the other overloads.
	 */
	public static void mSetText(Context context,TextView textView,int id,int color,int size,int style){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, style);
		textView.setTextSize(size);
	}
	
	/**
	 * drawable is a drawable resource id used as the background. width and height pass through
	 * setLP, so -1 and -2 mean fill and wrap, and any other value is a size in pixels.
	 */
	public static void mSetText(Context context,TextView textView,int id,int color,int size,int drawable,int width,int height){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setBackgroundResource(drawable);
		// Replaces whatever layout params the view already had.
		textView.setLayoutParams(setLP(width, height));
	}
	public static void mSetText2(Context context,TextView textView,int id,int color,int size,int width,int height){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setLayoutParams(setLP(width, height));
	}
	/**
	 * Sets no text but centres the existing text horizontally.
	 */
	public static void mSetText(Context context,TextView textView,int color,int size,int drawable,int width,int height){
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setBackgroundResource(drawable);
		textView.setLayoutParams(setLP(width, height));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	public static void mSetText3(Context context,TextView textView,int color,int size,int width,int height){
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setLayoutParams(setLP(width, height));
	}
	/**
	 * Same as mSetText3 but without bold, so the current typeface is kept.
	 */
	public static void mSetText4(Context context,TextView textView,int color,int size,int width,int height){
		textView.setTextColor(getColor(context, color));
		textView.setTextSize(size);
		textView.setLayoutParams(setLP(width, height));
	}
	
	/**
	 * Sets a background and horizontal centring but leaves the existing layout params alone.
	 */
	public static void mSetText2(Context context,TextView textView,int id,int color,int size,int drawable){
		textView.setText(getStr(context, id));
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setBackgroundResource(drawable);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	public static void mSetText2(Context context,TextView textView,int color,int size,int drawable){
	
		textView.setTextColor(getColor(context, color));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(size);
		textView.setBackgroundResource(drawable);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	public static void mSetBtn(Context context,Button btn,int id,int color,int size,int drawable,int width,int height){
		// setText(int) resolves the string resource itself, which gives the same text as getStr.
		btn.setText(id);
		btn.setTextColor(getColor(context, color));
		btn.setTypeface(null, Typeface.BOLD);
		btn.setTextSize(size);
		btn.setBackgroundResource(drawable);
		btn.setLayoutParams(setLP(width, height));
	}
	public static void mSetBtn(Context context,Button btn,int id,int color,int size,int drawable){
		btn.setText(id);
		btn.setTextColor(getColor(context, color));
		btn.setTypeface(null, Typeface.BOLD);
		btn.setTextSize(size);
		btn.setBackgroundResource(drawable);
	}
	
	public static void mSetBtn(Context context,Button btn,int id,int color,int size){
		btn.setText(id);
		btn.setTextColor(getColor(context, color));
		btn.setTypeface(null, Typeface.BOLD);
		btn.setTextSize(size);
	}
	public static void mSetBtn2(Context context,Button btn,int id,int color,int size){
		btn.setText(id);
		btn.setTextColor(getColor(context, color));
		btn.setTextSize(size);
	}
	/**
	 * Styles only; the button's text must be set somewhere else.
	 */
	public static void mSetBtn(Context context,Button btn,int color,int size){
		btn.setTextColor(getColor(context, color));
		btn.setTypeface(null, Typeface.BOLD);
		btn.setTextSize(size);
	}
	public static void mSetBtn(Context context,Button btn,String str,int color,int size){
		btn.setTextColor(getColor(context, color));
		btn.setText(str);
		btn.setTypeface(null, Typeface.BOLD);
		btn.setTextSize(size);
	}
	
	/**
	 * Resources.getString throws Resources.NotFoundException when id does not name a string.
	 */
	public static String getStr(Context context,int id){
		return context.getResources().getString(id);
		
	}
	/**
	 * Returns the resolved ARGB colour, looked up without a theme.
	 */
	public static int getColor(Context context,int id){
		return context.getResources().getColor(id);
	}
	/**
	 * -1 and -2 are mapped to FILL_PARENT and WRAP_CONTENT, whose values are themselves -1 and -2,
	 * so both pass through unchanged; any other value is a pixel size. For example, setLP(-1, 120)
	 * gives width fill-parent and height 120px.
	 */
	public static ViewGroup.LayoutParams setLP(int width,int height){
		if(width==-1){
			width=ViewGroup.LayoutParams.FILL_PARENT;
		}else if(width==-2){
			width=ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if(height==-1){
			height=ViewGroup.LayoutParams.FILL_PARENT;
		}else if(height==-2){
			height=ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		return new LinearLayout.LayoutParams(width, height);
	}
}
