/*
 * STAND-IN for AMap's LocationManagerProxy (com.amap.api.location), which is not served here.
 * Location is a device: requests are handed on to Android's LocationManager (the network
 * provider, which AMap's "lbs" provider stands for, and GPS when enabled), and each fix reaches
 * the listener as an AMapLocation in GCJ-02, as the real SDK gives it.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy instance;

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private final Context context;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** One proxy per application (a new start of the app, as in tests, gets a new one). */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) instance = new LocationManagerProxy(app);
		return instance;
	}

	public synchronized void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/** Fixes from the device's network provider ("lbs"; GPS too when enabled) go to the listener on this thread's looper. */
	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		requests.put(listener, forward);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		// The provider argument plays no part here: the network provider, plus GPS while enabled,
		// is always requested, whereas AMap's proxy requests the provider it is given.
		String[] providers = gpsEnable ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			try {
				manager.requestLocationUpdates(p, minTime, minDistance, forward, looper);
			} catch (RuntimeException e) {
				// no such provider on this device, or no permission for it
				Log.e(TAG, "can't request " + p + " fixes: " + e.getMessage());
			}
		}
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = requests.remove(listener);
		if (forward != null) manager.removeUpdates(forward);
	}
}
