/*
 * Checks the home page's five server-filled sections. Each shown slot must carry the text and id
 * the server sent and open the matching detail screen, short lists must leave unused slots inert,
 * the page must survive being destroyed during a request, and a failed request must show the error
 * view. The first and third tests run the full MainActivity; the second hosts HomeFragment on its
 * own in a bare FragmentActivity. assertOpens clicks one slot and reads the one activity it
 * started.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.activity.HotMonthActivity;
import com.example.activity.MainActivity;
import com.example.fragment.HomeFragment;
import com.example.food.activity.FoodActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends TestSupport {

	// Job 2: today's and month's picks and the three rows come from the server; each slot opens its detail.
	@Test
	public void homePageFillsSlotsAndOpensDetails() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = main.getWindow().getDecorView();
		assertEquals("浏览 4050 次 2015-03-03", TestSupport.waitText(home, R.id.today_count_text));
		assertEquals("五月花开，海滨赏花节期间景区门票八折。", TestSupport.waitText(home, R.id.month_detail_text));
		assertEquals("海湾国际饭店", TestSupport.waitText(home, R.id.main_hotels_text2));
		assertEquals("渔家海鲜馆", TestSupport.waitText(home, R.id.main_dinner_text1));
		assertEquals("黄金海岸浴场", TestSupport.waitText(home, R.id.main_scene_text3));
		assertOpens(main, R.id.today_layout, SceneDetailActivity.class, "3");
		assertOpens(main, R.id.month_layout, HotMonthActivity.class, "1");
		assertOpens(main, R.id.layout2, HotelActivity.class, "102");
		assertOpens(main, R.id.dinner_layout1, FoodActivity.class, "201");
		assertOpens(main, R.id.scene_layout3, SceneDetailActivity.class, "2");
	}

	private static void assertOpens(Activity main, int slot, Class<?> screen, String id) {
		main.findViewById(slot).performClick();
		// Robolectric returns and removes the recorded intent, so a slot that started nothing
		// would make this null.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("id"));
	}

	// Rules: with one hotel and one restaurant the attractions still show and an empty slot opens nothing;
	// leaving the page before its data arrives does not crash it.
	@Test
	public void shortListsAndLeavingEarly() throws Exception {
		// One item, id "7", reused in every list.
		String it = "{\"id\":\"7\",\"title\":\"海湾\",\"type\":\"1\",\"imgurl\":\"\",\"viewCount\":\"1\",\"insertDate\":\"\",\"description\":\"\"}";
		String one = "[" + it + "]";
		// Hotels and restaurants get one entry and attractions three, so the third attraction slot
		// fills while the second hotel and restaurant slots stay empty.
		server.replyPlain("{\"mainPage\":[{\"recommendToday\":" + one + "},{\"hotForMonth\":" + one + "},{\"hotelRecommend\":" + one
				+ ",\"restaurantRecommend\":" + one + ",\"attractionRecommend\":[" + it + "," + it + "," + it + "]}]}");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		assertEquals("海湾", TestSupport.waitText(a.getWindow().getDecorView(), R.id.main_scene_text3));
		// Clicks on the empty slots; the next line requires that neither started anything.
		a.findViewById(R.id.layout2).performClick();
		a.findViewById(R.id.dinner_layout2).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertOpens(a, R.id.scene_layout3, SceneDetailActivity.class, "7");
		server.replyPlain(null);
		synchronized (server) { // the server answers only after the page is gone
			// The test passes if the activity is destroyed without an exception; no assertion
			// follows.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
	}

	// Rule: with the server down the home page shows the error view and toast instead of crashing.
	@Test
	public void networkFailureShowsErrorView() throws Exception {
		// Stops the server, so the home request fails.
		server.stop();
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView error = (TextView) main.findViewById(R.id.loading_layout_fragment_detail_id).findViewById(R.id.loading_data_textview);
		// Waits only for the start of the message, then checks the full text below.
		TestSupport.waitFor(() -> error.getText().toString().startsWith("网络"));
		assertEquals("网络异常，无法访问相关数据", error.getText().toString());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The content layout is hidden while the error shows.
		assertEquals(View.GONE, main.findViewById(R.id.home_fragment_layout).getVisibility());
	}

}
