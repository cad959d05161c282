// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.LocationSource): what a map asks a location provider
// to do - start (activate) and stop (deactivate) sending locations.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
