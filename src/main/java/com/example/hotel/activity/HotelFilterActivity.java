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
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
 * 酒店筛选：hotelfilter的第1、2行（价格区间、酒店星级）各为一个tab，按钮id即返回的type
 */
public class HotelFilterActivity extends Activity implements View.OnClickListener {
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
				new GetDataTask().execute(checkedId);
			}
		});
		String[] tabTitle = getResources().getStringArray(R.array.hotelfilter);
		mRadioGroup.removeAllViews();
		// 第0行“附近酒店”由酒店列表自己处理
		for (int i = 1; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.filter_radiogroup_item, null);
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
		private int filterNum;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> result = null;
			filterNum = params[0];
			String methodName = filterNum == 1 ? "getHotelPriceRange" : "getHotelLevelRange";
			SoapObject requestSoap = new SoapObject("http://tempuri.org/", methodName);
			ConstantData.USERCODE = (String) new MySharedPreference(HotelFilterActivity.this).getMessage().get("name");
			requestSoap.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(requestSoap);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.hotel-service.example/app//hotelWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/" + methodName, envelope);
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
			CommonLoadingView.hindLoadingView(HotelFilterActivity.this,
					R.id.loading_layout_scen_filter_id, R.id.filter_listview);
			if (result != null) {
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
