/*
 * STAND-IN for AMap's reverse-geocoded address (com.amap.api.services.geocoder.RegeocodeAddress):
 * the province and city of a point, "" where it has none (outside the cities this stand-in knows).
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String province, city;

	RegeocodeAddress(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
