/*
 * Covers the video section: the grid that CityFragment shows inside a bare FragmentActivity, the
 * detail screen with favourite and share, playback, and the error view when the server is
 * unreachable. Icons are compared by the drawable resource they were created from, using res, and
 * texts are read with str. Loads from the server are awaited with waitFor or waitText before rows
 * or fields are read.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static com.example.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.activity.PlayVideoActivity;
import com.example.activity.VideoDetailActivity;
import com.example.fragment.CityFragment;
import com.example.myspace.activity.MyShareActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VideoTest extends TestSupport {
	/**
	 * Both the grid and the detail show this text in their loading view when data cannot be
	 * fetched.
	 */
	static final String ERR = "网络异常，无法访问相关数据";

	/**
	 * Robolectric's drawable shadow records the resource id the drawable was made from, which
	 * tells the collected and uncollected icons apart.
	 */
	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * executePendingTransactions runs the commit at once, so the fragment's views exist when this
	 * returns.
	 */
	private FragmentActivity host() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CityFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/**
	 * The adapter is set only after the video list arrives. Row 0 is built fresh, with no recycled
	 * view.
	 */
	private View firstVideo(FragmentActivity a) throws Exception {
		final GridView grid = (GridView) a.findViewById(R.id.video_page_gridview);
		waitFor(() -> grid.getAdapter() != null);
		return grid.getAdapter().getView(0, null, grid);
	}

	private Activity detail(Intent i) throws Exception {
		Activity d = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
		waitText(d.getWindow().getDecorView(), R.id.video_detail_title);
		return d;
	}

	// Job 4: video grid → detail; favourite marks detail and grid (reopened: collected, not sent again); share opens the sheet and is listed; play.
	@Test
	public void videoListDetailFavouriteSharePlay() throws Exception {
		TestSupport.signIn("zhangsan");
		FragmentActivity host = host();
		View row = firstVideo(host);
		assertEquals("海滨风光", str(row, R.id.video_ItemText));
		assertEquals(R.drawable.collect_small, res((ImageView) row.findViewById(R.id.video_detail_collect_img)));
		((GridView) host.findViewById(R.id.video_page_gridview)).performItemClick(row, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals("1201", open.getStringExtra("id"));
		Activity d = detail(open);
		assertEquals("海滨风光，欢迎游客前来。", str(d.getWindow().getDecorView(), R.id.video_detail_text));

		ImageView col = (ImageView) d.findViewById(R.id.video_detail_collect_img11);
		col.performClick();
		waitToast("收藏成功");
		assertEquals(R.drawable.collect_detail_a, res(col));
		// A new host loads the grid again, so the collected icon here comes from the server's
		// record and not from the earlier screen.
		FragmentActivity again = host();
		View collected = firstVideo(again);
		assertEquals(R.drawable.collect_smalla, res((ImageView) collected.findViewById(R.id.video_detail_collect_img)));
		// The collected row's view, recycled for the next video, shows that one uncollected.
		GridView grid = (GridView) again.findViewById(R.id.video_page_gridview);
		// Passing the collected row as the recycled view for position 1 checks that the adapter
		// resets the icon instead of keeping the collected one.
		assertEquals(R.drawable.collect_small, res((ImageView) grid.getAdapter().getView(1, collected, grid).findViewById(R.id.video_detail_collect_img)));
		col = (ImageView) detail(open).findViewById(R.id.video_detail_collect_img11);
		assertEquals(R.drawable.collect_detail_a, res(col));
		col.performClick();
		// Reopened, the detail already shows the video as collected, so tapping again raises no
		// loading dialog, and no second request is sent.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Sharing is done from the first detail screen, which is still open.
		d.findViewById(R.id.video_detail_share12).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		waitToast("分享成功");
		Activity shares = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		assertEquals("海滨风光", waitText(shares.getWindow().getDecorView(), R.id.collect_title_text));

		d.findViewById(R.id.video_detail_img).performClick();
		Intent play = shadowOf(d).getNextStartedActivity();
		// Tapping the video image starts the player screen.
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		// The player's VideoView is given the media address from the video data.
		assertEquals("http://www.service-host.example/media/v1.mp4",
				shadowOf((VideoView) p.findViewById(R.id.play_video_view)).getVideoURIString());
	}

	// Rules: a favourite that fails after a share says "网络异常" and stays uncollected; with the server
	// unreachable the grid and the detail show the error view.
	@Test
	public void networkFailureShowsErrorView() throws Exception {
		TestSupport.signIn("zhangsan");
		// The intent names no component; buildActivity fills it in.
		Activity v = detail(new Intent().putExtra("id", "1201").putExtra("title", "海滨风光"));
		failedFavouriteAfterShare(v, R.id.video_detail_share12, R.id.video_detail_collect_img11);
		// The failed favourite leaves the plain uncollected icon.
		assertEquals(R.drawable.collect_detail, res((ImageView) v.findViewById(R.id.video_detail_collect_img11)));
		server.stop();
		FragmentActivity host = host();
		waitFor(() -> ERR.equals(str(host.getWindow().getDecorView(), R.id.loading_data_textview)));
		// No waitText here, because with the server down the title never fills; the wait is for
		// the error text instead.
		Activity d = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("id", "1201")).setup().get();
		waitFor(() -> ERR.equals(str(d.getWindow().getDecorView(), R.id.loading_data_textview)));
	}

	static String str(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
