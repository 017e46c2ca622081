/*
 * Lists the fellow travellers of one itinerary. onCreate shows the loading layout and passes the
 * int "myItineraryId" extra, as a string, to GetDataTask, which asks the itinerary SOAP service
 * for the list. onPostExecute then binds the returned "partners" rows to the ListView, or shows
 * the network error in the loading layout.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.util.SoapRequester;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 某行程的同行人列表
 */
public class PartnerListActivity extends Activity implements View.OnClickListener {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_list);
		CommonTopView topView = (CommonTopView) findViewById(R.id.partner_list_topview);
		topView.setAppTitle("同行人");
		topView.getGoBack().setOnClickListener(this);
		listView = (ListView) findViewById(R.id.partner_listview);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_partner_list_id, R.id.partner_listview);
		// Bundle.getInt gives 0 when the extra is absent, so a missing id is sent as "0".
		new GetDataTask().execute(String.valueOf(getIntent().getExtras().getInt("myItineraryId")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return SoapRequester.call("http://www.travelclub.example/app//myitineraryWebService.asmx", "getTravelTogetherList",
					"myItineraryId", params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A null result means the call failed or the reply was not JSON; a non-null reply is
			// assumed to carry a "partners" list.
			if (result != null) {
				CommonLoadingView.hindLoadingView(PartnerListActivity.this, R.id.loading_layout_partner_list_id, R.id.partner_listview);
				List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("partners");
				// Adds a ready-formatted "playtime" to each row from its "playdate", because
				// SimpleAdapter shows map values as they are.
				for (Map<String, Object> map : data) {
					map.put("playtime", String.format(getResources().getString(R.string.mypath_list_playtime), map.get("playdate")));
				}
				// The keys and view ids pair by position: userCode to the name view, playtime to
				// the time view, remark to the remark view.
				listView.setAdapter(new SimpleAdapter(PartnerListActivity.this, data, R.layout.item_partner_list,
						new String[] { "userCode", "playtime", "remark" },
						new int[] { R.id.partner_item_name, R.id.partner_item_playtime, R.id.partner_item_remark }));
			} else {
				CommonLoadingView.netError(PartnerListActivity.this, R.id.loading_layout_partner_list_id, R.id.partner_listview);
			}
		}
	}
}
