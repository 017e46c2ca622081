/*
 * MyShareActivity lists the user's shares and lets each one be opened or deleted. onCreate sets
 * the layout, which holds both the empty-state views and the list, shows a loading dialog and
 * starts ShareTask. That task loads the user code from preferences into ConstantData.USERCODE,
 * calls getAllSharesInfo and parses the JSON reply into a map. onPostExecute then shows either the
 * empty message or ShareAdapter, with click routing by the numeric "type" field. A row's delete
 * icon starts DeleteShareTask with that share's id and type, and a successful delete runs
 * ShareTask again to reload the list.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * @ClassName: MyShareActivity
 * @Description: 我的分享界面
 */
public class MyShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Looked up in ShareTask.onPostExecute rather than in initView, so it is null until the first
	 * fetch returns data.
	 */
	private ListView shareList;
	// 进度dialog
	private ProgressDialog progDialog = null;
	/**
	 * Share rows from the "shares" array, each with keys such as shareId, name and type;
	 * reassigned on every reload.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Shared by both tasks: shown before each request and dismissed in each branch of the matching
	 * onPostExecute.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	/**
	 * @Title: initView
	 * @Description: 获取界面布局
	 */
	private void initView() {
		// One layout serves both states; the list and the empty-state image and text sit together,
		// and only the list's visibility changes.
		setContentView(R.layout.my_space_no_item);
		CommonTopView topView = (CommonTopView) findViewById(R.id.my_space_topview_common);
		topView.setAppTitle("我的分享");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

        alertLoading.showProgressDialog(this,R.string.common_data_loading,true);
		// The string argument is not read by doInBackground.
		new ShareTask().execute("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On leaving this screen, the static setter on MainActivity selects bottom tab 0.
		MainActivity.setBottomTab(0);
	}

	/**
	 * @ClassName: ShareTask
	 * @Description: 我的分享网络请求
	 */
	private class ShareTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Stays null if any caught exception occurs; onPostExecute then shows the
			// network-error toast.
			Map<String, Object> shareRes = null;

			// 查询的HttpUrl
			String methodname = "getAllSharesInfo";
			String nameSpace = "http://tempuri.org/";
			String url = "http://www.service.example/app//sharesWebService.asmx";

			// 设置连接属性
			SoapObject request = new SoapObject(nameSpace, methodname);

			// 获取usercode
			MySharedPreference preference = new MySharedPreference(
					MyShareActivity.this);
			// Overwrites the global user code on every fetch, so other screens that read
			// ConstantData.USERCODE see the stored "name" value.
			ConstantData.USERCODE = (String) preference.getMessage().get(
					"name");
			request.addProperty("userCode", ConstantData.USERCODE);

			// 使用SOAP1.1协议创建Envelop对象
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes ksoap2 encode the request in the form ASMX web services expect.
			envelope.dotNet = true;
			// 创建HttpTransportSE对象
			HttpTransportSE ht = new HttpTransportSE(url);
			Object result = null;

			try {
				// A JVM-wide property that turns off HTTP keep-alive for the whole process.
				System.setProperty("http.keepAlive", "false");
				ht.call(nameSpace + methodname, envelope);
				// 获取返回的数据
				result = envelope.getResponse();
				System.out.println("返回的数据为============>" + result.toString());

				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// The JSON arrives as a string in the SOAP response; Gson turns its arrays into
				// lists of maps.
				shareRes = gson.fromJson(result.toString(), type);

				System.out.println("============================"
						+ shareRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return shareRes;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Dismissed first so the dialog closes whether the list turns out empty or full.
				alertLoading.dissmissProgressDialog();
				data = (List<Map<String, Object>>) result.get("shares");
				shareList = (ListView) MyShareActivity.this
						.findViewById(R.id.collect_listview);
				// No shares: hide the list and fill the shared empty-state views with the share
				// icon and message.
				if (data.isEmpty()) {
					// 无数据可显示
					shareList.setVisibility(View.GONE);
					ImageView imageView = (ImageView) findViewById(R.id.my_space_no_item_image);
					imageView.setImageResource(R.drawable.myfx_1);
					TextView ad = (TextView) findViewById(R.id.my_space_no_item_text);
					ad.setText("你还没有分享哦~");
				} else {
					// Needed because a reload after a delete can follow an earlier empty state
					// that hid the list.
					shareList.setVisibility(View.VISIBLE);
					// 构造adapter
					ShareAdapter adapter = new ShareAdapter();
					// 绑定数据和界面
					shareList.setAdapter(adapter);

					shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 跳出响应详细信息
							Intent intent = null; 
							// The string "type" picks the detail screen: 1 scene, 2 hotel, 3 food,
							// 4 inn, 12 video, 13 diary; the diary intent carries no title.
							switch(Integer.parseInt((String) data.get(position).get("type"))){
							case 1://景区
								intent = new Intent(
										MyShareActivity.this,
										SceneDetailActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								startActivity(intent);
								break;
							case 2://酒店
								intent = new Intent(
										MyShareActivity.this,
										HotelActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								startActivity(intent);
								break;
							case 3://美食
								intent = new Intent(
										MyShareActivity.this,
										FoodActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								startActivity(intent);
								break;
							case 4://客栈
								intent = new Intent(
										MyShareActivity.this,
										HotelRoomActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								startActivity(intent);
								break;
							case 12://视频
								intent = new Intent(
										MyShareActivity.this,
										VideoDetailActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								startActivity(intent);
								break;
							case 13://游记
								intent = new Intent(
										MyShareActivity.this,
										DiaryDetailActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								startActivity(intent);
								break;
							}
							// Types 8 to 11 open ServiceDetailActivity with the type passed on;
							// for example "9" matches no switch case, passes 9 < 12 and 9 > 7, and
							// opens the service screen with type "9". Other types open nothing.
							if((Integer.parseInt((String) data.get(position)
									.get("type")))<12&&(Integer.parseInt((String) data.get(position)
											.get("type")))>7){
								intent = new Intent(
										MyShareActivity.this,
										ServiceDetailActivity.class);
								intent.putExtra("id", (String) data.get(position)
										.get("shareId"));
								intent.putExtra("title",
										(String) data.get(position)
												.get("name"));
								intent.putExtra("type",
										(String) data.get(position)
										.get("type"));
								startActivity(intent);
							}
						}
					});
				}
			} else {
				alertLoading.dissmissProgressDialog();
				Toast.makeText(MyShareActivity.this, "网络异常", 100)
						.show();
			}

		}
	}

	/**
	 * @ClassName: DeleteShareTask
	 * @Description: 删除我的分享
	 */
	private class DeleteShareTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		/**
		 * Deletes one share: params[0] is the share id and params[1] is its type as a decimal
		 * string.
		 */
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> deleteRes = null;

			// 查询的HttpUrl
			String methodname = "deleteShare";
			String nameSpace = "http://tempuri.org/";
			String url = "http://www.service.example/app//sharesWebService.asmx";

			// 设置连接属性
			SoapObject request = new SoapObject(nameSpace, methodname);

			// 获取usercode
			MySharedPreference preference = new MySharedPreference(
					MyShareActivity.this);
			ConstantData.USERCODE = (String) preference.getMessage().get(
					"name");
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", params[0]);
			// The type goes to the service as an integer, so params[1] must parse as one.
			request.addProperty("type", Integer.parseInt(params[1]));

			// 使用SOAP1.1协议创建Envelop对象
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			// 创建HttpTransportSE对象
			HttpTransportSE ht = new HttpTransportSE(url);
			Object result = null;

			try {
				System.setProperty("http.keepAlive", "false");
				ht.call(nameSpace + methodname, envelope);
				// 获取返回的数据
				result = envelope.getResponse();
				System.out
						.println("删除返回的数据为============>" + result.toString());

				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				deleteRes = gson.fromJson(result.toString(), type);

				System.out.println("============================"
						+ deleteRes.toString());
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
				// Success is checked by comparing the "success" value with the string "true"; the
				// server's "mesg" text is shown in both outcomes.
				if (result.get("success").equals("true")) {
					Toast.makeText(MyShareActivity.this,
							result.get("mesg").toString(), 100).show();
					// Reloads the list with a new fetch, which replaces data and builds a new
					// adapter.
					new ShareTask().execute("");
				} else {
					Toast.makeText(MyShareActivity.this,
							result.get("mesg").toString(), 100).show();
				}

			}

			else {
				alertLoading.dissmissProgressDialog();
				// A null result means the request or parsing failed, so a generic network message
				// is shown.
				Toast.makeText(MyShareActivity.this, "网络异常", 100)
						.show();

			}
		}
	}

	/**
	 * @ClassName: ShareAdapter
	 * @Description: 构造adapter
	 */
	private class ShareAdapter extends BaseAdapter {
		/**
		 * Reads the shared data field directly; the list's size is the row count.
		 */
		public int getCount() {

			return data.size();

		}

		public Object getItem(int position) {

			// Returns the position, not the row map.
			return position;

		}

		public long getItemId(int position) {

			return position;

		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// New rows are inflated once and tagged with their holder; recycled rows reuse the
			// cached views.
			if (convertView == null) {
				// 获得ViewHolder对象
				holder = new ViewHolder();

				// 导入布局并赋值给convertview
				convertView = LayoutInflater.from(MyShareActivity.this)
						.inflate(R.layout.collect_list_item, null);

				holder.mainImg = (ImageView) convertView
						.findViewById(R.id.collect_delete_img);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.collect_title_text);
				holder.numText = (TextView) convertView
						.findViewById(R.id.collect_num_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText((String) data.get(position).get("name"));
			// Numbering starts at 1: position 0 shows "1.".
			holder.numText.setText((position + 1) + ".");

			// Captured so the delete listener, rebound on each getView, targets this row even
			// after views are recycled.
			final int index = position;
			holder.mainImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog stays up until DeleteShareTask's onPostExecute dismisses it.
					alertLoading.showProgressDialog(MyShareActivity.this, R.string.common_request_loading, false);
					// Arguments are shareId then type as strings, matching params[0] and params[1]
					// in DeleteShareTask.
					new DeleteShareTask().execute(data.get(index)
							.get("shareId").toString(),data.get(index)
							.get("type").toString());
				}
			});

			return convertView;
		}

	}

	/**
	 * @ClassName: ViewHolder
	 * @Description: 优化
	 */
	private static class ViewHolder {
		/**
		 * Cached child views of one share row, stored in the row's tag.
		 */
		private TextView nameText;
		private TextView numText;
		private ImageView mainImg;
	}
}
