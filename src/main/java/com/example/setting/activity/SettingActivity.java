/*
 * Settings screen that sends each tapped row to another screen, a share sheet, the phone dialer,
 * logout, or an online version check. The version check runs in order: onClick shows a loading
 * dialog and starts GetDataTask, whose doInBackground calls the getVersionInfo SOAP method and
 * parses its JSON reply into a map. onPostExecute then closes the dialog and stores the server
 * version in a static MyApplication field and the update details in this activity's fields.
 * checkVersion reads those values and offers to start UpdateService. The shared state is
 * alertLoading, the three detail strings and MyApplication's static version fields.
 */
package com.example.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.activity.MainActivity;
import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.provider.MySharedPreference;
import com.example.update.MyApplication;
import com.example.update.UpdateService;
import com.example.util.ActivityManager;
import com.example.util.ToastUtil;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SettingActivity extends Activity implements View.OnClickListener {
	private RelativeLayout suggestionlayout, updateLayout, askLayout,
			exitLayout, aboutusLayout;
	/**
	 * One loading helper: onClick shows it before the version request, and onPostExecute dismisses
	 * it on both the success and the error path.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	private MyApplication myApplication;
	/**
	 * Read from the layout's text view in onCreate and used only to build the tel: URI for the
	 * dialer.
	 */
	private String phoneNumStr;
	/**
	 * Filled by onPostExecute before checkVersion formats them into the upgrade message; they stay
	 * empty strings until a request succeeds.
	 */
	private String versionname = "", filesize = "", upcontent = "";
	private RelativeLayout shareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		CommonTopView topView = (CommonTopView) findViewById(R.id.setting_topview);
		topView.setAppTitle("设置");
		ImageView backView = topView.getGoBack();
		backView.setOnClickListener(this);
		suggestionlayout = (RelativeLayout) findViewById(R.id.setting_suggestion_layout);
		suggestionlayout.setOnClickListener(this);
		updateLayout = (RelativeLayout) findViewById(R.id.setting_new_layout);
		updateLayout.setOnClickListener(this);
		askLayout = (RelativeLayout) findViewById(R.id.setting_ask_layout);
		askLayout.setOnClickListener(this);
		exitLayout = (RelativeLayout) findViewById(R.id.setting_exit_layout);
		exitLayout.setOnClickListener(this);
		RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.setting_phone_layout);
		phoneLayout.setOnClickListener(this);
		shareLayout = (RelativeLayout) findViewById(R.id.setting_share_layout);
		shareLayout.setOnClickListener(this);
		aboutusLayout = (RelativeLayout) findViewById(R.id.setting_about_us_layout);
		aboutusLayout.setOnClickListener(this);
		TextView phoneTextView = (TextView) findViewById(R.id.setting_phone_num);
		// The cast requires the text view to hold a plain String; getText returns a CharSequence,
		// so styled text here would throw ClassCastException.
		phoneNumStr = (String) phoneTextView.getText();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_share_layout:
			showShare();
			break;
		case R.id.setting_ask_layout:
			Intent askIntent = new Intent(this, ConsultationActivity.class);
			startActivity(askIntent);
			break;
		case R.id.setting_suggestion_layout:
			Intent suggesIntent = new Intent(this, SuggestionActivity.class);
			startActivity(suggesIntent);
			break;
		case R.id.setting_new_layout:
			alertLoading.showProgressDialog(this,
					R.string.common_request_loading, false);
			// The argument 0 is ignored by doInBackground, which reads no parameters.
			new GetDataTask().execute(0);
			break;
		case R.id.setting_about_us_layout:
			Intent aboutus = new Intent(this, AboutUsActivity.class);
			startActivity(aboutus);
			break;
		case R.id.setting_phone_layout:
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumStr));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			break;
		case R.id.setting_exit_layout:
			// Stored user data is cleared first, then every activity tracked by ActivityManager is
			// closed.
			MySharedPreference mySharedPreference = new MySharedPreference(this);
			mySharedPreference.clearMessage();
			ActivityManager.getInstance().exit();
			break;
		case R.id.goback:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void showShare() {

		// 开启一键分享功能
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 设置通知栏标题
		oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
		// 分享标题
		oks.setTitle("金石滩旅游应用下载");
		// 分享链接
		oks.setTitleUrl("http://download.example:8080/zsmedia/appdownloadpage");
		// 分享文本
		oks.setText("http://download.example:8080/zsmedia/appdownloadpage");
		// The same download page address is used as the title link, the text and the shared URL.
		oks.setUrl("http://download.example:8080/zsmedia/appdownloadpage");
		// 启动分享界面
		oks.show(this);

	}

	/**
	 * Shows the dialog only when local is lower than server; for example local 3 and server 5
	 * shows it, while local 5 and server 3 shows nothing, since onPostExecute has already handled
	 * the equal case.
	 */
	private void checkVersion() {
		if (MyApplication.localVersion < MyApplication.serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
					.setMessage(
							String.format(getResources().getString(
									R.string.update_context), versionname,
									filesize, upcontent))
					.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent updateIntent = new Intent(
											SettingActivity.this,
											UpdateService.class);
									// The service receives the application name through the
									// "app_name" extra.
									updateIntent.putExtra("app_name",
											getResources().getString(
													R.string.app_name1));
									startService(updateIntent);
								}
							})
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			alert.create().show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the main screen's bottom tab to index 0 when this screen is destroyed.
		MainActivity.setBottomTab(0);

	}

	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... p) {
			// Stays null if any caught exception occurs, which onPostExecute reports as a network
			// error.
			Map<String, Object> result = null;
			String NAMESPACE = "http://ws.example/";// 命名空间，一般为接口名称，域名逆序
			String methodName = "getVersionInfo";// 调用的方法
			// SoapObject，请求对象
			SoapObject rpc = new SoapObject(NAMESPACE, methodName);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);
			// false sends plain SOAP 1.1 encoding rather than .NET-style encoding.
			envelope.dotNet = false;
			// Android传输对象，参数为服务端WSDL的地址
			HttpTransportSE transport = new HttpTransportSE(
					"http://version.example:8080/zsmedia/versionCheckWebService");
			// Disables HTTP keep-alive for the whole process before the call.
			System.setProperty("http.keepAlive", "false");
			try {
				transport.call(null, envelope);
				Object object = envelope.getResponse();
				System.out.println("返回的数据为============>" + object.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(object.toString(), type);
				System.out.println("============================"
						+ result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			alertLoading.dissmissProgressDialog();
			if (result != null) {
				myApplication = (MyApplication) getApplication();
				// "versioncode" must arrive as a JSON string of digits: Gson maps JSON numbers in
				// an Object map to Double, which would fail this cast, and non-digit text makes
				// parseInt throw on the UI thread.
				MyApplication.serverVersion = Integer.parseInt((String) result
						.get("versioncode"));
				versionname = (String) result.get("versionname");
				filesize = (String) result.get("filesize");
				// The update description comes from the "realname" key.
				upcontent = (String) result.get("realname");
				// An equal version only shows a toast; any other result is passed to checkVersion,
				// which shows the dialog only for a newer server version.
				if (MyApplication.localVersion == MyApplication.serverVersion) {
					ToastUtil.show(SettingActivity.this, "您已经是最新版本!");
				} else {
					checkVersion();
				}
			} else {
				ToastUtil.show(SettingActivity.this,
						R.string.setting_update_neterror);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
