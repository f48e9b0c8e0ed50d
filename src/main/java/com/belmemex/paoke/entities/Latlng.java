/*
 * A latitude and longitude with a place name, held in public fields. It is Serializable because
 * Task writes it inside its parcel with writeSerializable.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * A point (latitude, longitude) and the place name that goes with it.
 */
public class Latlng implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lat;
	public double lng;
	public String location;

	public Latlng(double lat, double lng, String location) {
		this.lat = lat;
		this.lng = lng;
		this.location = location;
	}

	@Override
	public String toString() {
		return "Latlng [lat=" + lat + ", lng=" + lng + ", location=" + location + "]";
	}
}
