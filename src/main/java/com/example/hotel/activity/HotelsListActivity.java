/*
 * Shows a list of hotels fetched from a SOAP web service, with a three-tab sort bar, a drop-down
 * popup of extra filters and a one-shot location fix used for distance sorting. onCreate builds
 * the tabs, fills the popup rows, builds the popup, starts location updates and launches
 * GetDataTask, whose onPostExecute stores the returned list in the shared data field and binds
 * HotelAdapter to it. Sort tabs and results from HotelFilterActivity run ChangeListData, which
 * picks a web method by an integer code, replaces data, and then either refreshes the adapter or
 * falls back to GetDataTask's first-binding path. Location updates stop after the first fix, after
 * 12 seconds through run(), or on pause, and onResume restarts them if no fix ever arrived.
 */
package com.example.hotel.activity;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.example.activity.TestLocationAroundSearchActivity;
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

//精品酒店列表
public class HotelsListActivity extends Activity implements View.OnClickListener, AMapLocationListener, Runnable{
	/**
	 * Holds the sort tabs; each button's id is its index in tabTitle (0 distance, 1 popularity, 2
	 * price), which is what the onClick switch matches on.
	 */
	private android.widget.RadioGroup radioGroup;
	//筛选列表
	private static String[] tabTitle = { "距离","人气", "价格", };
	/**
	 * Multiplies the popup list's measured row height in iniPopupWindow to size the popup.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 3; // 弹窗中列表可见选项数
	private ListView lvPopupList,sceListView;
	private PopupWindow pwMyPopWindow;
	private ImageView addView;
	/**
	 * Written by both tasks' doInBackground and reset to null at the start of each run;
	 * onPostExecute works from the returned value, not from this field.
	 */
	private Map<String, Object> result = null;
	/**
	 * Replaced wholesale by each task's onPostExecute on the UI thread; HotelAdapter and the click
	 * listeners read it by position, so the list follows whichever task assigned it last.
	 */
	private  List<Map<String, Object>> data = null;//所有数据列表
	private HotelAdapter adapter;
	/**
	 * Stays null until the first non-null fix; run() and onResume test it to tell whether a fix
	 * ever arrived.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	/**
	 * Null whenever updates are stopped, because stopLocation clears it; onResume uses that to
	 * decide whether to restart.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	/**
	 * Decimal text of the last fix, passed as is to the distance query; null until a fix arrives.
	 */
	private String geoLat;
	private String geoLng;
	/**
	 * Set in onActivityResult just before ChangeListData runs with code 1.
	 */
	private String level = null;//星级筛选条件
	/**
	 * Set in onActivityResult just before ChangeListData runs with code 0.
	 */
	private String startPrice = null, endPrice = null;//价格筛选条件
	/**
	 * Each row has one entry under "share_key", which the popup's SimpleAdapter binds to the row
	 * text.
	 */
	List<Map<String, String>> moreList;//更多筛选列表的数据源
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: radioGroup must be found before initNavigationHSV, iniData must fill
		// moreList before iniPopupWindow hands it to SimpleAdapter, and addView must be set before
		// the popup can anchor to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scencelist);
		CommonTopView topView = (CommonTopView) findViewById(R.id.scence_list_topview);
		topView.setAppTitle("金石滩酒店");
		topView.setRightButtonVisible(true);
		addView = topView.getRightButton();
		addView.setOnClickListener(this);
		ImageView backImageView = topView.getGoBack();
		backImageView.setOnClickListener(this);
		sceListView=(ListView)findViewById(R.id.scence_listview);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_scencelist);
		// The loading view stays until GetDataTask finishes; it is then hidden on success or
		// swapped for the network error view.
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_scen_list_id, R.id.radio_group_scencelist);// 加载动画
		initNavigationHSV();
		iniData();
		iniPopupWindow();
		getLocation();//激活定位
		// The first load asks for the popularity ordering, matching tab 1, which initNavigationHSV
		// checks; GetDataTask never reads its argument.
		new GetDataTask().execute(0);
	}
	@Override
	public void onClick(View v) {
		// Cases 0 to 2 are the tab ids from initNavigationHSV: distance runs ChangeListData with
		// code 7, popularity reloads through GetDataTask, price runs code 5.
		switch(v.getId()){
		case R.id.goback:
			finish();
			break;
		case 0:
			// Uses geoLat and geoLng as last captured; before any fix they are still null here.
			new ChangeListData().execute(7);
			break;
		case 1:
			new GetDataTask().execute(0);
			break;
		case 2:
			new ChangeListData().execute(5);
			break;
		case R.id.rightButton:
			// Toggles the popup, anchoring it below the right button and 18 pixels further down.
			if (pwMyPopWindow.isShowing()) {
				pwMyPopWindow.dismiss();
			} else {
				pwMyPopWindow.showAsDropDown(addView, 0, 18);
			}
			break;
		}
	}
	//单选按钮组的方法，初始化按钮
	private void initNavigationHSV() {
		// Clearing first keeps a rebuild from adding a second set of tabs.
		radioGroup.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		               .inflate(R.layout.filter_radiobutton, null);
			// The id equals the index, so onClick can tell the tabs apart with cases 0, 1 and 2.
			rb.setId(i);
			rb.setOnClickListener(this);
			rb.setText(this.tabTitle[i]);
			rb.setSingleLine(true);
			// Pre-selects popularity to match the ordering of the first GetDataTask load.
			if(i == 1){
				rb.setChecked(true);
			}
			// A weight of 1.0 on each button makes the three tabs share the group's width equally.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			rb.setLayoutParams(layoutParams);
			radioGroup.addView(rb);
		}
	}
	private void iniData(){
		// Each string of the resource array becomes one popup row, in the same order, so a row's
		// position is its index in this array.
		String[] filterStr = getResources().getStringArray(R.array.hotelfilter);
		moreList = new ArrayList<Map<String,String>>();
		for(int i=0;i<filterStr.length;i++){
			System.out.println("============>"+filterStr[i]);
			Map<String, String> map = new HashMap<String, String>();
			map.put("share_key", filterStr[i]);
			moreList.add(map);
		}
	}
	private void iniPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popupwindow_list, null);
		lvPopupList= (ListView) layout.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(layout); //根据需求，也可以设置width和height
		pwMyPopWindow.setFocusable(true);
		//绑定数据
		SimpleAdapter adapter = new SimpleAdapter(this, moreList, R.layout.list_item_popwindow, new String[] { "share_key" },
		          new int[] { R.id.tv_list_item });
		lvPopupList.setAdapter(adapter);
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	// Row 0 opens the around-search screen; any other row opens
			    	// HotelFilterActivity with request code 20 and its position as "arraynum", and
			    	// the answer comes back through onActivityResult.
			    	if(position == 0){
			    		Intent intent = new Intent(HotelsListActivity.this, TestLocationAroundSearchActivity.class);
			    		startActivity(intent);
			    	}else{
				    	Intent intent = new Intent(HotelsListActivity.this, HotelFilterActivity.class);
				    	intent.putExtra("filterkey", "hotel");
				    	intent.putExtra("arraynum", position);
				    	startActivityForResult(intent, 20);
			    	}
		 } });
		// Measuring with 0, which is UNSPECIFIED for both sides, gives the list its natural size;
		// a ListView measured this way reports about one row plus padding, so a 100-pixel row
		// gives a popup of (100 + 20) * 3 = 360 pixels.
		lvPopupList.measure(0, 0);  
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight()+20) * NUM_OF_VISIBLE_LIST_ROWS);
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
		// Together with the background drawable, this lets a touch outside the popup dismiss it.
		pwMyPopWindow.setOutsideTouchable(true);
	}
	//定位
	private void getLocation()
	{
		// Asks the "lbs" provider for updates every 2000 ms or 10 m of movement, delivered to this
		// activity.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates(
		"lbs", 2000, 10, this);
		// Posts this activity as a Runnable, so run() fires 12 seconds later as the timeout check.
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
		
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
		// Only the first non-null fix is kept, since updates are stopped right after it.
		if (location != null) {
			aMapLocation = location;// 判断超时机制
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			// Kept as strings because they go straight into the SOAP request as properties.
			this.geoLat = geoLat + "";
			this.geoLng = geoLng + "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + location.getAccuracy() + "米" + "\n定位方式:"
					+ location.getProvider() );
					System.out.println(str);
					// Stopping here ends updates after one fix; aMapLocation is now non-null, so
					// onResume will not restart them.
					stopLocation();
		}
	}
	@Override
	public void run() {
		// Stops only if no fix came in time; after a fix, onLocationChanged has already stopped
		// updates.
		if (aMapLocation == null) {
			stopLocation();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop while the screen is paused; onResume restarts them only if aMapLocation is
		// still null.
		stopLocation();
		MobclickAgent.onPause(this);
	}
	private void stopLocation() {
		// The null check lets this run more than once, for example when the timeout fires after
		// onPause has already stopped updates.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	//回调填充数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Handles only an OK answer to request 20 from HotelFilterActivity; "type" 1 carries a price
	// range and runs code 0, type 2 carries a star level and runs code 1, and other types are
	// ignored.
	if (Activity.RESULT_OK == resultCode && 20 == requestCode) {
		switch (data.getExtras().getInt("type")) {
		case 1:
			startPrice = data.getExtras().getString("startPrice");
			endPrice = data.getExtras().getString("endPrice");
			System.out.println("起始价格"+startPrice+"终止价格"+endPrice);
			new ChangeListData().execute(0);
			break;
		case 2:
			level = data.getExtras().getString("level");
			System.out.println("星级"+ level);
			new ChangeListData().execute(1);
			break;
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The popup stays open while a screen launched from one of its rows is shown, so it is
		// closed on return.
		pwMyPopWindow.dismiss();
	}
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Loads the popularity ordering, sending only the user code.
			result = null;
			String nameSpace = "http://tempuri.org/";
			// 调用WebService方法
			String methodName = "getHotelInfoListRenqi";
			SoapObject request = new SoapObject(nameSpace, methodName);
			//添加用户标识
			MySharedPreference personCenter=new MySharedPreference(HotelsListActivity.this);
			// The user code is read from the stored "name" entry and also written to the global
			// ConstantData.USERCODE before it is sent.
			ConstantData.USERCODE=(String) personCenter.getMessage().get("name");
			request.addProperty("userCode",ConstantData.USERCODE);
			// 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes ksoap2 encode the envelope the way a .NET service expects.
			envelope.dotNet = true; //.NET框架
			//生成调用ksoap2 Httptransport
			HttpTransportSE httpTransport=null;
			try {
				//生成调用http rpc调用对象
				httpTransport = new HttpTransportSE("http://www.hotel-service.example/app//hotelWebService.asmx");
				// Turns HTTP keep-alive off for the whole process before the call.
				System.setProperty("http.keepAlive", "false"); 
				//向服务器提出调用请求
				httpTransport.call(nameSpace+methodName, envelope);
				//获取服务器放回的结果
				Object returnObject = envelope.getResponse();
				System.out.println("返回的数据为============>"+returnObject.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				// Gson parses the reply text as a JSON object; nested objects become maps, arrays
				// become lists and numbers become Double.
				result = gson.fromJson(returnObject.toString(), type);
				System.out.println("============================"+result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Any caught failure leaves result null, and onPostExecute then shows the network
			// error view.
			return result;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(result != null){
				CommonLoadingView.hindLoadingView(HotelsListActivity.this, R.id. loading_layout_scen_list_id, R.id.radio_group_scencelist);
				// The hotel rows are the list under this top-level key of the reply.
				data = (List<Map<String, Object>>)result.get("zhihuijinshi");	
				sceListView = (ListView)findViewById(R.id.scence_listview);
				// A fresh adapter is made on every first-binding pass, including when
				// ChangeListData calls this method because the first load had failed.
				adapter=new HotelAdapter(HotelsListActivity.this);
				sceListView.setAdapter(adapter);
				sceListView.setOnScrollListener(mScrollListener);// 为ListView设置滑动监听
				sceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(HotelsListActivity.this, HotelActivity.class);
						// Reads data at click time, so after a re-sort a position maps to the row
						// in the newer list.
						intent.putExtra("id", (String)data.get(position).get("id"));
						intent.putExtra("title", (String)data.get(position).get("title"));
						startActivity(intent);
					}
				});
			}else{
				CommonLoadingView.netError(HotelsListActivity.this, R.id. loading_layout_scen_list_id, R.id.radio_group_scencelist);
			}
		}
	}
	/**
	 * Reads the outer data field on every call instead of keeping a copy, so reassigning data and
	 * calling notifyDataSetChanged is enough to show a new list.
	 */
	private class HotelAdapter extends BaseAdapter{
		public HotelAdapter(Context context){
		}
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 首次显示时渐入
		/**
		 * Set by mScrollListener: true while the list flings, false when idle or dragged.
		 */
		private boolean mBusy = false;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}
		public ImageLoader getImageLoader() {
			return mImageLoader;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final Map<String, Object> curInfo = data.get(position);
			
			// The first bind of a row inflates it and caches its child views in a ViewHolder on
			// the tag; recycled rows skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(HotelsListActivity.this).inflate(R.layout.scen_list_item, null);
				viewHolder.mainImg = (ImageView) convertView.findViewById(R.id.scenlist_main_img);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.scenlist_name_text);
				viewHolder.addText = (TextView) convertView.findViewById(R.id.scenlist_adress_text);
				viewHolder.colImg = (ImageView) convertView.findViewById(R.id.scenlist_favourite);
				viewHolder.levelText = (TextView) convertView.findViewById(R.id.scenlist_level_text);
				viewHolder.bookBtn = (Button) convertView.findViewById(R.id.scenlist_yuding_btn);
				viewHolder.callBtn = (Button) convertView.findViewById(R.id.scenlist_call_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are set again on every bind because a recycled row would otherwise keep
			// those of its earlier position.
			viewHolder.bookBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到预订页面
					Intent intent = new Intent(HotelsListActivity.this, HotelBookActivity.class);
					intent.putExtra("title", (String)curInfo.get("title"));
					startActivity(intent);
					
				}
			});
			//获取电话号码
			final int p = position;
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//获取电话号码后触发打电话
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.get(p).get("tel")));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
				}
			});
			//根据状态设置收藏按钮显示
			if(curInfo.get("favorite").equals("1")){
				viewHolder.colImg.setImageResource(R.drawable.collect_smalla);
			}else{
				viewHolder.colImg.setImageResource(R.drawable.collect_small);
			}
			//提取内容
			viewHolder.nameText.setText((String)curInfo.get("title"));
			// The address is inserted into the scenlist_adress_string format resource.
			viewHolder.addText.setText(String.format(getResources().getString(R.string.scenlist_adress_string), (String)curInfo.get("address")));
			viewHolder.levelText.setText((String)curInfo.get("level"));
			String url = (String)curInfo.get("imgurl");
			if (!mBusy) {
				// Images load with the shared ConstantData.OPTIONS; animateFirstListener fades
				// each URL in only the first time it is shown.
				mImageLoader.displayImage(url, viewHolder.mainImg, ConstantData.OPTIONS, animateFirstListener);
			} else {
				mImageLoader.displayImage(url, viewHolder.mainImg,ConstantData.OPTIONS, animateFirstListener);
			}
			return convertView;
		}
	}
	/**
	 * Static so it holds no reference to the activity; one instance lives on each row view's tag.
	 */
	private static class ViewHolder {
		private ImageView mainImg,colImg;
		private TextView nameText,addText,levelText;
		private Button bookBtn,callBtn;
	}
	/**
	 * Maps a code to a web method: 7 distance with longitude and latitude, 0 price range, 1 star
	 * level, 5 price ordering.
	 */
	private class ChangeListData extends AsyncTask<Integer, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			result = null;
			String nameSpace = "http://tempuri.org/";
			// 调用WebService方法
			String methodName;
			SoapObject request = null;
			switch(params[0]){
			case 7://按距离
				methodName = "getHotelInfoListJuli";
				request = new SoapObject(nameSpace, methodName);
				request.addProperty("longitude", geoLng);
				request.addProperty("latitude", geoLat);
				break;
			case 0://价格区间
				methodName = "getHotelInfoListbyRange";
				request = new SoapObject(nameSpace, methodName);
				request.addProperty("startPrice", startPrice);
				request.addProperty("endPrice", endPrice);
				System.out.println("起始价格"+startPrice+"终止价格"+endPrice);
				break;
			case 1://按星级
				methodName = "getHotelInfoByLevel";
				request = new SoapObject(nameSpace, methodName);
				request.addProperty("level", level);
				break;
			case 5://按价格
				 methodName = "getHotelInfoListPrice";
				 request = new SoapObject(nameSpace, methodName);
				break;
			}
			//添加用户标识
			MySharedPreference personCenter=new MySharedPreference(HotelsListActivity.this);
			ConstantData.USERCODE=(String) personCenter.getMessage().get("name");
			request.addProperty("userCode",ConstantData.USERCODE);
			// 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true; //.NET框架
			//生成调用ksoap2 Httptransport
			HttpTransportSE httpTransport=null;
			try {
				//生成调用http rpc调用对象
				httpTransport = new HttpTransportSE("http://www.hotel-service.example/app//hotelWebService.asmx");
				System.setProperty("http.keepAlive", "false"); 
				//向服务器提出调用请求
				switch(params[0]){
				case 7://按距离
					methodName = "getHotelInfoListJuli";
					httpTransport.call(nameSpace+methodName, envelope);
					break;
				case 0://价格区间
					methodName = "getHotelInfoListbyRange";
					httpTransport.call(nameSpace+methodName, envelope);
					break;
				case 1://按星级
					methodName = "getHotelInfoByLevel";
					httpTransport.call(nameSpace+methodName, envelope);
					break;
				case 5://按价格
					methodName = "getHotelInfoListPrice";
					httpTransport.call(nameSpace+methodName, envelope);
					break;
				}
				
				//获取服务器放回的结果
				Object returnObject = envelope.getResponse();
				System.out.println("返回的数据为============>"+returnObject.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				result = gson.fromJson(returnObject.toString(), type);
				System.out.println("============================"+result.toString());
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
			if(result != null){
				data = (List<Map<String, Object>>)result.get("zhihuijinshi");	
				// If the first load failed, no adapter exists yet, so GetDataTask's onPostExecute
				// is called directly on the UI thread to bind the list and its listeners without
				// another request.
				if(adapter == null){//首次加载未成功时，按首次加载的方式显示列表
					new GetDataTask().onPostExecute(result);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else{
				CommonLoadingView.netError(HotelsListActivity.this, R.id. loading_layout_scen_list_id, R.id.radio_group_scencelist);
			}
		}
	}
	/**
	 * Registered on the list by GetDataTask's onPostExecute; every state change rebinds the
	 * visible rows.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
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
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	@Override
	public void onBackPressed() {
		// The static record outlives the activity; clearing it lets images fade in again the next
		// time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	/**
	 * Shared by every listener and activity instance and synchronized for the loader's threads; it
	 * grows with each distinct URL until onBackPressed clears it.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// The first time a URL completes, it fades in over 500 ms and is recorded; later binds
			// of that URL show it with no animation.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restarts updates only if they are stopped and no fix ever came; on the onResume right
		// after onCreate the manager is non-null, so no second request is made.
		if (aMapLocManager == null && aMapLocation == null) {
			getLocation();//暂停时停止的定位在返回时重新开始
		}
	}
}
