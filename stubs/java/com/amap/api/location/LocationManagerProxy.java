// Stands in for AMap's LocationManagerProxy: hands on to the host's android.location.LocationManager.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * The SDK's provider name ("lbs") means its own mixed positioning; the host's providers stand
	 * for it. The newest last known fix, if any, is delivered first.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (relays.get(listener) == this)
					listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		relays.put(listener, relay);
		Location last = null;
		// The provider argument is never read: every host provider except the passive one gets the
		// same relay, whereas the SDK serves "lbs" from its own positioning.
		for (String p : manager.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(p))
				continue;
			manager.requestLocationUpdates(p, minTime, minDistance, relay, Looper.getMainLooper());
			Location known = manager.getLastKnownLocation(p);
			if (known != null && (last == null || known.getTime() > last.getTime()))
				last = known;
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null)
			manager.removeUpdates(relay);
	}

	public void destory() {
		for (LocationListener relay : relays.values())
			manager.removeUpdates(relay);
		relays.clear();
	}
}
