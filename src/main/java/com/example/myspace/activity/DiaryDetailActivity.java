/*
 * Shows one travel diary, fetched over SOAP by the id passed in the intent, and lets the user
 * favorite or share it. init copies the stored user name into the shared ConstantData.USERCODE,
 * shows a loading view and starts GetDataTask. That task's reply is JSON text inside the SOAP
 * response, which Gson parses into a map; its "Detail" list fills the data field. The first entry
 * of that list feeds every text view, and it also supplies the title that CollectTask, ShareTask
 * and showShare use, so those need GetDataTask to have finished. CollectTask and ShareTask share
 * the collectRes field and show the server's "mesg" as a toast.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.customview.CommonLoadingView;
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

public class DiaryDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Last parsed detail reply. GetDataTask also returns it when its call throws, so a failed
	 * first load yields null.
	 */
	private Map<String, Object> result = null;
	/**
	 * Written by both CollectTask and ShareTask; each resets it to null first so a failed call
	 * returns null.
	 */
	private Map<String, Object> collectRes = null;
	/**
	 * The "Detail" list from the reply; only element 0 is ever read.
	 */
	private List<Map<String, Object>> data = null;
	private TextView subtitleTxt;
	private TextView diaryDetailTxt;
	private TextView titleTxt;
	private TextView uploadTxt;
	private TextView viewCountTxt;
	private TextView authorTxt;
	private ImageView colImg;
	/**
	 * Set once a favorite succeeds; blocks further CollectTask runs for this screen.
	 */
	private boolean colFlag = false;
	private CommonTopView topView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		init();
	}

	/**
	 * 友盟统计
	 */
	protected void onResume() {
		super.onResume();
		//在此处统计时长
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		//在此处统计时长
		MobclickAgent.onPause(this);
	}

	private void init() {
		topView = ((CommonTopView) this
				.findViewById(R.id.diary_detail_topview));
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		// Hides the detail layout behind the loading layout until GetDataTask gets a non-null
		// reply; after a failed load it stays hidden.
		CommonLoadingView.showLoadingView(this,
				R.id.loading_layout_diary_detail_id,
				R.id.diary_detail_layout);
		MySharedPreference sharedPreference = new MySharedPreference(this);
		// Refreshes the process-wide user code from stored preferences each time this screen
		// opens; the login checks in onClick read it.
		ConstantData.USERCODE = (String) sharedPreference.getMessage().get(
				"name");
		subtitleTxt = (TextView) findViewById(R.id.diary_detail_sub);
		diaryDetailTxt = (TextView) findViewById(R.id.diary_detail_text);
		titleTxt = (TextView) findViewById(R.id.diary_detail_title);
		uploadTxt = (TextView) findViewById(R.id.diary_detail_uploaddate);
		viewCountTxt = (TextView) findViewById(R.id.diary_detail_viewcount);
		authorTxt = (TextView) findViewById(R.id.diary_detail_author);
		colImg = (ImageView) findViewById(R.id.diary_detail_collect_img11);
		TextView shareTxt = (TextView) findViewById(R.id.diary_detail_share12);
		shareTxt.setOnClickListener(this);
		colImg.setOnClickListener(this);

		Bundle b = getIntent().getExtras();
		// The id extra is cast to String; onClick reads the same extra again as the favorite and
		// share target.
		String id = (String) b.get("id");
		new GetDataTask().execute(id);// 此处队id实参赋值
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.diary_detail_collect_img11:
			// Without a user code only a toast is shown; after a successful favorite, colFlag
			// keeps the request from being sent again.
			if (ConstantData.USERCODE == null || ConstantData.USERCODE.equals("")) {
				Toast.makeText(this, "您还未登录", 100).show();
			} else if (!colFlag) {
				new CollectTask().execute((String) getIntent().getExtras().get("id"), (String) data.get(0).get("title"));
			}
			break;
		case R.id.diary_detail_share12:
			// The server is told about the share only for a logged-in user, but the share sheet
			// opens either way.
			if (ConstantData.USERCODE != null && !ConstantData.USERCODE.equals("")) {
				new ShareTask().execute((String) getIntent().getExtras().get("id"), (String) data.get(0).get("title"));
			}
			showShare();
			break;
		default:
			break;
		}
	}

	private void showShare() {
		// Builds the share sheet from the loaded entry: its title, plus the "shareurl" value used
		// as title link, text and URL.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		//三方应用的通知图标
		oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
		// 分享内容的标题
		oks.setTitle((String) data.get(0).get("title"));
		// 分享内容的链接
		oks.setTitleUrl((String) data.get(0).get("shareurl"));
		// 分享的内容
		oks.setText((String) data.get(0).get("shareurl"));
		// 分享的超链接
		oks.setUrl((String) data.get(0).get("shareurl"));
		System.out.println(((String) data.get(0).get("shareurl")));
		// 启动分享
		oks.show(this);
	}

	/**
	 * 获取日志详情
	 * 
	 */
	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// SOAP 1.1 request to getDetailById with the diary id; dotNet set to true makes ksoap2
			// encode the call in the form .NET ASMX services expect.
			SoapObject request = new SoapObject("http://tempuri.org/",
					"getDetailById");
			request.addProperty("id", params[0]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 包含要执行的method对象
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTranstation = new HttpTransportSE(
						"http://www.trip-service.example/app//travelLogWebService.asmx");
				// Turns off HTTP keep-alive for the whole process, not just this call; the same
				// line runs before every SOAP call in these screens.
				System.setProperty("http.keepAlive", "false");
				httpTranstation.call("http://tempuri.org/getDetailById",
						envelope);
				Object response = envelope.getResponse();
				System.out
						.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				// Gson needs a TypeToken to keep the Map<String, Object> generic type; nested JSON
				// arrays come back as lists and objects as maps, which is how "Detail" is read.
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ result.toString());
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
		protected void onPostExecute(Map<String, Object> result) {
			// A null map means the call or parsing failed; otherwise element 0 of "Detail" fills
			// the views and the screen title.
			if (result != null) {
				data = (List<Map<String, Object>>) result.get("Detail");
				topView.setAppTitle((String) data.get(0).get("title"));
				CommonLoadingView.hindLoadingView(DiaryDetailActivity.this,
						R.id.loading_layout_diary_detail_id,
						R.id.diary_detail_layout);
				diaryDetailTxt.setText(((String) data.get(0).get("content")));
				// The upload date and view count are inserted into format strings taken from
				// resources.
				uploadTxt.setText(String.format(
						getResources().getString(
								R.string.scendetail_upload_string),
						(String) data.get(0).get("insertDate")));
				viewCountTxt.setText(String.format(
						getResources().getString(
								R.string.scendetail_viewcount_string),
						(String) data.get(0).get("viewCnt")));
				subtitleTxt.setText((String) data.get(0).get("subtitle"));
				authorTxt.setText((String) data.get(0).get("author"));
				titleTxt.setText((String) data.get(0).get("title"));
			} else {
				Toast.makeText(DiaryDetailActivity.this, "网络异常",
						100).show();
			}

		}
	}

	/*
	 * 收藏异步任务
	 */
	private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			collectRes = null;
			SoapObject request = new SoapObject("http://tempuri.org/",
					"saveFavorite");
			// 设置服务器上对应的方法需要传入的参数
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", params[0]);// attid
			// The same type code 13 is sent by both CollectTask and ShareTask; params[0] is the
			// diary id passed in as attId.
			request.addProperty("type", 13);// type
			request.addProperty("title", params[1]);// 标题
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 包含要执行的method对象
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTranstation = new HttpTransportSE(
						"http://www.trip-service.example/app//favoriteWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTranstation.call("http://tempuri.org/saveFavorite",
						envelope);
				Object response = envelope.getResponse();
				System.out
						.println("返回的数据为============>" + response.toString());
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
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return collectRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Matches only when "success" was parsed as the string "true"; a JSON boolean
				// would become a Boolean and take the else branch. Either way the server's "mesg"
				// is shown.
				if (result.get("success").equals("true")) {

					Toast.makeText(DiaryDetailActivity.this,
							result.get("mesg").toString(), 100)
							.show();
					colImg.setImageResource(R.drawable.collect_detail_a);
					// Switches to the favorited icon and disables the image, so the click handler
					// cannot fire again.
					colFlag = true;
					colImg.setClickable(false);
				} else {
					Toast.makeText(DiaryDetailActivity.this,
							result.get("mesg").toString(), 100)
							.show();

				}
			} else {
				Toast.makeText(DiaryDetailActivity.this, "网络异常",
						100).show();
			}

		}
	}
	
	/*
	 * 分享异步任务
	 */
	private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			collectRes = null;
			// Same request fields as CollectTask, sent to the saveShare method on a different
			// service.
			SoapObject request = new SoapObject("http://tempuri.org/",
					"saveShare");
			// 设置服务器上对应的方法需要传入的参数
			request.addProperty("userCode", ConstantData.USERCODE);
			request.addProperty("attId", params[0]);// attid
			request.addProperty("type", 13);// type
			request.addProperty("title", params[1]);// 标题
			System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 包含要执行的method对象
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTranstation = new HttpTransportSE(
						"http://www.trip-service.example/app//sharesWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTranstation.call("http://tempuri.org/saveShare",
						envelope);
				Object response = envelope.getResponse();
				System.out
						.println("返回的数据为============>" + response.toString());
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
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return collectRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Both branches only show the server's "mesg"; a successful share changes nothing
				// else on screen.
				if (result.get("success").equals("true")) {

					Toast.makeText(DiaryDetailActivity.this,
							result.get("mesg").toString(), 100)
							.show();

				} else {
					Toast.makeText(DiaryDetailActivity.this,
							result.get("mesg").toString(), 100)
							.show();

				}
			} else {
				Toast.makeText(DiaryDetailActivity.this, "网络异常",
						100).show();
			}

		}
	}

}
