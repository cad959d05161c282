// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): an android Location that also
// carries the city name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/**
	 * Of the SDK's address fields, only the city is kept.
	 */
	private String city;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
