/*
 * Shows the user's position on an AMap map and, when one of three category buttons is tapped,
 * fetches nearby restaurants, hotels or attractions from a SOAP web service and pins them as
 * markers. The activity is its own location source: the map calls activate, which starts location
 * updates whose callbacks move the location dot and keep the latest fix in mapLocation, and
 * onPause calls deactivate to stop them. Each category tap shows the shared loading dialog, clears
 * the map, re-adds the own-location marker and starts an AsyncTask. The task calls the service and
 * parses its JSON reply with Gson off the UI thread, then adds one marker per usable entry on the
 * UI thread. Tapping a marker's info window opens RouteActivity with that marker's position and
 * title plus the latest fix.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.example.customview.CommonAlertLoading;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TestLocationAroundSearchActivity extends Activity implements
		LocationSource, AMapLocationListener, OnClickListener,
		InfoWindowAdapter, OnMarkerClickListener, OnInfoWindowClickListener {
	
	/**
	 * 地图显示类
	 */
	private MapView mapView;
	/**
	 * 地图对象类
	 */
	private AMap aMap;
	
	/**
	 * Replaced by whichever category task finishes, with the list stored under that category's
	 * key; each entry is a map read for its latitude, longitude and mapName values.
	 */
	private List<Map<String, Object>> data = null;// 添加标注

	/**
	 * One dialog shared by the initial load and all three category buttons; the first location
	 * callback or the task that finishes dismisses it.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	/**
	 * Marker对象类，地图上一个点的标记和图片。
	 */
	private Marker marker;
	/**
	 * 位置改变监听;
	 */
 	private OnLocationChangedListener mListener;
 	
 	/**
 	 * Latest fix, written only by onLocationChanged(AMapLocation) and read by setMyLocation and
 	 * onInfoWindowClick.
 	 */
 	private LatLng mapLocation;
	
	/**
	 * 附近筛选 ：标注点坐标
	 */
	private static LatLng JIUDIAN = null;

	
  	/**
	 * 定位服务类
	 */
	private LocationManagerProxy mAMapLocationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_map);
		// initView only wires click listeners, and the handlers use aMap, which init sets up
		// before onCreate returns.
		initView();
		/*
		 * 获取地图控件引用
		 */
		mapView = (MapView) findViewById(R.id.map1111);
		/*
		 * 必须重写以下方法
		 */
		mapView.onCreate(savedInstanceState);
		// init calls mapView.getMap, so it must follow mapView.onCreate above.
		init();
	}
	/**
	 * 初始化View视图布局
	 */
	private void initView() {
		Button back = (Button)findViewById(R.id.back);
		RadioButton jiuBtn = (RadioButton)findViewById(R.id.map_hotels);
		RadioButton jingBtn = (RadioButton)findViewById(R.id.map_scene);
		RadioButton dinnerBtn = (RadioButton)findViewById(R.id.map_food);
		
		back.setOnClickListener(this);
		jiuBtn.setOnClickListener(this);
		jingBtn.setOnClickListener(this);
		dinnerBtn.setOnClickListener(this);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check limits map setup and the loading dialog to one run per aMap.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Shown before setUpMap turns on the location layer; the location callback that layer
			// leads to is what dismisses it.
			alertLoading.showProgressDialog(TestLocationAroundSearchActivity.this,
					R.string.common_data_loading, true);
			setUpMap();
		}

	}

	/**
	 * 定位核心方法，设置地图显示数据，实现监听定位改变
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle ;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMarkerClickListener(this);//添加响应响应Marker事件

		aMap.setMyLocationStyle(myLocationStyle);// 设置自定义定位蓝点图标
		
		// Starting angle only; every fix in onLocationChanged(AMapLocation) replaces it with the
		// camera bearing.
		aMap.setMyLocationRotateAngle(180);
		// With this activity as the source, enabling the location layer below leads the map to
		// call activate, which starts the updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause(){
		super.onPause();
		mapView.onPause();
		// Stops updates and releases the location proxy. onResume does not call activate itself,
		// so restarting updates is left to the map.
		deactivate();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mapView.onDestroy();
		// A static call on MainActivity that sets its bottom tab to index 0 when this screen is
		// destroyed.
		MainActivity.setBottomTab(0);
	}

	/**
	 * The android.location callbacks do nothing. Only the AMapLocation overload below does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The loading dialog is dismissed on each callback until the first fix, even when aLocation
		// is null, so the first result ends the spinner whether or not it holds a fix, and later
		// fixes leave a category's loading dialog open.
		if (mapLocation == null) alertLoading.dissmissProgressDialog();
		
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// mapLocation stays null until a fix reaches here while activate's listener is set.
			// setMyLocation adds no marker while it is null; onInfoWindowClick passes it as it stands.
			mapLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			
			// Copies the camera bearing into the dot's rotation so the dot turns with the map.
			float bearing =aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on every call, even when updates are already running, so a
		// repeat activate changes where fixes go without a second request.
		mListener = listener;
		// One update request per proxy. deactivate sets the proxy back to null, so the next
		// activate builds a new one and requests again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener first means a late callback skips the dot and mapLocation update.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Set to null outside the if, so calling deactivate twice does nothing the second time and
		// the next activate starts fresh.
		mAMapLocationManager = null;
	}

	@Override
	public void onClick(View v) {
		// All three category cases run the same order: show the dialog, clear the map, restore the
		// own marker, start that category's task.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			//美食筛选
		case R.id.map_food:
			alertLoading.showProgressDialog(TestLocationAroundSearchActivity.this,
					R.string.common_data_loading, true);
			// clear removes every marker, including the own-location marker, so setMyLocation adds
			// it back (once there is a fix) before the new category's markers arrive.
			aMap.clear();
			
			setMyLocation();
			// The 0 passed to execute is never read by doInBackground.
			new GetFoodTask().execute(0);
			
			break;
			//酒店筛选
		case R.id.map_hotels:
			alertLoading.showProgressDialog(TestLocationAroundSearchActivity.this,
					R.string.common_data_loading, true);
			aMap.clear();
			
			setMyLocation();
			new GetHotelTask().execute(0);
			break;
			// 景点筛选
		case R.id.map_scene:
			alertLoading.showProgressDialog(TestLocationAroundSearchActivity.this,
					R.string.common_data_loading, true);
			aMap.clear();
			
			setMyLocation();
			new GetScenTask().execute(0);
			break;
		default :
			break;
		}
	}
	/**
	 *自定义InfoWindow样式 ----- 自定义整个弹出框
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		// The same render fills both custom layouts.
		render(marker, infoWindow);
		return infoWindow;
	}
	/**
	 *自定义InfoWindow样式 ----- 填充标题和摘要
	 */
	public void render(Marker marker, View view) {
		// Title and snippet are handled alike: red at size 15 for the title, green at size 20 for
		// the snippet, and an empty string when either is null. The own-location marker has
		// neither, and the category markers have only a title.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			// The span runs from 0 to the full length, so the whole title is coloured.
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}
	
	/**
	 * 自定义InfoWindow样式 ----- 自定义窗口内容
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}
	
	/**
	 * 显示自己的位置
	 */
	private void setMyLocation(){
		
		// Without a fix nothing is added, so after clear() the map keeps only the location layer.
		if (mapLocation == null) return;
		// Anchor (0.5, 0.5) centres the icon on the point rather than placing its bottom edge
		// there.
		aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
				.position(mapLocation)
		        .icon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_marker))
				.perspective(true).draggable(true).period(50));
	
	}
	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		 /**
		 *跳转到乘车路线界面
		 */
		Intent intent = new Intent(TestLocationAroundSearchActivity.this,RouteActivity.class);
		// RouteActivity reads the extras position, myposition and target. The target is null when
		// the own-location marker's window is clicked.
		intent.putExtra("position", marker.getPosition());
		intent.putExtra("myposition",mapLocation);
		intent.putExtra("target", marker.getTitle());
		startActivity(intent);
	}
	/**
	 * 监听点击标注点回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Returning false does not consume the click, so the map's default marker handling still
		// runs.
		return false;
	}
	
	private class GetFoodTask
			extends
			AsyncTask<Integer, Integer, Map<String, Object>> {
		/**
		 * Sends a parameterless SOAP 1.1 call and parses the reply text as a JSON object. Any
		 * caught failure leaves resultMap null.
		 */
		@Override
		protected Map<String, Object> doInBackground(
				Integer... integers) {
			Map<String, Object> resultMap = null;
			String methodName = "getNearbyRestaurants";// Webservice提供的方法名
			String namespace = "http://tempuri.org/";
			String serviceURL = "http://www.service-host.example/app//restaurantWebService.asmx";
			SoapObject soapObject = new SoapObject(namespace, methodName);
			
			SoapSerializationEnvelope envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envolope.setOutputSoapObject(soapObject);
			// Tells ksoap2 to use .NET-style encoding for the envelope.
			envolope.dotNet = true;
			
			try {
				HttpTransportSE httpsz = new HttpTransportSE(serviceURL);
				// Keep-alive is turned off for the whole process before each call, not just for
				// this transport.
				System.setProperty("http.keepAlive", "false");
				// The SOAP action is the namespace joined directly with the method name.
				httpsz.call(namespace + methodName, envolope);
				Object res = envolope.getResponse();
				System.out.println("返回的数据为==" + " " + "==========>" + res.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				// Because the map's values are typed as Object, Gson turns nested objects into
				// maps, arrays into lists and JSON numbers into Double.
				resultMap = gson.fromJson(res.toString(), type);
				System.out.println("============================"+ resultMap.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// Null here makes onPostExecute dismiss the dialog and show the network-error toast
			// instead of adding markers.
			return resultMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Runs on the UI thread, so it can touch aMap and the dialog directly.
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// The list is expected under restaurantsMapInfo. Each entry needs latitude and
				// longitude keys, because equals is called on their values.
				data = (List<Map<String, Object>>) 
				(result.get("restaurantsMapInfo"));
				// 设置标注
				ArrayList<BitmapDescriptor> markgiflist1 = new ArrayList<BitmapDescriptor>();
				// One blue default-marker icon, shared by every marker this pass adds.
				markgiflist1.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));  
				// An entry is skipped when either coordinate is the empty string.
				for (int i = 0; i < data.size(); i++) {
					if (!data.get(i).get("latitude").equals("")&& !data.get(i).get("longitude").equals("")) {

						// The coordinates must arrive as JSON strings for the String casts. For
						// example, latitude "39.9" and longitude "116.4" give a marker at (39.9,
						// 116.4). JIUDIAN is overwritten on each pass and ends up holding the last
						// added position.
						JIUDIAN = new LatLng(Double.parseDouble((String) ((data.get(i)).get("latitude"))),
								Double.parseDouble((String) (data.get(i)).get("longitude")));
						Marker marker = aMap.addMarker(new MarkerOptions().position(JIUDIAN)
											.title((String) data.get(i).get("mapName"))
											.icons(markgiflist1)
											.perspective(true)
											.draggable(true).period(50));
						
						// Info windows are requested in list order as each marker is added.
						marker.showInfoWindow();

					}
				}

			} else {
				alertLoading.dissmissProgressDialog();
				Toast.makeText(TestLocationAroundSearchActivity.this, "网络异常", 100).show();
			}
		}
	}
	
	/**
	 * Same flow as GetFoodTask, but it calls getNearbyHotels and reads the list under
	 * hotelsMapInfo.
	 */
	private class GetHotelTask
	extends
	AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(
				Integer... integers) {
			Map<String, Object> resultMap = null;
			String methodName = "getNearbyHotels";// Webservice提供的方法名
			String namespace = "http://tempuri.org/";
			String serviceURL = "http://www.service-host.example/app//hotelWebService.asmx";
			SoapObject soapObject = new SoapObject(namespace, methodName);
			
			SoapSerializationEnvelope envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envolope.setOutputSoapObject(soapObject);
			envolope.dotNet = true;
			
			try {
				HttpTransportSE httpsz = new HttpTransportSE(serviceURL);
				// Keep-alive is turned off process-wide here too, before each hotel call.
				System.setProperty("http.keepAlive", "false");
				httpsz.call(namespace + methodName, envolope);
				Object res = envolope.getResponse();
				System.out.println("返回的数据为" + "" + "============>" + res.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				// Numbers become Double and nested objects become maps, as in the restaurant task.
				resultMap = gson.fromJson(res.toString(), type);
				System.out.println("============================"+ resultMap.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null or empty response ends here, leaving resultMap null.
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			return resultMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// As with restaurants, each entry needs latitude, longitude and mapName, with the
				// coordinates as strings.
				data = (List<Map<String, Object>>) 
				(result.get("hotelsMapInfo"));
				// 设置标注
				ArrayList<BitmapDescriptor> markgiflist1 = new ArrayList<BitmapDescriptor>();
				markgiflist1.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));  
				for (int i = 0; i < data.size(); i++) {
					// An entry with an empty latitude or longitude gets no marker.
					if (!data.get(i).get("latitude").equals("")&& !data.get(i).get("longitude").equals("")) {
						
						JIUDIAN = new LatLng(Double.parseDouble((String) ((data.get(i)).get("latitude"))),
								Double.parseDouble((String) (data.get(i)).get("longitude")));
						Marker marker = aMap.addMarker(new MarkerOptions().position(JIUDIAN)
								.title((String) data.get(i).get("mapName"))
								.icons(markgiflist1)
										.perspective(true)
										.draggable(true).period(50));
						
						marker.showInfoWindow();
						
					}
				}
				
			} else {
				alertLoading.dissmissProgressDialog();
				Toast.makeText(TestLocationAroundSearchActivity.this, "网络异常", 100).show();
			}
		}
	}
	
	
	/**
	 * Same flow again, calling getNearbyAttractions and reading attractionsMapInfo.
	 */
	private class GetScenTask
	extends
	AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(
				Integer... integers) {
			Map<String, Object> resultMap = null;
			String methodName = "getNearbyAttractions";// Webservice提供的方法名
			String namespace = "http://tempuri.org/";
			String serviceURL = "http://www.service-host.example/app//attractionWebService.asmx";
			SoapObject soapObject = new SoapObject(namespace, methodName);
			
			SoapSerializationEnvelope envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envolope.setOutputSoapObject(soapObject);
			envolope.dotNet = true;
			
			try {
				HttpTransportSE httpsz = new HttpTransportSE(serviceURL);
				System.setProperty("http.keepAlive", "false");
				// The SOAP action is the namespace joined with getNearbyAttractions.
				httpsz.call(namespace + methodName, envolope);
				Object res = envolope.getResponse();
				System.out.println("返回的数据为" + "" + "============>" + res.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				resultMap = gson.fromJson(res.toString(), type);
				System.out.println("============================"+ resultMap.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null or empty reply leads to a null result and the network-error toast.
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			return resultMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// The list comes from attractionsMapInfo. Unlike the other tasks, this one is the
				// only one that adds markers when the list comes back non-empty.
				data = (List<Map<String, Object>>) 
				(result.get("attractionsMapInfo"));
				// 设置标注
				
				ArrayList<BitmapDescriptor> markgiflist1 = new ArrayList<BitmapDescriptor>();
				markgiflist1.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));  
				
				for (int i = 0; i < data.size(); i++) {
					// 纬度、经度都有值，添加该标注
					if (!data.get(i).get("latitude").equals("")&& !data.get(i).get("longitude").equals("")) {
						
						// JIUDIAN is shared across all three tasks and overwritten by each one.
						JIUDIAN = new LatLng(Double.parseDouble((String) ((data.get(i)).get("latitude"))),
								Double.parseDouble((String) (data.get(i)).get("longitude")));
						Marker marker = aMap.addMarker(new MarkerOptions().position(JIUDIAN)
								.title((String) data.get(i).get("mapName"))
								.icons(markgiflist1)
										.perspective(true)
										.draggable(true).period(50));
						
						marker.showInfoWindow();
						
					}
				}
				
			} else {
				// The dialog is dismissed on this failure path as well, so the spinner never
				// outlives the request.
				alertLoading.dissmissProgressDialog();
				Toast.makeText(TestLocationAroundSearchActivity.this, "网络异常", 100).show();
			}
		}
	}
	
}
