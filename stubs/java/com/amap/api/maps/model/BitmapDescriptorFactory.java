// Stands in for AMap's BitmapDescriptorFactory: makes the marker images the stand-in map does not draw.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_BLUE = 240.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
