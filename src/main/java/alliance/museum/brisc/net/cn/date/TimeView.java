/*
 * Contract for a time-range view: start, end, text, an out-of-bounds flag, and filling from a
 * TimeObject or another view.
 */
package alliance.museum.brisc.net.cn.date;

/**
 *时间的接口
 * 
 */
public abstract interface TimeView
{
	public abstract long getStartTime();

	public abstract long getEndTime();

	public abstract String getTimeText();

	public abstract boolean isOutOfBounds();

	public abstract void setOutOfBounds(boolean val);

	public abstract void setVals(TimeObject timeObj);

	public abstract void setVals(TimeView timeView);
}
