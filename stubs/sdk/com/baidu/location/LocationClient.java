/* Stand-in for the Baidu location SDK (a device service, not rebuilt here). start() hands the
 * registered listeners the device's fix, read from Android's LocationManager, at once and then
 * every scan span; the city comes from the fix's address when known (its extras' "city", set by
 * whoever set the fix, else the Geocoder's locality), else null. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			if (!started)
				return;
			BDLocation fix = readFix();
			if (fix != null)
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation readFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null)
			return null;
		String city = best.getExtras() == null ? null : best.getExtras().getString("city");
		if (city == null) try {
			List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
			if (found != null && !found.isEmpty())
				city = found.get(0).getLocality();
		} catch (Exception e) {
			city = null;
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), city);
	}
}
