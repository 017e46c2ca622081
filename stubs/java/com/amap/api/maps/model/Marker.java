// Stands in for AMap's Marker: a point added to the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private final String title;
	private final LatLng position;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		title = options.title;
		position = options.position;
	}

	public String getTitle() {
		return title;
	}

	/** MarkerOptions takes no snippet in this app, so there is none. */
	public String getSnippet() {
		return null;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
