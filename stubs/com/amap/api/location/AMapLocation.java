/*
 * STAND-IN for AMap's location fix (com.amap.api.location.AMapLocation), which is not served here:
 * an android.location.Location whose coordinates are in GCJ-02, as the real SDK gives them in China.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** A copy of a device fix (WGS-84), moved to GCJ-02. */
	public AMapLocation(Location wgs84) {
		super(wgs84);
		double[] gcj = Gcj02.fromWgs84(wgs84.getLatitude(), wgs84.getLongitude());
		setLatitude(gcj[0]);
		setLongitude(gcj[1]);
	}
}
