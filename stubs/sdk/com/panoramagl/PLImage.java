/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): an image held as a bitmap. */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
	private final Bitmap bitmap;

	private PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
		if (bitmap != null && copy)
			bitmap = bitmap.copy(bitmap.getConfig(), false);
		return new PLImage(bitmap);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
