/*
 * Loads and shows the detail page of one scenic spot whose id comes from the launching intent's
 * "id" extra. onCreate calls init, which binds the views, shows a loading placeholder, copies the
 * saved user code into the static ConstantData.USERCODE and starts GetDataTask. That task calls a
 * SOAP web service off the main thread and parses the JSON reply with Gson into a map. Its
 * onPostExecute fills the views from the first entry of the "Detail" list and keeps that list in
 * the data field, which the comment, booking and share handlers read later. The collect and share
 * clicks start CollectTask or ShareTask, which post to other services and toast the server's
 * message. Returning from the comment list refreshes the comment count through mHandler.
 */
package com.example.scene.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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

/**
 * 景点详情活动Activity
 *
 */
@SuppressLint("HandlerLeak")
public class SceneDetailActivity extends Activity implements View.OnClickListener {
	
	private CommonTopView topView;//顶部View
	private ImageLoader  mImageLoader;//缓存图片加载
	
	/**
	 * Written by GetDataTask on its background thread and handed to onPostExecute; it stays null
	 * if the first request fails.
	 */
	private Map<String, Object> result=null;//返回json结果集map
	
	/**
	 * Shared by CollectTask and ShareTask; each sets it to null before calling, so a failed call
	 * returns null rather than an earlier reply.
	 */
	private Map<String,Object> collectRes=null;//收藏返回json结果map
	
	/**
	 * Rows under the "Detail" key of the detail reply. They are set only after GetDataTask
	 * succeeds, and every reader uses element 0.
	 */
	private List<Map<String, Object>> data=null;
	
