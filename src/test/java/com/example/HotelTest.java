/*
 * Exercises the hotel screens end to end under Robolectric: the list with its order tabs, popup
 * filters and nearby entry, the detail with favourite, share and comments, and the room page
 * through booking to confirmation. Failure paths stop the server or make it answer with plain
 * text. Screens are chained by hand: each test takes the intent an activity started through
 * next(), builds the target activity from it and, for screens that return a result, hands the
 * result back with receiveResult. The package-visible helpers read rows through the adapter rather
 * than through on-screen children.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.activity.TestLocationAroundSearchActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.hotel.activity.HotelBookActivity;
import com.example.hotel.activity.HotelCommentActivity;
import com.example.hotel.activity.HotelCommentList;
import com.example.hotel.activity.HotelFilterActivity;
import com.example.hotel.activity.HotelRoomActivity;
import com.example.hotel.activity.HotelsListActivity;
import com.example.scene.activity.ConfirmBookActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HotelTest extends TestSupport {

	// Job 8: list orders (popularity, price, distance), price and level filters, nearby, row click, row book with its name.
	@Test
	public void listOrdersFiltersAndOpens() throws Exception {
		// The position is set before the list is built so the distance order has a location to
		// sort by.
		locate(39.05, 121.999);
		HotelsListActivity a = Robolectric.buildActivity(HotelsListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.scence_listview);
		RadioGroup tabs = a.findViewById(R.id.radio_group_scencelist);
		waitRow(lv, 0, "海景大酒店");
		// Tab 2 is the price order and tab 0 the distance order, as the later tests also use them.
		tabs.getChildAt(2).performClick();
		waitRow(lv, 0, "青年旅舍");
		tabs.getChildAt(0).performClick();
		waitRow(lv, 0, "渔港宾馆");
		// Popup row 1 with option 1 leaves five hotels; popup row 2 with option 3 then leaves two.
		filter(a, 1, 1);
		waitRow(lv, 0, "蓝湾精品酒店");
		assertEquals(5, lv.getAdapter().getCount());
		filter(a, 2, 3);
		waitRow(lv, 1, "青年旅舍");
		assertEquals(2, lv.getAdapter().getCount());
		// Popup row 0 is not a filter; it starts the nearby search screen, and its intent is taken
		// before the row click queues another.
		popup(a, 0);
		assertEquals(TestLocationAroundSearchActivity.class.getName(), next(a).getComponent().getClassName());
		// next() removes the intent it returns, so each call sees only what the click just before
		// it started.
		shadowOf(lv).performItemClick(0);
		Intent detail = next(a);
		assertEquals(HotelActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("107", detail.getStringExtra("id"));
		// The booking button inside row 0 passes that hotel's name as title.
		row(lv, 0).findViewById(R.id.scenlist_yuding_btn).performClick();
		Intent book = next(a);
		assertEquals(HotelBookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("金港快捷酒店", book.getStringExtra("title"));
	}

	// Job 8: detail data, favourite, share, comment list and post; back on the detail the count follows.
	@Test
	public void detailFavouriteShareComments() throws Exception {
		// The argument is the expected comment count on the comment button, one before anything is
		// posted.
		HotelActivity d = open("1");
		assertEquals("海景大酒店临海而建，客房舒适。", text(d, R.id.hotel_main_summary));
		d.findViewById(R.id.hotel_main_collect_img).performClick();
		waitToast("收藏成功");
		d.findViewById(R.id.hotel_main_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next(d).getAction());
		waitToast("分享成功");
		d.findViewById(R.id.hotel_main_pinglun).performClick();
		Intent li = next(d);
		// The list is kept as a controller so its lifecycle can be cycled later to make it fetch
		// again.
		ActivityController<HotelCommentList> lc = Robolectric.buildActivity(HotelCommentList.class, li).setup();
		final ListView lv = lc.get().findViewById(R.id.comment_listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lc.get().findViewById(R.id.rightButton).performClick();
		HotelCommentActivity w = Robolectric.buildActivity(HotelCommentActivity.class, next(lc.get())).setup().get();
		w.findViewById(R.id.comment_submit).performClick();
		assertEquals("请选择评价星级", ShadowToast.getTextOfLatestToast());
		// Picking a star level is what the first submit lacked.
		w.findViewById(R.id.comment_detail_img4).performClick();
		((EditText) w.findViewById(R.id.comment_detail_context)).setText("很安静");
		w.findViewById(R.id.comment_submit).performClick();
		TestSupport.waitFor(w::isFinishing);
		// Cycling from pause through resume replays the list being covered and shown again. The
		// test then expects two comments, the new one at position 1.
		lc.pause().stop().restart().start().resume();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("很安静", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.comment_list_main)).getText().toString());
		lc.get().findViewById(R.id.goback).performClick();
		// The detail started the list for a result, so that code and intent are delivered back to
		// it, and its comment label must then read 评论(2).
		shadowOf(d).receiveResult(li, shadowOf(lc.get()).getResultCode(), shadowOf(lc.get()).getResultIntent());
		TestSupport.waitFor(() -> "评论(2)".equals(text(d, R.id.hotel_main_pinglun)));
	}

	// Rule: logged out, the favourite gets the server's refusal and the comment list is refused.
	@Test
	public void loggedOutRefused() throws Exception {
		// A null sign-in leaves no user. The favourite refusal comes from the server, hence
		// waitToast, while the comment button refuses at once and starts nothing.
		TestSupport.signIn(null);
		HotelActivity d = open("1");
		d.findViewById(R.id.hotel_main_collect_img).performClick();
		waitToast("请先登录");
		d.findViewById(R.id.hotel_main_pinglun).performClick();
		assertEquals("请登录后再评论", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	// Job 8: room page as my favourites opens it → booking (count floors at 0, total follows) → confirm with name, count, total, date.
	@Test
	public void roomBookConfirm() throws Exception {
		Intent i = new Intent().putExtra("id", "301").putExtra("title", "豪华海景房");
		HotelRoomActivity r = Robolectric.buildActivity(HotelRoomActivity.class, i).setup().get();
		assertEquals("海景大酒店", TestSupport.waitText(r.getWindow().getDecorView(), R.id.hotel_room_hotelname));
		assertEquals("￥880", text(r, R.id.hotel_room_price));
		r.findViewById(R.id.hotel_room_book_btn).performClick();
		HotelBookActivity b = Robolectric.buildActivity(HotelBookActivity.class, next(r)).setup().get();
		// Idling the main looper runs posted UI work so the price views are filled before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥120", text(b, R.id.hotelbook_final_price));
		// Worked count: the total of ￥120 is one unit, so the count starts at 1. Two minus clicks
		// bring it to 0 and no lower, three plus clicks reach 3, and 3 × 120 gives ￥360.
		b.findViewById(R.id.hotelbook_min).performClick();
		b.findViewById(R.id.hotelbook_min).performClick();
		for (int k = 0; k < 3; k++)
			b.findViewById(R.id.hotelbook_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(b, R.id.hotelbook_number));
		assertEquals("￥360", text(b, R.id.hotelbook_final_price));
		// The month argument counts from zero, as DatePicker does, so 9 appears as month 10 on the
		// confirm page.
		TestSupport.chooseDate(b, R.id.hotelbook_playdate, 2027, 9, 12);
		b.findViewById(R.id.hotel_submit_order_btn).performClick();
		ConfirmBookActivity c = Robolectric.buildActivity(ConfirmBookActivity.class, next(b)).setup().get();
		assertEquals("3", text(c, R.id.scen_confirmbook_number));
		assertEquals("￥360", text(c, R.id.scen_confirmbook_totel));
		assertEquals("豪华海景房", text(c, R.id.scen_confirmbook_scetext));
		assertEquals("2027-10-12", text(c, R.id.scen_confirmbook_playdate));
	}

	// Rule: server down → the list shows the error view; a comment list with count 0 shows the empty row and fetches nothing.
	@Test
	public void serverDown() throws Exception {
		server.stop();
		final HotelsListActivity a = Robolectric.buildActivity(HotelsListActivity.class).setup().get();
		TestSupport.waitFor(() -> "网络异常，无法访问相关数据".equals(text(a, R.id.loading_data_textview)));
		// With count 0 in the extras the comment list shows its empty view and adds nothing to its
		// loading layout.
		Intent i = new Intent().putExtra("attId", "102").putExtra("title", "海湾国际饭店").putExtra("count", 0);
		HotelCommentList l = Robolectric.buildActivity(HotelCommentList.class, i).setup().get();
		assertEquals(View.VISIBLE, l.findViewById(R.id.comment_text_null).getVisibility());
		assertEquals(0, ((ViewGroup) l.findViewById(R.id.loading_layout_scen_comment)).getChildCount());
	}

	// Rule: a favourite after a share and a price order after the first list get their own replies, and one that is not JSON shows the error.
	@Test
	public void plainRepliesAfterGoodOnes() throws Exception {
		HotelActivity d = open("1");
		d.findViewById(R.id.hotel_main_share).performClick();
		waitToast("分享成功");
		final HotelsListActivity a = Robolectric.buildActivity(HotelsListActivity.class).setup().get();
		waitRow(a.findViewById(R.id.scence_listview), 0, "海景大酒店");
		// From here the server answers with this non-JSON body. The favourite, price order,
		// comment list and comment post below are each expected to surface 网络异常.
		server.replyPlain("服务器错误");
		d.findViewById(R.id.hotel_main_collect_img).performClick();
		waitToast("网络异常");
		((RadioGroup) a.findViewById(R.id.radio_group_scencelist)).getChildAt(2).performClick();
		TestSupport.waitFor(() -> "网络异常，无法访问相关数据".equals(text(a, R.id.loading_data_textview)));
		Intent i = new Intent().putExtra("attId", "101").putExtra("title", "海景大酒店").putExtra("count", 1);
		Robolectric.buildActivity(HotelCommentList.class, i).setup();
		waitToast("网络异常");
		// The comment writer is built from the list's intent, so it reads attId and title from the
		// same extras.
		HotelCommentActivity w = Robolectric.buildActivity(HotelCommentActivity.class, i).setup().get();
		w.findViewById(R.id.comment_detail_img4).performClick();
		w.findViewById(R.id.comment_submit).performClick();
		waitToast("网络异常");
	}

	// Rule: a filter picked after the first list failed shows its list, whose rows open their hotel.
	@Test
	public void filterAfterFailedFirstLoad() throws Exception {
		server.replyPlain("服务器错误");
		final HotelsListActivity a = Robolectric.buildActivity(HotelsListActivity.class).setup().get();
		TestSupport.waitFor(() -> "网络异常，无法访问相关数据".equals(text(a, R.id.loading_data_textview)));
		// Passing null lets the requests that follow get normal replies again after the failed
		// first load.
		server.replyPlain(null);
		filter(a, 1, 1);
		waitRow(a.findViewById(R.id.scence_listview), 0, "蓝湾精品酒店");
		// text() returns null for a view not in the layout, so this checks the loading view was
		// removed once the rows arrived.
		assertNull(text(a, R.id.loading_data_textview));
		shadowOf((ListView) a.findViewById(R.id.scence_listview)).performItemClick(0);
		assertEquals(HotelActivity.class.getName(), next(a).getComponent().getClassName());
	}

	// Rule: location stopped by a pause starts again on resume, so the distance order has a position.
	@Test
	public void locationAfterPause() throws Exception {
		// No location is set before start; it is set while paused, so only the resume can pick it
		// up.
		ActivityController<HotelsListActivity> c = Robolectric.buildActivity(HotelsListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.scence_listview);
		waitRow(lv, 0, "海景大酒店");
		c.pause();
		locate(39.05, 121.999);
		c.resume();
		// Idling delivers work posted on resume before the distance tab is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((RadioGroup) c.get().findViewById(R.id.radio_group_scencelist)).getChildAt(0).performClick();
		waitRow(lv, 0, "渔港宾馆");
	}

	/**
	 * Opens the detail of hotel 101 and waits until its comment button reads 评论(count).
	 */
	private static HotelActivity open(String count) throws Exception {
		Intent i = new Intent().putExtra("id", "101").putExtra("title", "海景大酒店");
		HotelActivity d = Robolectric.buildActivity(HotelActivity.class, i).setup().get();
		assertEquals("评论(" + count + ")", TestSupport.waitText(d.getWindow().getDecorView(), R.id.hotel_main_pinglun));
		return d;
	}

	/**
	 * The popup is found as the application's latest PopupWindow, so this clicks a row of the one
	 * that rightButton just opened.
	 */
	private static void popup(Activity a, int row) {
		a.findViewById(R.id.rightButton).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf((ListView) content.findViewById(R.id.lv_popup_list)).performItemClick(row);
	}

	/**
	 * Runs a full filter round. The popup row must start the picker with filterkey "hotel" and
	 * arraynum equal to the row. The option is clicked once the options list has an adapter, and
	 * the picker's result goes back to the list through receiveResult; callers then wait for the
	 * new rows.
	 */
	private static void filter(HotelsListActivity a, int popupRow, int option) throws Exception {
		popup(a, popupRow);
		Intent pick = next(a);
		assertEquals("hotel", pick.getStringExtra("filterkey"));
		assertEquals(popupRow, pick.getIntExtra("arraynum", 0));
		HotelFilterActivity f = Robolectric.buildActivity(HotelFilterActivity.class, pick).setup().get();
		final ListView lv = f.findViewById(R.id.filter_listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(option);
		shadowOf(a).receiveResult(pick, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
	}

	/**
	 * Sets the last known position of the gps provider on the shadow LocationManager, in degrees.
	 */
	static void locate(double lat, double lng) {
		Location here = new Location("gps");
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Polls until the adapter holds more than i rows and row i's name equals title.
	 */
	static void waitRow(final ListView lv, final int i, final String title) throws Exception {
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > i
				&& title.equals(((TextView) row(lv, i).findViewById(R.id.scenlist_name_text)).getText().toString()));
	}

	/**
	 * Returns null instead of throwing when the view is absent.
	 */
	static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		return t == null ? null : t.getText().toString();
	}
}
