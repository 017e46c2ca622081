/*
 * Tests the four service lists and the shared service detail screen they open, plus favourite,
 * share and failure paths. list builds a list activity and waits for its adapter, row builds the
 * first row's view, and openFirst clicks row 0 and returns the started intent. detail builds
 * ServiceDetailActivity from that intent and waits for its body text. Text and drawable checks go
 * through VideoTest.str and VideoTest.res.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static com.example.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.activity.FunListActivity;
import com.example.activity.JourListActivity;
import com.example.activity.ServiceDetailActivity;
import com.example.activity.ServiceListActivity;
import com.example.activity.ShoppingListActivity;
import com.example.myspace.activity.MyShareActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends TestSupport {

	private static Activity list(Class<? extends Activity> c) throws Exception {
		Activity a = Robolectric.buildActivity(c).setup().get();
		final ListView l = (ListView) a.findViewById(R.id.js_listview);
		waitFor(() -> l.getAdapter() != null);
		return a;
	}

	private static View row(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.js_listview);
		return l.getAdapter().getView(0, null, l);
	}

	private static Activity detail(Intent i) throws Exception {
		Activity d = Robolectric.buildActivity(ServiceDetailActivity.class, i).setup().get();
		waitText(d.getWindow().getDecorView(), R.id.servicee_detail_text);
		return d;
	}

	private static Intent openFirst(Activity a) {
		shadowOf((ListView) a.findViewById(R.id.js_listview)).performItemClick(0);
		return shadowOf(a).getNextStartedActivity();
	}

	// Job 10: each of the four lists opens its first entry in the service detail of its kind.
	@Test
	public void eachListOpensServiceDetailOfItsKind() throws Exception {
		TestSupport.signIn("zhangsan");
		// Each entry gives a list class, the title of its first entry and the heading expected on
		// the detail. The body text is expected to be that title followed by "，欢迎游客前来。".
		Object[][] kinds = { { ServiceListActivity.class, "游客服务中心", "服务详情：" }, { FunListActivity.class, "海上摩托艇", "娱乐详情：" },
				{ ShoppingListActivity.class, "海产品特产店", "购物详情：" }, { JourListActivity.class, "湿地生态园", "生态家园详情：" } };
		for (Object[] k : kinds) {
			Activity a = list((Class<? extends Activity>) k[0]);
			assertEquals(k[1], VideoTest.str(row(a), R.id.js_item_title));
			View d = detail(openFirst(a)).getWindow().getDecorView();
			assertEquals(k[2], VideoTest.str(d, R.id.service_jinshi_title));
			assertEquals(k[1] + "，欢迎游客前来。", VideoTest.str(d, R.id.servicee_detail_text));
		}
	}

	// Job 10: favourite (detail and list show it collected) and share (sheet, listed in my shares).
	@Test
	public void favouriteAndShareOnServiceDetail() throws Exception {
		TestSupport.signIn("zhangsan");
		// Favourites the fun list's first entry. A newly built FunListActivity then shows
		// collect_smalla on that row, so the list reads the state back.
		Intent open = openFirst(list(FunListActivity.class));
		Activity d = detail(open);
		ImageView col = (ImageView) d.findViewById(R.id.service_detail_collect_img);
		col.performClick();
		waitToast("收藏成功");
		assertEquals(R.drawable.collect_detail_a, VideoTest.res(col));
		assertEquals(R.drawable.collect_smalla, VideoTest.res((ImageView) row(list(FunListActivity.class)).findViewById(R.id.js_item_collect_img)));

		d.findViewById(R.id.service_detail_share).performClick();
		// Share goes through an ACTION_CHOOSER intent. After the success toast, MyShareActivity
		// lists the shared title.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		waitToast("分享成功");
		Activity shares = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		assertEquals("海上摩托艇", waitText(shares.getWindow().getDecorView(), R.id.collect_title_text));
	}

	// Rules: logged out, favourite is refused and share still opens the sheet; a favourite that fails after a
	// share says "网络异常"; an unreachable server shows the list's error view.
	@Test
	public void loggedOutAndNetworkFailure() throws Exception {
		TestSupport.signIn(null);
		Activity d = detail(openFirst(list(ShoppingListActivity.class)));
		// While logged out, the favourite refusal is read right after the click, and share still
		// opens the chooser. The test signs in again before the failure check.
		d.findViewById(R.id.service_detail_collect_img).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.service_detail_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		TestSupport.signIn("zhangsan");
		failedFavouriteAfterShare(detail(openFirst(list(ServiceListActivity.class))), R.id.service_detail_share, R.id.service_detail_collect_img);
		// The server is stopped before a journey list is built, so the test waits for the error
		// text VideoTest.ERR in that list.
		server.stop();
		Activity a = Robolectric.buildActivity(JourListActivity.class).setup().get();
		waitFor(() -> VideoTest.ERR.equals(VideoTest.str(a.getWindow().getDecorView(), R.id.loading_data_textview)));
	}
}
