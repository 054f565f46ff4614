/*
 * A TextView that lays out and draws its text one character at a time, so that lines break at any
 * character. breakLines walks the text, adds each character's measured width and starts a new line
 * on "\n" or overflow. onMeasure calls it without a canvas, only to count lines for the height.
 * onDraw calls it again with a canvas to paint the same lines, so both must see the same paint and
 * inner width. The constructor's size and color go to both the custom paint and the TextView's own
 * settings.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that breaks its lines at any character once the width is full, not only at spaces,
 * as Chinese text needs; "\n" still starts a new line. Size is in pixels, color a color resource,
 * then the top and bottom padding and the side padding in pixels.
 */
public class AutoBreakTextView extends TextView {
	/**
	 * This paint does all measuring and drawing; the TextView's own paint is never used for layout
	 * here.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AutoBreakTextView(Context context, AttributeSet attrs, int size, int color,
			int paddingTop, int paddingBottom, int padding) {
		super(context, attrs);
		paint.setTextSize(size);
		paint.setColor(context.getResources().getColor(color));
		setTextColor(paint.getColor());
		setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
		setPadding(padding, paddingTop, padding, paddingBottom);
	}

	/**
	 * Lays the text out in lines of the given width and returns how many there are; with a
	 * canvas it also draws them.
	 */
	private int breakLines(int width, Canvas canvas) {
		String text = getText().toString();
		float lh = lineHeight();
		int lines = 1;
		// The ascent is negative, so subtracting it puts the first baseline one ascent below the
		// top padding, with the glyph tops touching the padding.
		float x = 0, y = getPaddingTop() - paint.getFontMetrics().ascent;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			float w = paint.measureText(String.valueOf(ch));
			// A newline or a character that would pass the right edge starts a new line. The
			// newline itself is then skipped, so it is neither drawn nor measured into x.
			if (ch == '\n' || x + w > width) {
				lines++;
				x = 0;
				y += lh;
				if (ch == '\n')
					continue;
			}
			if (canvas != null)
				canvas.drawText(String.valueOf(ch), getPaddingLeft() + x, y, paint);
			x += w;
		}
		return lines;
	}

	private float lineHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Math.max(1, ...) keeps the width positive when the padding is as large as the measured
		// width.
		int inner = Math.max(1, width - getPaddingLeft() - getPaddingRight());
		// Height is lines times (descent - ascent), rounded up, plus both paddings: 3 lines of
		// 20.5 px give ceil(61.5) = 62 px plus the padding. Empty text still counts as one line.
		int height = (int) Math.ceil(breakLines(inner, null) * lineHeight()) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width used here is the laid-out width less the side padding, matching the inner
		// width onMeasure counted with when the view got its measured width.
		breakLines(getWidth() - getPaddingLeft() - getPaddingRight(), canvas);
	}
}
