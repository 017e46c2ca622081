/*
 * Shows the user's trips together with how many companions each has. onCreate binds the list
 * layout, shows a loading dialog and starts GetDataTask, which calls the getTravelTogetherCnt SOAP
 * operation off the UI thread and parses the JSON reply with Gson. Back on the UI thread,
 * onPostExecute either switches to the no-trip layout through init or binds the "myitinerary" list
 * to MyPartnerAdapter. Tapping a trip that has companions opens PartnerListActivity. The adapter
 * and the item listener both read the shared data field, and AnimateFirstDisplayListener keeps a
 * static set of image URIs so each image fades in only the first time; onBackPressed clears that
 * set.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.util.ToastUtil;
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

public class MyPartnerActivity extends Activity implements View.OnClickListener{
	/**
	 * One dialog helper, shown in onCreate and dismissed on every branch of onPostExecute.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	private MyPartnerAdapter adapter;
	private ListView listView;
	/**
	 * Assigned only in onPostExecute; the adapter and the item listener index into it by position,
	 * so it must hold the list before the adapter is attached.
	 */
	private List<Map<String, Object>> data = null;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the task starts, so listView is already bound when onPostExecute sets
		// the adapter.
		initView();
		alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
		// The argument is never read by doInBackground.
		new GetDataTask().execute(0);
	}
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records each period the screen is
		// visible.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化控件（显示我的同行人）
	 */
	private void initView() {
		setContentView(R.layout.activity_mypartner_list);
		CommonTopView topView = (CommonTopView) findViewById(R.id.my_partner_topview); 
		topView.setAppTitle("同行人");
		topView.getGoBack().setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance();
		listView = (ListView) findViewById(R.id.my_partner_listview);
	}
	/**
	 * 初始化控件（显示添加行程信息）
	 */
	private void init() {
		// Replaces the whole content view, so the listView bound in initView is no longer on
		// screen; this layout uses its own top view id.
		setContentView(R.layout.activity_partner_nopath);
		CommonTopView topView = (CommonTopView) findViewById(R.id.my_partner_notopview); 
		topView.getGoBack().setOnClickListener(this);
		topView.setAppTitle("同行人");
		Button toPathButton = (Button) findViewById(R.id.my_partner_to_mypath);
		toPathButton.setOnClickListener(this);
	}
	/**
	 * The my_partner_to_mypath button exists only in the no-trip layout from init.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback:
			this.finish();
			break;
		case R.id.my_partner_to_mypath:
			Intent intent = new Intent(this, MyPathActivity.class);
			startActivity(intent);
			break;
		}
	}
	public void onBackPressed() {
		// The set is static and outlives this activity; clearing it makes a later visit fade every
		// image in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	/**
	 * 异步任务（显示数据）
	 */
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>>{
		@SuppressWarnings("unchecked")
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Stays null if any caught exception occurs, and onPostExecute reports a null result
			// as a network error.
			Map<String, Object> map = null;
			SoapObject rpc = new SoapObject("http://tempuri.org/", "getTravelTogetherCnt");
			System.out.println(ConstantData.USERCODE+"sssssssss");
			rpc.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);
			// Tells ksoap2 to encode the request the way a .NET web service expects.
			envelope.dotNet = true;
			try {
			    HttpTransportSE httpTransport = new HttpTransportSE("http://www.travelclub.example/app//myitineraryWebService.asmx");
			    // Turns off HTTP keep-alive for the whole process, not just this call.
			    System.setProperty("http.keepAlive", "false");
			    httpTransport.call("http://tempuri.org/getTravelTogetherCnt", envelope);
			    // The response's toString is treated as JSON text; a null response throws
			    // NullPointerException at toString, which is caught below.
			    Object obj = envelope.getResponse();
			    System.out.println("返回的数据为============>"+obj.toString());
			    Gson gson = new Gson();
			    Type type = new TypeToken<Map<String,Object>>(){}.getType();;
			    // Gson maps JSON objects to Maps, arrays to Lists and strings to String; numbers
			    // become Double, so the fields later cast to String must arrive as JSON strings.
			    map = gson.fromJson(obj.toString(),type);
			    System.out.println("============================"+map.toString());
			} catch (IOException e) {e.printStackTrace();
			} catch (XmlPullParserException e) {e.printStackTrace();
			} catch (JsonSyntaxException e) {e.printStackTrace();
			} catch (NullPointerException e) {e.printStackTrace();}
			return map;
		}
		protected void onPostExecute(Map<String, Object> result) {
			if(result != null){
				// The cast is unchecked. It works because Gson turns a JSON array into a List and
				// a JSON object into a Map. A missing "myitinerary" key leaves data null, which is
				// shown as no trips.
				data = (List<Map<String,Object>>)result.get("myitinerary");
				// For example, {"myitinerary":[]} has size 0 and switches to the no-trip layout
				// instead of building an adapter.
				if(data == null || data.size() == 0){
					init();
					alertLoading.dissmissProgressDialog();
				}else{
					adapter = new MyPartnerAdapter();
					listView.setAdapter(adapter);
					alertLoading.dissmissProgressDialog();
					/**
					 *  listView点击监听事件 
					 */
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// togethercnt must be a string holding an integer: "0" shows a toast,
							// "3" opens the partner list, and a negative value does nothing.
							if(Integer.parseInt((String) data.get(position).get("togethercnt")) == 0){
								ToastUtil.show(MyPartnerActivity.this, "好可惜啊，该行程没有同行人哦");
							}else if(Integer.parseInt((String) data.get(position).get("togethercnt")) > 0){
								Intent intent = new Intent(MyPartnerActivity.this, PartnerListActivity.class);
								// The trip's "id" string is parsed to an int and passed as the
								// myItineraryId extra.
								intent.putExtra("myItineraryId", Integer.parseInt((String) data.get(position).get("id")));
								startActivity(intent);
							}
						}
					});
				}
			}else{
				alertLoading.dissmissProgressDialog();
				ToastUtil.show(MyPartnerActivity.this, "网络异常");
			}
		}
	}
	/**
	 * 复用Holder
	 */
	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText,addText,levelText,playtimeText,partnerText;
	}
	/**
	 * listView的适配器
	 */
	private class MyPartnerAdapter extends BaseAdapter{
		/**
		 * One listener per adapter, but the set of seen URIs it checks is static and shared.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public int getCount() {
			// No null check is needed here because the adapter is built only when data is
			// non-empty.
			return data.size();
		}
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when there is no recycled view; a recycled row gets its
			// holder back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyPartnerActivity.this).inflate(R.layout.item_listview_mypartner, null);
				holder.mainImg = (ImageView) convertView.findViewById(R.id.partnerlist_main_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.partnerlist_name_text);
				holder.addText = (TextView) convertView.findViewById(R.id.partnerlist_adress_text);
				holder.levelText = (TextView) convertView.findViewById(R.id.partnerlist_level_text);
				holder.playtimeText = (TextView) convertView.findViewById(R.id.partnerlist_playtime_text);
				holder.partnerText = (TextView) convertView.findViewById(R.id.partnerlist_partner_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String imgUrl = (String) data.get(position).get("imgurl");
			// The image loader fills mainImg asynchronously and calls animateFirstListener when
			// the bitmap is ready.
			mImageLoader.displayImage(imgUrl, holder.mainImg, ConstantData.OPTIONS, animateFirstListener);
			// Each label comes from a string resource used as a format pattern with the row's
			// field as its argument.
			holder.addText.setText(String.format(getResources().getString(R.string.hotel_detail_add), (String) data.get(position).get("address")));
			holder.nameText.setText((String) data.get(position).get("title"));
			holder.levelText.setText((String) data.get(position).get("levelname"));
			holder.playtimeText.setText(String.format(getResources().getString(R.string.mypath_list_playtime), (String) data.get(position).get("playdate")));
			holder.partnerText.setText(String.format(getResources().getString(R.string.mypartner_list_partner), (String) data.get(position).get("togethercnt")));
			return convertView;
		}
	}
	/**
	 * 首次显示图片时的淡入动画效果
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Grows by one entry for each new URI and is emptied only by onBackPressed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan of the linked list.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, only on the first load of that URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
