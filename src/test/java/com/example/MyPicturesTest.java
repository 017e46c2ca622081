/*
 * Drives the my-pictures screen under Robolectric against the test server. The first test opens
 * the list, follows a row into the post screen and a grid picture into the big-picture screen.
 * Each screen is built from the intent that the previous click recorded through
 * shadowOf(...).getNextStartedActivity(), so every step depends on the click before it. The second
 * test covers a user with no posts and then a stopped server.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.activity.PublishedActivity;
import com.example.customview.CommonTopView;
import com.example.myspace.activity.MyBigPicActivity;
import com.example.myspace.activity.MyPicturesActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPicturesTest extends TestSupport {

	// Job 15: my pictures → a post shows its text and pictures; a picture opens big at its place.
	@Test
	public void postAndBigPicture() throws Exception {
		MyPicturesActivity pics = Robolectric.buildActivity(MyPicturesActivity.class).setup().get();
		ListView list = ItineraryTest.list(pics, R.id.listview_mypictures, 2);
		shadowOf(list).performItemClick(0);
		PublishedActivity post = Robolectric.buildActivity(PublishedActivity.class,
				shadowOf(pics).getNextStartedActivity()).setup().get();
		assertEquals("海边的早晨", TestSupport.waitText(post.getWindow().getDecorView(), R.id.published_content));
		assertEquals(2, ((ViewGroup) post.findViewById(R.id.published_img_layout)).getChildCount());
		// The grid comes from row 0, the same post opened above. Its adapter view for position 1
		// is built directly and clicked, so the intent started next should carry img_position 1.
		GridView grid = (GridView) ItineraryTest.row(list, 0).findViewById(R.id.gridview_mypic);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.mypic_grid_list).performClick();
		Intent i = shadowOf(pics).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("img_position", -1));
		MyBigPicActivity big = Robolectric.buildActivity(MyBigPicActivity.class, i).setup().get();
		// "2/2" is the expected title for picture index 1 in a post that has two pictures, read as
		// one-based position over count.
		assertEquals("2/2", ((CommonTopView) big.findViewById(R.id.my_big_pic_topview)).getAppTitle().getText().toString());
		final ImageView img = (ImageView) big.findViewById(R.id.my_big_pic_img);
		// Polls until the image view holds a BitmapDrawable 320 pixels wide. This shows that the
		// picture itself has loaded, not only that some drawable is set.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 320);
	}

	// Rules: a user without posts sees the empty page; a failed load shows the error view.
	@Test
	public void noPostsAndNetworkFailure() throws Exception {
		// Signs in as a user who, per the test server, has no posts, so the first screen shows the
		// empty-page text.
		TestSupport.signIn("wangwu");
		MyPicturesActivity none = Robolectric.buildActivity(MyPicturesActivity.class).setup().get();
		assertEquals("暂无图集哦，快去拍一张吧~", TestSupport.waitText(none.getWindow().getDecorView(), R.id.my_space_no_item_text));
		// The server is stopped before the second activity is built, so its load fails. The error
		// view is filled in later, so the test waits for children before it reads the text.
		server.stop();
		MyPicturesActivity failed = Robolectric.buildActivity(MyPicturesActivity.class).setup().get();
		final ViewGroup error = (ViewGroup) failed.findViewById(R.id.loading_layout_mypictures_list_id);
		waitFor(() -> error.getChildCount() > 0);
		assertEquals("网络异常，无法访问相关数据", ItineraryTest.text(error, R.id.loading_data_textview));
	}
}
