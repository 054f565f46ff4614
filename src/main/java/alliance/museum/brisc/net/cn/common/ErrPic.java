/*
 * Loads a bitmap from a file, using a drawable resource when the file is missing or cannot be
 * decoded; an undecodable file is deleted so later calls go straight to the resource.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ErrPic {
	public static Bitmap errPic(File fPath, Context cxt,int icon){
		Bitmap bmp = null;
		if (fPath.exists()) {
			bmp = BitmapFactory.decodeFile(fPath
					.getPath());
		} else {
			bmp = BitmapFactory.decodeResource(cxt.getResources(), icon);
		}
		// a broken file decodes to null; fall back to the icon and remove the file
		try {
			// A null bitmap throws here, which sends control to the fallback below.
			bmp.getWidth();
			bmp.getHeight();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(cxt.getResources().getString(R.string.err_pic));
			bmp = BitmapFactory.decodeResource(cxt.getResources(), icon);
			if (fPath.exists()) {
				fPath.delete();
				System.out.println("delete:" + fPath.getPath());
			}
		}
		
		return bmp;
	}
}
