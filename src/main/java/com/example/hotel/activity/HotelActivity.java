/*
 * Shows one hotel's details and lets the user comment on it, favorite it and share it. init binds
 * the views and starts GetDataTask with the "id" extra. That task's onPostExecute stores the first
 * entry of the response's "Detail" list in data and fills the views from it. The click handlers
 * later read the hotel name and share URL from data, so those clicks assume loading succeeded. All
 * three AsyncTasks call SOAP services through ksoap2 and parse the JSON reply with Gson. ShareTask
 * and CollectTask share the collectRes field, and comment counts from the comment list reach
 * pinglunTxt through mHandler.
 */
package com.example.hotel.activity;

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

public class HotelActivity extends Activity implements View.OnClickListener{

    private CommonTopView topView;
    private ImageView hotelImg;
    private TextView desTxt;
    private TextView addTxt;
    private TextView uploadTxt;
    private TextView pinglunTxt;
    private TextView viewCountTxt;
    private ImageView colImg;
    private TextView shareTxt;
    private ImageLoader mImageLoader;
    /**
     * Parsed detail response, written on the background thread and returned from doInBackground; a
     * failed later request leaves the earlier value in place.
     */
    private Map<String, Object> result=null;
    /**
     * Last share or favorite reply; each of ShareTask and CollectTask resets it to null before
     * calling, so a failed call returns null instead of a stale reply.
     */
    private Map<String, Object> collectRes=null;
    /**
     * The "Detail" list from the response; only index 0 is ever read, by onPostExecute, onClick
     * and showShare.
     */
    private List<Map<String, Object>> data=null;
    /**
     * True once the hotel is favorited, either from the server's "favorite" value "1" or after a
     * successful CollectTask; it stops a second favorite request.
     */
    private boolean colFlag=false;
    private TextView creditTxt;//信用卡类型
    private TextView serviceTxt;//service
    private TextView facilityTxt;//餐饮情况
    private CommonAlertLoading alertLoading=new CommonAlertLoading();//请求加载框
    /**
     * Serves both as the request code for the comment list activity and as the Handler message
     * code that redraws the comment count.
     */
    private final int REQUEST_CODE=20;//评论返回请求码
    /**
     * Parsed from "pinglun" on load, passed to the comment list as "count", and replaced by the
     * "count" extra that list returns.
     */
    private int commentCount;
    //UI更新
  	private Handler mHandler = new Handler(){
  		
  			@Override
  			public void handleMessage(android.os.Message msg) {
  				switch(msg.what){
  					case REQUEST_CODE:
  						pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string),commentCount));
  					break;
  				}
  			};
  		};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_main);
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
    /**
     * 初始化对象实例
     */
    private void init(){
        topView= (CommonTopView) findViewById(R.id.hotel_main_topview);
        ImageView goBack=topView.getGoBack();
        goBack.setOnClickListener(this);
        // The loading layout covers the detail layout until GetDataTask hides it on success; after
        // a failure it stays shown.
        CommonLoadingView.showLoadingView(this, R.id.loading_layout_hotel_detail_main,R.id.hotel_main_detail_layout );
        desTxt= (TextView) findViewById(R.id.hotel_main_summary);
        addTxt= (TextView) findViewById(R.id.hotel_main_address);
        uploadTxt= (TextView) findViewById(R.id.hotel_main_uploaddate);
        pinglunTxt= (TextView) findViewById(R.id.hotel_main_pinglun);
        viewCountTxt= (TextView) findViewById(R.id.hotel_main_viewcount);
        colImg= (ImageView) findViewById(R.id.hotel_main_collect_img);
        shareTxt= (TextView) findViewById(R.id.hotel_main_share);
        creditTxt= (TextView) findViewById(R.id.hotel_main_creditcard);
        serviceTxt= (TextView) findViewById(R.id.hotel_main_service);
        facilityTxt= (TextView) findViewById(R.id.hotel_main_facility);
        hotelImg= (ImageView) findViewById(R.id.hotel_main_img);
        pinglunTxt.setOnClickListener(this);
        shareTxt.setOnClickListener(this);
        colImg.setOnClickListener(this);
        // Requires a String "id" extra; the same extra is read again in onClick for the comment,
        // favorite and share requests.
        new GetDataTask().execute((String)getIntent().getExtras().get("id"));
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hotel_main_pinglun:
                 // A null or empty USERCODE means no logged-in user, so only a toast is shown and
                 // no activity starts.
                 if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals("")){
                 	Toast.makeText(this, "请登录后再评论", 100).show();
                 }else{
                	 Intent pIntent=new Intent();
                     pIntent.setClass(this, HotelCommentList.class);
                     pIntent.putExtra("attId", (String)getIntent().getExtras().get("id"));
                     pIntent.putExtra("title", (String)data.get(0).get("hotelName"));
                     pIntent.putExtra("count",commentCount);
                     // The updated count comes back through onActivityResult under REQUEST_CODE.
                     startActivityForResult(pIntent, REQUEST_CODE);
                 }
                break;
            case R.id.hotel_main_collect_img:
            	// Already favorited: the icon stops taking clicks instead of sending another
            	// request.
            	if(colFlag){
            		colImg.setClickable(false);
            	}else{
            		// This progress dialog stays up until CollectTask.onPostExecute dismisses it.
            		alertLoading.showProgressDialog(this, R.string.common_request_loading, false);
            		 new CollectTask().execute((String)getIntent().getExtras().get("id"),data.get(0).get("hotelName").toString());
            	}
                break;
            case R.id.hotel_main_share:
            	// The share is recorded on the server only for a logged-in user, but the share
            	// sheet below opens in either case.
            	if(ConstantData.USERCODE!=null&&!ConstantData.USERCODE.equals("")){
            		new ShareTask().execute((String)getIntent().getExtras().get("id"),data.get(0).get("hotelName").toString());
            	}
            	showShare();
                break;
            case R.id.goback:
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK with REQUEST_CODE updates the count; a cancelled return leaves it
    	// unchanged.
    	if(resultCode==Activity.RESULT_OK){
    		switch (requestCode) {
			case REQUEST_CODE:
				// sendEmptyMessage only queues the message, and the handler runs after this method
				// returns, so it reads the count assigned on the next line.
				mHandler.sendEmptyMessage(REQUEST_CODE);
				commentCount=data.getExtras().getInt("count");
			break;
			}
    	}
    }
    /**
     * 分享
     */
    private void showShare() {
        // ShareSDK is initialized on every share; all sheet values come from data index 0, so the
        // detail must already be loaded.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //  分享时Notification的图标和文字
         oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle((String)data.get(0).get("subTitle"));
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl((String)data.get(0).get("shareurl"));
        // text是分享文本，所有平台都需要这个字段
        oks.setText((String)data.get(0).get("shareurl"));
        // url在微信、Facebook等平台中使用
        oks.setUrl((String)data.get(0).get("shareurl"));
        System.out.println((String)data.get(0).get("shareurl"));
        // 启动分享GUI
        oks.show(this);
    }
    /**
     * 加载数据
     *
     */
    private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>>{
        @Override
        protected Map<String, Object> doInBackground(String... params) {
        	        	
            // Builds a getDetailByHotelid call from the user code (null when logged out) and the
            // hotel id in params[0].
            SoapObject request = new SoapObject("http://tempuri.org/","getDetailByHotelid");
            request.addProperty("userCode", ConstantData.USERCODE);
            System.out.println("ConstantData.USERCODE"+ConstantData.USERCODE);
            request.addProperty("hotelId", params[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // The dotNet flag makes ksoap2 encode parameters the way .NET ASMX services expect.
            envelope.dotNet = true;
            try {
                HttpTransportSE transport = new HttpTransportSE("http://www.service.example/app//hotelWebService.asmx");
                // Turns off HTTP keep-alive for the whole process before the call; the other two
                // tasks set the same property.
                System.setProperty("http.keepAlive", "false");
                transport.call("http://tempuri.org/getDetailByHotelid", envelope);
                // The response is JSON text. Gson parses it into a generic map in which nested
                // objects become maps and arrays become lists, so "Detail" can be cast to a List.
                Object result = envelope.getResponse();
                System.out.println("返回的数据为============>" + result.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>(){}.getType();
                HotelActivity.this.result = gson.fromJson(result.toString(), type);
                System.out.println("============================" + HotelActivity.this.result.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

            return HotelActivity.this.result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
        	
	        	if(result!=null){
	        		// Assumes "Detail" is a non-empty array whose first entry holds string fields,
	        		// because the casts, parseInt and equals calls below rely on that.
	        		data=(List<Map<String, Object>>)result.get("Detail");
		        	topView.setAppTitle((String)data.get(0).get("hotelName"));
		            mImageLoader=ImageLoader.getInstance();
		            mImageLoader.displayImage((String)data.get(0).get("imgurl"), hotelImg, ConstantData.OPTIONS);
		            desTxt.setText((String)data.get(0).get("description"));
		            addTxt.setText((String)data.get(0).get("arrivalMethod"));
		            serviceTxt.setText((String)data.get(0).get("services"));
		            facilityTxt.setText((String)data.get(0).get("diningFacilities"));
		            creditTxt.setText((String)data.get(0).get("creditTypes"));
		            uploadTxt.setText(String.format(getResources().getString(R.string.scendetail_upload_string), (String)data.get(0).get("uploadDate")));
		            pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string), (String)data.get(0).get("pinglun")));
		            // For example, a "pinglun" value of "12" gives a count of 12, which is later
		            // sent to the comment list.
		            commentCount=Integer.parseInt((String)data.get(0).get("pinglun"));
		            viewCountTxt.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string), (String)data.get(0).get("viewCount")));
		            // Only the string "1" marks the hotel as favorited; any other value leaves
		            // colFlag false and keeps the default icon.
		            if(data.get(0).get("favorite").equals("1")){
		            	colFlag=true;
		            	colImg.setImageResource(R.drawable.collect_detail_a);
		            }
		            CommonLoadingView.hindLoadingView(HotelActivity.this, R.id.loading_layout_hotel_detail_main,R.id.hotel_main_detail_layout );
	        	}else{
	        		 // A null result means the request or the parsing failed.
	        		 Toast.makeText(HotelActivity.this, "网络异常", 100).show();
	        	}
            
            
        }
    }
    
    /**
     * 异步 分享记录
     *
     */
    private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Cleared first so a failed call returns null rather than a previous reply.
			HotelActivity.this.collectRes = null;
			// Uses the same call flow as GetDataTask, but sends saveShare with attId, a fixed type
			// 2 and the hotel name from params[1] as the title.
			SoapObject request = new SoapObject("http://tempuri.org/","saveShare");
	        request.addProperty("userCode", ConstantData.USERCODE);
	        request.addProperty("attId", params[0]);
	        request.addProperty("type", 2);
	        request.addProperty("title", params[1]);
	        System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        envelope.dotNet = true;
	        try {
	            HttpTransportSE transport = new HttpTransportSE("http://www.service.example/app//sharesWebService.asmx");
	            System.setProperty("http.keepAlive", "false");
	            transport.call("http://tempuri.org/saveShare", envelope);
	            Object result = envelope.getResponse();
	            System.out.println("返回的数据为============>" + result.toString());
	            Gson gson = new Gson();
	            Type type = new TypeToken<Map<String, Object>>(){}.getType();
	            HotelActivity.this.collectRes = gson.fromJson(result.toString(), type);
	            System.out.println("============================" + HotelActivity.this.collectRes.toString());
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        }catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

	        return HotelActivity.this.collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(result!=null){
				// "success" must equal the string "true", and either branch shows the server's
				// "mesg", so both keys must be present in the reply.
				if(result.get("success").equals("true")){
					Toast.makeText(HotelActivity.this, result.get("mesg").toString(), 100).show();
				}else{
					Toast.makeText(HotelActivity.this, result.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(HotelActivity.this, "网络异常", 100).show();
			}
		}
	}
    
    /**
     * 异步 收藏记录
     *
     */
    private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Reset before the call, like ShareTask, because both tasks write this field.
			HotelActivity.this.collectRes = null;
			// saveFavorite takes the same parameters as saveShare: attId, type 2 and the hotel
			// name as the title.
			SoapObject request = new SoapObject("http://tempuri.org/","saveFavorite");
	        request.addProperty("userCode", ConstantData.USERCODE);
	        request.addProperty("attId", params[0]);
	        request.addProperty("type", 2);
	        request.addProperty("title", params[1]);
	        System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        envelope.dotNet = true;
	        try {
	            HttpTransportSE transport = new HttpTransportSE("http://www.service.example/app//favoriteWebService.asmx");
	            System.setProperty("http.keepAlive", "false");
	            transport.call("http://tempuri.org/saveFavorite", envelope);
	            Object result = envelope.getResponse();
	            System.out.println("返回的数据为============>" + result.toString());
	            Gson gson = new Gson();
	            Type type = new TypeToken<Map<String, Object>>(){}.getType();
	            HotelActivity.this.collectRes = gson.fromJson(result.toString(), type);
	            System.out.println("============================" + HotelActivity.this.collectRes.toString());
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        }catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

	        return HotelActivity.this.collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Dismissed first so the dialog closes on every outcome.
			alertLoading.dissmissProgressDialog();
			if(result!=null){
				// On success it shows the same favorited image the detail load uses for "favorite"
				// = "1" and disables further clicks.
				if(result.get("success").equals("true")){
					Toast.makeText(HotelActivity.this, result.get("mesg").toString(), 100).show();
					colImg.setImageResource(R.drawable.collect_detail_a);
					colFlag=true;
					colImg.setClickable(false);
					
				}else{
					Toast.makeText(HotelActivity.this, result.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(HotelActivity.this, "网络异常", 100).show();
			}
		}
	}
}
