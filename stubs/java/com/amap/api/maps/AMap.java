// Stands in for AMap's map controller: keeps the markers, listeners and location layer; nothing is drawn.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	/**
	 * The bearing stays 0, whereas the real map's camera follows gestures and camera moves.
	 */
	private final CameraPosition cameraPosition = new CameraPosition(0f);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	/**
	 * Locations pushed by the source are dropped here; the real map draws them in its location
	 * layer.
	 */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Ignored here; the real map uses it to style its location marker.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		resumeMyLocation();
	}

	void resumeMyLocation() {
		if (myLocationEnabled && locationSource != null)
			locationSource.activate(myLocationListener);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The markers now on the map, in the order added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Called by Marker.showInfoWindow: builds the window through the adapter, as the SDK does. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null)
			infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
