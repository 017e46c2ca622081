/*
 * Tests the scene list screen: the default and alternative orderings, filters chosen through a
 * popup and FilterListActivity, and network failures on ordering, first load and filter tabs. rows
 * reads the text of every adapter row and is also used by SceneDetailTest. The fields list and ctl
 * hold the activity under test, so filter can pause, restart and resume it around the filter
 * screen. Most checks poll, because loads finish asynchronously.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.scene.activity.FilterListActivity;
import com.example.scene.activity.ScenceListAcitivity;
import com.example.viewpager_fragment.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ScenceListTest extends TestSupport {
	private Activity list;
	private ActivityController<ScenceListAcitivity> ctl;

	/**
	 * Builds each row through the adapter instead of reading on-screen children, so rows that are
	 * not laid out are included. A missing adapter gives an empty list, which lets waits poll
	 * before the first load finishes.
	 */
	static List<String> rows(Activity a, int textId) {
		ListView lv = (ListView) a.findViewById(R.id.scence_listview);
		List<String> r = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return r;
	}

	/**
	 * Waits for all 12 names that the test server returns, then returns them in display order.
	 */
	private List<String> waitRows() throws Exception {
		TestSupport.waitFor(() -> rows(list, R.id.scenlist_name_text).size() == 12);
		return rows(list, R.id.scenlist_name_text);
	}

	/**
	 * True only when the loading text view exists and shows the network-error text. findViewById
	 * returns null until that view is in the layout.
	 */
	private static boolean failed(Activity a) {
		TextView t = a.findViewById(R.id.loading_data_textview);
		return t != null && "网络异常，无法访问相关数据".equals(t.getText().toString());
	}

	// Job 6: popularity by default, then price and distance (device location, nearest first).
	@Test
	public void ordersByPopularityPriceAndDistance() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.1225);
		here.setLongitude(121.9005);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS location is set before the activity is built, so the distance
		// ordering has a position to measure from.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		list = Robolectric.buildActivity(ScenceListAcitivity.class).setup().get();
		assertEquals("海湾游乐园", waitRows().get(0));
		// Per the test's comment, view id 2 is the price order and id 0 the distance order. Price
		// puts 黄金海岸浴场 first and 海湾游乐园 last (index 11). Distance from the set location puts 龙门汤温泉
		// first and 金沙滩 second.
		list.findViewById(2).performClick();
		TestSupport.waitFor(() -> rows(list, R.id.scenlist_name_text).get(0).equals("黄金海岸浴场"));
		assertEquals("海湾游乐园", rows(list, R.id.scenlist_name_text).get(11));
		list.findViewById(0).performClick();
		TestSupport.waitFor(() -> rows(list, R.id.scenlist_name_text).get(0).equals("龙门汤温泉"));
		assertEquals("金沙滩", rows(list, R.id.scenlist_name_text).get(1));
	}

	// Job 6: each popup row opens FilterListActivity; the picked option narrows the list.
	@Test
	public void filtersByPriceLevelAndTicketType() throws Exception {
		// The controller is kept because filter drives the list activity's lifecycle through it.
		ctl = Robolectric.buildActivity(ScenceListAcitivity.class).setup();
		list = ctl.get();
		waitRows();
		// Each call opens popup row r and picks option o. Row 0, option 2 gives three names; row
		// 1, option 0 gives two rows, both at level 5A; row 2, option 2 gives two names.
		assertEquals("[海滨地质公园, 冰峪沟风景区, 蜡像博物馆]", filter(0, 2, R.id.scenlist_name_text).toString());
		assertEquals("[5A, 5A]", filter(1, 0, R.id.scenlist_level_text).toString());
		assertEquals("[冰峪沟风景区, 龙门汤温泉]", filter(2, 2, R.id.scenlist_name_text).toString());
	}

	// Rule: a price order that fails after a good load shows the error, not the old list.
	@Test
	public void failedOrderShowsError() throws Exception {
		list = Robolectric.buildActivity(ScenceListAcitivity.class).setup().get();
		waitRows();
		// A good load comes first, then a non-JSON reply to the price order. The wait ends only
		// once the error text replaces the list.
		server.replyPlain("服务器错误");
		list.findViewById(2).performClick();
		TestSupport.waitFor(() -> failed(list));
	}

	// Rule: a filter picked after the first load failed shows its list.
	@Test
	public void filterAfterFailedFirstLoad() throws Exception {
		server.stop();
		ctl = Robolectric.buildActivity(ScenceListAcitivity.class).setup();
		list = ctl.get();
		TestSupport.waitFor(() -> failed(list));
		// A new server is assigned to the shared field, so the filter request succeeds where the
		// first load failed.
		server = TestSupport.startServer();
		assertEquals("[海滨地质公园, 冰峪沟风景区, 蜡像博物馆]", filter(0, 2, R.id.scenlist_name_text).toString());
	}

	// Rules: two filter tabs loading at once each show their own options; a failed tab says "网络异常" and the options shown still return their own tab.
	@Test
	public void filterTabsOverlapThenFail() throws Exception {
		// Tasks are collected in held instead of running, so the first tab's load and tab 1's load
		// are both pending at once. The serial executor is restored before the held tasks run in
		// the order they were submitted.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FilterListActivity.class).putExtra("filterkey", "scene")
				.putExtra("arraynum", 0);
		Activity f = Robolectric.buildActivity(FilterListActivity.class, i).setup().get();
		RadioGroup tabs = f.findViewById(R.id.filtergroup);
		tabs.check(1);
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		for (Runnable r : held)
			r.run();
		ListView options = f.findViewById(R.id.filter_listview);
		TestSupport.waitFor(() -> options.getAdapter() != null && options.getAdapter().getCount() == 3);
		server.replyPlain("服务器错误");
		tabs.check(2);
		waitToast("网络异常");
		// Tab 2 failed, but the options on screen still belong to tab 1, so option 0 returns type
		// 1 and level 5A.
		shadowOf(options).performItemClick(0);
		assertEquals(1, shadowOf(f).getResultIntent().getIntExtra("type", -1));
		assertEquals("5A", shadowOf(f).getResultIntent().getStringExtra("level"));
	}

	/**
	 * Opens the popup, picks a row and checks the filter key and row index passed to
	 * FilterListActivity. It then picks an option there and checks that the filter screen set
	 * RESULT_OK with a result intent. Finally it returns the result to the list and waits for the
	 * list to reload.
	 */
	private List<String> filter(int row, int option, final int textId) throws Exception {
		list.findViewById(R.id.rightButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		shadowOf((ListView) popup.getContentView().findViewById(R.id.lv_popup_list)).performItemClick(row);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("scene", started.intent.getStringExtra("filterkey"));
		assertEquals(row, started.intent.getIntExtra("arraynum", -1));
		// Pause and stop mirror the list being covered by the filter screen. Restart, then
		// receiveResult, then resume follows Android's order of onRestart, onActivityResult and
		// onResume.
		ctl.pause().stop();
		final Activity f = Robolectric.buildActivity(FilterListActivity.class, started.intent).setup().get();
		final ListView options = (ListView) f.findViewById(R.id.filter_listview);
		TestSupport.waitFor(() -> options.getAdapter() != null);
		shadowOf(options).performItemClick(option);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		Intent result = shadowOf(f).getResultIntent();
		// The rows are captured before the result is delivered, and the wait ends only when they
		// differ. The expected filtered list must therefore differ from the current one.
		final List<String> before = rows(list, textId);
		ctl.restart();
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
		ctl.resume();
		TestSupport.waitFor(() -> !rows(list, textId).equals(before));
		return rows(list, textId);
	}
}
