// Stands in for AMap's AMapLocation: the host's Location as the location SDK hands it on.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
