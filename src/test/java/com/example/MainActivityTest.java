/*
 * Checks the home activity: its server-filled header, the view pager kept in step with the page
 * tabs, the nine-entry grid, and the video page grid. It also checks that the search entry, the
 * four bottom tabs after home and the four items of the my-space dialog each start their matching
 * screen. A second test expects the home tab to be checked again once a screen opened from a
 * bottom tab is destroyed.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.activity.MainActivity;
import com.example.activity.SearchActivity;
import com.example.activity.TestLocationAroundSearchActivity;
import com.example.myspace.activity.MyCollectionActivity;
import com.example.myspace.activity.MyDiaryActivity;
import com.example.myspace.activity.MyPartnerActivity;
import com.example.myspace.activity.MyPathActivity;
import com.example.myspace.activity.MyPicturesActivity;
import com.example.myspace.activity.MyShareActivity;
import com.example.setting.activity.SettingActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends TestSupport {

	// Job 1: home page from the server, page tabs and swipes, bottom tabs and entries start their screens.
	@Test
	public void startShowsHomeAndOpensEveryScreen() throws Exception {
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The header count comes from the server, so it is awaited.
		assertTrue(TestSupport.waitText(main.getWindow().getDecorView(), R.id.today_count_text).contains("4050"));
		final ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		main.findViewById(R.id.main_page_classes).performClick();
		// The tab click moves the pager; the reverse link is checked next by setting page 2 and
		// expecting the video tab checked.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(9, ((GridView) main.findViewById(R.id.home_page_gridview)).getAdapter().getCount());
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) main.findViewById(R.id.main_page_video)).isChecked());
		// The video grid and its adapter may not exist until that page is built and filled, so
		// both are checked for null.
		TestSupport.waitFor(() -> {
			GridView videos = (GridView) main.findViewById(R.id.video_page_gridview);
			return videos != null && videos.getAdapter() != null && videos.getAdapter().getCount() > 0;
		});
		main.findViewById(R.id.main_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_bottom_tabs);
		Class<?>[] tabScreens = { TestLocationAroundSearchActivity.class, MyCollectionActivity.class, MyShareActivity.class, SettingActivity.class };
		for (int i = 0; i < 4; i++) {
			// Child 0 is the home tab, so child i + 1 maps to tabScreens[i]. Each
			// getNextStartedActivity call removes the intent it checks.
			tabs.getChildAt(i + 1).performClick();
			assertEquals(tabScreens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		Class<?>[] myScreens = { MyDiaryActivity.class, MyPathActivity.class, MyPartnerActivity.class, MyPicturesActivity.class };
		for (int i = 0; i < 4; i++) {
			// Each click opens a new dialog, and item i of the latest one must start myScreens[i].
			main.findViewById(R.id.main_my).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(myScreens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// Job 1: closing a bottom-tab screen checks the home tab again.
	@Test
	public void closingTabScreenChecksHomeTab() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_collect).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_collect)).isChecked());
		Intent started = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(MyCollectionActivity.class, started).setup().destroy();
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
	}
}
