/*
 * Drives the restaurant screens against the server field inherited from TestSupport: the sorted
 * list and booking flow, the detail screen's favourite, share and comment paths, and their
 * behaviour when logged out, when the server is down and when it answers with plain text.
 * Robolectric records started activities without launching them, so each test builds the next
 * screen from the intent that next returns. open builds the detail for one fixed restaurant and
 * waits for its data before returning.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.example.HotelTest.locate;
import static com.example.HotelTest.next;
import static com.example.HotelTest.row;
import static com.example.HotelTest.text;
import static com.example.HotelTest.waitRow;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.food.activity.FoodActivity;
import com.example.food.activity.FoodCommentActivity;
import com.example.food.activity.FoodCommentList;
import com.example.food.activity.FoodListActivity;
import com.example.scene.activity.ConfirmBookActivity;
import com.example.scene.activity.ScenBookActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FoodTest extends TestSupport {

	// Job 9: list orders (popularity, price, distance); row book → booking → confirm; row click → detail.
	@Test
	public void listOrdersBookAndOpen() throws Exception {
		locate(39.08, 121.933);
		FoodListActivity a = Robolectric.buildActivity(FoodListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.scence_listview);
		RadioGroup tabs = a.findViewById(R.id.radio_group_scencelist);
		waitRow(lv, 0, "渔家海鲜馆");
		// Each tab click changes the order, checked by which restaurant comes first.
		tabs.getChildAt(2).performClick();
		waitRow(lv, 0, "鲜味面馆");
		tabs.getChildAt(0).performClick();
		waitRow(lv, 0, "素心斋");
		row(lv, 0).findViewById(R.id.scenlist_yuding_btn).performClick();
		ScenBookActivity b = Robolectric.buildActivity(ScenBookActivity.class, next(a)).setup().get();
		assertEquals("素心斋", text(b, R.id.scenbook_scetext));
		b.findViewById(R.id.scenbook_add).performClick();
		b.findViewById(R.id.scenbook_add).performClick();
		// Lets the updates posted by the two add clicks run before the order is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		b.findViewById(R.id.submit_order_btn).performClick();
		ConfirmBookActivity c = Robolectric.buildActivity(ConfirmBookActivity.class, next(b)).setup().get();
		assertEquals("素心斋", text(c, R.id.scen_confirmbook_scetext));
		// Starting from 1, two add clicks give 3 people, and ￥210 for 3 means 70 per person.
		assertEquals("3", text(c, R.id.scen_confirmbook_number));
		assertEquals("￥210", text(c, R.id.scen_confirmbook_totel));
		// After the last reorder, row 0 is 素心斋, whose detail id is 209.
		shadowOf(lv).performItemClick(0);
		Intent detail = next(a);
		assertEquals(FoodActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("209", detail.getStringExtra("id"));
	}

	// Job 9: detail data, favourite, share, comment list and post; back on the detail the count follows.
	@Test
	public void detailFavouriteShareComments() throws Exception {
		// The argument is the comment count the detail label must show, here "评论(1)".
		FoodActivity d = open("1");
		assertEquals("渔家海鲜馆，当地特色美食。", text(d, R.id.foode_detail_text));
		d.findViewById(R.id.food_detail_collect_img).performClick();
		waitToast("收藏成功");
		d.findViewById(R.id.food_detail_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next(d).getAction());
		waitToast("分享成功");
		d.findViewById(R.id.food_detail_pinglun).performClick();
		Intent li = next(d);
		// The controller is kept, so the list can later be taken through a restart.
		ActivityController<FoodCommentList> lc = Robolectric.buildActivity(FoodCommentList.class, li).setup();
		final ListView lv = lc.get().findViewById(R.id.comment_listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lc.get().findViewById(R.id.rightButton).performClick();
		FoodCommentActivity w = Robolectric.buildActivity(FoodCommentActivity.class, next(lc.get())).setup().get();
		w.findViewById(R.id.comment_detail_img5).performClick();
		// The later click wins, leaving a two-star rating.
		w.findViewById(R.id.comment_detail_img2).performClick();
		w.findViewById(R.id.comment_submit).performClick();
		TestSupport.waitFor(w::isFinishing);
		// Restarting the list makes it fetch again, now including the new comment.
		lc.pause().stop().restart().start().resume();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		// the two-star row drawn in the recycled view of the five-star row shows no third star
		View two = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("zhangsan", ((TextView) two.findViewById(R.id.comment_list_name)).getText().toString());
		// The third star must come from pl_star2 and not keep the drawable from the reused
		// five-star view.
		assertEquals(R.drawable.pl_star2, shadowOf(((ImageView) two.findViewById(R.id.comment_item_img3)).getDrawable()).getCreatedFromResId());
		lc.get().findViewById(R.id.goback).performClick();
		// Results are not delivered between activities here, so the list's result code and intent
		// are handed to the detail by hand.
		shadowOf(d).receiveResult(li, shadowOf(lc.get()).getResultCode(), shadowOf(lc.get()).getResultIntent());
		TestSupport.waitFor(() -> "评论(2)".equals(text(d, R.id.food_detail_pinglun)));
	}

	// Rule: logged out, favourite and comments are refused with their messages.
	@Test
	public void loggedOutRefused() throws Exception {
		// Null signs the user out for this test.
		TestSupport.signIn(null);
		FoodActivity d = open("1");
		d.findViewById(R.id.food_detail_collect_img).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.food_detail_pinglun).performClick();
		assertEquals("请登录后再评论", ShadowToast.getTextOfLatestToast());
		// Neither refusal may open another screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	// Rule: server down → the detail says "网络异常"; a comment list with count 0 shows the empty row and fetches nothing.
	@Test
	public void serverDown() throws Exception {
		server.stop();
		Robolectric.buildActivity(FoodActivity.class, new Intent().putExtra("id", "201")).setup();
		waitToast("网络异常");
		Intent i = new Intent().putExtra("attId", "202").putExtra("title", "老街饺子馆").putExtra("count", 0);
		FoodCommentList l = Robolectric.buildActivity(FoodCommentList.class, i).setup().get();
		assertEquals(View.VISIBLE, l.findViewById(R.id.comment_text_null).getVisibility());
		// An empty loading layout shows that no request was started.
		assertEquals(0, ((ViewGroup) l.findViewById(R.id.loading_layout_scen_comment)).getChildCount());
	}

	// Rule: a reply that is not JSON shows the network error on each screen; a favourite after a share gets its own reply.
	@Test
	public void plainReplies() throws Exception {
		FoodActivity d = open("1");
		// This first share succeeds, so the later failures come from the plain reply and not from
		// the screen.
		d.findViewById(R.id.food_detail_share).performClick();
		waitToast("分享成功");
		// From here on the server answers with this text instead of JSON.
		server.replyPlain("服务器错误");
		d.findViewById(R.id.food_detail_collect_img).performClick();
		waitToast("网络异常");
		d.findViewById(R.id.food_detail_share).performClick();
		waitToast("网络异常");
		Robolectric.buildActivity(FoodActivity.class, new Intent().putExtra("id", "201")).setup();
		waitToast("网络异常");
		Intent i = new Intent().putExtra("attId", "201").putExtra("title", "渔家海鲜馆").putExtra("count", 1);
		Robolectric.buildActivity(FoodCommentList.class, i).setup();
		waitToast("网络异常");
		FoodCommentActivity w = Robolectric.buildActivity(FoodCommentActivity.class, i).setup().get();
		w.findViewById(R.id.comment_detail_img5).performClick();
		w.findViewById(R.id.comment_submit).performClick();
		waitToast("网络异常");
		FoodListActivity a = Robolectric.buildActivity(FoodListActivity.class).setup().get();
		// The list shows its error in the loading view, not in a toast.
		TestSupport.waitFor(() -> "网络异常，无法访问相关数据".equals(text(a, R.id.loading_data_textview)));
	}

	private static FoodActivity open(String count) throws Exception {
		Intent i = new Intent().putExtra("id", "201").putExtra("title", "渔家海鲜馆");
		FoodActivity d = Robolectric.buildActivity(FoodActivity.class, i).setup().get();
		// Returns only once food_jinshi_title has text, that is, after the detail has loaded.
		TestSupport.waitText(d.getWindow().getDecorView(), R.id.food_jinshi_title);
		assertEquals("评论(" + count + ")", text(d, R.id.food_detail_pinglun));
		return d;
	}
}
