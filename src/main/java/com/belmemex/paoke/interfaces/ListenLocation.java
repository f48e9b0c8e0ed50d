/*
 * Provides the current Location and lets callers add or remove OnLocationChangedListener instances
 * that receive changed locations.
 */
package com.belmemex.paoke.interfaces;

import android.location.Location;

public interface ListenLocation {
	public Location getCurrentLocation();
	public void addLocationChangedListener(OnLocationChangedListener listener);
	public void removeLocationChangedListener(OnLocationChangedListener listener);
	public interface OnLocationChangedListener{
		public void onLocationChanged(Location location);
	}
	
}
