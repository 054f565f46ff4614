/*
 * A Dialog that wraps a platform DatePicker and keeps its own chosen date, clamped between a
 * minimum and a maximum. The constructor copies and clamps the start date. onCreate inflates the
 * given layout, adds the picker and wires the buttons. Each picker change goes through setTime,
 * which clamps again and refreshes the title. OK passes a copy of the date to the listener, and
 * both buttons dismiss.
 */
package alliance.museum.brisc.net.cn.date;

import alliance.museum.brisc.net.cn.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A dialog to pick a day between a first and a last one. Its layout holds the title text, a
 * container the picker goes into and the OK and Cancel buttons (ids dateSlider*). OK hands the
 * chosen day to the listener.
 */
public class DateSlider extends Dialog {
	private final int layoutId;
	private final OnDateSetListener onDateSetListener;
	/**
	 * Own copies, so a caller's calendars are never changed by clamping or by picking.
	 */
	protected final Calendar time, minTime, maxTime;
	/**
	 * Null until onCreate runs; setTitle checks for this, so setTime before the dialog is shown
	 * only updates the date.
	 */
	private TextView titleText;

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.layoutId = layoutId;
		this.onDateSetListener = listener;
		this.minTime = (Calendar) minTime.clone();
		this.maxTime = (Calendar) maxTime.clone();
		this.time = (Calendar) initialTime.clone();
		// Clamping runs before the picker exists, so the picker starts on a date within range.
		clamp();
	}

	/**
	 * Copies the bound's exact instant, time of day included. When min is after max, the max check
	 * runs last and wins.
	 */
	private void clamp() {
		if (time.before(minTime))
			time.setTimeInMillis(minTime.getTimeInMillis());
		if (time.after(maxTime))
			time.setTimeInMillis(maxTime.getTimeInMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		titleText = (TextView) findViewById(R.id.dateSliderTitleText);
		DatePicker picker = new DatePicker(getContext());
		picker.setMinDate(minTime.getTimeInMillis() - 1000);
		picker.setMaxDate(maxTime.getTimeInMillis());
		// The picker starts on the clamped date, and its change listener feeds each pick into
		// setTime.
		picker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int y, int m, int d) {
						setTime(y, m, d);
					}
				});
		((ViewGroup) findViewById(R.id.dateSliderContainer)).addView(picker);
		((Button) findViewById(R.id.dateSliderOkButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener may be null; OK then only closes the dialog.
						if (onDateSetListener != null)
							onDateSetListener.onDateSet(DateSlider.this, getTime());
						dismiss();
					}
				});
		((Button) findViewById(R.id.dateSliderCancelButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		setTitle();
	}

	/**
	 * Moves to the given day, kept between the first and the last day.
	 */
	public void setTime(int year, int month, int day) {
		// set(year, month, day) keeps the hour and minute time already had. Say minTime is 10:00
		// on some day and time holds 08:00: picking that day gives 08:00, which clamp moves to
		// 10:00.
		time.set(year, month, day);
		clamp();
		setTitle();
	}

	/**
	 * A copy, so a caller that changes the result cannot change the dialog's state.
	 */
	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	protected void setTitle() {
		if (titleText != null)
			titleText.setText(getContext().getString(R.string.dateSliderTitle) + ": "
					+ String.format("%tY/%tm/%te", time, time, time));
	}
}
