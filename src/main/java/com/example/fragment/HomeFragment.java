/*
 * Builds the home screen. When the view is created it shows a loading overlay, binds the views and
 * starts a background SOAP call, whose reply is JSON text parsed into nested maps and lists. When
 * the call returns, onPostExecute fills the today, month, hotel, restaurant and attraction blocks.
 * It also stores the ids and item lists that onClick later reads to build intents, so before the
 * load finishes, clicks on item slots do nothing and the today and month clicks carry empty ids. A
 * failed request leaves the map null and switches the screen to its network-error state, and
 * onDestroyView cancels the task so a late result is not delivered to onPostExecute.
 */
package com.example.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.HotMonthActivity;
import com.example.activity.ServiceDetailActivity;
import com.example.customview.CommonLoadingView;
import com.example.food.activity.FoodListActivity;
import com.example.food.activity.FoodActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.hotel.activity.HotelsListActivity;
import com.example.provider.ConstantData;
import com.example.scene.activity.ScenceListAcitivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

/**
 * 首页
 * 
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
	/**
	 * A single listener instance is passed to every displayImage call in this fragment, but the
	 * fade-in bookkeeping lives in a static list, so it is shared across all fragment instances.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String TAG = "HomeFragment";
	private LinearLayout todayLayout, monLayout;
	private LinearLayout hotLayout1,hotLayout2,hotLayout3;
	private LinearLayout dinLayout1,dinLayout2,dinLayout3;
	private LinearLayout sceLayout1,sceLayout2,sceLayout3;
	private ImageView dinnerImg1,dinnerImg2,dinnerImg3,scenceImg1,scenceImg2,scenceImg3,hotelImg1,hotelImg2,hotelImg3;
	private TextView hotelTV1,hotelTV2,hotelTV3;
	private TextView cdinnerTV1,cdinnerTV2,cdinnerTV3;
	private TextView scenceTV1,scenceTV2,scenceTV3;
	private TextView dinnerTV1,dinnerTV2,dinnerTV3;
	private TextView cscenceTV1,cscenceTV2,cscenceTV3;
	private TextView chotelTV1,chotelTV2,chotelTV3;
	private ImageLoader mImageLoader;
	private View rootView; 
	/**
	 * The today fields start as empty strings rather than null, so the equals checks in onClick
	 * can run before any data arrives.
	 */
	private String todayType = "";
	private String todayId = "";
	private String todayTitle="";
	private String monthType = "";
	private String monthId = "";
	private ImageView itemImg,itemImg1,itemImg2;
	/**
	 * Holds the "mainPage" list from the reply. The code reads element 0 for today, element 1 for
	 * the month block, and element 2 for the hotel, restaurant and attraction lists.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * The three item lists stay null until onPostExecute assigns them, and onClick checks both
	 * null and size before indexing them.
	 */
	private List<Map<String, Object>> hotelData = null;
	private List<Map<String, Object>> scenData = null;
	private List<Map<String, Object>> resData = null;
	/**
	 * Kept so onDestroyView can cancel it. It is assigned in initView, which onCreateView always
	 * calls, so it is set before onDestroyView can run.
	 */
	private AsyncTask<Integer, Integer, Map<String, Object>> mainTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "HomeFragment=========>onCreateView");
		
		// The view is inflated without attaching to the container (false), as Fragment requires,
		// because the framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_selection_home, container, false);
		// The loading layout id and the content layout id passed here are the same pair given to
		// hindLoadingView and netError, so all three calls must use matching ids.
		CommonLoadingView.showLoadingView(getActivity(), rootView, R.id.loading_layout_fragment_detail_id, R.id.home_fragment_layout);
		// initView both binds views and starts the network task. setListener runs after it because
		// it needs the fields that initView assigns.
		initView(rootView);
		setListener();
		return rootView;
	}

	
	private void initView(View rootView){

		todayLayout = (LinearLayout) rootView.findViewById(R.id.today_layout);
		monLayout = (LinearLayout) rootView.findViewById(R.id.month_layout);
		// Each lookup is scoped to its included block (main_hotel, main_dinner, main_scence), so
		// short ids such as layout1 are resolved inside the right block.
		hotLayout1 = (LinearLayout) rootView.findViewById(R.id.main_hotel).findViewById(R.id.layout1);
		hotLayout2 = (LinearLayout) rootView.findViewById(R.id.main_hotel).findViewById(R.id.layout2);
		hotLayout3 = (LinearLayout) rootView.findViewById(R.id.main_hotel).findViewById(R.id.layout3);
		dinLayout1 = (LinearLayout) rootView.findViewById(R.id.main_dinner).findViewById(R.id.dinner_layout1);
		dinLayout2 = (LinearLayout) rootView.findViewById(R.id.main_dinner).findViewById(R.id.dinner_layout2);
		dinLayout3 = (LinearLayout) rootView.findViewById(R.id.main_dinner).findViewById(R.id.dinner_layout3);
		sceLayout1 = (LinearLayout) rootView.findViewById(R.id.main_scence).findViewById(R.id.scene_layout1);
		sceLayout2 = (LinearLayout) rootView.findViewById(R.id.main_scence).findViewById(R.id.scene_layout2);
		sceLayout3 = (LinearLayout) rootView.findViewById(R.id.main_scence).findViewById(R.id.scene_layout3);
		dinnerTV1 = (TextView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_text1);
		dinnerTV2 =(TextView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_text2);
		dinnerTV3 = (TextView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_text3);
		dinnerImg1 = (ImageView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_img1);
		dinnerImg2 = (ImageView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_img2);
		dinnerImg3 = (ImageView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinner_img3);
		scenceImg1 = (ImageView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_img1);
		scenceImg2 = (ImageView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_img2);
		scenceImg3 = (ImageView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_img3);
		scenceTV1 = (TextView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_text1);
		scenceTV2 = (TextView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_text2);
		scenceTV3 = (TextView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_scene_text3);
		itemImg = (ImageView) rootView.findViewById(R.id.main_dinner).findViewById(R.id.main_dinitem_img);
		itemImg1 = (ImageView) rootView.findViewById(R.id.main_scence).findViewById(R.id.main_sceneitem_img);
		itemImg2 = (ImageView) rootView.findViewById(R.id.main_hotel).findViewById(R.id.main_item_img);
		
		// The dinner and scene titles get their colours here in code, one colour per block, before
		// any text is loaded.
		dinnerTV1.setTextColor(getResources().getColor(R.color.dinner_text_color));
		dinnerTV2.setTextColor(getResources().getColor(R.color.dinner_text_color));
		dinnerTV3.setTextColor(getResources().getColor(R.color.dinner_text_color));
		scenceTV1.setTextColor(getResources().getColor(R.color.scene_text_color));
		scenceTV2.setTextColor(getResources().getColor(R.color.scene_text_color));
		scenceTV3.setTextColor(getResources().getColor(R.color.scene_text_color));
		
		mImageLoader = ImageLoader.getInstance();
		// The request starts from initView, so each onCreateView issues a new fetch, and
		// onDestroyView cancels it. The argument passed in is not read by doInBackground.
		mainTask = new GetMainTask().execute(0);
	}
	
	/**
	 * Registers this fragment as the single click listener for fourteen views; onClick tells them
	 * apart by view id.
	 */
	private void setListener(){
		itemImg.setOnClickListener(this);
		itemImg1.setOnClickListener(this);
		itemImg2.setOnClickListener(this);
		hotLayout1.setOnClickListener(this);
		hotLayout2.setOnClickListener(this);
		hotLayout3.setOnClickListener(this);
		dinLayout1.setOnClickListener(this);
		dinLayout2.setOnClickListener(this);
		dinLayout3.setOnClickListener(this);
		sceLayout1.setOnClickListener(this);
		sceLayout2.setOnClickListener(this);
		sceLayout3.setOnClickListener(this);
		todayLayout.setOnClickListener(this);
		monLayout.setOnClickListener(this);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "HomeFragment=========>onActivityCreated");
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "HomeFragment=========>onPause");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing true lets AsyncTask interrupt a running doInBackground. Once cancelled,
		// onPostExecute is not called, so it cannot touch views from a destroyed layout.
		mainTask.cancel(true);
	}


	@Override
	public void onClick(View v) {
		// A fresh Intent is built per click, and each case sets its own target class and extras
		// before starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.today_layout:
			System.out.println(todayType);
			// Routing follows the type string stored from the first today item. For example, "1"
			// opens SceneDetailActivity with id and title, "2" opens HotelActivity with the id
			// only, and "10" opens ServiceDetailActivity with the extra type "fun". Any other
			// value, including the initial empty string, goes to FoodActivity.
			if(todayType.equals("1")){
				intent.setClass(getActivity(),SceneDetailActivity.class);
				intent.putExtra("id", todayId);
				intent.putExtra("title", todayTitle);
			}else if(todayType.equals("2")){
				intent.setClass(getActivity(),HotelActivity.class);
				intent.putExtra("id", todayId);
			}else if(todayType.equals("10")){
				intent.setClass(getActivity(),ServiceDetailActivity.class);
				intent.putExtra("id", todayId);
				intent.putExtra("title", todayTitle);
				intent.putExtra("type", "fun");
			}else{
				intent.setClass(getActivity(),FoodActivity.class);
				intent.putExtra("id", todayId);
			}
			startActivity(intent);
			break;
		case R.id.month_layout:
			// monthId is passed as it stands, so a click before the load finishes sends an empty
			// string.
			intent.setClass(getActivity(), HotMonthActivity.class);
			intent.putExtra("id", monthId);
			startActivity(intent);
			break;
		case R.id.main_dinitem_img:
			// The block header images (dinner, hotel, scene) open list screens without extras, so
			// they work whether or not the data has loaded.
			intent.setClass(getActivity(),FoodListActivity.class);
			startActivity(intent);
			break;
		case R.id.dinner_layout1:
			// The size guard matches the slot: slot n needs at least n items. With a two-item
			// list, for example, slots 1 and 2 open detail screens and slot 3 breaks out silently.
			if (resData == null || resData.size() < 1) break;
			intent.setClass(getActivity(),FoodActivity.class);
			// resData is assigned only after a successful load. The dinner, hotel and scene layout
			// cases read fixed indices 0 to 2 from their lists; a slot whose item was not loaded
			// opens nothing.
			intent.putExtra("id", (String)resData.get(0).get("id"));
			intent.putExtra("title", (String)resData.get(0).get("title"));
			startActivity(intent);
			break;
		case R.id.dinner_layout2:
			if (resData == null || resData.size() < 2) break;
			intent.setClass(getActivity(),FoodActivity.class);
			intent.putExtra("id", (String)resData.get(1).get("id"));
			intent.putExtra("title", (String)resData.get(1).get("title"));
			startActivity(intent);
			break;	
		case R.id.dinner_layout3:
			if (resData == null || resData.size() < 3) break;
			intent.setClass(getActivity(),FoodActivity.class);
			intent.putExtra("id", (String)resData.get(2).get("id"));
			intent.putExtra("title", (String)resData.get(2).get("title"));
			startActivity(intent);
			break;
			
		case R.id.main_item_img:
			intent.setClass(getActivity(),HotelsListActivity.class);
			startActivity(intent);
			break;
		case R.id.layout1:
			// hotelData is assigned before the hotel loop runs, so these guards see whatever count
			// the server sent.
			if (hotelData == null || hotelData.size() < 1) break;
			intent.setClass(getActivity(),HotelActivity.class);
			intent.putExtra("id", (String)hotelData.get(0).get("id"));
			intent.putExtra("title", (String)hotelData.get(0).get("title"));
			startActivity(intent);
			break;
		case R.id.layout2:
			if (hotelData == null || hotelData.size() < 2) break;
			intent.setClass(getActivity(),HotelActivity.class);
			intent.putExtra("id", (String)hotelData.get(1).get("id"));
			intent.putExtra("title", (String)hotelData.get(1).get("title"));
			startActivity(intent);
			break;
		case R.id.layout3:
			if (hotelData == null || hotelData.size() < 3) break;
			intent.setClass(getActivity(),HotelActivity.class);
			intent.putExtra("id", (String)hotelData.get(2).get("id"));
			intent.putExtra("title", (String)hotelData.get(2).get("title"));
			startActivity(intent);
			break;
		case R.id.main_sceneitem_img:
			intent.setClass(getActivity(),ScenceListAcitivity.class);
			startActivity(intent);
			break;
		case R.id.scene_layout1:
			if (scenData == null || scenData.size() < 1) break;
			intent.setClass(getActivity(),SceneDetailActivity.class);
			intent.putExtra("id", (String)scenData.get(0).get("id"));
			intent.putExtra("title", (String)scenData.get(0).get("title"));
			startActivity(intent);
			break;
		case R.id.scene_layout2:
			if (scenData == null || scenData.size() < 2) break;
			intent.setClass(getActivity(),SceneDetailActivity.class);
			intent.putExtra("id", (String)scenData.get(1).get("id"));
			intent.putExtra("title", (String)scenData.get(1).get("title"));
			startActivity(intent);
			break;
		case R.id.scene_layout3:
			if (scenData == null || scenData.size() < 3) break;
			intent.setClass(getActivity(),SceneDetailActivity.class);
			intent.putExtra("id", (String)scenData.get(2).get("id"));
			intent.putExtra("title", (String)scenData.get(2).get("title"));
			startActivity(intent);
			break;
		
		}
	}
	
	/**
	 * Runs the home-page request off the main thread and hands the parsed map, or null on any
	 * caught failure, to onPostExecute on the main thread.
	 */
	private class GetMainTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// The namespace and method name here, joined, form the SOAPAction string passed to
			// call below, so the two must stay in step.
			SoapObject soapObject = new SoapObject("http://tempuri.org/", "getMainInfo");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(soapObject);
			// The dotNet flag makes ksoap2 encode the request in the style an ASP.NET web service
			// expects.
			envelope.dotNet = true;
			Map<String, Object> response = null;
			try {
				HttpTransportSE transportSE = new HttpTransportSE("http://www.service-host.example/app//mainInfoWebService.asmx");
				// This sets a process-wide system property before the call, so it affects every
				// later HttpURLConnection in the app, not just this request.
				System.setProperty("http.keepAlive", "false");
				transportSE.call("http://tempuri.org/getMainInfo", envelope);
				// The SOAP result is expected to be JSON text. If getResponse yields null, the
				// toString call throws a NullPointerException, which is caught below and leaves
				// response null.
				Object response_obj = envelope.getResponse();
				
				System.out.println("首页返回的数据为============>"+response_obj.toString());
				
				Gson gson = new Gson();
				// A TypeToken keeps the generic Map type at runtime. Gson then turns JSON objects
				// into maps and arrays into lists, which is why later code casts nested values to
				// List and Map.
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// Non-JSON text throws JsonSyntaxException, which is caught, so the method returns
				// null and the error path runs.
				response = gson.fromJson(response_obj.toString(), type);
				System.out.println("============================"+response.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(JsonSyntaxException e){
				e.printStackTrace();
			}
			// The four catch blocks only print the trace; every failure they cover collapses into
			// a null return.
			return response;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			// A non-null map means the request and the parse succeeded. Only then is the loading
			// overlay hidden and the content filled.
			if(map!=null){
				closeLoading(rootView);
				// Gson builds this value as a list of maps, so the unchecked cast matches the
				// structure it produced.
				data = (List<Map<String, Object>>) map.get("mainPage");
				List<Map<String, Object>> jintuijianList = (List<Map<String, Object>>) data.get(0).get("recommendToday");
				
				// Only the first item of each recommendation list is used. These fields drive the
				// today_layout click handler, so until this runs they stay empty strings and a
				// click falls through to FoodActivity.
				todayTitle = (String) jintuijianList.get(0).get("title");
				todayType = (String) jintuijianList.get(0).get("type");
				todayId = (String) jintuijianList.get(0).get("id");
				ImageView todayImg = (ImageView) todayLayout.findViewById(R.id.main_show_img);
				mImageLoader.displayImage((String) jintuijianList.get(0).get("imgurl"), todayImg, ConstantData.OPTIONS, animateFirstListener);
				TextView countView = (TextView) todayLayout.findViewById(R.id.today_count_text);
				
				
				// The shared format string receives viewCount first and insertDate second, and the
				// month block below uses the same order.
				countView.setText(String.format(getResources().getString(R.string.main_today_tuijian), jintuijianList.get(0).get("viewCount"),
						jintuijianList.get(0).get("insertDate")));
				
				TextView detailTxt = (TextView) todayLayout.findViewById(R.id.today_detail_text);
				detailTxt.setText((String) jintuijianList.get(0).get("description"));

				List<Map<String, Object>> yuejuyeList = (List<Map<String, Object>>) data.get(1).get("hotForMonth");
				
				monthType = (String) yuejuyeList.get(0).get("type");
				monthId = (String) yuejuyeList.get(0).get("id");
				ImageView monthImg = (ImageView) monLayout.findViewById(R.id.month_img);
				mImageLoader.displayImage((String) yuejuyeList.get(0).get("imgurl"), monthImg, ConstantData.OPTIONS, animateFirstListener);
				TextView monthCount = (TextView) monLayout.findViewById(R.id.month_count_text);
				monthCount.setText(String.format(getResources().getString(R.string.main_today_tuijian), yuejuyeList.get(0).get("viewCount"),
						yuejuyeList.get(0).get("insertDate")));
				TextView mdetailTxt = (TextView) monLayout.findViewById(R.id.month_detail_text);
				mdetailTxt.setText((String) yuejuyeList.get(0).get("description"));

				// The hotel, restaurant and attraction lists are all read from the same element,
				// index 2 of mainPage.
				hotelData = (List<Map<String, Object>>) data.get(2).get("hotelRecommend");
				ImageView hotelImg1 = (ImageView) hotLayout1.findViewById(R.id.main_hotels_img1);
				ImageView hotelImg2 = (ImageView) hotLayout2.findViewById(R.id.main_hotels_img2);
				ImageView hotelImg3 = (ImageView) hotLayout3.findViewById(R.id.main_hotels_img3);
				TextView hotelTv1 = (TextView) hotLayout1.findViewById(R.id.main_hotels_text1);
				TextView hotelTv2 = (TextView) hotLayout2.findViewById(R.id.main_hotels_text2);
				TextView hotelTv3 = (TextView) hotLayout3.findViewById(R.id.main_hotels_text3);
				TextView hotelcountTv1 = (TextView) hotLayout1.findViewById(R.id.main_hotels_text_count1);
				TextView hotelcountTv2 = (TextView) hotLayout2.findViewById(R.id.main_hotels_text_count2);
				TextView hotelcountTv3 = (TextView) hotLayout3.findViewById(R.id.main_hotels_text_count3);
				// Only indices 0 to 2 fill the three slots. Extra items are ignored, and with a
				// one-item list only slot 1 is filled while slots 2 and 3 keep their layout
				// defaults.
				for (int i = 0; i < hotelData.size(); i++) {
					if (i == 0) {
						mImageLoader.displayImage((String) hotelData.get(0).get("imgurl"), hotelImg1, ConstantData.OPTIONS, animateFirstListener);
						hotelTv1.setText((String) hotelData.get(0).get("title"));
						hotelcountTv1.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) hotelData.get(0).get("viewCount")));
					}
					if (i == 1) {
						mImageLoader.displayImage((String) hotelData.get(1).get("imgurl"), hotelImg2, ConstantData.OPTIONS, animateFirstListener);
						hotelTv2.setText((String) hotelData.get(1).get("title"));
						hotelcountTv2.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) hotelData.get(1).get("viewCount")));
					}
					if (i == 2) {
						mImageLoader.displayImage((String) hotelData.get(2).get("imgurl"), hotelImg3, ConstantData.OPTIONS, animateFirstListener);
						hotelTv3.setText((String) hotelData.get(2).get("title"));
						hotelcountTv3.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) hotelData.get(2).get("viewCount")));
					}

				}
				
				// Restaurant and attraction blocks index items 0 to 2 directly. If either list is
				// shorter, the exception is swallowed and every slot after the failing line in that
				// block stays unfilled.
				try{
					// resData is assigned before any indexing, so it survives a failure below. For
					// example, with two restaurants the third image lookup throws, no titles or
					// counts are set, yet clicks on slots 1 and 2 still open FoodActivity.
					resData = (List<Map<String, Object>>) data.get(2).get("restaurantRecommend");
					
					mImageLoader.displayImage((String)resData.get(0).get("imgurl"), dinnerImg1, ConstantData.OPTIONS, animateFirstListener);
					mImageLoader.displayImage((String)resData.get(1).get("imgurl"), dinnerImg2, ConstantData.OPTIONS, animateFirstListener);
					mImageLoader.displayImage((String)resData.get(2).get("imgurl"), dinnerImg3, ConstantData.OPTIONS, animateFirstListener);
					dinnerTV1.setText((String)resData.get(0).get("title"));
					dinnerTV2.setText((String)resData.get(1).get("title"));
					dinnerTV3.setText((String)resData.get(2).get("title"));
					
					TextView dinnercountTxt1 = (TextView) dinLayout1.findViewById(R.id.main_dinner_text_count1);
					TextView dinnercountTxt2 = (TextView) dinLayout2.findViewById(R.id.main_dinner_text_count2);
					TextView dinnercountTxt3 = (TextView) dinLayout3.findViewById(R.id.main_dinner_text_count3);
					dinnercountTxt1.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) resData.get(0).get("viewCount")));
					dinnercountTxt2.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) resData.get(1).get("viewCount")));
					dinnercountTxt3.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) resData.get(2).get("viewCount")));
					
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// scenData follows the same pattern as resData and has its own try, so a short
					// attraction list does not block the restaurant block, and the reverse.
					scenData = (List<Map<String, Object>>) data.get(2).get("attractionRecommend");
					
					mImageLoader.displayImage((String)scenData.get(0).get("imgurl"), scenceImg1, ConstantData.OPTIONS, animateFirstListener);
					mImageLoader.displayImage((String)scenData.get(1).get("imgurl"), scenceImg2, ConstantData.OPTIONS, animateFirstListener);
					mImageLoader.displayImage((String)scenData.get(2).get("imgurl"), scenceImg3, ConstantData.OPTIONS, animateFirstListener);
					scenceTV1.setText((String)scenData.get(0).get("title"));
					scenceTV2.setText((String)scenData.get(1).get("title"));
					scenceTV3.setText((String)scenData.get(2).get("title"));
					
					TextView scencountTxt1 = (TextView) sceLayout1.findViewById(R.id.main_scene_text_count1);
					TextView scencountTxt2 = (TextView) sceLayout2.findViewById(R.id.main_scene_text_count2);
					TextView scencountTxt3 = (TextView) sceLayout3.findViewById(R.id.main_scene_text_count3);
					scencountTxt1.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) scenData.get(0).get("viewCount")));
					scencountTxt2.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) scenData.get(1).get("viewCount")));
					scencountTxt3.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String) scenData.get(2).get("viewCount")));
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// A null map switches the same id pair to the network-error state instead of
				// hiding the loading view.
				CommonLoadingView.netError(getActivity(), rootView, R.id.loading_layout_fragment_detail_id, R.id.home_fragment_layout);
				Toast.makeText(getActivity(), "网络异常", 100).show();
			}
		}
	}

	/**
	 * 图片加载,加载图片动画
	 * 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in are recorded here for the life of the process. The list is wrapped
		 * in a synchronized list so that concurrent access to it is serialized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was shown, so the URI is not recorded and the next
			// successful load can still animate.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan of the list, so the first completion for a URI
				// animates and later completions, in any fragment, show the image without the
				// fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade is applied to the view after the loader has set the bitmap,
					// and the URI is recorded straight after so the fade is not repeated.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Called only from the success branch of onPostExecute, with the same two ids that
	 * onCreateView used to show the loading view.
	 */
	private void closeLoading(View rootview){
		CommonLoadingView.hindLoadingView(rootview, R.id.loading_layout_fragment_detail_id, R.id.home_fragment_layout);
	}
	
    /**
     * onDestroy adds no behaviour of its own. Cancelling the task happens earlier, in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
