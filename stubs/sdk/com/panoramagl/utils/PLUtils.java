/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): reads a bitmap from a "file://" URL or a plain path. */
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PLUtils {
	public static Bitmap getBitmap(Context context, String url) {
		if (url.startsWith("file://"))
			url = url.substring("file://".length());
		return BitmapFactory.decodeFile(url);
	}
}
