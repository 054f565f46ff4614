/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): a panorama a PLView shows. */
package com.panoramagl;

import android.graphics.Bitmap;

public interface PLIPanorama {
	Bitmap getBitmap();
}
