/*
 * STAND-IN for AMap's forward-geocoding result (com.amap.api.services.geocoder.GeocodeResult): the
 * app only implements the callback that takes it; this stand-in does no forward geocoding.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private GeocodeResult() {
	}
}
