/*
 * Lists the user's trips, with a delete and a re-edit button on each row and a footer button that
 * creates a new trip. init shows a loading dialog and starts GetDataTask, which calls the
 * getAllMyItinerary SOAP operation and parses the JSON reply with Gson. onPostExecute stores the
 * "myitinerary" list in data, adds the footer once and attaches a new MyPathAdapter. A row's
 * delete button starts DeletePathTask, which posts the trip id and, on a non-empty reply, runs
 * GetDataTask again; onRestart also reloads the list. footFlag stops the footer from being added
 * again on reloads, and AnimateFirstDisplayListener fades each image URI in only the first time.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.util.HttpRequester;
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
 * 用来显示我的行程列表ListView
 *
 */
public class MyPathActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced on each successful load; the row button listeners read it by position at click
	 * time, so they always see the latest list.
	 */
	private List<Map<String, Object>> data = null;
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	/**
	 * Set true in init and cleared once the footer has been added.
	 */
	private Boolean footFlag = false; // 是否还需添加底部按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypath);
		init();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化控件（返回，创建行程提示，listView）
	 */
	private void init(){
		CommonTopView topView = (CommonTopView) findViewById(R.id.mypath_topview); 
		topView.setAppTitle("我的行程");
		topView.getGoBack().setOnClickListener(this);	
		
		// listView
		alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
		// Set before the first load so that its onPostExecute adds the footer.
		footFlag = true;
		new GetDataTask().execute(0);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback:
			this.finish();
			break;
		} 
	}
	/**
	 * Runs when the activity comes back from the stopped state, for example after
	 * CreatePathActivity, so edits show up; footFlag is already false, so no second footer is
	 * added.
	 */
	protected void onRestart() {
		super.onRestart();
		alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
		new GetDataTask().execute(0);
	}
	public void onBackPressed() {
		// The set is static; clearing it makes images fade in again on a later visit.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	/**
	 * 异步获取用户的行程信息
	 */
	@SuppressWarnings("unchecked")
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Stays null on any caught failure, which onPostExecute reports with a toast.
			Map<String, Object> map = null;
			SoapObject rpc = new SoapObject("http://tempuri.org/", "getAllMyItinerary");
		    rpc.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);
			envelope.dotNet = true;
			try {
			    HttpTransportSE httpTransport = new HttpTransportSE("http://www.travelclub.example/app//myitineraryWebService.asmx");
			    // Disables HTTP keep-alive process-wide before the call.
			    System.setProperty("http.keepAlive", "false");
			    httpTransport.call("http://tempuri.org/getAllMyItinerary", envelope);
			    Object obj = envelope.getResponse();
			    System.out.println("返回的数据为============>"+obj.toString());
			    Gson gson = new Gson();
			    Type type = new TypeToken<Map<String,Object>>(){}.getType();;
			    // Numbers would become Double; the adapter casts id and the other fields to
			    // String, so they must arrive as JSON strings.
			    map = gson.fromJson(obj.toString(),type);
			    System.out.println("============================"+map.toString());
			} catch (IOException e) {e.printStackTrace();
			} catch (XmlPullParserException e) {e.printStackTrace();
			} catch (JsonSyntaxException e) {e.printStackTrace();
			} catch (NullPointerException e) {e.printStackTrace();}
			return map;
		}
		protected void onPostExecute(Map<String, Object> result) {
			// Dismissed before the branch, so both success and failure close the dialog.
			alertLoading.dissmissProgressDialog();
			if(result != null){
				// The unchecked cast relies on Gson turning the JSON array into a List. A missing
				// key leaves data null, which getCount counts as no trips.
				data = (List<Map<String,Object>>)result.get("myitinerary");
				ListView listView = (ListView) findViewById(R.id.listview_mypath);
				// A new adapter is built on every load and replaces the previous one.
				MyPathAdapter adapter = new MyPathAdapter(MyPathActivity.this);
				Button buttonFooter = new Button(MyPathActivity.this);
				buttonFooter.setText(R.string.create_mypath_btn_add);
				buttonFooter.setBackgroundResource(R.drawable.btn_yellow_common);
				buttonFooter.setTextColor(getResources().getColor(R.color.white));
				buttonFooter.setTextSize(16);
				buttonFooter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyPathActivity.this, CreatePathActivity.class);
						// Passing id 0 means a new trip, while the row's rechoose button passes
						// the trip's own id.
						intent.putExtra("id", 0);
						startActivity(intent);
					}
				});
				// Adding a footer on every load would stack buttons. For example, the first load
				// adds one and a reload after delete or onRestart skips this step.
				if(footFlag){ listView.addFooterView(buttonFooter); footFlag = false; }
				// The footer is added before setAdapter, which older Android versions require.
				listView.setAdapter(adapter);
			}else{
				ToastUtil.show(MyPathActivity.this, "网络异常");
			}
		}
	}
	/**
	 * 异步任务（删除行程）
	 */
	private class DeletePathTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("usercode", ConstantData.USERCODE);
			// The trip id is sent as a decimal string in the id form field.
			map.put("id", params[0]+"");
			// An empty string is the failure marker, and it stays empty if post throws.
			String result = "";
			try { result = HttpRequester.post("http://www.travelclub.example/app//myitinerarydel.aspx", map, null);
			System.out.println("有结果么"+result);
			} catch (Exception e) {e.printStackTrace();	}
			return result;
		}
		protected void onPostExecute(String result) {
			alertLoading.dissmissProgressDialog();
			// Any non-empty reply counts as success; its content is not inspected. Success reloads
			// the list without showing the dialog again.
			if(result != null && !result.equals("")){
				new GetDataTask().execute(0);
			}else{
				ToastUtil.show(MyPathActivity.this, "删除失败，请重试");
			}
		}
	}
	/**
	 * 复用Holder
	 */
	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText,addText,levelText,playtimeText;
		private Button delBtn,rechooseBtn;
	}
	/**
	 * 为listView服务的adpter
	 *
	 */
	private class MyPathAdapter extends BaseAdapter{
		private boolean mBusy = false;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public MyPathAdapter(Context context) {
		}
		public ImageLoader getImageLoader() {
			return mImageLoader;
		}
		public int getCount() {
			return data == null ? 0 : data.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Disabling every row makes taps on the rows themselves do nothing, while the buttons
		 * inside each row still receive clicks.
		 */
		public boolean areAllItemsEnabled() {return false;}
		public boolean isEnabled(int position) { return false;}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyPathActivity.this).inflate(R.layout.item_listview_mypath, null);
				holder.mainImg = (ImageView) convertView.findViewById(R.id.pathlist_main_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.pathlist_name_text);
				holder.addText = (TextView) convertView.findViewById(R.id.pathlist_adress_text);
				holder.levelText = (TextView) convertView.findViewById(R.id.pathlist_level_text);
				holder.playtimeText = (TextView) convertView.findViewById(R.id.pathlist_haoping_text);
				holder.delBtn = (Button) convertView.findViewById(R.id.pathlist_delete_btn);
				holder.rechooseBtn = (Button) convertView.findViewById(R.id.pathlist_choose_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are reattached on every bind, so the buttons of a recycled row act on the
			// row's current position.
			final int itemPosition = position;
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertLoading.showProgressDialog(MyPathActivity.this, R.string.common_request_loading, false);
					// Parses the row's id string to an int for DeletePathTask; a non-numeric id
					// throws here on the UI thread.
					new DeletePathTask().execute(Integer.parseInt((String) data.get(itemPosition).get("id")));
				}
			});
			holder.rechooseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MyPathActivity.this, CreatePathActivity.class);
					intent.putExtra("id", Integer.parseInt((String) data.get(itemPosition).get("id")));
					startActivity(intent);
				}
			});
			
			// The image loader loads asynchronously and the shared listener fades the image in on
			// its first display.
			String imgUrl = (String) data.get(position).get("imgurl");
			mImageLoader.displayImage(imgUrl, holder.mainImg, ConstantData.OPTIONS, animateFirstListener);
			holder.addText.setText(String.format(getResources().getString(R.string.hotel_detail_add), (String) data.get(position).get("address")));
			holder.nameText.setText((String) data.get(position).get("title"));
			holder.levelText.setText((String) data.get(position).get("levelname"));
			holder.playtimeText.setText(String.format(getResources().getString(R.string.mypath_list_playtime), (String) data.get(position).get("playdate")));
			
			return convertView;
		}
	}
	/**
	 * 首次显示图片时的淡入动画效果
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and shared by all adapters; entries are removed only by onBackPressed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, then records the URI so later loads show it
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
