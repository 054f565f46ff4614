/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): what PLView.getCamera() returns; with no GL camera, the field-of-view switch changes nothing. */
package com.panoramagl;

public class PLCamera {
	public void setFovEnabled(boolean enabled) {
	}
}
