/*
 * Holds the work city: whether it was located automatically, the chosen city and a precise
 * position.
 */
package com.belmemex.paoke.entities;

public class WorkCityInfo {
	/**true表示自动定位 fasle表示手动选择城市**/
	public boolean isAutoCity=true;
	public City city;
	public Latlng fineLocation;
}
