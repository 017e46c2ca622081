/*
 * Saves favourites and shares on detail screens against the test server. It then checks that the
 * favourite and share lists show them, open the right detail with its id, and fall back to an
 * empty message when the last item is deleted. Both list pages use the same list and empty-text
 * ids, so list, open and deleteLast serve either one.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.ServiceDetailActivity;
import com.example.activity.VideoDetailActivity;
import com.example.myspace.activity.MyCollectionActivity;
import com.example.myspace.activity.MyShareActivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyCollectionShareTest extends TestSupport {

	/**
	 * Builds the detail with id and title extras, adding type only when one is given. It waits
	 * until the loaded view has text, clicks the button and waits for the toast said.
	 */
	private static void mark(Class<? extends Activity> c, String id, String title, String type, int loaded, int button,
			String said) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id).putExtra("title", title);
		Activity a = Robolectric.buildActivity(c, type == null ? i : i.putExtra("type", type)).setup().get();
		TestSupport.waitText(a.getWindow().getDecorView(), loaded);
		a.findViewById(button).performClick();
		waitToast(said);
	}

	static ListView list(Activity a, int rows) throws Exception {
		ListView l = a.findViewById(R.id.collect_listview);
		// Waits for an exact row count, so it also waits for the reload after a delete.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static Intent open(Activity a, ListView l, int i, Class<?> c, String id) {
		shadowOf(l).performItemClick(i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("id"));
		return next;
	}

	private static void deleteLast(Activity a, ListView l, String empty) throws Exception {
		// Deletes row 0, which must be the last one left. The empty message then replaces the
		// list, which is set GONE.
		row(l, 0).findViewById(R.id.collect_delete_img).performClick();
		waitToast("删除成功");
		TextView t = a.findViewById(R.id.my_space_no_item_text);
		waitFor(() -> empty.equals(t.getText().toString()));
		assertEquals(View.GONE, l.getVisibility());
	}

	// Job 12: favourites saved on the detail screens are listed, open the detail of their type, and are deleted.
	@Test
	public void favourites() throws Exception {
		mark(SceneDetailActivity.class, "1", "海滨地质公园", null, R.id.scen_detail_title, R.id.scen_detail_collect_img, "收藏成功");
		mark(ServiceDetailActivity.class, "801", "游客服务中心", "service", R.id.servicee_detail_text,
				R.id.service_detail_collect_img, "收藏成功");
		Activity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView l = list(a, 2);
		assertEquals("海滨地质公园", ((TextView) row(l, 0).findViewById(R.id.collect_title_text)).getText().toString());
		open(a, l, 0, SceneDetailActivity.class, "1");
		// For a service the list passes the type value 8, not the "service" given when saving, and
		// the detail built from it still loads.
		Intent service = open(a, l, 1, ServiceDetailActivity.class, "801");
		assertEquals("8", service.getStringExtra("type"));
		Activity s = Robolectric.buildActivity(ServiceDetailActivity.class, service).setup().get();
		assertEquals("服务详情：", TestSupport.waitText(s.getWindow().getDecorView(), R.id.service_jinshi_title));
		// Row 1 is deleted first so the list drops to one row before deleteLast removes the scene.
		row(l, 1).findViewById(R.id.collect_delete_img).performClick();
		waitToast("删除成功");
		list(a, 1);
		deleteLast(a, l, "你还没有收藏哦~");
	}

	// Job 12: a share made on a detail screen is listed, opens its detail, and its delete leaves the empty state.
	@Test
	public void shares() throws Exception {
		mark(VideoDetailActivity.class, "1201", "海滨风光", null, R.id.video_detail_title, R.id.video_detail_share12, "分享成功");
		Activity a = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		ListView l = list(a, 1);
		assertEquals("海滨风光", ((TextView) row(l, 0).findViewById(R.id.collect_title_text)).getText().toString());
		open(a, l, 0, VideoDetailActivity.class, "1201");
		deleteLast(a, l, "你还没有分享哦~");
	}

	// Rule: the favourites list toasts "网络异常" when the server cannot be reached.
	@Test
	public void networkFailure() throws Exception {
		server.stop();
		Robolectric.buildActivity(MyCollectionActivity.class).setup();
		waitToast("网络异常");
		// A new running server is stored in the shared field in place of the stopped one.
		server = TestSupport.startServer();
	}
}
