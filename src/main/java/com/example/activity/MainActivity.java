/*
 * Keeps a three-page pager in step with a row of page tabs and routes the other buttons to their
 * screens. Checking a page tab moves the pager to that radio's child index, and a swipe checks the
 * radio at the new page index. Bottom-tab clicks and "my" dialog choices are mapped to screens by
 * index through two class arrays. A static reference to the live screen lets setBottomTab work
 * from elsewhere between onCreate and onDestroy.
 */
package com.example.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.fragment.AllClassesFragment;
import com.example.fragment.CityFragment;
import com.example.fragment.HomeFragment;
import com.example.myspace.activity.MyCollectionActivity;
import com.example.myspace.activity.MyDiaryActivity;
import com.example.myspace.activity.MyPartnerActivity;
import com.example.myspace.activity.MyPathActivity;
import com.example.myspace.activity.MyPicturesActivity;
import com.example.myspace.activity.MyShareActivity;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.setting.activity.SettingActivity;
import com.example.viewpager_fragment.R;

/**
 * Start screen: the search entry and the "my" list on top, the home, category and video pages in a
 * pager with three page tabs, and the bottom tabs; every bottom tab but home (0) opens its screen.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Indexed by a bottom tab's child position, so its order must follow the tab layout; slot 0 is
	 * null because tab 0 never gets a click listener.
	 */
	private static final Class<?>[] TAB_SCREENS = { null, TestLocationAroundSearchActivity.class,
			MyCollectionActivity.class, MyShareActivity.class, SettingActivity.class };
	/**
	 * Order must match the four dialog items, because the chosen item's index selects the screen.
	 */
	private static final Class<?>[] MY_SCREENS = { MyDiaryActivity.class, MyPathActivity.class,
			MyPartnerActivity.class, MyPicturesActivity.class };
	/**
	 * Static so setBottomTab can reach the running screen; it is cleared in onDestroy.
	 */
	private static MainActivity instance;
	private ViewPager pager;
	private RadioGroup pageTabs;
	private RadioGroup bottomTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// Loads the saved user name into the global user code once when the home screen starts.
		ConstantData.USERCODE = (String) new MySharedPreference(this).getMessage().get("name");
		findViewById(R.id.main_search).setOnClickListener(this);
		findViewById(R.id.main_my).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.main_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Builds a new fragment per position: 0 gives home, 1 all classes, and any other
				// position city.
				return position == 0 ? new HomeFragment() : position == 1 ? new AllClassesFragment() : new CityFragment();
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		pageTabs = (RadioGroup) findViewById(R.id.main_page_tabs);
		pageTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page index is the checked radio's position among the group's children, so
				// the first three radios must be ordered like pages 0 to 2.
				pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// A swipe checks the matching radio, which fires the checked-change listener above with
		// the index the pager already shows.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) pageTabs.getChildAt(position)).setChecked(true);
			}
		});
		bottomTabs = (RadioGroup) findViewById(R.id.main_bottom_tabs);
		// Starts at 1, so tab 0 keeps plain radio behaviour and never reaches the default branch
		// of onClick.
		for (int i = 1; i < TAB_SCREENS.length; i++)
			bottomTabs.getChildAt(i).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.main_my:
			new AlertDialog.Builder(this).setItems(new String[] { "我的旅游日志", "我的行程", "同行人", "我的图集" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(MainActivity.this, MY_SCREENS[which]));
						}
					}).show();
			break;
		default:
			// Any other clicked view is a bottom tab; for example, the child at index 2 opens
			// MyCollectionActivity.
			startActivity(new Intent(this, TAB_SCREENS[bottomTabs.indexOfChild(v)]));
			break;
		}
	}

	/** Checks the given bottom tab of the running main screen, if there is one. */
	public static void setBottomTab(int index) {
		// Does nothing when no home screen is alive, for example after its onDestroy.
		if (instance != null)
			((RadioButton) instance.bottomTabs.getChildAt(index)).setChecked(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
