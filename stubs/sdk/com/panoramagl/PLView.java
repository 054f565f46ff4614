/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): an Activity that shows the panorama's bitmap in an ImageView (no GL), calls
 * onGLContextCreated once its content is set (after the subclass's onCreate, which may still
 * ask for window features), and records whether the sensors turn the view. */
package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {
	private ImageView view;
	private PLIPanorama panorama;
	private final PLCamera camera = new PLCamera();
	private boolean sensorialRotation, accelerometerEnabled;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (view == null) {
			view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setContentView(view);
			setPanorama(panorama);
			onGLContextCreated(null);
		}
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	/**
	 * Always null here, as is the argument onGLContextCreated gets; PanoramaGL gives the view's
	 * live GL context.
	 */
	public GL10 getCurrentGL() {
		return null;
	}

	public PLCamera getCamera() {
		return camera;
	}

	public void setPanorama(PLIPanorama panorama) {
		this.panorama = panorama;
		if (view != null)
			view.setImageBitmap(panorama == null ? null : panorama.getBitmap());
	}

	public void load(PLILoader loader) {
		if (loader != null)
			loader.load(this);
	}

	public void reset() {
		sensorialRotation = false;
	}

	public void setBlocked(boolean blocked) {
	}

	/**
	 * Only raises the flag; no sensor is read, while PanoramaGL turns the camera with the device.
	 */
	public void startSensorialRotation() {
		sensorialRotation = true;
	}

	public boolean isSensorialRotationRunning() {
		return sensorialRotation;
	}

	public void activateAccelerometer() {
	}

	public void setAccelerometerEnabled(boolean enabled) {
		accelerometerEnabled = enabled;
	}

	public boolean isAccelerometerEnabled() {
		return accelerometerEnabled;
	}

	public void setAccelerometerInterval(float seconds) {
	}

	public void setAccelerometerSensitivity(float sensitivity) {
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
	}
}