	//---------------------------页面显示view元素
	private TextView scenSummarytxt;//摘要
	private TextView titleTxt;
	private TextView scenDetailtxt;//详情描述
	private TextView uploadTxt;//上传日期
	private TextView pinglunTxt;//评论数
	private TextView viewCountTxt;//浏览数
	private ImageView scenImg;
	private ImageView colImg;//收藏按钮
	private Button bookBtn;//预订按钮
	private TextView shareTxt;//分享按钮
	/**
	 * Becomes true when the detail says "favorite" is "1" or when a save succeeds; after that a
	 * click on colImg only disables the image.
	 */
	private boolean colFlag=false;//是否收藏
	/**
	 * Image URLs split from "customerPic" on commas; for example "a.jpg,b.jpg" gives two rows in
	 * RoomAdapter.
	 */
	private String[] strarray=null;
	private CommonAlertLoading alertLoading=new CommonAlertLoading();//数据请求显示dialog
	/**
	 * Marks the CommentList result in onActivityResult; the same value 20 is used as the mHandler
	 * message code.
	 */
	private final int REQUEST_CODE=20;
	/**
	 * Parsed from "pinglun" when the detail loads, then replaced by the "count" that CommentList
	 * returns.
	 */
	private int commentCount;//评论总数
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_detail);
        // Must run before the listeners below, because init assigns bookBtn and colImg through
        // findViewById.
        init();
	    bookBtn.setOnClickListener(this);
	    colImg.setOnClickListener(this);
	    // Assigned after init has started GetDataTask. This works because onPostExecute runs on
	    // the main thread only after onCreate has returned.
	    mImageLoader=ImageLoader.getInstance();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * 初始化页面view元素
     */
    private void init(){
    	topView=(CommonTopView)findViewById(R.id.scene_detail_topview);//获取页面顶部view
    	ImageView goBackBtn=topView.getGoBack();
    	goBackBtn.setOnClickListener(this);
    	// Shows the loading layout in place of the content until GetDataTask hides it or switches
    	// it to the network error view.
    	CommonLoadingView.showLoadingView(SceneDetailActivity.this, R.id.loading_layout_scene_detail_id, R.id.scene_detail_layout);
    	scenSummarytxt=(TextView)findViewById(R.id.scene_detail_summary);
    	titleTxt=(TextView)findViewById(R.id.scen_detail_title);
    	scenDetailtxt=(TextView)findViewById(R.id.scene_detail_text);
    	uploadTxt=(TextView)findViewById(R.id.scen_detail_uploaddate);
    	pinglunTxt=(TextView)findViewById(R.id.scen_detail_pinglun);
    	viewCountTxt=(TextView)findViewById(R.id.scen_detail_viewcount);
    	scenImg=(ImageView)findViewById(R.id.scene_detail_img);
    	colImg=(ImageView)findViewById(R.id.scen_detail_collect_img);
    	bookBtn=(Button)findViewById(R.id.scendetail_book_btn);
    	shareTxt=(TextView)findViewById(R.id.scen_detail_share);
    	pinglunTxt.setOnClickListener(this);
    	shareTxt.setOnClickListener(this);
    	
    	MySharedPreference preference=new MySharedPreference(this);
		// Every task and click check reads this shared static user code, taken from the "name"
		// entry of the saved preferences.
		ConstantData.USERCODE=(String)preference.getMessage().get("name");//获取用户code
    	
    	// The intent must carry a String extra "id"; it becomes params[0] in the task.
    	new GetDataTask().execute((String)getIntent().getExtras().get("id"));//触发异步任务，获取页面数据
    	
    }
    
    @Override
	public void onClick(View view) {
    	Intent intent;
		switch (view.getId()) {
		case R.id.goback://返回
			this.finish();
			break;
		case R.id.scen_detail_collect_img://收藏
			// A null or empty user code counts as not logged in.
			if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals(""))
				Toast.makeText(SceneDetailActivity.this, "您还未登录", 100).show();
			else{
				if(colFlag){//已收藏过
					// Already a favorite, so further clicks are turned off and no request is sent.
					colImg.setClickable(false);//设为不可点击
					break;
				}else{
					// The dialog is not cancelable; CollectTask.onPostExecute dismisses it
					// whatever the result.
					alertLoading.showProgressDialog(SceneDetailActivity.this, R.string.common_request_loading, false);//显示数据请求dialog
					// Passes the "id" and "title" extras as params[0] and params[1].
					new CollectTask().execute((String)getIntent().getExtras().get("id"),(String)getIntent().getExtras().get("title"));//获取数据
				}
			}
			break;
		case R.id.scen_detail_pinglun://我要评论
			if(ConstantData.USERCODE.equals(""))
				Toast.makeText(SceneDetailActivity.this, "请登录后再评论", 100).show();
			else{
				// Opens the comment list with the spot's id, subtitle and current count. It is
				// started for a result so the count can be refreshed, and it needs data, so it
				// relies on GetDataTask having succeeded.
				Intent pIntent=new Intent();
				pIntent.setClass(SceneDetailActivity.this, CommentList.class);
				pIntent.putExtra("attId", (String)data.get(0).get("id"));
				pIntent.putExtra("title", (String)data.get(0).get("subTitle"));
				pIntent.putExtra("count", commentCount);
				System.out.println("评论总数为=========>"+commentCount);
				startActivityForResult(pIntent, REQUEST_CODE);
			}
			break;
		case R.id.scendetail_book_btn://预定
			// Booking passes the subtitle and price from the loaded detail to ScenBookActivity.
			intent=new Intent();
			intent.putExtra("title", (String)data.get(0).get("subTitle"));
			intent.putExtra("price", (String)data.get(0).get("price"));
			intent.setClass(SceneDetailActivity.this, ScenBookActivity.class);
			startActivity(intent);
			break;
		case R.id.scen_detail_share://分享
			// A guest only gets the share UI. A logged-in user also has the share recorded by
			// ShareTask; the UI opens at once without waiting for that request.
			if(ConstantData.USERCODE==null||ConstantData.USERCODE.equals("")){
				showShare();
			}else{
				new ShareTask().execute((String)getIntent().getExtras().get("id"),(String)getIntent().getExtras().get("title"));
				showShare();
			}
			break;
		default:
			break;
		}
	}
    
    /**
	 * 分享功能
	 */
	private void showShare() {
		 // Initialises the share library on every call, then builds a one-key share. The title
		 // comes from "subTitle", and the "shareurl" value is used as the title link, the text and
		 // the target URL.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
			
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
		// title标题
		 oks.setTitle((String)data.get(0).get("subTitle"));
		// 标题链接
		 oks.setTitleUrl((String)data.get(0).get("shareurl"));
		// text是分享文本
		 oks.setText((String)data.get(0).get("shareurl"));
		// 分享链接
		 oks.setUrl((String)data.get(0).get("shareurl"));
		 System.out.println((String)data.get(0).get("shareurl"));
		// 启动分享GUI
		 oks.show(this);
		}
	
	/**
	 * 动态设置listview的高度
	 * param listview
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter(); 
        // With no adapter the height is left unchanged.
        if (listAdapter == null) { 
             return; 
        } 
        // The list is set to the full height of all rows so it never scrolls on its own. For
        // example, 3 rows of 200 px with a 2 px divider give 600 + 2 × 2 = 604.
        int totalHeight = 0; 
        // 获取listview的每一个item
	    for (int i = 0; i < listAdapter.getCount(); i ++) {
	    	// Builds each row fresh, without a recycled view, only to measure it.
	    	View listItem = listAdapter.getView(i, null, listView); 
	        // A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural height.
	        listItem.measure(0, 0);
	        // 获取item的高度和
	        totalHeight += listItem.getMeasuredHeight(); 
        } 
  
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // 设置高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
        // 设置margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); 
        // 设置参数
        listView.setLayoutParams(params); 
  }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Only a RESULT_OK reply to REQUEST_CODE does anything; any other result leaves the count
	   // as it was.
	   super.onActivityResult(requestCode, resultCode, data);
	   switch (resultCode) {
	          case RESULT_OK:
	        	  switch (requestCode) {
	        	     case REQUEST_CODE:
	        	    	 // The message is sent before commentCount changes, but the handler runs
	        	    	 // later in the main queue after this method returns, so it shows the new
	        	    	 // count.
	        	    	 mHandler.sendEmptyMessage(20);
	        	    	 // Here data is the returned Intent, which hides the field of the same
	        	    	 // name; CommentList must put an int extra "count".
	        	    	 commentCount=data.getExtras().getInt("count");
	        	    	 System.out.println("返回的评论总数为=========>"+commentCount);
	        		 break;

					default:
					break;
				}
	         break;
	        default:
		    break;
	   }
    }
    
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Message 20
     * rewrites the comment label from commentCount.
     */
    Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 20:
			    pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string),commentCount));
				break;
		    }
    	}
    	
    };
    
    /**
	 * @Description 收藏异步请求
	 *
	 */
	private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		public CollectTask(){
			super();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			collectRes=null;
			// Calls the saveFavorite operation with the user code, the spot id, type 1 and the
			// title.
			SoapObject soapRequ=new SoapObject("http://tempuri.org/","saveFavorite");
			//添加参数
			soapRequ.addProperty("userCode", ConstantData.USERCODE);
			soapRequ.addProperty("attId", params[0]);
			soapRequ.addProperty("type",1);
			soapRequ.addProperty("title",params[1]);
			System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
			SoapSerializationEnvelope openSoapObject=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			openSoapObject.setOutputSoapObject(soapRequ);
			// Tells ksoap2 to serialise the request in the style .NET services expect.
			openSoapObject.dotNet=true;
			HttpTransportSE httpSE;
			Object object;
			try {
				httpSE=new HttpTransportSE("http://www.travel.example/app//favoriteWebService.asmx");
				// This system property is process-wide, so it switches HTTP keep-alive off for
				// every later connection too.
				System.setProperty("http.keepAlive", "false");
				httpSE.call("http://tempuri.org/saveFavorite", openSoapObject);
				object=openSoapObject.getResponse();
				System.out.println("返回的数据为============>"+object.toString());
				Gson gson=new Gson();
				Type type=new TypeToken<Map<String, Object>>(){}.getType();
				// The reply's string form is parsed as a JSON object into a map whose values are
				// whatever types Gson picks.
				collectRes=gson.fromJson(object.toString(), type);
				System.out.println("============================"+collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			return collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> resultMap){
			// Dismissed first so the dialog closes on every outcome.
			alertLoading.dissmissProgressDialog();//取消加载dialog
			if(resultMap!=null){
				// Matches only when "success" is the JSON string "true"; a JSON boolean would
				// parse to Boolean and not match. Either way the server's "mesg" is shown.
				if(resultMap.get("success").equals("true")){//获取结果成功
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
					colImg.setImageResource(R.drawable.collect_detail_a);
					colFlag=true;
					colImg.setClickable(false);
				}else{
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(SceneDetailActivity.this, "网络异常", 100).show();
			}
		}
	}
	
	/**
	 * Calls deleteFavorite with the user code, spot id and type 1. It parses into a local map, so
	 * it does not touch collectRes.
	 */
	private class DeleteCollectTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		public DeleteCollectTask(){
			super();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			SoapObject soapRequ=new SoapObject("http://tempuri.org/","deleteFavorite");
			//添加参数
			soapRequ.addProperty("userCode", ConstantData.USERCODE);
			soapRequ.addProperty("attId", params[0]);
			soapRequ.addProperty("type",1);
			SoapSerializationEnvelope openSoapObject=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			openSoapObject.setOutputSoapObject(soapRequ);
			openSoapObject.dotNet=true;
			HttpTransportSE httpSE;
			Object object;
			Map<String, Object> detcollectRes=null;
			try {
				httpSE=new HttpTransportSE("http://www.travel.example/app//favoriteWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpSE.call("http://tempuri.org/deleteFavorite", openSoapObject);
				object=openSoapObject.getResponse();
				System.out.println("删除返回的数据为============>"+object.toString());
				Gson gson=new Gson();
				Type type=new TypeToken<Map<String, Object>>(){}.getType();
				detcollectRes=gson.fromJson(object.toString(), type);
				System.out.println("============================"+detcollectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			return detcollectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> resultMap){
			if(resultMap!=null){
				// Casts "success" to String, so the value must be a JSON string.
				if(((String)resultMap.get("success")).equals("true")){//获取结果成功
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
				}else{
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(SceneDetailActivity.this, "网络异常", 100).show();
			}
		}
	}
	
	/**
	 * @Description 获取页面数据异步请求类
	 *
	 */
	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		public GetDataTask(){
			super();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Requests the detail by spot id; the user code is sent so the reply can report
			// "favorite".
			SoapObject soapRequ=new SoapObject("http://tempuri.org/","getDetailByAttid");
			//添加参数
			soapRequ.addProperty("userCode", ConstantData.USERCODE);
			soapRequ.addProperty("attId", params[0]);
			SoapSerializationEnvelope openSoapObject=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			openSoapObject.setOutputSoapObject(soapRequ);
			openSoapObject.dotNet=true;
			HttpTransportSE httpSE;
			Object object;
			try {
				httpSE=new HttpTransportSE("http://www.travel.example/app//attractionWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpSE.call("http://tempuri.org/getDetailByAttid", openSoapObject);
				object=openSoapObject.getResponse();
				System.out.println("返回的数据为============>"+object.toString());
				Gson gson=new Gson();
				Type type=new TypeToken<Map<String, Object>>(){}.getType();
				// On failure result keeps its previous value; since only one GetDataTask starts
				// per activity, that value is null.
				result=gson.fromJson(object.toString(), type);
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
		protected void onPostExecute(Map<String, Object> resultMap){
			if(resultMap!=null){//网络请求成功
				// "Detail" must be a JSON array of objects, which Gson gives as a list of maps.
				data=(List<Map<String, Object>>)resultMap.get("Detail");
				//页面赋值
				topView.setAppTitle((String)data.get(0).get("subTitle"));
				scenSummarytxt.setText((String)data.get(0).get("summary"));
				titleTxt.setText("景点详情：");
				scenDetailtxt.setText((String)data.get(0).get("description"));
				uploadTxt.setText(String.format(getResources().getString(R.string.scendetail_upload_string),(String)data.get(0).get("uploadDate")));
				pinglunTxt.setText(String.format(getResources().getString(R.string.scendetail_pinglun_string),(String)data.get(0).get("pinglun")));
				viewCountTxt.setText(String.format(getResources().getString(R.string.scendetail_viewcount_string),(String)data.get(0).get("viewCount")));
				// "pinglun" must be a decimal string, for example "12" gives 12; it also fills the
				// label just above.
				commentCount=Integer.parseInt((String)data.get(0).get("pinglun"));
				// Content is revealed before the image loads; the image fills in when the loader
				// finishes.
				CommonLoadingView.hindLoadingView(SceneDetailActivity.this, R.id.loading_layout_scene_detail_id, R.id.scene_detail_layout);
				mImageLoader.displayImage((String)data.get(0).get("imgurl"), scenImg,ConstantData. OPTIONS);//缓存imageloader加载图片
				// "favorite" must be present; the value "1" shows the collected icon and sets
				// colFlag.
				if(data.get(0).get("favorite").equals("1")){
					colFlag=true;
					colImg.setImageResource(R.drawable.collect_detail_a);
				}
				String urlarr=(String)data.get(0).get("customerPic");
				// The image list is built only when "customerPic" is non-empty. strarray must be
				// set before the adapter, because getCount reads it.
				if(urlarr!=null && !urlarr.equals("")){
					strarray=urlarr.split(",");
					ListView listView=(ListView)findViewById(R.id.scen_imgdetail_listview);
					RoomAdapter roomAdapter=new RoomAdapter();
					listView.setAdapter(roomAdapter);
					setListViewHeightBasedOnChildren(listView);
				}
			}else{//网络异常
				// A null map means the request or parsing failed; the loading layout switches to
				// its error view.
				CommonLoadingView.netError(SceneDetailActivity.this, R.id.loading_layout_scene_detail_id, R.id.scene_detail_layout);
			}
		}
	}
	
	/**
	 * Stored as the row's tag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		private ImageView mainImg;
	}
	
	/**
	 * 图片列表适配器
	 *
	 */
	private class RoomAdapter extends BaseAdapter{
		
		/**
		 * Set only through setFlagBusy; getView reads it.
		 */
		private boolean mBusy=false;
		
		public void setFlagBusy(boolean busy){
			this.mBusy=busy;
		}
		
		public ImageLoader getImageLoader(){
			return mImageLoader;
		}


		public RoomAdapter(){
			super();
		}

		@Override
		public int getCount() {
			// One row per image URL.
			return strarray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Rows cannot be clicked or selected; the list only displays pictures.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String url = strarray[position];
			ViewHolder holder;
			// Reuses a recycled row when the list gives one and inflates a new one otherwise.
			if(convertView==null){
				holder=new ViewHolder();
				// Inflated without a parent, so the list's own layout params apply when the row is
				// attached.
				convertView=LayoutInflater.from(SceneDetailActivity.this).inflate(R.layout.item_room_img_list, null);
				holder.mainImg=(ImageView)convertView.findViewById(R.id.room_detail_img_list);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			if(!mBusy){
				mImageLoader.displayImage(url, holder.mainImg, ConstantData.OPTIONS);
			}else{
				mImageLoader.displayImage(url, holder.mainImg, ConstantData.OPTIONS);
			}
			return convertView;
		}
		
	}
	
	/**
	 * @Description 分享按钮添加记录
	 *
	 */
	private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		public ShareTask(){
			super();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Resets the shared reply map so a failure returns null.
			collectRes=null;
			SoapObject soapRequ=new SoapObject("http://tempuri.org/","saveShare");
			//添加参数
			MySharedPreference myPreference=new MySharedPreference(SceneDetailActivity.this);
			// Rereads the user code from preferences on the background thread and overwrites the
			// shared static value.
			ConstantData.USERCODE=(String)myPreference.getMessage().get("name");
			soapRequ.addProperty("userCode", ConstantData.USERCODE);
			soapRequ.addProperty("attId", params[0]);
			soapRequ.addProperty("type",1);
			soapRequ.addProperty("title",params[1]);
			System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
			SoapSerializationEnvelope openSoapObject=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			openSoapObject.setOutputSoapObject(soapRequ);
			openSoapObject.dotNet=true;
			HttpTransportSE httpSE;
			Object object;
			try {
				httpSE=new HttpTransportSE("http://www.travel.example/app//sharesWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				// Records the share through the saveShare operation with the same four parameters
				// as a favorite.
				httpSE.call("http://tempuri.org/saveShare", openSoapObject);
				object=openSoapObject.getResponse();
				System.out.println("返回的数据为============>"+object.toString());
				Gson gson=new Gson();
				Type type=new TypeToken<Map<String, Object>>(){}.getType();
				collectRes=gson.fromJson(object.toString(), type);
				System.out.println("============================"+collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			return collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> resultMap){
			if(resultMap!=null){
				// Both branches toast the server's "mesg"; only a null map gives the network error
				// text.
				if(resultMap.get("success").equals("true")){//获取结果成功
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
				}else{
					Toast.makeText(SceneDetailActivity.this, resultMap.get("mesg").toString(), 100).show();
				}
			}else{
				Toast.makeText(SceneDetailActivity.this, "网络异常", 100).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the loader's in-memory bitmaps when the page closes; the loader itself is shared
		// through getInstance.
		if(mImageLoader!=null)
			mImageLoader.clearMemoryCache();
		super.onDestroy();
	}

}
