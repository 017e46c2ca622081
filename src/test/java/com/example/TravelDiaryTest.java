/*
 * Covers the travel diary in the "my" space: an empty list, writing with validation, the filled
 * list, the detail with favourite and share, then deletion, plus two failure rules. Each screen is
 * built from the intent the previous one started, read through Robolectric's shadow. Server-backed
 * loads are awaited with waitFor and waitText. The collection and share lists are checked through
 * helpers from MyCollectionShareTest.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static com.example.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.customview.CommonTopView;
import com.example.myspace.activity.DiaryDetailActivity;
import com.example.myspace.activity.DiaryEditActivity;
import com.example.myspace.activity.MyCollectionActivity;
import com.example.myspace.activity.MyDiaryActivity;
import com.example.myspace.activity.MyShareActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TravelDiaryTest extends TestSupport {
	/**
	 * This is the list's no-item text. It is checked before any diary exists and again after the
	 * delete.
	 */
	private static final String EMPTY = "暂无旅游日志哦，快去写一篇吧~";

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Waits until the title shows text, which means the detail has loaded from the server, before
	 * callers read its fields.
	 */
	private static Activity detail(Intent i) throws Exception {
		Activity d = Robolectric.buildActivity(DiaryDetailActivity.class, i).setup().get();
		waitText(d.getWindow().getDecorView(), R.id.diary_detail_title);
		return d;
	}

	// Job 13: a diary is written (empty title or text refused), listed, opened, favourited and shared (both lists open it again), and deleted.
	@Test
	public void writeListDetailDelete() throws Exception {
		TestSupport.signIn("zhangsan");
		Activity list = Robolectric.buildActivity(MyDiaryActivity.class).setup().get();
		TextView none = list.findViewById(R.id.my_space_no_item_text);
		waitFor(() -> EMPTY.equals(none.getText().toString()));
		((CommonTopView) list.findViewById(R.id.my_space_topview_common)).getRightButton().performClick();
		Activity edit = Robolectric.buildActivity(DiaryEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		text(edit, R.id.diary_neirong, "看日出");
		edit.findViewById(R.id.diary_submit).performClick();
		// With only content filled, the title rule fires first, and the toast is read at once
		// because validation never reaches the server.
		assertEquals("主标题不能为空", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.diary_detail_title, "海边日记");
		text(edit, R.id.diary_neirong, "");
		edit.findViewById(R.id.diary_submit).performClick();
		assertEquals("您还没有编辑内容", ShadowToast.getTextOfLatestToast());
		// While either check fails, no screen is started.
		assertNull(shadowOf(edit).getNextStartedActivity());
		text(edit, R.id.diary_sub_title, "第一天");
		text(edit, R.id.diary_neirong, "看日出");
		edit.findViewById(R.id.diary_submit).performClick();
		waitToast("保存成功");
		assertTrue(edit.isFinishing());
		// Saving finishes the editor and starts the list again, so the new list is built from that
		// intent.
		list = Robolectric.buildActivity(MyDiaryActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		ListView l = list.findViewById(R.id.collect_listview);
		// Waits for the reload to show exactly the one saved diary.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		// A fresh row is built with no recycled view. Its delete button is used at the end, so the
		// row must keep a working listener.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("第一天", ((TextView) row.findViewById(R.id.diary_list_subtitle)).getText().toString());
		shadowOf(l).performItemClick(0);
		// This intent is kept because its "id" extra identifies the diary that the collection and
		// share lists must open again.
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity d = detail(opened);
		assertEquals("海边日记", ((TextView) d.findViewById(R.id.diary_detail_title)).getText().toString());
		assertEquals("看日出", ((TextView) d.findViewById(R.id.diary_detail_text)).getText().toString());
		assertEquals("zhangsan", ((TextView) d.findViewById(R.id.diary_detail_author)).getText().toString());
		d.findViewById(R.id.diary_detail_collect_img11).performClick();
		waitToast("收藏成功");
		// After a successful favourite the button stops taking clicks, so the same favourite
		// cannot be sent twice.
		assertFalse(d.findViewById(R.id.diary_detail_collect_img11).isClickable());
		d.findViewById(R.id.diary_detail_share12).performClick();
		// The share sheet opens immediately, and the share is only recorded on the server
		// afterwards, which is what the success toast reports.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		waitToast("分享成功");
		// Each list must hold exactly one entry, and tapping row 0 must open the diary detail with
		// the same id.
		for (Class<? extends Activity> c : new Class[] { MyCollectionActivity.class, MyShareActivity.class }) {
			Activity mine = Robolectric.buildActivity(c).setup().get();
			MyCollectionShareTest.open(mine, MyCollectionShareTest.list(mine, 1), 0, DiaryDetailActivity.class, opened.getStringExtra("id"));
		}
		row.findViewById(R.id.diary_delete_img).performClick();
		waitToast("删除成功");
		waitFor(() -> EMPTY.equals(none.getText().toString()));
	}

	// Rule: a diary favourite that fails after a share succeeded says "网络异常" and leaves it not favourited.
	@Test
	public void failedFavouriteAfterShareSaysNetworkError() throws Exception {
		// The detail is opened straight from an id, without going through the list.
		Activity d = detail(new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("id", "1"));
		failedFavouriteAfterShare(d, R.id.diary_detail_share12, R.id.diary_detail_collect_img11);
	}

	// Rule: signed out, the diary favourite is refused with its message; share still opens the share sheet.
	@Test
	public void signedOutFavouriteRefused() throws Exception {
		// Signing out clears the stored message and sets ConstantData.USERCODE to empty, so the
		// detail sees no user.
		TestSupport.signIn(null);
		Activity d = detail(new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("id", "1"));
		d.findViewById(R.id.diary_detail_collect_img11).performClick();
		// The refusal is read at once: no request is made when no one is signed in.
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.diary_detail_share12).performClick();
		// Sharing does not depend on being signed in.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
	}
}
