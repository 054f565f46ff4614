/*
 * Converts sizes between pixels and dp or sp using the current display density and scaledDensity.
 * Each conversion adds 0.5 before truncating to int, e.g. 25 px at density 1.5 gives 16.67 + 0.5,
 * which truncates to 17. px2sp also records in signScale whether the font scale is below 1 or the
 * screen is 320×480.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;

public class DisplayUtil { 
	public  static boolean signScale = false;

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */ 
	public static int px2dip(Context cxt, float pxValue) {  
		final float scale = cxt.getResources().getDisplayMetrics().density;  
		return (int) (pxValue / scale + 0.5f); 

	} 

	/** 
	 * 根据手机的分辨率从 dip 的单位 转成为  px
	 */ 
	public static int dip2px(float dipValue, Context cxt) {
		final float scale = cxt.getResources().getDisplayMetrics().density;  
		return (int) (dipValue * scale + 0.5f);  
	}
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
	 */ 
	public static int px2sp(Context cxt, float pxValue) {  
		final float fontScale = cxt.getResources().getDisplayMetrics().scaledDensity;

		System.out.println("fontScale:"+fontScale);
		// Both branches return the same value; they differ only in the signScale flag they leave
		// for callers to read.
		if(fontScale < 1||
				cxt.getResources().getDisplayMetrics().widthPixels==320&&
				cxt.getResources().getDisplayMetrics().heightPixels==480){
			signScale = true;
			return (int) (pxValue / fontScale + 0.5f); 

		}else{
			signScale = false;
			return (int) (pxValue / fontScale + 0.5f); 
		}

	} 

	/** 
	 * 根据手机的分辨率从 sp 的单位 转成为  px
	 */ 
	public static int sp2px(Context cxt, float spValue) {
		final float fontScale = cxt.getResources().getDisplayMetrics().scaledDensity;		
		return (int) (spValue * fontScale + 0.5f);  
	}

}
