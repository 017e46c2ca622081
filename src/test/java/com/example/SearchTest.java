/*
 * Tests the search screen. Typing filters the rows, each row opens a detail screen chosen by its
 * type code, and an unreachable server toasts a network error. open builds the activity and waits
 * until a text watcher is registered on the box, so later setText calls reach it. row reads the
 * adapter's map for a position. Counts are read right after setText with no wait, so the filtering
 * is expected to run synchronously inside the watcher.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static com.example.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.activity.SearchActivity;
import com.example.activity.ServiceDetailActivity;
import com.example.activity.VideoDetailActivity;
import com.example.food.activity.FoodActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends TestSupport {
	private Activity search;
	private EditText edit;
	private ListView list;

	private void open() throws Exception {
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		edit = (EditText) search.findViewById(R.id.search_edittext);
		list = (ListView) search.findViewById(R.id.listview_search);
		waitFor(() -> !shadowOf(edit).getWatchers().isEmpty());
	}

	private Map<?, ?> row(int i) {
		return (Map<?, ?>) list.getAdapter().getItem(i);
	}

	// Job 5: a part of a name lists every match; each tap opens the detail screen of the row's type.
	@Test
	public void typingListsMatchesAndTapOpensDetailOfItsType() throws Exception {
		open();
		edit.setText("海");
		assertEquals(19, list.getAdapter().getCount());
		// Each entry maps a type code to the expected activity class and, where set, a type extra.
		// Codes 9, 10 and 11 all open ServiceDetailActivity and differ only by jour, fun and
		// shopping.
		Object[][] kinds = { { "1", SceneDetailActivity.class, null }, { "2", HotelActivity.class, null },
				{ "3", FoodActivity.class, null }, { "9", ServiceDetailActivity.class, "jour" },
				{ "10", ServiceDetailActivity.class, "fun" }, { "11", ServiceDetailActivity.class, "shopping" },
				{ "12", VideoDetailActivity.class, null } };
		Intent jour = null;
		for (int i = 0; i < 19; i++) {
			assertTrue(row(i).get("name").toString().contains("海"));
			shadowOf(list).performItemClick(i);
			Intent next = shadowOf(search).getNextStartedActivity();
			for (Object[] k : kinds) {
				if (k[0].equals(row(i).get("type"))) {
					assertEquals(((Class<?>) k[1]).getName(), next.getComponent().getClassName());
					assertEquals(row(i).get("id"), next.getStringExtra("id"));
					assertEquals(row(i).get("name"), next.getStringExtra("title"));
					// When k[2] is null this compares null with null, so the type extra is checked
					// only for the service kinds.
					assertEquals(k[2], k[2] == null ? null : next.getStringExtra("type"));
				}
			}
			// Keeps the intent of a type-9 row so its detail can be opened after the loop.
			if ("9".equals(row(i).get("type")))
				jour = next;
		}
		Activity d = Robolectric.buildActivity(ServiceDetailActivity.class, jour).setup().get();
		assertEquals("海洋生物保护区，欢迎游客前来。", waitText(d.getWindow().getDecorView(), R.id.servicee_detail_text));
		assertEquals("生态家园详情：", VideoTest.str(d.getWindow().getDecorView(), R.id.service_jinshi_title));
	}

	// Job 5: no match shows the one disabled empty row; a later match drops it; clearing empties the list.
	@Test
	public void noMatchShowsEmptyRow() throws Exception {
		open();
		edit.setText("不存在");
		// No match gives exactly one row, named 没有相关的数据, and the list is disabled so that row
		// cannot be tapped. Typing "海湾" then matches 3 rows and re-enables the list, and an empty
		// box gives no rows.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("没有相关的数据", row(0).get("name"));
		assertFalse(list.isEnabled());
		edit.setText("海湾");
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(list.isEnabled());
		edit.setText("");
		assertEquals(0, list.getAdapter().getCount());
	}

	// Rule: with the server unreachable the search says "网络异常".
	@Test
	public void networkFailureToast() throws Exception {
		// The server is stopped before the activity starts, so its initial fetch fails.
		server.stop();
		Robolectric.buildActivity(SearchActivity.class).setup();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}
}
