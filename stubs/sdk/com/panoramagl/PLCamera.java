/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): what PLView.getCamera() returns; it records whether the field of view may change. */
package com.panoramagl;

public class PLCamera {
	private boolean fovEnabled = true;

	public void setFovEnabled(boolean enabled) {
		fovEnabled = enabled;
	}

	public boolean isFovEnabled() {
		return fovEnabled;
	}
}
