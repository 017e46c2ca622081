/*
 * Shows a scrollable list of attractions fetched from a SOAP web service, lets the user re-sort it
 * with three tabs and narrow it through a popup that opens a filter screen, and obtains the device
 * location for the distance sort. onCreate builds the tabs, starts GetDataTask, fills and builds
 * the popup, and requests location. Tab clicks and filter results start ChangeListData with a mode
 * number that picks the SOAP method. Both tasks write the shared result field and parse the JSON
 * reply into a map, whose "zhihuijinshi" list becomes the data field that ScenceAdapter renders. A
 * location fix stores the latitude and longitude strings that mode 7 sends, and a delayed run()
 * stops the request if no fix has arrived after 12 seconds.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Runnable so the activity itself can be posted on handler as the location timeout.
 */
public class ScenceListAcitivity extends Activity implements OnClickListener,
		AMapLocationListener, Runnable {

	/**
	 * Each title's array index becomes its RadioButton id, so onClick handles the tabs as cases 0,
	 * 1 and 2 in the same switch as the resource ids.
	 */
	private static String[] tabTitle = { "距离", "人气", "价格" };
	private RadioGroup radioGroup;
	private PopupWindow pwMyPopWindow;
	private ListView lvPopupList;
	/**
	 * One map per filter entry, keyed by "share_key", which the popup's SimpleAdapter binds to
	 * tv_list_item.
	 */
	private List<Map<String, String>> moreList;
	/**
	 * Set by the first non-null fix; run() and onResume test it for null to tell whether a fix is
	 * still pending.
	 */
	private AMapLocation aMapLocation;
	private ListView sceListView;
	/**
	 * Created by getLocation and set back to null by stopLocation, so it is non-null only while a
	 * request is active.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Latitude and longitude as strings, sent only by ChangeListData mode 7; both stay null until
	 * a fix arrives.
	 */
	private String geoLat;
	private String geoLng;
	private ImageView addView;
	private Handler handler = new Handler();
	/**
	 * Multiplier applied to the measured list height when the popup height is set.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 3;
	/**
	 * Written in the background by whichever task ran last; both task classes reset it to null
	 * before their call.
	 */
	private Map<String, Object> result = null;
	/**
	 * Rows currently shown, replaced on each successful load; the adapter and the click listeners
	 * index it by position.
	 */
	private List<Map<String, Object>> data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scencelist);
		CommonTopView topView = (CommonTopView) findViewById(R.id.scence_list_topview);
		topView.setAppTitle("金石滩景点");
		topView.setRightButtonVisible(true);

		addView = topView.getRightButton();
		addView.setOnClickListener(this);
		ImageView backImageView = topView.getGoBack();
		backImageView.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radio_group_scencelist);
		// The loading view stays up until a task's onPostExecute hides it or swaps it for the
		// network error view.
		CommonLoadingView.showLoadingView(this,
				R.id.loading_layout_scen_list_id,
				R.id.radio_group_scencelist);
		initNavigationHSV();
		new GetDataTask().execute(0);
		// Must run before iniPopupWindow, whose SimpleAdapter is built from moreList.
		iniData();
		iniPopupWindow();
		getLocation();

	}

	@Override
	public void onBackPressed() {
		// The list is static and outlives the activity; clearing it makes images fade in again the
		// next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	/**
	 * 初始化定位
	 */
	private void getLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates at least 2000 ms and 10 m apart, delivered to
		// onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);
		// After 12 seconds run() stops the request if no fix has come.
		handler.postDelayed(this, 12000);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// Ids 0 to 2 are the tab buttons created in initNavigationHSV.
		switch (v.getId()) {
		case 0:
			// Mode 7 queries by distance using geoLng and geoLat.
			new ChangeListData().execute(7);

			break;
		case 1:
			// Reloads the default list; its onPostExecute creates a new adapter over the fresh
			// rows.
			new GetDataTask().execute(0);
			break;
		case 2:
			// typeNum is 5, which ChangeListData maps to the price-ordered list.
			new ChangeListData().execute(typeNum);
			break;
		case R.id.rightButton:
			// Toggles the popup, dropping it 18 px below the right button.
			if (pwMyPopWindow.isShowing()) {
				pwMyPopWindow.dismiss();
			} else {
				pwMyPopWindow
						.showAsDropDown(addView, 0, 18);
			}
			break;
		case R.id.goback:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化页面标题
	 */
	private void initNavigationHSV() {
		// Clearing first keeps a repeated call from adding duplicate tabs.
		radioGroup.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < tabTitle.length; i++) {
			final RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.filter_radiobutton, null);
			rb.setId(i);
			rb.setOnClickListener(this);
			rb.setText(tabTitle[i]);
			rb.setSingleLine(true);

			// The second tab starts checked, matching the list GetDataTask loads at start, which
			// case 1 also loads.
			if (i == 1) {
				rb.setChecked(true);
			}
			// Weight 1.0 on every button splits the group width evenly.
			rb.setLayoutParams(new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			radioGroup.addView(rb);
		}
	}

	/**
	 * 初始化popupwindow数据
	 */
	private void iniData() {
		// Each string in the array becomes one popup row, in array order.
		String[] filterItems =	getResources().getStringArray(R.array.scenfilter);
		moreList = new ArrayList<Map<String, String>>();
		for (int i=0;i<filterItems.length;i++) {
			System.out.println("============>" + filterItems[i]);
			Map<String, String> map = new HashMap<String, String>();
			map.put("share_key", filterItems[i]);
			moreList.add(map);
		}
	}

	/**
	 * 初始化popupwindow
	 */
	private void iniPopupWindow() {
		// 取得布局文件
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mLayoutInflater.inflate(R.layout.popupwindow_list, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		// 创建PopupWindow
		pwMyPopWindow = new PopupWindow(layout);

		// A focusable popup receives key events, so the back key dismisses it.
		pwMyPopWindow.setFocusable(true);

		// 将筛选项显示到PopupWindow中
		lvPopupList.setAdapter(new SimpleAdapter(this, moreList,
				R.layout.list_item_popwindow, new String[] { "share_key" },
				new int[] { R.id.tv_list_item }));
		lvPopupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped row's position goes out as "arraynum" with filter key "scene"; the
				// answer returns to onActivityResult under REQUEST_CODE.
				Intent intent = new Intent(ScenceListAcitivity.this, FilterListActivity.class);

				intent.putExtra("filterkey", "scene");
				intent.putExtra("arraynum", position);
				// 跳转至新的activity拿取筛选参数
				startActivityForResult(intent, REQUEST_CODE);

			}
		});

		// 测量layout
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the list's natural size, used as the popup width.
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		// Height is (measured height + 20) times 3; a measured height of 100 px gives a 360 px
		// popup.
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 20)
				* NUM_OF_VISIBLE_LIST_ROWS);
		// A background together with setOutsideTouchable lets a touch outside the popup dismiss
		// it.
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_bg));
		pwMyPopWindow.setOutsideTouchable(true);
	}

	/**
	 * 定义请求码
	 */
	private final int REQUEST_CODE = 20;

	/**
	 * 接收filter返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dat) {

		// dat is read only when the result is OK and the request code matches.
		if (RESULT_OK == resultCode) {
			if (REQUEST_CODE == requestCode) {

				Bundle extras = dat.getExtras();
				// getInt returns 0 when "type" is missing, so that case is handled as a price
				// range.
				int type = extras.getInt("type");
				switch (type) {
				case 0:
					// Stored in fields that ChangeListData mode 0 reads on its worker thread.
					startPrice = dat.getExtras().getString("startPrice");
					endPrice = dat.getExtras().getString("endPrice");
					System.out.println("起始价格" + startPrice + "终止价格"
							+ endPrice);
					// Each case starts ChangeListData with the mode number equal to the returned
					// type.
					new ChangeListData().execute(0);
					break;
				case 1:
					level = dat.getExtras().getString("level");
					System.out.println("星级" + level);
					new ChangeListData().execute(1);
					break;
				case 2:
					tType = dat.getExtras().getString("Ttype");
					new ChangeListData().execute(2);

					break;

				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, dat);
	}

	/**
	 * Mode used by the third tab.
	 */
	private int typeNum = 5;
	/**
	 * Filter values, null until a filter result sets them; modes 0, 1 and 2 send them.
	 */
	private String level = null;
	private String tType = null;
	private String startPrice = null;
	private String endPrice = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes the popup that stays open behind the filter screen it launched.
		pwMyPopWindow.dismiss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 定位函数
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 定位查询中的监听返回函数
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored, leaving the request running until the timeout stops it.
		if (location != null) {
			this.aMapLocation = location;
			// These locals shadow the fields; the fields receive their string forms below.
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			this.geoLat = geoLat.toString();
			this.geoLng = geoLng.toString();

			String cityCode = "";
			String desc = "";

			// cityCode and desc are read only into locals.
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + location.getAccuracy() + "米"
					+ "\n定位方式:" + location.getProvider());
			System.out.println(str);
			// Stops after the first fix; the stored coordinates are reused for every distance
			// sort.
			stopLocation();

		}

	}

	/**
	 * 定位等待函数
	 */
	@Override
	public void run() {
		// If a fix came first, stopLocation has already run and aMapLocation is set, so nothing
		// happens here.
		if (aMapLocation == null) {

			stopLocation();
		}
	}

	/**
	 * 页面事件
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onPause stops location, so without a fix yet it is asked for again here. On the first
		// resume the request from onCreate is still running.
		if (aMapLocation == null && aMapLocManager == null) {
			getLocation();
		}
		// Paired with MobclickAgent.onPause so the analytics session matches the visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops updates whenever the activity leaves the foreground; onResume asks again if there
		// is still no fix.
		stopLocation();// 停止定位
		MobclickAgent.onPause(this);
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// The null check makes a second call a no-op, as happens when a fix, the timeout and
		// onPause all stop location.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	// 第一次获取景点列表
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {

		/**
		 * 获取网络数据的方法
		 */
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Reset first so the value returned reflects only this call.
			result = null;

			// Builds the default-list request; the only property is the user code read from the
			// "name" preference.
			SoapObject request = new SoapObject("http://tempuri.org/",
					"getAttractionInfoListRenqi");
			MySharedPreference sharedPreference = new MySharedPreference(ScenceListAcitivity.this);
			// Also stores the user code in the static ConstantData.USERCODE as a side effect.
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");
			request.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes the envelope use the encoding expected by a .NET web service.
			envelope.dotNet = true;

			try {
				HttpTransportSE ht = new HttpTransportSE(
						"http://www.scenic-service.example/app//attractionWebService.asmx");
				// Turns off HTTP keep-alive process-wide before the call.
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/getAttractionInfoListRenqi", envelope);

				// The response's string form is JSON text; Gson turns it into a map whose nested
				// objects are maps, arrays are lists and numbers are Doubles.
				Object object = envelope.getResponse();
				System.out.println("返回的数据为============>" + object.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(object.toString(), type);
				System.out.println("============================"
						+ result.toString());
			} catch (IOException e) {

				// Only these four exception types are caught; they leave result null, and any
				// other exception escapes the task.
				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (JsonSyntaxException e) {

				e.printStackTrace();
			}

			// This returns the activity's shared result field, not a local value. It is reset
			// first, so a failed call returns null.
			return result;

		}

		/**
		 * 初始化数据
		 */
		@Override
		protected void onPostExecute(Map<String, Object> result) {

			// Hides the loading view and builds the list only on a parsed reply; otherwise the
			// network error view is shown.
			if (result != null) {
				CommonLoadingView.hindLoadingView(
						ScenceListAcitivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);
				// The adapter casts the row fields to String, so the service must send them as
				// JSON strings.
				data = (List<Map<String, Object>>) result.get("zhihuijinshi");
				// Each successful run creates a new adapter, scroll listener binding and click
				// listener.
				sceListView = (ListView) findViewById(R.id.scence_listview);
				adapter = new ScenceAdapter(ScenceListAcitivity.this);
				sceListView.setAdapter(adapter);
				sceListView.setOnScrollListener(mScrollListener);
				sceListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ScenceListAcitivity.this,
								SceneDetailActivity.class);
						// The tapped row's "id" and "title" are passed to the detail screen, taken
						// from data as it is at click time.
						intent.putExtra("id", (String) data.get(position).get(
								"id"));
						intent.putExtra("title", (String) data.get(position)
								.get("title"));
						startActivity(intent);

					}
				});

			} else {
				CommonLoadingView.netError(
						ScenceListAcitivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);
			}

		}
	}

	// 根据筛选结果更新列表
	private class ChangeListData extends AsyncTask<Integer, Integer, Map<String, Object>> {

		/**
		 * 获取网络数据的方法
		 */
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			result = null;
			SoapObject request = null;

			// The mode picks the SOAP method and its properties: 0 price range, 1 level, 2 ticket
			// type, 5 price list, 7 distance; the switch below must name the matching action, so a
			// new mode needs a case in both.
			switch (params[0]) {
			case 0:

				request = new SoapObject("http://tempuri.org/",
						"getAttractionInfoListbyRange");
				request.addProperty("startPrice", startPrice);
				request.addProperty("endPrice", endPrice);
				System.out.println("起始价格" + startPrice + "终止价格" + endPrice);

				break;
			case 1:

				request = new SoapObject("http://tempuri.org/",
						"getAttractionInfoByLevel");
				request.addProperty("level", level);

				break;
			case 2:
				request = new SoapObject("http://tempuri.org/",
						"getAttractionInfoByTicketType");
				request.addProperty("ticketType", tType);

				break;
			case 5:
				request = new SoapObject("http://tempuri.org/",
						"getAttractionInfoListPrice");

				break;

			case 7:
				request = new SoapObject("http://tempuri.org/",
						"getAttInfoListJuli");
				request.addProperty("longitude", geoLng);
				request.addProperty("latitude", geoLat);

				break;
			}
			MySharedPreference sharedPreference = new MySharedPreference(ScenceListAcitivity.this);
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");
			// Every mode adds userCode after its own properties.
			request.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;

			try {
				HttpTransportSE ht = new HttpTransportSE(
						"http://www.scenic-service.example/app//attractionWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				switch (params[0]) {
				case 0:
					ht.call("http://tempuri.org/getAttractionInfoListbyRange", envelope);

					break;
				case 1:
					ht.call("http://tempuri.org/getAttractionInfoByLevel", envelope);
					break;
				case 2:
					ht.call("http://tempuri.org/getAttractionInfoByTicketType", envelope);

					break;

				case 5:
					ht.call("http://tempuri.org/getAttractionInfoListPrice",
							envelope);
					break;

				case 7:
					ht.call("http://tempuri.org/getAttInfoListJuli",
							envelope);
					break;

				}

				Object object = envelope.getResponse();
				System.out.println("返回的数据为============>" + object.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(object.toString(), type);
				System.out.println("============================"
						+ result.toString());
			} catch (IOException e) {

				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (JsonSyntaxException e) {

				e.printStackTrace();
			}

			// Like GetDataTask, this returns the shared result field, reset first, so a failed call
			// returns null.
			return result;

		}

		/**
		 * 初始化数据
		 */
		@Override
		protected void onPostExecute(Map<String, Object> result) {

			if (result != null) {
				// Before a first load has succeeded there is no adapter yet, so the result is then
				// shown the way the first load shows it.
				data = (List<Map<String, Object>>) result.get("zhihuijinshi");
				// A fresh GetDataTask is used only for its onPostExecute, which runs here on the
				// UI thread without that task ever executing.
				if (adapter == null) {
					new GetDataTask().onPostExecute(result);
				} else {
					// The adapter reads the data field directly, so this redraws with the rows
					// just assigned.
					adapter.notifyDataSetChanged();
				}
			} else {
				CommonLoadingView.netError(
						ScenceListAcitivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);
			}

		}
	}

	/**
	 * 景点列表适配器，加载网络图片
	 */
	private class ScenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the outer data field, so replacing that list changes what the adapter shows.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int itemPosition = position;
			final ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, skipping the view lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(ScenceListAcitivity.this)
						.inflate(R.layout.scen_list_item, null);
				viewHolder.mainImg = (ImageView) convertView
						.findViewById(R.id.scenlist_main_img);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.scenlist_name_text);
				viewHolder.addText = (TextView) convertView
						.findViewById(R.id.scenlist_adress_text);
				viewHolder.levelText = (TextView) convertView
						.findViewById(R.id.scenlist_level_text);
				viewHolder.haopingText = (TextView) convertView
						.findViewById(R.id.scenlist_haoping_text);
				viewHolder.colImg = (ImageView) convertView
						.findViewById(R.id.scenlist_favourite);
				viewHolder.haopingText.setVisibility(View.VISIBLE);
				viewHolder.bookBtn = (Button) convertView
						.findViewById(R.id.scenlist_yuding_btn);
				viewHolder.callBtn = (Button) convertView
						.findViewById(R.id.scenlist_call_btn);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			viewHolder.nameText.setText((String) data.get(position).get("title"));
			// The address is inserted into the format string resource; the next text takes price
			// and "haoping" as two arguments.
			viewHolder.addText.setText(String.format(
					getResources().getString(R.string.scenlist_adress_string),
					(String) data.get(position).get("address")));
			viewHolder.levelText.setText((String) data.get(position).get(
					"level"));
			viewHolder.haopingText.setText(String.format(
					getResources().getString(R.string.scenlist_haoping_string),
					(String) data.get(position).get("price"), (String) data
							.get(position).get("haoping")));
			// The "favorite" value must be present, since equals is called on it; "1" selects the
			// filled icon.
			if (data.get(position).get("favorite").equals("1")) {
				viewHolder.colImg.setImageResource(R.drawable.collect_smalla);
			} else {
				viewHolder.colImg.setImageResource(R.drawable.collect_small);
			}

			// Listeners are set on every bind because rows are recycled; itemPosition makes each
			// click use the row bound last.
			viewHolder.bookBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScenceListAcitivity.this,
							ScenBookActivity.class);
					intent.putExtra("title",
							(String) data.get(itemPosition).get("title"));
					intent.putExtra("price",
							(String) data.get(itemPosition).get("price"));

					startActivity(intent);

				}
			});

			viewHolder.callBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the row's "tel" number filled in and does
					// not place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ data.get(itemPosition)
											.get("tel")));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);

				}
			});

			// The image loads through the shared ImageLoader with ConstantData.OPTIONS, and the
			// listener fades it in the first time its URL is shown.
			String url = (String) data.get(position).get("imgurl");
			if (!mBusy) {
				mImageLoader.displayImage(url, viewHolder.mainImg,
						ConstantData.OPTIONS, animateFirstListener);
			} else {
				mImageLoader.displayImage(url, viewHolder.mainImg,
						ConstantData.OPTIONS, animateFirstListener);
			}
			return convertView;
		}

		/**
		 * Set by the scroll listener: true while flinging, false when idle or touch scrolling.
		 */
		private boolean mBusy = false;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		private ImageLoader mImageLoader;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ScenceAdapter(Context context) {

			// ImageLoader.getInstance returns the process-wide loader, so every adapter shares one
			// image cache.
			mImageLoader = ImageLoader.getInstance();
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

	}

	/**
	 * Caches the row's child views so getView does not search for them on every bind.
	 */
	private static class ViewHolder {
		private TextView nameText;
		private TextView addText;
		private TextView levelText;
		private TextView haopingText;
		private ImageView mainImg;
		private String id;
		private ImageView colImg;
		private Button bookBtn;
		private Button callBtn;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, shared by every listener; it gains one URL for each distinct
		 * image until onBackPressed clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL already in the list is shown without animation, so only its first display
				// fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Registered only after a first successful load, so adapter is non-null whenever it fires.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			}
			// Rebinds the visible rows after each change of scroll state.
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Null until GetDataTask.onPostExecute succeeds; ChangeListData checks it to choose between
	 * building the list and refreshing it.
	 */
	private ScenceAdapter adapter;

}
