// Stands in for AMap's CameraPosition: the stand-in map never turns, so its bearing stays as made.
package com.amap.api.maps.model;

public final class CameraPosition {
	public final float bearing;

	public CameraPosition(float bearing) {
		this.bearing = bearing;
	}
}
