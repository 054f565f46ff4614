/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): something that loads a panorama into a view. */
package com.panoramagl;

public interface PLILoader {
	void load(PLView view);
}
