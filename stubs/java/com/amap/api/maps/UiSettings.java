// Stands in for AMap's UiSettings: the map's on-screen controls, which the stand-in map does not draw.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
