/*
 * Shows a list of restaurants fetched from a SOAP web service, with three filter tabs that
 * re-query the service by different methods, and looks up the device position once for the query
 * that sends coordinates. onCreate builds the tabs, starts location updates, shows the loading
 * view and runs GetDataTask. That task parses the JSON text of the SOAP response with Gson, stores
 * its "restaurantInfo" list in the data field, and creates the adapter and click handlers.
 * ChangeListData later replaces data and only notifies the existing adapter, so every row and
 * click handler reads through the shared data field. Location updates stop at the first fix, after
 * a 12 second timeout through run(), or in onPause.
 */
package com.example.food.activity;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.scene.activity.ScenBookActivity;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FoodListActivity extends Activity implements
		OnClickListener, AMapLocationListener, Runnable {
	/**
	 * Tab labels; each index becomes the RadioButton id that onClick switches on (0, 1 or 2).
	 */
	private static String[] tabTitle = new String[] { "距离", "人气", "价格" };

	/**
	 * Parsed response, written by whichever background task ran last; each task resets it to null
	 * first so that a failure returns null.
	 */
	private Map<String, Object> result = null;
	/**
	 * Rows read by FoodAdapter and the click handlers; replaced as a whole on every successful
	 * load and never edited in place.
	 */
	private List<Map<String, Object>> data = null;// 用这个list导入数据
	private ListView foodListView;

	private LocationManagerProxy aMapLocManager = null;

	private Handler handler = new Handler();
	private RadioGroup radioGroup;// 导航栏布局
	/**
	 * Coordinates as text, null until onLocationChanged(AMapLocation) receives a fix; only the
	 * coordinate query sends them.
	 */
	private String geoLat;
	private String geoLng;
	/**
	 * Non-null once a fix has arrived; run() and onResume use it to decide whether locating must
	 * stop or restart.
	 */
	private AMapLocation aMapLocation;
	private FoodAdapter adapter;

	/**
	 * 快速滑动时标记为忙碌状态
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Only a fling marks the adapter busy; idle and touch scrolling clear the flag, and
			// every state change redraws the visible rows.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scencelist);

		CommonTopView topView = (CommonTopView) findViewById(R.id.scence_list_topview);
		topView.setAppTitle("金石滩美食");
		ImageView backImageView = topView.getGoBack();
		backImageView.setOnClickListener(this);

		foodListView = (ListView) findViewById(R.id.scence_listview);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_scencelist);
		// 加载并初始化导航栏
		initNavigationHSV();
		// 用于获取用户位置信息
		getLocation();
		// 启动加载动画
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_scen_list_id, R.id.radio_group_scencelist);
		// 加载数据
		new GetDataTask().execute(0);
	}

    @Override
	public void onBackPressed() {
        // The fade-in record is static and outlives this activity, so clearing it here makes
        // images fade in again on the next visit.
        AnimateFirstDisplayListener.displayedImages.clear();
       super.onBackPressed();
	}
	
	/**
	 * 加载过滤器数据
	 */
	private void initNavigationHSV() {
		// Clearing first lets the tabs be rebuilt without duplicates.
		radioGroup.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			final RadioButton radioButton = (RadioButton) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.filter_radiobutton, null);
			// The id equals the tab index, which onClick relies on to pick the query.
			radioButton.setId(i);
			radioButton.setOnClickListener(this);
			radioButton.setText(tabTitle[i]);
			radioButton.setSingleLine(true);
			// Tab 1 starts checked because onCreate loads with GetDataTask, the same query that
			// tab 1 runs.
			if (i == 1) {
				radioButton.setChecked(true);
			}
			radioButton
					.setLayoutParams(new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			radioGroup.addView(radioButton);
		}
	}

	/**
	 * 开始定位
	 */
	private void getLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks for updates at most every 2000 ms or 10 m of movement; the first fix stops them in
		// onLocationChanged.
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		// Schedules this activity's run() after 12000 ms as the timeout for the first fix.
		handler.postDelayed(this, 12000);
	}

	/**
	 * 点击事件- 过滤器！！！
	 */
	@Override
	public void onClick(View v) {
		// Tabs 0 and 2 swap the data through ChangeListData (7 for the query that sends
		// coordinates, 5 for the other one). Tab 1 reruns GetDataTask, which also rebuilds the
		// adapter.
		switch (v.getId()) {
		case 0:
			new ChangeListData().execute(7);
			break;
		case 1:
			new GetDataTask().execute(0);
			break;
		case 2:
			new ChangeListData().execute(5);
			break;
		case R.id.goback:
            finish();
            break;

		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, and updates keep running until the 12 s timeout or onPause.
		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			this.geoLat = String.valueOf(geoLat);
			this.geoLng = String.valueOf(geoLng);
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
					+ location.getAccuracy() + "米" + "\n定位方式:"
					+ location.getProvider());
			System.out.println(str);
			// Stopping here keeps only the first fix; later movement does not update geoLat or
			// geoLng.
			stopLocation();// 获取位置信息后停止定位

		}
	}

	/**
	 * 12秒后仍未定位成功则停止定位
	 */
	public void run() {
		// If a fix already arrived, locating was stopped at that point, so there is nothing left
		// to do.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping sets aMapLocManager to null, which is the first condition onResume checks.
		stopLocation();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restarts only when no fix was ever received; after a fix, the stored coordinates are
		// reused.
		if (aMapLocManager == null && aMapLocation == null) {
			getLocation();// 暂停时停止的定位在返回时重新开始
		}

	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Null-checked so that the fix, the timeout and onPause can each call it in any order;
		// nulling the field marks locating as stopped.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 第一次显示图片
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listener instances share one record of URIs already
		 * faded in, until onBackPressed clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 500 ms and is recorded;
				// a later load of the same URI, such as when a recycled row shows it again,
				// appears without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);// 第一次显示图片，加入缓存
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);

				}
			}
		}
	}

	private class FoodAdapter extends BaseAdapter {
		/**
		 * One listener per adapter, but the record of shown images it checks is the shared static
		 * list.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Set by the scroll listener: true only while the list is flinging.
		 */
		private boolean mBusy = false;
		private ImageLoader mImageLoader;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		public FoodAdapter(Context context) {
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			// Reads the activity's data field at call time, so assigning a new list and calling
			// notifyDataSetChanged is enough to show it.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the row map; callers read data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when there is none to recycle; the holder kept in its
			// tag avoids repeated findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FoodListActivity.this)
						.inflate(R.layout.scen_list_item, null);

				holder.mainImg = (ImageView) convertView
						.findViewById(R.id.scenlist_main_img);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.scenlist_name_text);
				holder.addText = (TextView) convertView
						.findViewById(R.id.scenlist_adress_text);
				holder.levelText = (TextView) convertView
						.findViewById(R.id.scenlist_level_text);
				holder.bookBtn = (Button) convertView
						.findViewById(R.id.scenlist_yuding_btn);
				holder.callBtn = (Button) convertView
						.findViewById(R.id.scenlist_call_btn);
				holder.colImg = (ImageView) convertView
						.findViewById(R.id.scenlist_favourite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText((String) data.get(position).get("title"));
			// The address is inserted into the scenlist_adress_string format resource.
			holder.addText.setText(String.format(FoodListActivity.this.getResources()
					.getString(R.string.scenlist_adress_string), (String) data.get(
					position).get("address")));
			holder.levelText
					.setText((String) data.get(position).get("level"));
			
			// "1" marks a favourite and any other value shows the plain icon. Both branches set
			// the image because a recycled row keeps its last icon.
			if (data.get(position).get("favorite").equals("1")) {
				holder.colImg.setImageResource(R.drawable.collect_smalla);
			} else {
				holder.colImg.setImageResource(R.drawable.collect_small);
			}

			// A new listener is bound on every getView because a recycled view may now show
			// another row; it reads that row from data at click time.
			holder.bookBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FoodListActivity.this,
							ScenBookActivity.class);
					intent.putExtra("title", (String) data.get(position).get("title"));
					intent.putExtra("price", (String) data.get(position).get("price"));
					startActivity(intent);
				}
			});

			final int rowIndex = position;
			holder.callBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent callIntent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ data.get(rowIndex).get("tel")));
					callIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);

				}

			});

			// The loader fetches the image with ConstantData.OPTIONS and reports completion to
			// animateFirstListener.
			String url = (String) data.get(position).get("imgurl");

			if (!mBusy) {
				mImageLoader.displayImage(url, holder.mainImg,
						ConstantData.OPTIONS, animateFirstListener);
			} else {
				mImageLoader.displayImage(url, holder.mainImg,
						ConstantData.OPTIONS, animateFirstListener);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's child views; getView stores it as the row view's tag.
	 */
	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText;
		private TextView addText;
		private TextView levelText;
		private Button bookBtn;
		private ImageView colImg;
		private Button callBtn;

	}

	/**
	 * 软件一启动，就加载该类数据
	 */
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Reset first so that any exception below leaves null for onPostExecute to report.
			result = null;
			SoapObject rpc = new SoapObject("http://tempuri.org/","getRestaurantInfoListRenqi");
			MySharedPreference sharedPreference = new MySharedPreference(FoodListActivity.this);
			// The user code is read from shared preferences on every load and is also stored in
			// the global ConstantData.USERCODE.
			ConstantData.USERCODE = (String)sharedPreference.getMessage().get("name"); 
			rpc.addProperty("userCode", ConstantData.USERCODE);// 添加网络属性，可以变化
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Serializes the request in the form an ASP.NET .asmx service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.food-portal.example/app//restaurantWebService.asmx");
				// Turns off HTTP keep-alive for the whole process, not only for this call.
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/" + "getRestaurantInfoListRenqi", envelope);
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>"+ response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// The response text is JSON. With Map<String,Object> as the target, Gson turns
				// nested arrays into Lists and objects into Maps, which onPostExecute casts back.
				result = gson.fromJson(response.toString(), type);
				System.out.println("============================"+ result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// Reached, for example, when getResponse() returns null or an empty body parses to
				// null, because toString() is then called on null; result is still null at that
				// point.
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// On success the loading view is hidden and the list is set up; otherwise netError is
			// called on the loading layout.
			if (result != null) {
				// 隐藏
				CommonLoadingView.hindLoadingView(FoodListActivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);

				data = (List<Map<String, Object>>) result
						.get("restaurantInfo");
				// A new adapter is created each time, so tab 1 rebuilds the list from scratch.
				adapter = new FoodAdapter(FoodListActivity.this);
				foodListView.setAdapter(adapter);
				foodListView.setOnScrollListener(mScrollListener);
				foodListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(FoodListActivity.this,
								FoodActivity.class);
						// Looks up the row in data at click time, so the handler follows whatever
						// list the last successful query stored.
						intent.putExtra("id", (String) data.get(position).get("id"));
						intent.putExtra("title",
								(String) data.get(position).get("title"));
						startActivity(intent);
					}
				});
			} else {
				CommonLoadingView.netError(FoodListActivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);
			}
		}
	}

	/**
	 * 改变列表数据
	 */
	private class ChangeListData extends AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			result = null;
			SoapObject rpc = null;
			// Only 5 and 7 build a request, matching the only values onClick passes.
			switch (params[0]) {// 根据不同的参数，更换不同的参数
			case 5:
				rpc = new SoapObject("http://tempuri.org/","getRestaurantInfoListPrice");
				break;
			case 7:
				rpc = new SoapObject("http://tempuri.org/","getRestaurantInfoListJuli");
				// These stay null if no location fix has arrived yet.
				rpc.addProperty("longitude", FoodListActivity.this.geoLng);
				rpc.addProperty("latitude", FoodListActivity.this.geoLat);
				break;

			}
			MySharedPreference sharedPreference = new MySharedPreference(FoodListActivity.this);
			ConstantData.USERCODE = (String)sharedPreference.getMessage().get("name");
			rpc.addProperty("userCode", ConstantData.USERCODE);// 添加网络属性，可以变化
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);
			envelope.dotNet = true;
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.food-portal.example/app//restaurantWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				// The SOAP action must name the same method as the SoapObject above, so it
				// switches on the same value again.
				switch (params[0]) {// 根据不同的参数，更换不同的参数
				case 5:
					ht.call("http://tempuri.org/" + "getRestaurantInfoListPrice",envelope);
					break;
				case 7:
					ht.call("http://tempuri.org/" + "getRestaurantInfoListJuli",envelope);
					break;

				}
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				result = gson.fromJson(response.toString(), type);
				System.out.println("============================"+ result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Only data changes here. The adapter, scroll listener and item listener set up by
				// GetDataTask keep working because they all read the data field.
				data = (List<Map<String, Object>>) result.get("restaurantInfo");
				adapter.notifyDataSetChanged();
			} else {
				// On failure data is left unchanged and netError is called on the loading layout.
				CommonLoadingView.netError(FoodListActivity.this,
						R.id.loading_layout_scen_list_id,
						R.id.radio_group_scencelist);
			}
		}
	}

}
