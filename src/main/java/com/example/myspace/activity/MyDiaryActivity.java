/*
 * Lists the logged-in user's travel logs and lets the user open, write or delete them. GetLogTask
 * fetches the logs from a SOAP service and parses the JSON reply with Gson. Its onPostExecute then
 * fills the ListView through DiaryAdapter or shows an empty-state image and text. It also sets the
 * list background to white or transparent. Tapping a row opens DiaryDetailActivity with the log's
 * id. The row's delete image runs DeleteLogTask, which on success reruns GetLogTask to refresh the
 * list. The top bar's right button opens DiaryEditActivity and closes this screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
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

public class MyDiaryActivity extends Activity implements View.OnClickListener {
	/**
	 * Its background is set after every fetch: white behind a filled list, transparent for the
	 * empty state.
	 */
	private LinearLayout linearLayout;
	/**
	 * Log rows read by the keys "id", "title", "subtitle", "insertDate" and "viewCnt". The field
	 * is null until the first successful fetch and is replaced by each later one.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Shown before each task starts and dismissed in that task's onPostExecute on both the success
	 * and null paths.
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		setContentView(R.layout.my_space_no_item);

		CommonTopView topView = (CommonTopView) findViewById(R.id.my_space_topview_common);
		topView.setAppTitle("我的旅游日志");
		ImageView goBack = topView.getGoBack();
		// The right button is shown only on this screen, with the diary image, and is routed to
		// onClick like the back button.
		ImageView rightButton = topView.getRightButton();
		
		rightButton.setImageResource(R.drawable.rizhi_1);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		goBack.setOnClickListener(this);

		//背景
		linearLayout = (LinearLayout) findViewById(R.id.diary_list_layout);
		//调用webservice获取用户的旅游日志信息
		alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
		GetLogTask task = new GetLogTask();
		task.execute("");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.rightButton://到旅游 编辑界面
			Intent intent = new Intent(this, DiaryEditActivity.class);
			MyDiaryActivity.this.startActivity(intent);
			// Closing the list after starting the editor removes this instance from the back
			// stack.
			this.finish();
			break;
		}
	}

	/**
	 * Holds the row's child views. colImg is hidden once when the row is inflated and is never
	 * shown again, so recycled rows keep it hidden.
	 */
	private static class ViewHolder {
		private ImageView colImg;
		private ImageView delImg;
		private TextView titleText;
		private TextView subText;
		private TextView uploadText;
		private TextView viewText;
	}

	/**
	 * Returns the parsed reply, or null when the call or the parsing throws; onPostExecute shows a
	 * network error for null.
	 */
	private class GetLogTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> logRes = null;

			SoapObject request = new SoapObject("http://tempuri.org/",
					"getAllTravelLog");
			
			// 取得登录用户的usercode
			MySharedPreference sharedPreference = new MySharedPreference(
					MyDiaryActivity.this);
			// The user code comes from the stored "name" entry and is also copied into the static
			// ConstantData.USERCODE.
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");

			request.addProperty("userCode", ConstantData.USERCODE);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;

			try {
				// Targets the travel-log service endpoint, not the favorites one, with the same
				// SOAP and dotNet setup.
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.app-service.example/app//travelLogWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/getAllTravelLog", envelope);
				Object element = envelope.getResponse();
				System.out.println("删除返回的数据为============>" + element.toString());

				Gson gson = new Gson();
				Type type =  new TypeToken<Map<String,Object>>(){}.getType();
				// Gson's defaults turn the "travellog" JSON array into a List of Maps, which
				// matches the cast in onPostExecute.
				logRes = gson.fromJson(element.toString(), type);
				System.out.println("============================" + logRes.toString());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return logRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				//获取数据
				data = (List<Map<String, Object>>) result.get("travellog");
				ListView diaryList = (ListView) findViewById(R.id.collect_listview);
				// The empty state hides the list and shows the "no travel logs" image and prompt
				// on a transparent background.
				if (data.isEmpty()) {
					linearLayout.setBackgroundColor(MyDiaryActivity.this.getResources().getColor(R.color.transparent));
					//加载提示符并不显示listview
					diaryList.setVisibility(View.GONE);
					ImageView imgView = (ImageView) findViewById(R.id.my_space_no_item_image);
					imgView.setImageResource(R.drawable.rizhi_4);
					TextView txtView = (TextView) findViewById(R.id.my_space_no_item_text);
					txtView.setText("暂无旅游日志哦，快去写一篇吧~");
				}else {
					//数据显示到listview中
					linearLayout.setBackgroundColor(MyDiaryActivity.this.getResources().getColor(R.color.white));
					// A filled list is drawn on a white background.
					diaryList.setVisibility(View.VISIBLE);
					
					//设置适配器
					DiaryAdapter adapter = new DiaryAdapter();
					diaryList.setAdapter(adapter);
					
					// Rows are opened by their "id" key, the same key DeleteLogTask sends.
					diaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(MyDiaryActivity.this, DiaryDetailActivity.class);
							intent.putExtra("id", (String)data.get(position).get("id"));
							MyDiaryActivity.this.startActivity(intent);
						}
						
					});
				}
				
			}else {
				alertLoading.dissmissProgressDialog();
				 Toast.makeText(MyDiaryActivity.this, "网络异常", 100).show();
			}
			
			super.onPostExecute(result);
		}
		
	}

	private class DiaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the data field live, so it reflects whichever list the last fetch stored.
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyDiaryActivity.this).inflate(
						R.layout.diary_list_item, null);

				viewHolder.colImg = (ImageView) convertView
						.findViewById(R.id.diary_collect_img);
				viewHolder.delImg = (ImageView) convertView
						.findViewById(R.id.diary_delete_img);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.diary_list_title);
				viewHolder.subText = (TextView) convertView
						.findViewById(R.id.diary_list_subtitle);
				viewHolder.uploadText = (TextView) convertView
						.findViewById(R.id.diary_upload_time1);
				viewHolder.viewText = (TextView) convertView
						.findViewById(R.id.diary_list_viewcount1);
				
				viewHolder.colImg.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleText.setText((String)data.get(position).get("title"));
			viewHolder.subText.setText((String)data.get(position).get("subtitle"));
			viewHolder.uploadText.setText((String)data.get(position).get("insertDate"));
			// The String casts require title, subtitle, insertDate and viewCnt to arrive as JSON
			// strings. Gson would turn a JSON number into a Double.
			viewHolder.viewText.setText((String)data.get(position).get("viewCnt"));
			
			// Captured for the listener, which is set again on each bind so a recycled row deletes
			// the log it currently shows.
			final int p = position;
			viewHolder.delImg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//对点击事件进行处理
					alertLoading.showProgressDialog(MyDiaryActivity.this, R.string.common_request_loading, false);
					DeleteLogTask task = new DeleteLogTask();
					task.execute(data.get(p).get("id").toString());
				}
				
			});

			return convertView;
		}
	}

	/**
	 * Sends the user code and the log id in params[0] to the delete operation, and returns the
	 * parsed reply or null.
	 */
	private class DeleteLogTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> deleteRes = null;

			SoapObject request = new SoapObject("http://tempuri.org/",
					"deleteTravelLog");
			
			// 取得登录用户的usercode
			MySharedPreference sharedPreference = new MySharedPreference(
					MyDiaryActivity.this);
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get("name");

			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("id", params[0]);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;

			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.app-service.example/app//travelLogWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/deleteTravelLog", envelope);
				Object element = envelope.getResponse();
				System.out.println("删除返回的数据为============>" + element.toString());

				Gson gson = new Gson();
				Type type =  new TypeToken<Map<String,Object>>(){}.getType();
				deleteRes = gson.fromJson(element.toString(), type);
				System.out.println("============================" + deleteRes.toString());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return deleteRes;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				alertLoading.dissmissProgressDialog();
				// Only the string "true" counts as success; any other value shows the server's
				// "mesg" text as a failure.
				if (result.get("success").equals("true")) {
					//成功后的操作
					Toast.makeText(MyDiaryActivity.this, result.get("mesg").toString(), 100).show();
					//重新获取数据并填充listview
					GetLogTask task = new GetLogTask();
					// A new task instance reloads data and reattaches a fresh adapter, so the
					// deleted log disappears from the list.
					task.execute("");
				}else {
					//失败的操作
					Toast.makeText(MyDiaryActivity.this, result.get("mesg").toString(), 100).show();
				}
			} else {
				alertLoading.dissmissProgressDialog();
				 Toast.makeText(MyDiaryActivity.this, "网络异常", 100).show();
			}
			super.onPostExecute(result);
		}
		
	}

}
