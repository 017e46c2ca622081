/*
 * Lets the user pick one scenic spot from a server list and hands its title and id back to the
 * calling screen. onCreate shows a loading placeholder and starts GetDataTask. The task stores the
 * saved user name in the global ConstantData.USERCODE and requests the spot list. It then either
 * fills the list with titles or shows the network-error state. A row tap returns RESULT_OK with
 * that row's "title" and "id" extras and finishes; back finishes without setting a result.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
 * 新建行程时选择景点，返回选中景点的title和id
 */
public class ChoseAddActivity extends Activity implements View.OnClickListener {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_add);
		CommonTopView topView = (CommonTopView) findViewById(R.id.chose_add_topview);
		topView.setAppTitle("选择景点");
		topView.getGoBack().setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chose_add_listview);
		// The placeholder covers the list until onPostExecute hides it or switches it to the error
		// state.
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_chose_add_id, R.id.chose_add_listview);
		// The empty string is never read; the task takes its only input from shared preferences.
		new GetDataTask().execute("");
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
			// Refreshes the global user code from the "name" saved in preferences before each
			// request, because the call sends it as userCode.
			ConstantData.USERCODE = (String) new MySharedPreference(ChoseAddActivity.this).getMessage().get("name");
			return SoapRequester.call("http://www.scenic-service.example/app//attractionWebService.asmx", "getAttractionInfoListRenqi",
					"userCode", ConstantData.USERCODE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				CommonLoadingView.hindLoadingView(ChoseAddActivity.this, R.id.loading_layout_chose_add_id, R.id.chose_add_listview);
				// The list is read from the "zhihuijinshi" key; each entry needs a "title" for the
				// row text and an "id" for the returned result.
				final List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("zhihuijinshi");
				listView.setAdapter(new SimpleAdapter(ChoseAddActivity.this, data, R.layout.filter_simple_list,
						new String[] { "title" }, new int[] { R.id.filter_simple_textview }));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						// position indexes the same data list the adapter displays, so tapping row
						// n returns entry n.
						intent.putExtra("title", (String) data.get(position).get("title"));
						intent.putExtra("id", (String) data.get(position).get("id"));
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				CommonLoadingView.netError(ChoseAddActivity.this, R.id.loading_layout_chose_add_id, R.id.chose_add_listview);
			}
		}
	}
}
