/*
 * Feedback screen where the user types an opinion and a phone number and submits them to a SOAP
 * web service. Tapping submit checks the inputs, shows a loading dialog and starts FeedBackTask.
 * In the background it calls saveFeedback with tel and content and parses the JSON reply into a
 * map. onPostExecute closes the dialog and closes the screen on success, or shows a failure or
 * network toast.
 */
package com.example.setting.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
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

/**
 * 类名:SuggestionActivity 功能:意见反馈
 * 
 */
public class SuggestionActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown in onClick just before FeedBackTask starts and dismissed in onPostExecute whatever the
	 * result.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();

	private EditText contextTxt, phoneTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		CommonTopView topView = (CommonTopView) findViewById(R.id.suggestion_topview);
		topView.setAppTitle("意见反馈");
		ImageView backView = topView.getGoBack();
		backView.setOnClickListener(this);
		Button sugBtn = (Button) findViewById(R.id.suggestion_commit_btn);
		sugBtn.setOnClickListener(this);
		phoneTxt = (EditText) findViewById(R.id.suggestion_phone_text);
		contextTxt = (EditText) findViewById(R.id.suggestion_main_text);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_commit_btn:
			// Empty feedback text stops here with a toast, and no request is sent.
			if (contextTxt.getText().toString().equals("")
					|| contextTxt.getText().toString() == null) {
				Toast.makeText(this, "请写下您的意见后再提交", 100).show();
				break;
			}
			// 联系电话为空时不提交
			if (!phoneTxt.getText().toString().equals("")
					&& phoneTxt.getText().toString() != null) {
				alertLoading.showProgressDialog(SuggestionActivity.this,
						R.string.common_request_loading, false);
				// The order phone, then content, must match params[0] and params[1] in
				// doInBackground.
				new FeedBackTask().execute(phoneTxt.getText().toString(),
						contextTxt.getText().toString());
			}
			break;

		case R.id.goback:
			this.finish();
			break;
		default:
			break;
		}
	}

	private class FeedBackTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> result = null;
			String tel = params[0];
			String content = params[1];
			String NAMESPACE = "http://tempuri.org/";// 命名空间，一般为接口名称，域名逆序
			String methodName = "saveFeedback";// 调用的方法
			// SoapObject，请求对象
			SoapObject rpc = new SoapObject(NAMESPACE, methodName);
			rpc.addProperty("tel", tel);
			rpc.addProperty("content", content);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);
			// true selects .NET-style encoding to match the .asmx service, which also needs the
			// explicit SOAP action passed to call.
			envelope.dotNet = true;
			// Android传输对象，参数为服务端WSDL的地址
			HttpTransportSE transport = new HttpTransportSE(
					"http://www.feedback.example/app//feedbackWebService.asmx");
			System.setProperty("http.keepAlive", "false");
			try {
				transport.call("http://tempuri.org/saveFeedback", envelope);
				Object object = envelope.getResponse();
				System.out.println("删除返回的数据为============>" + object.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// On any caught exception result stays null, which onPostExecute shows as a
				// network error.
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
				// "success" must be the JSON string "true": a JSON boolean becomes a Boolean, so
				// equals("true") is false and the failure toast shows, while a missing key throws
				// NullPointerException.
				if (result.get("success").equals("true")) {
					Toast.makeText(SuggestionActivity.this, "感谢您的宝贵意见", 100)
							.show();
					// The screen closes only on success, so after a failure the typed text stays
					// in place for a retry.
					SuggestionActivity.this.finish();
				} else {
					Toast.makeText(SuggestionActivity.this, "反馈失败，请重试", 100)
							.show();
				}
			} else {
				Toast.makeText(SuggestionActivity.this, "网络异常", 100).show();
			}
		}
	}

}
