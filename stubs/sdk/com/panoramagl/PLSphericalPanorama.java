/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): one equirectangular image; the stand-in shows it flat. */
package com.panoramagl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class PLSphericalPanorama implements PLIPanorama {
	private PLImage image;

	/**
	 * The GL argument is ignored and may be null; PanoramaGL turns the image into a GL texture
	 * through it.
	 */
	public void setImage(GL10 gl, PLImage image) {
		this.image = image;
	}

	public Bitmap getBitmap() {
		return image == null ? null : image.getBitmap();
	}
}
