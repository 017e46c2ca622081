/*
 * Tests the scene detail screen and the screens it leads to: favourite, share, booking through to
 * confirmation, the comment list with posting, and refusals when logged out or on failures. setUp
 * routes every AsyncTask through an executor that counts submissions in sent before running them
 * serially. This lets tests reset the counter and assert that an action sent nothing. The helpers
 * build a detail from an id and title, read a TextView's string, and read the resource id an
 * ImageView's drawable came from.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scene.activity.CommentActivity;
import com.example.scene.activity.CommentList;
import com.example.scene.activity.ConfirmBookActivity;
import com.example.scene.activity.ScenBookActivity;
import com.example.scene.activity.ScenceListAcitivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SceneDetailTest extends TestSupport {
	private final AtomicInteger sent = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// Each task is counted, then passed to SERIAL_EXECUTOR so tasks still run one at a time in
		// order. JUnit makes a new instance for each test, so sent starts at 0 every time.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			sent.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(r);
		});
	}

	/**
	 * Waiting for the summary text means the detail's load has finished before callers click
	 * anything.
	 */
	private static Activity detail(String id, String title) throws Exception {
		Intent i = new Intent().putExtra("id", id).putExtra("title", title);
		Activity d = Robolectric.buildActivity(SceneDetailActivity.class, i).setup().get();
		TestSupport.waitText(d.getWindow().getDecorView(), R.id.scene_detail_summary);
		return d;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getCreatedFromResId gives the drawable's resource id, so tests can compare which icon is
	 * shown.
	 */
	private static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Job 7: list row → detail data; favourite (detail and a reopened list show it); share; book with a date → confirm.
	@Test
	public void detailFavouriteShareAndBook() throws Exception {
		TestSupport.signIn("zhangsan");
		Activity list = Robolectric.buildActivity(ScenceListAcitivity.class).setup().get();
		TestSupport.waitFor(() -> ScenceListTest.rows(list, R.id.scenlist_name_text).size() == 12);
		// Row 0 of the default order is 海湾游乐园, and the intent from this click builds its detail.
		shadowOf((ListView) list.findViewById(R.id.scence_listview)).performItemClick(0);
		Activity d = Robolectric.buildActivity(SceneDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("海湾游乐园，海滨度假胜地", TestSupport.waitText(d.getWindow().getDecorView(), R.id.scene_detail_summary));
		assertEquals("海湾游乐园", text(d, R.id.app_title));
		assertEquals("浏览：4050", text(d, R.id.scen_detail_viewcount));
		d.findViewById(R.id.scen_detail_collect_img).performClick();
		waitToast("收藏成功");
		// A freshly built list shows row 0 with collect_smalla and row 1 still with collect_small.
		// So the new list reads the favourite state back from the server, not from the detail
		// screen.
		assertEquals(R.drawable.collect_detail_a, image(d.getWindow().getDecorView(), R.id.scen_detail_collect_img));
		Activity list2 = Robolectric.buildActivity(ScenceListAcitivity.class).setup().get();
		TestSupport.waitFor(() -> ScenceListTest.rows(list2, R.id.scenlist_name_text).size() == 12);
		ListView lv = (ListView) list2.findViewById(R.id.scence_listview);
		assertEquals(R.drawable.collect_smalla, image(lv.getAdapter().getView(0, null, lv), R.id.scenlist_favourite));
		assertEquals(R.drawable.collect_small, image(lv.getAdapter().getView(1, null, lv), R.id.scenlist_favourite));

		d.findViewById(R.id.scen_detail_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		// The chooser wraps the send intent in EXTRA_INTENT. The shared link carries type=1 and
		// id=3, the id that is used for 海湾游乐园 elsewhere in this class.
		assertEquals("http://www.service-host.example/app/share.aspx?type=1&id=3",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		waitToast("分享成功");

		d.findViewById(R.id.scendetail_book_btn).performClick();
		Activity book = Robolectric.buildActivity(ScenBookActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("海湾游乐园", text(book, R.id.scenbook_scetext));
		// The two taps raise the count to 3, which implies it starts at 1. The total is 3 × 220 =
		// 660, shown as ￥660; the confirm screen shows count 3 and unit price 220.
		book.findViewById(R.id.scenbook_add).performClick();
		book.findViewById(R.id.scenbook_add).performClick();
		TestSupport.waitFor(() -> text(book, R.id.scenbook_final_price).equals("￥660"));
		// Month 4 becomes "05" in the confirm screen's date, as in DatePicker's zero-based months.
		// The day is shown without padding, giving "2027-05-1".
		TestSupport.chooseDate(book, R.id.scenbook_playdate, 2027, 4, 1);
		book.findViewById(R.id.submit_order_btn).performClick();
		Activity confirm = Robolectric.buildActivity(ConfirmBookActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		assertEquals("3", text(confirm, R.id.scen_confirmbook_number));
		assertEquals("220", text(confirm, R.id.scen_confirmbook_oneprice));
		assertEquals("￥660", text(confirm, R.id.scen_confirmbook_totel));
		assertEquals("海湾游乐园", text(confirm, R.id.scen_confirmbook_scetext));
		assertEquals("2027-05-1", text(confirm, R.id.scen_confirmbook_playdate));
	}

	// Job 7: comment list → post a comment with stars → list shows it → count follows back in the detail.
	@Test
	public void commentsPostedAndCountFollows() throws Exception {
		TestSupport.signIn("zhangsan");
		Activity d = detail("1", "海滨地质公园");
		assertEquals("评论(2)", text(d, R.id.scen_detail_pinglun));
		d.findViewById(R.id.scen_detail_pinglun).performClick();
		// The comment list is started for a result, so its updated count can flow back to the
		// detail through receiveResult.
		IntentForResult toList = shadowOf(d).getNextStartedActivityForResult();
		ActivityController<CommentList> ctl = Robolectric.buildActivity(CommentList.class, toList.intent).setup();
		ListView lv = (ListView) ctl.get().findViewById(R.id.comment_listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		ctl.get().findViewById(R.id.rightButton).performClick();
		Activity write = Robolectric.buildActivity(CommentActivity.class, shadowOf(ctl.get()).getNextStartedActivity()).setup().get();
		// The list is paused and stopped while the writing screen is open. Its later restart and
		// resume make it reload and show the third comment.
		ctl.pause().stop();
		assertEquals("海滨地质公园", text(write, R.id.comment_detail_title));
		// Taps the fourth star. In the new row, star 4 is pl_star1 and star 5 is pl_star2, so a
		// four-star rating shows four filled stars.
		write.findViewById(R.id.comment_detail_img4).performClick();
		((EditText) write.findViewById(R.id.comment_detail_context)).setText("值得再来");
		write.findViewById(R.id.comment_submit).performClick();
		waitToast("评论成功");
		assertTrue(write.isFinishing());
		ctl.restart().resume();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("zhangsan", ((TextView) row.findViewById(R.id.comment_list_name)).getText().toString());
		assertEquals("值得再来", ((TextView) row.findViewById(R.id.comment_list_main)).getText().toString());
		assertEquals(R.drawable.pl_star1, image(row, R.id.comment_item_img4));
		assertEquals(R.drawable.pl_star2, image(row, R.id.comment_item_img5));
		ctl.get().findViewById(R.id.goback).performClick();
		// goback finishes the list with a result, and its code and intent are handed to the detail
		// by hand. The detail's count then moves to 评论(3).
		shadowOf(d).receiveResult(toList.intent, shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
		TestSupport.waitFor(() -> text(d, R.id.scen_detail_pinglun).equals("评论(3)"));
	}

	// Rule: a favourite that fails after a share succeeded says "网络异常" and leaves the item not favourited.
	@Test
	public void failedFavouriteAfterShareSaysNetworkError() throws Exception {
		failedFavouriteAfterShare(detail("1", "海滨地质公园"), R.id.scen_detail_share, R.id.scen_detail_collect_img);
	}

	// Rule: a comment answered with plain text instead of JSON says "网络异常".
	@Test
	public void commentPlainReplySaysNetworkError() throws Exception {
		// The comment screen is built directly from attId and title, without a detail screen.
		Intent i = new Intent().putExtra("attId", "1").putExtra("title", "海滨地质公园");
		Activity write = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		write.findViewById(R.id.comment_detail_img4).performClick();
		server.replyPlain("服务器错误");
		write.findViewById(R.id.comment_submit).performClick();
		waitToast("网络异常");
	}

	// Rule: logged out, favourite and comment are refused with their messages and nothing is sent.
	@Test
	public void loggedOutFavouriteAndCommentRefused() throws Exception {
		TestSupport.signIn(null);
		Activity d = detail("1", "海滨地质公园");
		// The counter is reset after the detail's own load, so only sends caused by the two clicks
		// are counted. The toasts are read right after each click with no wait, so the refusals
		// are expected synchronously.
		sent.set(0);
		d.findViewById(R.id.scen_detail_collect_img).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.scen_detail_pinglun).performClick();
		assertEquals("请登录后再评论", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals(0, sent.get());
	}

	// Rule: with a comment count of 0 the list shows "no comments" and fetches nothing.
	@Test
	public void zeroCountCommentListSkipsFetch() throws Exception {
		TestSupport.signIn("zhangsan");
		Activity d = detail("3", "海湾游乐园");
		d.findViewById(R.id.scen_detail_pinglun).performClick();
		Intent toList = shadowOf(d).getNextStartedActivity();
		// The list receives count 0 as an extra. With that count it shows 暂无评论 and submits no
		// task.
		assertEquals(0, toList.getIntExtra("count", -1));
		sent.set(0);
		Activity c = Robolectric.buildActivity(CommentList.class, toList).setup().get();
		assertEquals(View.VISIBLE, c.findViewById(R.id.comment_text_null).getVisibility());
		assertEquals("暂无评论", text(c, R.id.comment_text_null));
		assertEquals(0, sent.get());
	}

	// Rule: a detail opened for an item already collected shows it collected and does not send the favourite again.
	@Test
	public void collectedDetailDoesNotSendFavouriteAgain() throws Exception {
		TestSupport.signIn("zhangsan");
		detail("2", "黄金海岸浴场").findViewById(R.id.scen_detail_collect_img).performClick();
		waitToast("收藏成功");
		// Clearing toasts here lets the later null check prove that the second click raised no
		// toast at all.
		ShadowToast.reset();
		Activity d = detail("2", "黄金海岸浴场");
		assertEquals(R.drawable.collect_detail_a, image(d.getWindow().getDecorView(), R.id.scen_detail_collect_img));
		sent.set(0);
		d.findViewById(R.id.scen_detail_collect_img).performClick();
		assertEquals(0, sent.get());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
