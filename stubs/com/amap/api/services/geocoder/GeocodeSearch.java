/*
 * STAND-IN for AMap's geocoding search (com.amap.api.services.geocoder.GeocodeSearch), a server
 * that can't be had here. Reverse geocoding answers with the province and city of the nearest
 * entry of cities.txt (beside this class on the class path: province, city and the WGS-84 centre
 * of China's provincial capitals and main cities), or an empty address when no entry is within
 * MAX_DISTANCE. The query's coordinate type is honoured: an AMAP point is GCJ-02, so the centres
 * are moved to GCJ-02 before comparing. The answer reaches the listener on the main thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.Gcj02;
import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";
	/** metres from the nearest known centre beyond which a point has no address here */
	private static final double MAX_DISTANCE = 500000;
	private static final int SUCCESS = 0;
	private static List<String[]> cities;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RegeocodeAddress address = lookUp(query.getPoint(), !GPS.equals(query.latLonType));
				// rCode is always SUCCESS here, whereas AMap's search passes other codes when a
				// query fails.
				if (l != null) l.onRegeocodeSearched(new RegeocodeResult(query, address), SUCCESS);
			}
		});
	}

	private static RegeocodeAddress lookUp(LatLonPoint p, boolean gcj) {
		String[] best = null;
		double bestDistance = MAX_DISTANCE;
		for (String[] c : cities()) {
			double lat = Double.parseDouble(c[2]), lng = Double.parseDouble(c[3]);
			if (gcj) {
				double[] moved = Gcj02.fromWgs84(lat, lng);
				lat = moved[0];
				lng = moved[1];
			}
			double d = distance(p.getLatitude(), p.getLongitude(), lat, lng);
			if (d <= bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		return best == null ? new RegeocodeAddress("", "") : new RegeocodeAddress(best[0], best[1]);
	}

	private static synchronized List<String[]> cities() {
		if (cities == null) {
			List<String[]> list = new ArrayList<String[]>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					GeocodeSearch.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					line = line.trim();
					if (!line.isEmpty() && !line.startsWith("#")) list.add(line.split(","));
				}
			} catch (IOException | NullPointerException e) {
				throw new IllegalStateException("cities.txt is missing from the class path", e);
			}
			cities = list;
		}
		return cities;
	}

	/** great-circle distance in metres */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
