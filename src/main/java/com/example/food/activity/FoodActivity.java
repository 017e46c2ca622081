/*
 * Shows the detail page for one restaurant entry, whose id arrives as the "id" intent extra. On
 * start, GetDataTask calls a SOAP service, parses the JSON reply with Gson into a map, and fills
 * the views from the first element of its "Detail" list, which it keeps in data. The favorite,
 * share and comment buttons read data, the intent extras and the global ConstantData.USERCODE,
 * which each task refreshes from shared preferences before calling its own service. CollectTask
 * and ShareTask both write the same collectRes field.
 */
package com.example.food.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class FoodActivity extends Activity implements View.OnClickListener{
	
	private TextView serDetailtxt = null;
	private TextView titleTxt = null;
	private CommonTopView topView = null;
	private ImageLoader mImageLoader = null;
	private ImageView foodImg = null;
	private ImageView colImg = null;
	private TextView pinglunTxt = null;
	private TextView shareTxt = null;
	private TextView uploadTxt = null;
	private TextView viewCountTxt = null;
	/**
	 * Last reply from the detail service; it keeps its previous value when a later call throws.
	 */
	private Map<String ,Object> result = null;
	/**
	 * Shared reply slot for CollectTask and ShareTask; each resets it to null before its call.
	 */
	private Map<String ,Object> collectRes = null;
	/**
	 * Rows of the "Detail" array; only index 0 is ever read, and it stays null until GetDataTask
	 * succeeds.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * True once the entry is known to be a favorite, from the detail reply or a successful save;
	 * further favorite taps then only disable the icon.
	 */
	private boolean colFlag = false;
	private int commentCount;
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	
	/**
	 * Used both as the request code for the comment list and as the Handler message code that
	 * redraws the comment count.
	 */
	private final int REQUEST_CODE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		init();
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

	private void init(){
		topView = (CommonTopView)findViewById(R.id.food_detail_topview);
		ImageView img = topView.getGoBack();
		img.setOnClickListener(this);
		serDetailtxt = (TextView)findViewById(R.id.foode_detail_text);
		titleTxt = (TextView)findViewById(R.id.food_jinshi_title);
		// The loading overlay stays up until GetDataTask gets a non-null reply; on failure it is
		// never hidden.
		CommonLoadingView.showLoadingView(FoodActivity.this, R.id.loading_layout_food_detail_id, R.id.food_detail_layout);
		foodImg = (ImageView)findViewById(R.id.food_detail_img_id);
        colImg = (ImageView)findViewById(R.id.food_detail_collect_img);
        pinglunTxt = (TextView)findViewById(R.id.food_detail_pinglun);
        shareTxt = (TextView)findViewById(R.id.food_detail_share);
        uploadTxt = (TextView)findViewById(R.id.food_detail_uploaddate);
        viewCountTxt = (TextView)findViewById(R.id.food_detail_viewcount);
        
        colImg.setOnClickListener(this);
        shareTxt.setOnClickListener(this);
        pinglunTxt.setOnClickListener(this);
        
        mImageLoader = ImageLoader.getInstance();
		// The launching intent must carry "id" as a String extra, because it is read with no null
		// check.
		new GetDataTask().execute((String)getIntent().getExtras().get("id"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			FoodActivity.this.finish();
			break;
		case R.id.food_detail_collect_img:
			// A null or empty user code counts as logged out; GetDataTask sets it from preferences
			// before any button can be used.
			if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals("")){
				Toast.makeText(FoodActivity.this, "您还未登录", 100).show();
			}else{
				// Already a favorite, so no request is sent and the icon stops taking clicks.
				if(colFlag){
					colImg.setClickable(false);
				}else{
					alertLoading.showProgressDialog(FoodActivity.this,R.string.common_request_loading, false);
					// The modal progress dialog stays up until CollectTask's onPostExecute
					// dismisses it.
					new CollectTask().execute((String)getIntent().getExtras().get("id"),(String)getIntent().getExtras().get("title"));
				}
				
			}
			break;
		case R.id.food_detail_share:
			// Logged-out users still get the share sheet, but the share is not recorded on the
			// server.
			if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals("")){
				showShare();
			}else{
				new ShareTask().execute((String)getIntent().getExtras().get("id"),(String)getIntent().getExtras().get("title"));
				showShare();
			}
			break;
		case R.id.food_detail_pinglun:
			if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals("")){
				Toast.makeText(FoodActivity.this, "请登录后再评论", 100).show();
			}else{
				Intent pIntent = new Intent();
				pIntent.setClass(FoodActivity.this, FoodCommentList.class);
				// Relies on data from GetDataTask, so this branch needs the detail load to have
				// completed.
				pIntent.putExtra("attId", (String) data.get(0).get("id"));
				pIntent.putExtra("title", (String) data.get(0).get("restaurantName"));
				// Passes the current count so the comment list can return an updated one in
				// "count".
				pIntent.putExtra("count", commentCount);
				startActivityForResult(pIntent, REQUEST_CODE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the share sheet. Title, link, text and URL all come from data, so it also needs a
	 * completed detail load.
	 */
	private void showShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize();
		 // 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
		 // title标题
		 oks.setTitle((String) data.get(0).get("subTitle"));
		 // titleUrl跳转链接
		 oks.setTitleUrl((String) data.get(0).get("shareurl"));
		 // text是分享文本
		 oks.setText((String) data.get(0).get("shareurl"));
		 // url链接
		 oks.setUrl((String) data.get(0).get("shareurl"));
		 System.out.println((String) data.get(0).get("shareurl"));
		 // 启动分享GUI
		 oks.show(this);
		 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE:
				// The message is only queued here and is handled after this method returns.
				// Because commentCount is assigned on the next line first, the handler formats the
				// new count: if the list returns count 7, the label shows 7.
				mHandler.sendEmptyMessage(REQUEST_CODE);
				// Here data is the result intent parameter, which hides the data field.
				commentCount = data.getExtras().getInt("count");
				break;

			default:
				break;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			SoapObject request = new SoapObject("http://tempuri.org/","getDetailByRestaurantid");
			MySharedPreference sharedPreference = new MySharedPreference(FoodActivity.this);
			// Refreshes the global login name from stored preferences, so the click handlers see
			// the latest login state.
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("restaurantId", params[0]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes the SOAP envelope use the encoding style a .NET ASMX endpoint expects.
			envelope.dotNet = true;
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.service.example/app//restaurantWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/getDetailByRestaurantid", envelope);
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// The service returns JSON text inside the SOAP response; a reply that is not JSON
				// throws JsonSyntaxException and leaves result unchanged.
				result = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Returns the field, not a local, so a failed call returns whatever the field last
			// held, which is null until the first success.
			return result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(result!=null){
			// "Detail" is expected to be a JSON array of objects; Gson maps it to a List of Maps.
			data = (List<Map<String, Object>>) result.get("Detail");
			topView.setAppTitle((String)data.get(0).get("restaurantName"));
			uploadTxt.setText(String.format(getResources().getString(R.string.scendetail_upload_string), (String)data.get(0).get("uploadDate")));
			pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string), (String)data.get(0).get("pinglun")));
			// "pinglun" arrives as a string, for example "12", and is parsed to the int 12 so that
			// it can be passed on to the comment list.
			commentCount = Integer.parseInt((String) data.get(0).get("pinglun"));
			viewCountTxt.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String)data.get(0).get("viewCount")));
			serDetailtxt.setText((String)data.get(0).get("description"));
			titleTxt.setText((String)data.get(0).get("restaurantName"));
			mImageLoader.displayImage((String)data.get(0).get("imgurl"), foodImg, ConstantData.OPTIONS);
            CommonLoadingView.hindLoadingView(FoodActivity.this, R.id.loading_layout_food_detail_id, R.id.food_detail_layout);
            // Only the exact string "1" marks the entry as a favorite; any other value leaves the
            // default icon and colFlag false.
            if(data.get(0).get("favorite").equals("1")){
            	colFlag = true;
            	colImg.setImageResource(R.drawable.collect_detail_a);
            	
            }
			}else{
				Toast.makeText(FoodActivity.this, "网络异常", 100).show();
			}
			
		}

	}
	/**
	 * Handler created on the main thread, so handleMessage runs there and may update views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE:
				// Formats the int commentCount with the same format string that onPostExecute
				// fills from the string value.
				pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string ), commentCount));
				break;

			default:
				break;
			}
		}
	};
	
	@SuppressWarnings("rawtypes")
	private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Cleared first so that a failed call returns null and the user sees the network-error
			// toast.
			collectRes = null;
			SoapObject request = new SoapObject("http://tempuri.org/","saveFavorite");
			MySharedPreference sharedPreference = new MySharedPreference(FoodActivity.this);
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", params[0]);
			// Sends a fixed type code of 3 with the entry id and title; ShareTask sends the same
			// code.
			request.addProperty("type", 3);
			request.addProperty("title", params[1]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.service.example/app//favoriteWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/saveFavorite", envelope);
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				collectRes = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
				
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			alertLoading.dissmissProgressDialog();
			if(result!=null){
				// The success flag is compared as the string "true", so a JSON boolean true would
				// not match and would go to the else branch.
				if(result.get("success").equals("true")){
					Toast.makeText(FoodActivity.this, result.get("mesg").toString(), 100).show();
					colImg.setImageResource(R.drawable.collect_detail_a);
					colFlag = true;
					// Marks the entry as a favorite locally so that later taps send no duplicate
					// save request.
					colImg.setClickable(false);
				}else{
					Toast.makeText(FoodActivity.this, result.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(FoodActivity.this, "网络异常", 100).show();
			}
			
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... param) {
			// Uses the same collectRes field as CollectTask and clears it for the same reason.
			collectRes = null;
			SoapObject request = new SoapObject("http://tempuri.org/","saveShare");
			MySharedPreference sharedPreference = new MySharedPreference(FoodActivity.this);
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", param[0]);
			request.addProperty("type", 3);
			request.addProperty("title", param[1]);
			System.out.println("userCode"+ConstantData.USERCODE+"attId"+param[0]+"title"+param[1]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.service.example/app//sharesWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/saveShare", envelope);
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				collectRes = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(result!=null){
				// Both outcomes show the server's "mesg" text; a reply without "mesg" or "success"
				// would throw on the main thread.
				if(result.get("success").equals("true")){
					Toast.makeText(FoodActivity.this, result.get("mesg").toString(), 100).show();
				}else{
					Toast.makeText(FoodActivity.this, result.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(FoodActivity.this, "网络异常", 100).show();
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
