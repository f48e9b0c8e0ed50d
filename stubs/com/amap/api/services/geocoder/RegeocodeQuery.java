/*
 * STAND-IN for AMap's reverse-geocoding query (com.amap.api.services.geocoder.RegeocodeQuery):
 * a point and its coordinate type (GeocodeSearch.AMAP or GPS). The search radius is taken but not
 * used: the stand-in answers with the nearest city it knows.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;
	final String latLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.latLonType = latLonType;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
