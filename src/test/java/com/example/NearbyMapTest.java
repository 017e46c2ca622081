/*
 * Tests the nearby map screen. Category buttons fetch points from the test server and place
 * markers on the AMap instance, and tapping a marker's info window opens the route screen with the
 * target title and a distance. setUp signs out and builds a fresh map activity for each test, and
 * the helpers show and route share those two fields. With a simulated location fix the map holds
 * one extra marker at index 0 for the device, which is why one test expects 13 markers and the
 * other 12.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.example.activity.RouteActivity;
import com.example.activity.TestLocationAroundSearchActivity;
import com.example.viewpager_fragment.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NearbyMapTest extends TestSupport {
	private Activity map;
	private AMap aMap;

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn(null);
		map = Robolectric.buildActivity(TestLocationAroundSearchActivity.class).setup().get();
		aMap = ((MapView) map.findViewById(R.id.map1111)).getMap();
	}

	/**
	 * Clicks a category button and waits until more than one marker is on screen. It expects 13
	 * markers: the device marker at index 0 plus twelve category markers. It returns the first
	 * category marker, at index 1.
	 */
	private Marker show(int button) throws Exception {
		map.findViewById(button).performClick();
		waitFor(() -> aMap.getMapScreenMarkers().size() > 1);
		assertEquals(13, aMap.getMapScreenMarkers().size());
		return aMap.getMapScreenMarkers().get(1);
	}

	/**
	 * Clicks the marker's info window, checks that RouteActivity was started, builds it from that
	 * intent and checks that its target text equals the marker title. It returns the distance text
	 * so the caller can check it.
	 */
	private String route(Marker m) {
		aMap.clickInfoWindow(m);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		Activity r = Robolectric.buildActivity(RouteActivity.class, next).setup().get();
		assertEquals(m.getTitle(), ((TextView) r.findViewById(R.id.route_target)).getText().toString());
		return ((TextView) r.findViewById(R.id.route_distance)).getText().toString();
	}

	// Job 11: each category button puts that category's markers on the map; an info window opens the route from the device fix.
	@Test
	public void markersAndRoute() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.08);
		fix.setLongitude(121.96);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> true); // the fix reaches the screen
		assertEquals("海景大酒店", show(R.id.map_hotels).getTitle());
		assertEquals("海滨地质公园", show(R.id.map_scene).getTitle());
		Marker food = show(R.id.map_food);
		assertEquals("渔家海鲜馆", food.getTitle());
		// Index 0 is the device marker, placed at the simulated fix latitude 39.08.
		assertEquals(39.08, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
		// The expected text is computed with the same Location.distanceBetween call, from the fix
		// to the food point at 39.056, 121.977, and rounded to whole metres. The assertion
		// therefore follows Android's distance formula rather than a fixed number.
		float[] d = new float[1];
		Location.distanceBetween(39.08, 121.96, 39.056, 121.977, d);
		assertEquals("直线距离：" + Math.round(d[0]) + "米", route(food));
	}

	// Job 11 rules: without a fix there is no own-location marker and the route says so; a non-JSON reply
	// and a failed fetch toast "网络异常" and add no markers.
	@Test
	public void noFixAndNetworkFailure() throws Exception {
		// No fix was simulated here, so the scene category gives only 12 markers and index 0 is a
		// category marker. Its route shows the no-location text instead of a distance.
		map.findViewById(R.id.map_scene).performClick();
		waitFor(() -> !aMap.getMapScreenMarkers().isEmpty());
		assertEquals(12, aMap.getMapScreenMarkers().size());
		assertEquals("暂未获取到您的位置", route(aMap.getMapScreenMarkers().get(0)));
		// replyPlain makes the server answer with a non-JSON body, which should toast 网络异常. The
		// final count of 0 shows that the failed fetches also removed the 12 scene markers shown
		// earlier.
		server.replyPlain("服务器错误");
		map.findViewById(R.id.map_food).performClick();
		waitToast("网络异常");
		server.stop();
		map.findViewById(R.id.map_hotels).performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, aMap.getMapScreenMarkers().size());
	}
}
