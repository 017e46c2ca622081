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
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 本月热门详情
 */
public class HotMonthActivity extends Activity implements View.OnClickListener {
	private CommonTopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_month);
		topView = (CommonTopView) findViewById(R.id.hot_month_topview);
		topView.setAppTitle("本月热门");
		topView.getGoBack().setOnClickListener(this);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_hot_month_id, R.id.hot_month_layout);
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
			Map<String, Object> result = null;
			SoapObject request = new SoapObject("http://tempuri.org/", "getHotForMonthByid");
			request.addProperty("id", params[0]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE("http://www.service-host.example/app//mainInfoWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/getHotForMonthByid", envelope);
				Object obj = envelope.getResponse();
				System.out.println("返回的数据为============>" + obj.toString());
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = new Gson().fromJson(obj.toString(), type);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				CommonLoadingView.hindLoadingView(HotMonthActivity.this, R.id.loading_layout_hot_month_id, R.id.hot_month_layout);
				Map<String, Object> item = ((List<Map<String, Object>>) result.get("Detail")).get(0);
				topView.setAppTitle((String) item.get("title"));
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
