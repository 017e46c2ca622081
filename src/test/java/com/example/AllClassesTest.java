/*
 * Checks that each tile of the category grid opens the right screen, once in the main activity and
 * once in the picture-tile fragment hosted on its own. Both tests share SCREENS, indexed by tile
 * position, and assertTiles clicks each tile in turn and compares the activity it started.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.example.activity.ApplyActivity;
import com.example.activity.FunListActivity;
import com.example.activity.JourListActivity;
import com.example.activity.MainActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.activity.ServiceListActivity;
import com.example.activity.ShoppingListActivity;
import com.example.food.activity.FoodListActivity;
import com.example.fragment.AllClassesFragmentTest;
import com.example.hotel.activity.HotelsListActivity;
import com.example.scene.activity.ScenceListAcitivity;
import com.example.viewpager_fragment.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AllClassesTest extends TestSupport {
	/**
	 * Must follow the grid's tile order; the null at index 7 means that tile must start nothing.
	 */
	private static final Class<?>[] SCREENS = { ScenceListAcitivity.class, FoodListActivity.class, HotelsListActivity.class,
			FunListActivity.class, ShoppingListActivity.class, ServiceListActivity.class, JourListActivity.class, null,
			MipcaActivityCapture.class };

	// Job 3: each tile of the main screen's category grid opens its screen; the apply tile opens nothing.
	@Test
	public void categoryTilesOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid is only reached after switching to the classes page.
		main.findViewById(R.id.main_page_classes).performClick();
		assertTiles(main, (GridView) main.findViewById(R.id.home_page_gridview), SCREENS);
	}

	// Job 3: the picture-tile variant opens the apply form from its apply tile.
	@Test
	public void pictureGridApplyTileOpensApplyForm() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AllClassesFragmentTest()).commit();
		// Runs the queued fragment transaction, so the grid exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Cloned, so replacing index 7 leaves SCREENS unchanged for the other test.
		Class<?>[] screens = SCREENS.clone();
		screens[7] = ApplyActivity.class;
		assertTiles(host, (GridView) host.findViewById(R.id.home_page_gridview), screens);
	}

	private static void assertTiles(FragmentActivity host, GridView grid, Class<?>[] screens) {
		// A grid with more or fewer tiles than listed fails here, before any click.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The clicked view is null and the id equals the position.
			grid.performItemClick(null, i, i);
			// Robolectric removes the intent it returns, so each click is checked only against the
			// activity it started.
			Intent started = shadowOf(host).getNextStartedActivity();
			if (screens[i] == null)
				assertNull(started);
			else
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
