/*
 * Starts the stub server, signs in a user and builds MainActivity, then prints the app name and
 * five home-page sections. Each section is one line: its heading followed by the text of each
 * listed view. The test asserts nothing; it only prints.
 */
package com.example;

import android.app.Activity;

import com.example.activity.MainActivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: runs the app's launcher under Robolectric against the replacement server and prints the home page. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() throws Exception {
		StubServer server = TestSupport.startServer();
		TestSupport.signIn("zhangsan");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		print(main, "今日推荐", R.id.today_count_text, R.id.today_detail_text);
		print(main, "本月热点", R.id.month_count_text, R.id.month_detail_text);
		print(main, "推荐酒店", R.id.main_hotels_text1, R.id.main_hotels_text2, R.id.main_hotels_text3);
		print(main, "推荐餐厅", R.id.main_dinner_text1, R.id.main_dinner_text2, R.id.main_dinner_text3);
		print(main, "推荐景点", R.id.main_scene_text1, R.id.main_scene_text2, R.id.main_scene_text3);
		server.stop();
	}

	/**
	 * Waits for each view id in turn through TestSupport.waitText, so text that arrives
	 * asynchronously is printed. Values follow the full-width colon, each preceded by one space;
	 * for example, 今日推荐 with two ids gives "今日推荐： a b".
	 */
	private static void print(Activity main, String heading, int... ids) throws Exception {
		StringBuilder line = new StringBuilder(heading + "：");
		for (int id : ids)
			line.append(' ').append(TestSupport.waitText(main.getWindow().getDecorView(), id));
		System.out.println(line);
	}
}
