/*
 * Fixes DateSlider's layout to the stock date slider layout; the rest of its behaviour is
 * inherited unchanged.
 */
package alliance.museum.brisc.net.cn.date;

import alliance.museum.brisc.net.cn.R;

import android.content.Context;

import java.util.Calendar;

/**
 * The DateSlider with the defaultdateslider layout.
 */
public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.defaultdateslider, listener, initialTime, minTime, maxTime);
	}
}
