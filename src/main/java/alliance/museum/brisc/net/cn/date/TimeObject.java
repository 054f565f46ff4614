package alliance.museum.brisc.net.cn.date;

/**
 * 数据的实体类
 * 
 */
public class TimeObject
{
	/**
	 * Fields are set once here; nothing checks that startTime is not after endTime.
	 */
	public final CharSequence text;
	public final long         startTime;
	public final long         endTime;

	/**
	 * 构造方法
	 * 
	 * @param text
	 *            时间的文本
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public TimeObject(final CharSequence text, final long startTime,
			final long endTime)
	{
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
