/*
 * Converts pixel sizes designed for a 540×960 screen to the real screen size given to the
 * constructor; FILL_PARENT and WRAP_CONTENT pass through unchanged. For example, getW(120) on a
 * 1080-wide screen returns 240. The three-argument overloads ignore the stored screen size and
 * scale by the w/h or h/w ratio instead.
 */
package alliance.museum.brisc.net.cn.common;

import android.view.ViewGroup.LayoutParams;

public class SetSize {
	private float sw;
	private float sh;
	/**
	 * Reference design size that the one-argument getW and getH scale from.
	 */
	private final float W = 540;
	private final float H = 960;

	public SetSize(int sw, int sh) {
		this.sw = sw;
		this.sh = sh;
	}

	public int getW(int picW, float w, float h) {
		if(picW == LayoutParams.FILL_PARENT)
			return LayoutParams.FILL_PARENT;
		else if(picW == LayoutParams.WRAP_CONTENT)
			return LayoutParams.WRAP_CONTENT;
		else
			return (int) (((w / h) * picW));
	}

	public int getH(int picH, float w, float h) {
		if(picH == LayoutParams.FILL_PARENT)
			return LayoutParams.FILL_PARENT;
		else if(picH == LayoutParams.WRAP_CONTENT)
			return LayoutParams.WRAP_CONTENT;
		else
			return (int) (((h / w) * picH));
	}

	public int getW(int picW) {
		if(picW == LayoutParams.FILL_PARENT)
			return LayoutParams.FILL_PARENT;
		else if(picW == LayoutParams.WRAP_CONTENT)
			return LayoutParams.WRAP_CONTENT;
		else
			return (int) ((picW / W) * sw);
	}

	public int getH(int picH) {
		if(picH == LayoutParams.FILL_PARENT)
			return LayoutParams.FILL_PARENT;
		else if(picH == LayoutParams.WRAP_CONTENT)
			return LayoutParams.WRAP_CONTENT;
		else
			return (int) ((picH / H) * sh);
	}

}
