/*
 * Shows one published picture entry whose id arrives in the "id" extra. GetDataTask fetches the
 * entry, and onPostExecute fills the content and date text and adds one image view per picture
 * address. A loading placeholder covers the layout until the result arrives, and a null result
 * switches it to the network-error state.
 */
package com.example.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 我的图集中一条发布的详情：文字、日期和图片
 */
public class PublishedActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		CommonTopView topView = (CommonTopView) findViewById(R.id.published_topview);
		topView.setAppTitle("我的图集");
		topView.getGoBack().setOnClickListener(this);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_published_id, R.id.published_layout);
		// The extras must hold a String "id"; it becomes params[0] of the request.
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
			return SoapRequester.call("http://www.service.example/app//usersWebService.asmx", "getCustomerPicByid", "id", params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				CommonLoadingView.hindLoadingView(PublishedActivity.this, R.id.loading_layout_published_id, R.id.published_layout);
				// Only the first element of the "Detail" list is shown.
				Map<String, Object> pic = ((List<Map<String, Object>>) result.get("Detail")).get(0);
				((TextView) findViewById(R.id.published_content)).setText((String) pic.get("content"));
				((TextView) findViewById(R.id.published_time)).setText((String) pic.get("insertdate"));
				LinearLayout imgLayout = (LinearLayout) findViewById(R.id.published_img_layout);
				// imgurl holds addresses separated by commas: "a.jpg,b.jpg" gives two image views
				// in that order, and a value without commas gives one.
				for (String url : ((String) pic.get("imgurl")).split(",")) {
					// Inflated against imgLayout without attaching, so the item's layout params
					// apply and addView attaches it below.
					ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.item_published_img, imgLayout, false);
					// Each image loads asynchronously with the shared display options.
					ImageLoader.getInstance().displayImage(url, img, ConstantData.OPTIONS);
					imgLayout.addView(img);
				}
			} else {
				CommonLoadingView.netError(PublishedActivity.this, R.id.loading_layout_published_id, R.id.published_layout);
			}
		}
	}
}
