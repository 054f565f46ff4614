/* Stand-in for PanoramaGL (a GL renderer, not rebuilt here): a loader named by a JSON description's URL. The stand-in reads no JSON: loading it
 * clears the view's panorama. */
package com.panoramagl;

import android.content.Context;

public class PLJSONLoader implements PLILoader {
	private final String url;

	public PLJSONLoader(Context context, String url) {
		this.url = url;
	}

	public void load(PLView view) {
		view.setPanorama(null);
	}
}
