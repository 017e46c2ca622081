/*
 * Offers two hotel filters, price range and star level, as radio tabs and returns the chosen value
 * to the calling screen. onCreate builds one radio per row of the hotelfilter array, starting at
 * row 1, and uses the row index as the button id. It then checks the button whose id equals the
 * "arraynum" extra. Every check change shows the loading placeholder and starts GetDataTask with
 * that id. The task chooses the web method and result key by id and fills the list. A row tap
 * returns the type with either a price range or a level.
 */
package com.example.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.util.SoapRequester;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 酒店筛选：hotelfilter的第1、2行（价格区间、酒店星级）各为一个tab，按钮id即返回的type
 */
public class HotelFilterActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds buttons created at runtime whose ids equal their array index, so checkedId doubles as
	 * the filter type.
	 */
	private RadioGroup mRadioGroup;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_list);
		CommonTopView commontop = (CommonTopView) findViewById(R.id.filter_topview);
		commontop.setAppTitle("筛选");
		commontop.getGoBack().setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.filtergroup);
		listView = (ListView) findViewById(R.id.filter_listview);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				CommonLoadingView.showLoadingView(HotelFilterActivity.this,
						R.id.loading_layout_scen_filter_id, R.id.filter_listview);
				// checkedId is the array index of the checked tab and decides which list is
				// requested.
				new GetDataTask().execute(checkedId);
			}
		});
		// The listener is registered above, so the setChecked call after the loop fires it and
		// starts the first load.
		String[] tabTitle = getResources().getStringArray(R.array.hotelfilter);
		// Clears any buttons from the layout so the group holds only the generated tabs.
		mRadioGroup.removeAllViews();
		// 第0行“附近酒店”由酒店列表自己处理
		for (int i = 1; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.filter_radiogroup_item, null);
			// Id i makes the button findable by the array index passed in "arraynum"; arraynum 2
			// checks the star-level tab.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			mRadioGroup.addView(rb);
		}
		((RadioButton) mRadioGroup.findViewById(getIntent().getExtras().getInt("arraynum"))).setChecked(true);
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

	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
		/**
		 * Set in doInBackground and read by onPostExecute and the click listener; AsyncTask runs
		 * doInBackground before onPostExecute.
		 */
		private int filterNum;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			filterNum = params[0];
			ConstantData.USERCODE = (String) new MySharedPreference(HotelFilterActivity.this).getMessage().get("name");
			// Id 1 requests price ranges, and any other id requests level ranges.
			return SoapRequester.call("http://www.hotel-service.example/app//hotelWebService.asmx",
					filterNum == 1 ? "getHotelPriceRange" : "getHotelLevelRange", "userCode", ConstantData.USERCODE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Hidden before the result is checked, so a failure ends with a toast rather than the
			// placeholder.
			CommonLoadingView.hindLoadingView(HotelFilterActivity.this,
					R.id.loading_layout_scen_filter_id, R.id.filter_listview);
			if (result != null) {
				// The key follows the same choice as the method: "priceRange" for 1, "levelRange"
				// otherwise; each row shows the entry's "name".
				final List<Map<String, Object>> data = (List<Map<String, Object>>) result
						.get(filterNum == 1 ? "priceRange" : "levelRange");
				listView.setAdapter(new SimpleAdapter(HotelFilterActivity.this, data,
						R.layout.filter_simple_list, new String[] { "name" },
						new int[] { R.id.filter_simple_textview }));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 将选中值返回给酒店列表：1为价格区间，2为星级
						Intent intent = new Intent();
						intent.putExtra("type", filterNum);
						if (filterNum == 1) {
							// Both price bounds are returned as strings, exactly as the service
							// sent them.
							intent.putExtra("startPrice", (String) data.get(position).get("startPrice"));
							intent.putExtra("endPrice", (String) data.get(position).get("endPrice"));
						} else {
							intent.putExtra("level", (String) data.get(position).get("level"));
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				Toast.makeText(HotelFilterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
