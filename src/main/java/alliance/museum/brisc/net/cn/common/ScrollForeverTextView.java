/*
 * A TextView set up in every constructor as a single line with an endless marquee. It claims to be
 * focused at all times, because TextView only runs a marquee while it has focus. So a text wider
 * than the view keeps scrolling.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose marquee always runs: it reports itself focused, so a long text
 * scrolls without the user touching it.
 */
public class ScrollForeverTextView extends TextView {

	public ScrollForeverTextView(Context context) {
		super(context);
		init();
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 sets no limit on marquee repeats.
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	/**
	 * Answering true always also means focus-dependent drawing treats this view as focused, even
	 * when another view holds focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
