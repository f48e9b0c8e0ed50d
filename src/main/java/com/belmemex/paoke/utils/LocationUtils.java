/*
 * Two unrelated helpers. One is a haversine distance between WGS-84 points on a sphere of
 * EARTH_RADIUS. The other checks whether the LocationManager lists a GPS or network provider at
 * all, whether or not that provider is enabled.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {
	/** WGS-84 semi-major axis in metres */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * The great-circle (haversine) distance in metres between two WGS-84 points given in degrees.
	 */
	public static double getWGS84Distance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double sinLat = Math.sin((radLat2 - radLat1) / 2);
		double sinLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = sinLat * sinLat + Math.cos(radLat1) * Math.cos(radLat2) * sinLng * sinLng;
		// Clamping at 1 stops rounding from pushing asin out of its domain for nearly opposite
		// points, which would give NaN.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static boolean hasGPSDevice(Context context) {
		return hasProvider(context, LocationManager.GPS_PROVIDER);
	}

	public static boolean hasNetDevice(Context context) {
		return hasProvider(context, LocationManager.NETWORK_PROVIDER);
	}

	private static boolean hasProvider(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// No location service means no provider, so both checks answer false.
		if (lm == null) {
			return false;
		}
		List<String> providers = lm.getAllProviders();
		return providers != null && providers.contains(provider);
	}
}
