/*
 * Collects a free-text application and a contact phone number and sends them to a SOAP web
 * service. onClick checks both fields, shows a progress dialog and starts ApplyTask. The task
 * makes the call off the UI thread. Its onPostExecute closes the dialog and then reports one of
 * three outcomes: success, which also closes the screen, rejection, or a null result shown as a
 * network error. The alertLoading field ties the dialog opened in onClick to the one closed in the
 * task.
 */
package com.example.activity;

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
import com.example.provider.ConstantData;
import com.example.util.SoapRequester;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 类名:ApplyActivity 功能:申请
 * 
 */
public class ApplyActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by onClick and ApplyTask so the dialog opened before the request is the same one
	 * dismissed after it.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();

	private EditText contextTxt, phoneTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		CommonTopView topView = (CommonTopView) findViewById(R.id.apply_topview);
		topView.setAppTitle("申请");
		ImageView backView = topView.getGoBack();
		backView.setOnClickListener(this);
		Button applyBtn = (Button) findViewById(R.id.apply_commit_btn);
		applyBtn.setOnClickListener(this);
		phoneTxt = (EditText) findViewById(R.id.apply_phone_text);
		contextTxt = (EditText) findViewById(R.id.apply_main_text);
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
		case R.id.apply_commit_btn:
			// Empty application text shows a prompt, and break leaves the switch so nothing is
			// sent.
			if (contextTxt.getText().toString().equals("")) {
				Toast.makeText(this, "请写下申请内容后再提交", Toast.LENGTH_SHORT).show();
				break;
			}
			// 联系电话为空时不提交
			if (!phoneTxt.getText().toString().equals("")) {
				alertLoading.showProgressDialog(ApplyActivity.this,
						R.string.common_request_loading, false);
				// Phone is passed first and content second, matching params[0] and params[1] in
				// doInBackground.
				new ApplyTask().execute(phoneTxt.getText().toString(),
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

	private class ApplyTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Sends tel, content and the fixed applyType constant as name/value pairs after the
			// service address and method name.
			return SoapRequester.call("http://www.feedback.example/app//feedbackWebService.asmx", "saveApply", "tel", params[0],
					"content", params[1], "applyType", ConstantData.APPLYSTRING);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Dismissed before the result is checked, so the dialog closes on every outcome,
			// including a null result.
			alertLoading.dissmissProgressDialog();
			if (result != null) {
				// Only the string "true" under "success" counts as accepted; the screen then
				// closes and returns to the caller.
				if (result.get("success").equals("true")) {
					Toast.makeText(ApplyActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
					ApplyActivity.this.finish();
				} else {
					Toast.makeText(ApplyActivity.this, "申请失败，请重试", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ApplyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
