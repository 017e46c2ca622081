/*
 * Shows the logged-in user's saved favorites and lets the user open or delete them. CollectTask
 * calls a SOAP service on a background thread and parses the returned JSON text with Gson. Its
 * onPostExecute, on the UI thread, either fills the ListView through CollectAdapter or shows the
 * empty-state image and text. Tapping a row opens a detail screen chosen by the row's numeric
 * "type". Tapping a row's delete image runs DeleteCollectTask, which on success starts a fresh
 * CollectTask to rebuild the list. The shared alertLoading dialog is shown before each task and
 * dismissed in both branches of its onPostExecute.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.MainActivity;
import com.example.activity.ServiceDetailActivity;
import com.example.activity.VideoDetailActivity;
import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.food.activity.FoodActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.hotel.activity.HotelRoomActivity;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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

public class MyCollectionActivity extends Activity implements
		View.OnClickListener{
	/**
	 * Looked up again after every successful fetch, so it is only set once a result has arrived.
	 */
	private ListView colListview;
	/**
	 * Rows of the current favorites list, each a map read by the keys "name", "favoriteId" and
	 * "type". It stays null until the first successful fetch and is replaced by each later one.
	 * The adapter and both click listeners read it by position, so they always see the latest
	 * list.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * A single dialog is used by both the fetch and delete tasks. Each task expects the caller to
	 * have shown it and dismisses it itself.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library records when this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView(){
		// This layout holds the list and the empty-state image and text; onPostExecute decides
		// which of them to fill.
		setContentView(R.layout.my_space_no_item);
		CommonTopView topView = (CommonTopView) findViewById(R.id.my_space_topview_common);
		topView.setAppTitle("收藏列表");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		
		//调用webservice获取数据
		alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
		// The "" argument is not read by doInBackground, which takes the user code from shared
		// preferences instead.
		CollectTask collectTask = new CollectTask();
		collectTask.execute("");
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the main screen's bottom tab selection to index 0 when this screen is destroyed.
		MainActivity.setBottomTab(0);
	}

	/**
	 * Returns the parsed response map, or null if any of the caught exceptions occurs;
	 * onPostExecute treats null as a network error.
	 */
	private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> collectRes = null;

			SoapObject request = new SoapObject("http://tempuri.org/",
					"getAllFavoritesInfo");
			
			// 取得登录用户的usercode
			MySharedPreference sharedPreference = new MySharedPreference(
					MyCollectionActivity.this);
			// The user code is the "name" entry of the stored preference map. It is also written
			// into the static ConstantData.USERCODE, which is shared beyond this class.
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");

			request.addProperty("userCode", ConstantData.USERCODE);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// dotNet mode makes ksoap2 encode the request in the form an ASP.NET .asmx service
			// expects.
			envelope.dotNet = true;

			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.app-service.example/app//favoriteWebService.asmx");
				// Turns off HTTP keep-alive for the whole process, not only for this request.
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/getAllFavoritesInfo", envelope);
				// The single return value of the SOAP call; its text is parsed as a JSON object.
				Object element = envelope.getResponse();
				System.out.println("返回的数据为============>" + element.toString());

				Gson gson = new Gson();
				// The TypeToken keeps the generic type so Gson builds a Map. By Gson's defaults,
				// nested JSON arrays become Lists of Maps and JSON numbers become Doubles, which
				// is why "favorites" is later cast to a List of Maps.
				Type type =  new TypeToken<Map<String,Object>>(){}.getType();
				collectRes = gson.fromJson(element.toString(), type);
				System.out.println("============================" + collectRes.toString());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// Stays null whenever the call, the XML parsing or the JSON parsing threw.
			return collectRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// 获取数据来填充listview
				data = (List<Map<String, Object>>) result.get("favorites");
				
				
				// At this point data holds the "favorites" list from the result.
				colListview = (ListView) findViewById(R.id.collect_listview);
				// An empty list hides the ListView and swaps in the no-favorites image and message
				// instead.
				if (!data.isEmpty()) {
					// 设置填充的内容
					colListview.setVisibility(View.VISIBLE);

					// 设置listview的适配器
					CollectAdapter adapter = new CollectAdapter();
					// A new adapter is attached on every fetch, so a refresh after a delete
					// redraws the list from the replaced data field.
					colListview.setAdapter(adapter);
					
					// "type" must arrive as numeric text. For example, "2" selects HotelActivity
					// with extras id=favoriteId and title=name.
					colListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// 跳转
							switch (Integer.parseInt((String)data.get(position).get("type"))) {
							// Type 1 opens SceneDetailActivity, 2 HotelActivity, 3 FoodActivity, 4
							// HotelRoomActivity and 12 VideoDetailActivity. Type 13 opens
							// DiaryDetailActivity and passes only the id.
							case 1:
								//景区
								Intent intent1 = new Intent(MyCollectionActivity.this, SceneDetailActivity.class);
								intent1.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent1.putExtra("title", (String)data.get(position).get("name"));
								MyCollectionActivity.this.startActivity(intent1);
								break;
							case 2:
								//酒店
								Intent intent2 = new Intent(MyCollectionActivity.this, HotelActivity.class);
								intent2.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent2.putExtra("title", (String)data.get(position).get("name"));
								MyCollectionActivity.this.startActivity(intent2);
								break;
							case 3:
								//美食
								Intent intent3 = new Intent(MyCollectionActivity.this, FoodActivity.class);
								intent3.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent3.putExtra("title", (String)data.get(position).get("name"));
								MyCollectionActivity.this.startActivity(intent3);
								break;
							case 4:
								//房间
								Intent intent4 = new Intent(MyCollectionActivity.this, HotelRoomActivity.class);
								intent4.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent4.putExtra("title", (String)data.get(position).get("name"));
								MyCollectionActivity.this.startActivity(intent4);
								break;
							case 12:
								//视频
								Intent intent5 = new Intent(MyCollectionActivity.this, VideoDetailActivity.class);
								intent5.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent5.putExtra("title", (String)data.get(position).get("name"));
								MyCollectionActivity.this.startActivity(intent5);
								break;
							case 13:
								//游记
								Intent intent6 = new Intent(MyCollectionActivity.this, DiaryDetailActivity.class);
								intent6.putExtra("id", (String)data.get(position).get("favoriteId"));
								MyCollectionActivity.this.startActivity(intent6);
								break;

							// Every other type starts nothing here; types 8 to 11 are handled by
							// the range check below.
							default:
								break;
							}
							// The bounds are exclusive, so only types 8, 9, 10 and 11 pass. For
							// example, "9" gives 9 < 12 and 9 > 7. Types 5 to 7 and those above 13
							// open nothing.
							if (Integer.parseInt((String)data.get(position).get("type")) < 12 && Integer.parseInt((String)data.get(position).get("type")) > 7) {
								// 类型8到11跳转到服务详情页面
								Intent intent = new Intent(MyCollectionActivity.this, ServiceDetailActivity.class);
								intent.putExtra("id", (String)data.get(position).get("favoriteId"));
								intent.putExtra("title", (String)data.get(position).get("name"));
								intent.putExtra("type", (String)data.get(position).get("type"));
								MyCollectionActivity.this.startActivity(intent);
								
							}
						}
						
					});
				}else {
					//无数据提示
					colListview.setVisibility(View.GONE);
					ImageView imgView = (ImageView) findViewById(R.id.my_space_no_item_image);
					imgView.setImageResource(R.drawable.shouc_1);
					TextView txtView = (TextView) findViewById(R.id.my_space_no_item_text);
					txtView.setText("你还没有收藏哦~");
				}
				
			} else {
				alertLoading.dissmissProgressDialog();
				 // A null result means the request or the parsing failed.
				 Toast.makeText(MyCollectionActivity.this, "网络异常", 100).show();
			}
			
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Shows one row per entry in data. getItem and getItemId both return the position itself, not
	 * the row map.
	 */
	private class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a new row only when no recycled view is offered; a recycled row brings its
			// ViewHolder back through the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(
						R.layout.collect_list_item, null);

				viewHolder.mainImg = (ImageView) convertView
						.findViewById(R.id.collect_delete_img);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.collect_title_text);
				viewHolder.numText = (TextView) convertView
						.findViewById(R.id.collect_num_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameText.setText((String)data.get(position).get("name"));
			// Numbers rows from 1: position 0 shows "1.".
			viewHolder.numText.setText(String.valueOf(position+1)+".");
			// The listener is set again on every bind, so a recycled row always deletes the entry
			// it currently shows.
			final int pos = position; 
			viewHolder.mainImg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//对点击事件进行处理
					alertLoading.showProgressDialog(MyCollectionActivity.this, R.string.common_request_loading, false);
					DeleteCollectTask task = new DeleteCollectTask();
					// The type is passed as text and parsed back to an int by DeleteCollectTask.
					task.execute(data.get(pos).get("favoriteId").toString(), data.get(pos).get("type").toString());
				}
				
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not look them up again on recycled rows.
	 */
	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText;
		private TextView numText;
	}

	/**
	 * params[0] is the favorite id, sent as "attId". params[1] is the type and must be numeric
	 * text, because it is parsed before the try block.
	 */
	private class DeleteCollectTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> detcollectRes = null;

			SoapObject request = new SoapObject("http://tempuri.org/",
					"deleteFavorite");
			
			// 取得登录用户的usercode
			MySharedPreference sharedPreference = new MySharedPreference(
					MyCollectionActivity.this);
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");

			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", params[0]);
			request.addProperty("type", Integer.parseInt(params[1]));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;

			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.app-service.example/app//favoriteWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/deleteFavorite", envelope);
				Object element = envelope.getResponse();
				System.out.println("删除返回的数据为============>" + element.toString());

				Gson gson = new Gson();
				Type type =  new TypeToken<Map<String,Object>>(){}.getType();
				detcollectRes = gson.fromJson(element.toString(), type);
				System.out.println("============================" + detcollectRes.toString());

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
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// Takes the success branch only when "success" arrives as the string "true"; any
				// other value shows the server's "mesg" as a failure.
				if (result.get("success").equals("true")) {
					//成功后的操作
					Toast.makeText(MyCollectionActivity.this, result.get("mesg").toString(), 100).show();
					//重新获取数据并填充listview
					CollectTask collectTask = new CollectTask();
					// A task instance can execute only once, so a new CollectTask is created to
					// reload data and reattach the adapter.
					collectTask.execute("");
				}else {
					//失败的操作
					Toast.makeText(MyCollectionActivity.this, result.get("mesg").toString(), 100).show();
				}
			} else {
				alertLoading.dissmissProgressDialog();
				 Toast.makeText(MyCollectionActivity.this, "网络异常", 100).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
