/*
 * Turns a GCJ-02 point into WGS-84 by inverting the forward offset. gcj_To_84 first tests a
 * lat/lng box and returns points outside it unchanged. Otherwise it guesses the WGS-84 point,
 * evaluates offset there and subtracts the result from the input, round after round. offset builds
 * polynomial and sine terms around 105°E, 35°N and turns them from arc lengths into degrees using
 * radii of the ellipsoid given by A.
 */
package com.belmemex.paoke.utils;

import com.belmemex.paoke.entities.Latlng;

/**
 * Converts GCJ-02 coordinates (the offset datum that AMap reports in mainland China) back to
 * WGS-84. Outside China the two datums coincide.
 */
public class LatLngTransformUtils {
	/** Krasovsky 1940 ellipsoid, on which the offset is defined */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static Latlng gcj_To_84(double lat, double lng) {
		if (outOfChina(lat, lng)) {
			return new Latlng(lat, lng, null);
		}
		// The offset depends on the WGS-84 point, which is what is sought: solve
		// wgs + offset(wgs) = gcj by fixed-point iteration, which converges within centimetres.
		double wgsLat = lat;
		double wgsLng = lng;
		// Five rounds starting from the guess wgs = gcj, each round using the previous estimate.
		for (int i = 0; i < 5; i++) {
			double[] d = offset(wgsLat, wgsLng);
			wgsLat = lat - d[0];
			wgsLng = lng - d[1];
		}
		return new Latlng(wgsLat, wgsLng, null);
	}

	private static boolean outOfChina(double lat, double lng) {
		// A plain rectangle: longitudes 72.004 to 137.8347 and latitudes 0.8293 to 55.8271. A
		// point exactly on its edge counts as inside.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/** the GCJ-02 offset {dLat, dLng} in degrees at a WGS-84 point */
	private static double[] offset(double lat, double lng) {
		// x and y are the distances in degrees from 105°E and 35°N that the polynomial terms work
		// on.
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		// magic is 1 − EE·sin²(lat). It forms the meridian radius A(1−EE)/magic^1.5 and the
		// parallel radius A/√magic·cos(lat) used below.
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Arc length divided by radius gives radians, and multiplying by 180/π gives degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}
}
