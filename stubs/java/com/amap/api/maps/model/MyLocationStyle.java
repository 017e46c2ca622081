// Stands in for AMap's MyLocationStyle: the look of the location layer, which the stand-in map does not draw.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}
}
