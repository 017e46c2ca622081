/*
 * Collects a title, an optional subtitle and content for a new diary and saves them through the
 * saveTravelLog SOAP method. onClick checks that title and content are non-empty, opens a blocking
 * loading dialog and passes the three texts to SaveTravelLog in that order. The task reloads the
 * user code from preferences into the shared ConstantData.USERCODE, sends the request and parses
 * the JSON reply into a map. onPostExecute closes the dialog and, on success, opens
 * MyDiaryActivity and finishes this screen.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DiaryEditActivity extends Activity implements View.OnClickListener {
	private EditText titleTxt;
	private EditText subTxt;
	private EditText detailTxt;
	/**
	 * Shown in onClick before the task starts, and dismissed first thing in
	 * SaveTravelLog.onPostExecute on every outcome.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_edit);
		CommonTopView topView = ((CommonTopView) this
				.findViewById(R.id.diary_edit_topview));
		topView.setAppTitle("写日志");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.diary_submit);
		submitBtn.setOnClickListener(this);
		titleTxt = (EditText) findViewById(R.id.diary_detail_title);
		subTxt = (EditText) findViewById(R.id.diary_sub_title);
		detailTxt = (EditText) findViewById(R.id.diary_neirong);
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

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.diary_submit:
			// Only title and content are required; an empty subtitle is sent as an empty string.
			if ((titleTxt.getText().toString()).equals("")
					|| titleTxt.getText().toString() == null) {
				Toast.makeText(DiaryEditActivity.this, "主标题不能为空",
						100).show();
			} else if ((detailTxt.getText().toString()).equals("")
					|| detailTxt.getText().toString() == null) {
				Toast.makeText(DiaryEditActivity.this, "您还没有编辑内容",
						100).show();
			} else {
				alertLoading.showProgressDialog(this,
						R.string.common_request_loading, false);
				// Argument order matters: doInBackground reads params[0] as title, params[1] as
				// subtitle and params[2] as content.
				new SaveTravelLog().execute(titleTxt.getText().toString(),
						subTxt.getText().toString(), detailTxt.getText()
								.toString());

			}
			break;

		default:
			break;
		}

	}
/**
 * 保存日志
 */
	private class SaveTravelLog extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"saveTravelLog");
			MySharedPreference sharedPreference = new MySharedPreference(
					DiaryEditActivity.this);
			// Reads the stored user name on the worker thread and stores it in the process-wide
			// ConstantData.USERCODE before sending it as userCode.
			ConstantData.USERCODE = (String) sharedPreference.getMessage().get(
					"name");
			request.addProperty("userCode", ConstantData.USERCODE);// 用户Code
			request.addProperty("title", params[0]);// 标题
			request.addProperty("subtitle", params[1]);// 子标题
			request.addProperty("content", params[2]);// 内容
			System.out.println(params[0] + params[1] + params[2]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 包含要执行的method对象
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			// Stays null when the call or parsing throws, which onPostExecute reports with the
			// network-error toast.
			Map<String, Object> saveRes = null;
			try {
				HttpTransportSE httpTranstation = new HttpTransportSE(
						"http://www.trip-service.example/app//travelLogWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTranstation.call("http://tempuri.org/saveTravelLog",
						envelope);
				Object response = envelope.getResponse();
				System.out
						.println("删除返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				saveRes = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ saveRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return saveRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			alertLoading.dissmissProgressDialog();
			if (result != null) {
				// Success requires "success" parsed as the text "true"; otherwise the server's
				// "mesg" is shown and the form stays open for another try.
				if (result.get("success").equals("true")) {

					Toast.makeText(DiaryEditActivity.this,
							result.get("mesg").toString(), 100)
							.show();
					// Opens the diary list and closes this editor, so Back from the list does not
					// return to the filled form.
					Intent intent = new Intent(DiaryEditActivity.this,
							MyDiaryActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(DiaryEditActivity.this,
							result.get("mesg").toString(), 100)
							.show();
				}
			} else {
				Toast.makeText(DiaryEditActivity.this, "网络异常",
						100).show();
			}

		}

	}

}
