/*
 * Drives the visit-booking screen under Robolectric in English. open() sets the phone number the
 * shadow telephony service reports, taps the order button on museum 1's info screen, and builds
 * the order activity from the intent that tap started. Each test fills the contact and count
 * fields and works the date slider dialog, which a tap on the time field opens. It then checks
 * what the submit button does against the posts recorded by the Tess rule's server. ymd renders a
 * Calendar in the form the time field is expected to show.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.date.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J9: booking a visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MuseumOrderTest {
	@Rule
	public Tess tess = new Tess();

	/**
	 * The number must be set before the order screen is built, because the first test expects it
	 * in the phone field as soon as setup returns.
	 */
	private MuseumOrderActivity open() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("13800138000");
		// Reaching the order screen through the info screen's button means the intent carries what
		// that screen puts in it, not a hand-built one.
		MuseumInfoActivity m = MuseumInfoTest.open(1);
		MuseumInfoTest.up(m.findViewById(R.id.tvOrder));
		return Robolectric.buildActivity(MuseumOrderActivity.class, Tess.next(m)).setup().get();
	}

	private static EditText field(MuseumOrderActivity o, int id) {
		return o.findViewById(id);
	}

	private static String ymd(Calendar c) {
		// %tm pads the month but %te does not pad the day, so the fifth day of the third month
		// ends in "/03/5".
		return String.format("%tY/%tm/%te", c, c, c);
	}

	@Test
	public void aFilledBookingIsSentWithTheChosenDay() throws Exception {
		MuseumOrderActivity o = open();
		assertEquals("13800138000", field(o, R.id.phoneET).getText().toString());
		field(o, R.id.contactET).setText("Li Lei");
		field(o, R.id.countET).setText("3");

		MuseumInfoTest.up(field(o, R.id.timeET)); // opens the date slider
		// The slider is taken as the latest dialog shown, so the tap on the time field must be the
		// last thing that opened a dialog.
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Ten days ahead keeps the pick inside the window checked by the third test, today through
		// 124 days on.
		day.add(Calendar.DAY_OF_MONTH, 10);
		slider.setTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		assertEquals(ymd(day), field(o, R.id.timeET).getText().toString());

		// Tess.toast runs the click and returns the text of the toast it raised.
		assertEquals("Sent", Tess.toast(() -> o.findViewById(R.id.ok).performClick()));
		assertEquals("submitfeedback", tess.server.posts.get(0)[0]);
		// The message joins label:value pairs with " :" between them, and the visit time uses the
		// same slash format as the field.
		assertEquals("contacts:Li Lei :telephone:13800138000 :visitNum:3 :visitTime:" + ymd(day),
				new JSONArray(tess.server.posts.get(0)[1]).getJSONObject(0).getString("message"));
	}

	@Test
	public void anEmptyFieldGivesTheNoticeAndSendsNothing() {
		MuseumOrderActivity o = open();
		field(o, R.id.contactET).setText("Li Lei");
		field(o, R.id.countET).setText("3");
		// The phone was filled in automatically but the time field was left empty, so the submit
		// must be refused.
		o.findViewById(R.id.ok).performClick();
		assertEquals("Please fill in every field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(tess.server.posts.isEmpty());
	}

	@Test
	public void theDateSliderKeepsToTodayAndThe124DaysAfter() {
		MuseumOrderActivity o = open();
		MuseumInfoTest.up(field(o, R.id.timeET));
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance(), last = Calendar.getInstance();
		last.add(Calendar.DAY_OF_MONTH, 124);
		// Two years ahead lies past the window, so the slider clamps to the last allowed day; one
		// year back clamps to today.
		slider.setTime(today.get(Calendar.YEAR) + 2, 0, 1);
		assertEquals(ymd(last), ymd(slider.getTime()));
		slider.setTime(today.get(Calendar.YEAR) - 1, 0, 1);
		assertEquals(ymd(today), ymd(slider.getTime()));
		// Cancel leaves the time field empty even though the slider was moved.
		slider.findViewById(R.id.dateSliderCancelButton).performClick();
		assertEquals("", field(o, R.id.timeET).getText().toString());
	}
}
