/*
 * Shows the detail of one "hot this month" item whose id arrives in the "id" extra. onCreate
 * covers the content with a loading placeholder and passes the id to GetDataTask. When data
 * arrives, onPostExecute takes the first entry of the "Detail" list and fills the title bar,
 * image, view count, upload date and description. A null result shows the network-error state
 * instead.
 */
package com.example.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.util.SoapRequester;
import com.example.viewpager_fragment.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 本月热门详情
 */
public class HotMonthActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field because the title is set twice: a fixed title in onCreate, then the item's
	 * own title once data arrives.
	 */
	private CommonTopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_month);
		topView = (CommonTopView) findViewById(R.id.hot_month_topview);
		topView.setAppTitle("本月热门");
		topView.getGoBack().setOnClickListener(this);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_hot_month_id, R.id.hot_month_layout);
		// The extras must hold an "id" string; it becomes params[0] of the request.
		new GetDataTask().execute((String) getIntent().getExtras().get("id"));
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
			return SoapRequester.call("http://www.service-host.example/app//mainInfoWebService.asmx", "getHotForMonthByid", "id", params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				CommonLoadingView.hindLoadingView(HotMonthActivity.this, R.id.loading_layout_hot_month_id, R.id.hot_month_layout);
				// Only the first element of "Detail" is used, since the request is for a single
				// id.
				Map<String, Object> item = ((List<Map<String, Object>>) result.get("Detail")).get(0);
				topView.setAppTitle((String) item.get("title"));
				// The image loads asynchronously with the shared display options. The view count
				// and insert date below are inserted into format strings taken from resources.
				ImageLoader.getInstance().displayImage((String) item.get("imgurl"),
						(ImageView) findViewById(R.id.hot_month_img), ConstantData.OPTIONS);
				((TextView) findViewById(R.id.hot_month_viewcount)).setText(
						String.format(getResources().getString(R.string.scendetail_viewcount_string), item.get("viewCount")));
				((TextView) findViewById(R.id.hot_month_uploaddate)).setText(
						String.format(getResources().getString(R.string.scendetail_upload_string), item.get("insertDate")));
				((TextView) findViewById(R.id.hot_month_text)).setText((String) item.get("description"));
			} else {
				CommonLoadingView.netError(HotMonthActivity.this, R.id.loading_layout_hot_month_id, R.id.hot_month_layout);
			}
		}
	}
}
