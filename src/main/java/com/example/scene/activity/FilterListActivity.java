/*
 * Shows a tabbed list of filter options for hotels, food or scenic spots and hands the picked
 * option back to the calling screen as an activity result. The caller's "filterkey" extra chooses
 * the tab titles, and "arraynum" chooses the tab loaded first. Each tab, by its index, starts a
 * GetDataTask that calls one SOAP web-service method off the main thread and parses the reply as
 * JSON into a map. onPostExecute then picks that tab's list out of the map and shows it through a
 * SimpleAdapter, and an item click packs that row's values into the result intent and finishes.
 * The fields data and filterNum are shared between the task and the click listener, so a click
 * reads whichever list was set last.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.google.gson.JsonSyntaxException;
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

public class FilterListActivity extends Activity implements View.OnClickListener{
	private RadioGroup mRadioGroup;    //导航栏中的按钮点击事件 
	private ListView listView;               //ListView控件
	private LayoutInflater mInflater;    //动态加载操作
	private SimpleAdapter adapter;      //当前界面的Adapter
	/**
	 * Static, so it is shared by every instance of this screen and refilled each time
	 * initNavigationHSV runs.
	 */
	private static String[] tabTitle = null;  //tab栏中每个Item的值
	private List<Map<String, Object>> data = null;  //ListView中需要的数据
	/**
	 * Written by doInBackground on the worker thread and returned from there; onPostExecute
	 * receives it as a parameter that shadows this field.
	 */
	private Map<String, Object> result = null;    //服务器端返回的json数据
	/**
	 * Selects both which JSON key is read for the list and which extras the item click returns.
	 */
	private int filterNum = 0;   //判断是哪一项筛选
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_list);
		CommonTopView commontop = (CommonTopView)findViewById(R.id.filter_topview);
		commontop.setAppTitle("筛选");
		ImageView goBack = commontop.getGoBack();
		goBack.setOnClickListener(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.filtergroup);
		listView = (ListView)findViewById(R.id.filter_listview);
		mInflater = (LayoutInflater) FilterListActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
		
		// Registered after initNavigationHSV, so the tab checked up front does not fire this
		// listener; that first load is started in initNavigationHSV instead.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 导航栏切换到新Tab Item更新数据
				if (mRadioGroup.getChildAt(checkedId) != null) {
					// Shows the loading overlay only when CommonLoadingView.getFlag() returns
					// false; the task is started in both cases.
					if (CommonLoadingView.getFlag() == false) {
						CommonLoadingView.showLoadingView(
								FilterListActivity.this,
								R.id.loading_layout_scen_filter_id, R.id.filter_listview);
					}
					new GetDataTask().execute(checkedId);
				}
			}
		});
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
	
	private void initNavigationHSV() {
		// 来自上一个界面的传输值
		String classStr = getIntent().getExtras().getString("filterkey");
		int arraynum = getIntent().getExtras().getInt("arraynum");
		if (classStr.equals("hotel")) {
			tabTitle = getResources().getStringArray(R.array.hotelfilter);
		} else if (classStr.equals("food")) {
			tabTitle = getResources().getStringArray(R.array.foodfilter);
		} else if (classStr.equals("scene")) {
			tabTitle = getResources().getStringArray(R.array.scenfilter);
		}
		// Clears any buttons from the layout so the group holds exactly one button per title.
		mRadioGroup.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			// 取得布局实例
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.filter_radiogroup_item, null);
			// 设置Button的id
			rb.setId(i);
			// 设置按钮的文字
			rb.setText(tabTitle[i]);
			rb.setSingleLine(true);

			// 设置按钮的大小
			rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			// 设置默认选中
			if (i == arraynum) {
				// Only the index equal to arraynum is checked and loaded; an arraynum outside the
				// title range leaves no tab checked and nothing loaded.
				rb.setChecked(true);
				CommonLoadingView.showLoadingView(FilterListActivity.this,
						R.id.loading_layout_scen_filter_id, R.id.filter_listview);
				new GetDataTask().execute(i);
			}
			// 把RadioButton加入到RadioGroup中
			mRadioGroup.addView(rb);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
	
	// AsyncTask异步线程加载数据
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
		private int num;   //这个任务加载的是哪一项筛选
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			result = null;
			SoapObject requestSoap = null;
			// The tab index picks the SOAP method: 0 for the price range, 1 for the level range, 2
			// for the ticket range. The same index selects the SOAPAction below, so the two
			// switches must stay in step.
			switch (params[0]) {
			case 0:
				// Each task keeps its own number; filterNum takes it only when the task's result is
				// shown, so it always matches the list on screen.
				num = 0;
				requestSoap = new SoapObject("http://tempuri.org/", 
						"getAttractionPriceRange");
				break;
			case 1:
				num = 1;
				requestSoap = new SoapObject("http://tempuri.org/", 
						"getAttractionLevelRange");
				break;
			case 2:
				num = 2;
				requestSoap = new SoapObject("http://tempuri.org/", 
						"getAttractionTicketRange");
				break;
			}
			// 获取用户名，便于服务端查询用户资源
			MySharedPreference preference = new MySharedPreference(
					FilterListActivity.this);
			// Also writes the shared static ConstantData.USERCODE, so other code that reads it
			// sees this value after the call.
			ConstantData.USERCODE = (String) preference.getMessage().get("name");
			requestSoap.addProperty("userCode", ConstantData.USERCODE);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(requestSoap);
			// Makes ksoap2 serialize the parameters in the form an ASMX service expects.
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.service.example/app//attractionWebService.asmx");
				// This is a process-wide system property: it turns off HTTP keep-alive for every
				// later connection made through the platform HTTP stack, not only this one.
				System.setProperty("http.keepAlive", "false");

				switch (params[0]) {
				case 0:
					httpTransportSE.call("http://tempuri.org/getAttractionPriceRange",
							envelope);
					break;
				case 1:
					httpTransportSE.call("http://tempuri.org/getAttractionLevelRange",
							envelope);
					break;
				case 2:
					httpTransportSE.call("http://tempuri.org/getAttractionTicketRange",
							envelope);
					break;
				}
				// The toString of the single return value is the JSON text that Gson parses next.
				Object obj = envelope.getResponse();
				System.out.println("返回的数据为============>" + obj.toString());

				Gson gson = new Gson();
				// With an untyped Map target, Gson turns JSON objects into maps, arrays into lists
				// and numbers into Double, which the casts in onPostExecute and the click listener
				// rely on.
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(obj.toString(), type);
				System.out.println("============================"
						+ result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null response, or a null parse result, throws on toString and ends up here,
				// leaving result null for onPostExecute.
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// This returns the field, not a local; it is reset first, so a failed call returns
			// null.
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The overlay is hidden before the result check, so it goes away on success and on
			// failure alike.
			CommonLoadingView.hindLoadingView(FilterListActivity.this,
					R.id.loading_layout_scen_filter_id, R.id.filter_listview);
			if (result != null) {
				filterNum = num;
				switch (filterNum) {
				case 0:
					// Each key must match filterNum; a missing key leaves data null and the
					// list view's setAdapter throws.
					data = (List<Map<String, Object>>) result.get("priceRange");
					break;
				case 1:
					data = (List<Map<String, Object>>) result.get("levelRange");
					break;
				case 2:
					data = (List<Map<String, Object>>) result.get("ticketTypeRange");
					break;
				}
				// 实例化Adapter
				adapter = new SimpleAdapter(FilterListActivity.this, data,
						R.layout.filter_simple_list, new String[] { "name" },
						new int[] { R.id.filter_simple_textview });
				// 点击取得对应的值
				listView.setAdapter(adapter);
				// Replaced on each successful load; data is read at click time, so position
				// indexes the list that was passed to the adapter.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 将选中值返回给上一个界面
						Intent intent = new Intent();
						// The caller reads "type" (0, 1 or 2) to know which of the extras below
						// were set.
						intent.putExtra("type", filterNum);
						switch (filterNum) {
						case 0:
							// Values are cast to String, so the JSON must carry them as strings; a
							// JSON number arrives as Double and the cast throws.
							intent.putExtra("startPrice",
									(String) data.get(position).get("startPrice"));
							intent.putExtra("endPrice",
									(String) data.get(position).get("endPrice"));
							System.out.println("起始价格"
									+ (String) data.get(position).get("startPrice")
									+ "终止价格"
									+ (String) data.get(position).get("endPrice"));
							break;
						case 1:
							intent.putExtra("level",
									(String) data.get(position).get("level"));
							System.out.println("星级"
									+ (String) data.get(position).get("level"));
							break;
						case 2:
							// The row's "type" key is returned under the extra name "Ttype",
							// separate from the "type" extra set above.
							intent.putExtra("Ttype",
									(String) data.get(position).get("type"));
							break;
						}
						FilterListActivity.this
								.setResult(RESULT_OK, intent);
						FilterListActivity.this.finish();
					}
				});
			} else {
				Toast.makeText(FilterListActivity.this,
						"网络异常", 100).show();
			}
		}
	}
}
