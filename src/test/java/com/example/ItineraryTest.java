/*
 * Walks the trip pages: creating a trip through the create screen with its scene picker and date,
 * seeing it listed, editing and deleting it, and reading its partners. The field path holds the
 * trip list controller that createTrip builds, and open and submit use it, so createTrip runs
 * first in the tests that need them. While a create or edit screen is open the trip page is
 * stopped. Submit restarts it so it loads again.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.ChoseAddActivity;
import com.example.myspace.activity.CreatePathActivity;
import com.example.myspace.activity.MyPartnerActivity;
import com.example.myspace.activity.MyPathActivity;
import com.example.myspace.activity.PartnerListActivity;
import com.example.viewpager_fragment.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ItineraryTest extends TestSupport {
	private ActivityController<MyPathActivity> path;

	/**
	 * Waits for exactly count rows, so it also waits through a reload that changes the count.
	 */
	static ListView list(android.app.Activity a, int id, final int count) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
		return l;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Clicks the button, stops the trip page as a covering screen would, and builds the create
	 * screen from the intent the click started.
	 */
	private CreatePathActivity open(View button) {
		button.performClick();
		path.pause().stop();
		return Robolectric.buildActivity(CreatePathActivity.class, shadowOf(path.get()).getNextStartedActivity()).setup().get();
	}

	private void chooseScene(CreatePathActivity create, String title) throws Exception {
		create.findViewById(R.id.createpath_choose_scen).performClick();
		// The scene picker is started for a result with request code 10. Its twelve rows are
		// searched by the title in each row's map.
		ShadowActivity.IntentForResult req = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(10, req.requestCode);
		ChoseAddActivity chose = Robolectric.buildActivity(ChoseAddActivity.class, req.intent).setup().get();
		ListView l = list(chose, R.id.chose_add_listview, 12);
		int i = 0;
		while (!title.equals(((Map<?, ?>) l.getAdapter().getItem(i)).get("title")))
			i++;
		shadowOf(l).performItemClick(i);
		shadowOf(create).receiveResult(req.intent, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
		assertEquals(title, text(create, R.id.createpath_choose_scen));
	}

	private ListView submit(CreatePathActivity create) throws Exception {
		final ListView l = (ListView) path.get().findViewById(R.id.listview_mypath);
		// The old adapter is kept so the wait below ends only when the restarted page has set a
		// new one.
		final Object old = l.getAdapter();
		create.findViewById(R.id.btn_create_mypath).performClick();
		waitFor(create::isFinishing);
		path.restart().resume();
		waitFor(() -> l.getAdapter() != old);
		// Two rows: the saved trip first plus one more. With no trips the list holds a single row.
		assertEquals(2, l.getAdapter().getCount());
		return l;
	}

	private ListView createTrip() throws Exception {
		path = Robolectric.buildActivity(MyPathActivity.class).setup();
		ListView l = list(path.get(), R.id.listview_mypath, 1);
		// With no trips, the single row is clicked and the create screen is built from what it
		// starts.
		CreatePathActivity create = open(row(l, 0));
		// Submitting before the form is complete checks that the scene is demanded before the
		// date.
		create.findViewById(R.id.btn_create_mypath).performClick();
		assertEquals("您还没有选择景点", ShadowToast.getTextOfLatestToast());
		chooseScene(create, "海滨地质公园");
		create.findViewById(R.id.btn_create_mypath).performClick();
		assertEquals("您还没有选择出游日期", ShadowToast.getTextOfLatestToast());
		// The month counts from zero, so 4 is shown as 05 in the label.
		TestSupport.chooseDate(create, R.id.createpath_choose_time, 2015, 4, 1);
		assertEquals("2015-05-1", text(create, R.id.createpath_choose_time));
		return submit(create);
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private MyPartnerActivity partners(String count) throws Exception {
		MyPartnerActivity p = Robolectric.buildActivity(MyPartnerActivity.class).setup().get();
		ListView l = list(p, R.id.my_partner_listview, 1);
		assertEquals("同行人：" + count, text(row(l, 0), R.id.partnerlist_partner_text));
		// Earlier starts are cleared so the row click's intent, or its absence, is the next one
		// read.
		shadowOf(p).clearNextStartedActivities();
		shadowOf(l).performItemClick(0);
		return p;
	}

	// Job 14: create a trip (scene and date required), see it listed; its partners are counted and listed.
	@Test
	public void createTripAndSeePartners() throws Exception {
		ListView l = createTrip();
		View row = row(l, 0);
		assertEquals("海滨地质公园", text(row, R.id.pathlist_name_text));
		assertEquals("出游时间：2015-05-1", text(row, R.id.pathlist_haoping_text));
		Intent i = shadowOf(partners("2")).getNextStartedActivity();
		ListView pl = list(Robolectric.buildActivity(PartnerListActivity.class, i).setup().get(), R.id.partner_listview, 2);
		assertEquals("lisi", text(row(pl, 0), R.id.partner_item_name));
		assertEquals("wangwu", text(row(pl, 1), R.id.partner_item_name));
	}

	// Job 14: re-choose edits the same trip; a trip without partners says so; delete empties the list.
	@Test
	public void rechooseThenDelete() throws Exception {
		ListView l = createTrip();
		View row = row(l, 0);
		CreatePathActivity edit = open(row.findViewById(R.id.pathlist_choose_btn));
		chooseScene(edit, "海湾游乐园");
		TestSupport.chooseDate(edit, R.id.createpath_choose_time, 2015, 5, 13);
		// submit still expects two rows, so the edit changed the existing trip instead of adding
		// one.
		row = row(submit(edit), 0);
		assertEquals("海湾游乐园", text(row, R.id.pathlist_name_text));
		assertEquals("出游时间：2015-06-13", text(row, R.id.pathlist_haoping_text));
		MyPartnerActivity p = partners("0");
		assertEquals("好可惜啊，该行程没有同行人哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
		row.findViewById(R.id.pathlist_delete_btn).performClick();
		list(path.get(), R.id.listview_mypath, 1);
	}

	// Rule: a trip reply without its list shows no trips on both trip pages.
	@Test
	public void tripReplyWithoutList() throws Exception {
		// A reply with a null myitinerary counts as no trips. The trip list keeps one row and the
		// partner page shows its my-trips entry.
		server.replyPlain("{\"myitinerary\":null}");
		list(Robolectric.buildActivity(MyPathActivity.class).setup().get(), R.id.listview_mypath, 1);
		MyPartnerActivity p = Robolectric.buildActivity(MyPartnerActivity.class).setup().get();
		waitFor(() -> p.findViewById(R.id.my_partner_to_mypath) != null);
	}

	// Rules: without trips the partner page offers "my trips"; a failed trip list load says "网络异常".
	@Test
	public void noTripsAndNetworkFailure() throws Exception {
		MyPartnerActivity p = Robolectric.buildActivity(MyPartnerActivity.class).setup().get();
		waitFor(() -> p.findViewById(R.id.my_partner_to_mypath) != null);
		p.findViewById(R.id.my_partner_to_mypath).performClick();
		assertEquals(MyPathActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// The server stops only after the partner page loaded, so only the new trip page's load
		// fails.
		server.stop();
		Robolectric.buildActivity(MyPathActivity.class).setup();
		waitToast("网络异常");
	}
}
