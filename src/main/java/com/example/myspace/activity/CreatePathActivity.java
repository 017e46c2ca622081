/*
 * Lets the user build a trip entry from a chosen attraction, a travel date and a free-text remark,
 * and posts it to the server. The attraction comes back from ChoseAddActivity through
 * onActivityResult and is kept as attId. The date comes from a managed DatePickerDialog whose
 * listener fills mYear/mMonth/mDay, sets dateFlag and writes the label in playtimeTextView. The
 * create button runs CreatePath only when both are set, and that task sends the label text itself
 * as playDate. The screen closes on any non-empty reply.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.ChoseAddActivity;
import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.util.HttpRequester;
import com.example.util.ToastUtil;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CreatePathActivity extends Activity implements View.OnClickListener {
	private TextView scenTextView;// 景点
	/**
	 * Ties the ChoseAddActivity launch in onClick to its result in onActivityResult.
	 */
	private final int REQUEST_CODE = 10;

	private TextView playtimeTextView;// 出游时间
	private static final int DATE_DIALOG_ID = 0;
	private EditText remarkText;// 行程简介
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Chosen attraction id; 0 means none chosen yet and blocks the create button.
	 */
	private int attId = 0;
	/**
	 * Taken from the launching intent's "id" extra, defaulting to 0; sent to the server only when
	 * nonzero.
	 */
	private int id;// 行程id
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	private int dateFlag=0;//0表示还没有选择日期，1表示已经选择
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createpath);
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
		CommonTopView topView = ((CommonTopView) this
				.findViewById(R.id.createpath_topview));
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		topView.setAppTitle("创建行程");
		scenTextView = (TextView) this.findViewById(R.id.createpath_choose_scen);
		scenTextView.setOnClickListener(this);
		playtimeTextView = (TextView) this
				.findViewById(R.id.createpath_choose_time);
		playtimeTextView.setOnClickListener(this);
		remarkText = (EditText) this.findViewById(R.id.create_mypath_edit);

		// Seeds the picker with today's date; these fields are read when onCreateDialog builds the
		// dialog.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		Button createBtn = (Button) findViewById(R.id.btn_create_mypath);
		createBtn.setOnClickListener(this);

		id = getIntent().getExtras().getInt("id", 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.createpath_choose_scen:
			Intent intent = new Intent(this, ChoseAddActivity.class);
			intent.putExtra("path", 1);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.createpath_choose_time:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_create_mypath:
			// An attraction from onActivityResult and a date from the picker listener are both
			// required; the loading dialog opened here is closed in CreatePath.onPostExecute.
			if (attId == 0)
				ToastUtil.show(this, "您还没有选择景点");
			else if(dateFlag==0){
				ToastUtil.show(this, "您还没有选择出游日期");
			}
			else {
				alertLoading.showProgressDialog(this,
						R.string.common_request_loading, false);
				new CreatePath().execute(0);
			}
			break;
		}

	}

	/**
	 * 接收ChoseAddActivity返回的景点标题和id
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				System.out.println("走这里了吗？" + data.getStringExtra("title")
						+ "111" + "-----" + data.getStringExtra("id"));
				Bundle b = data.getExtras();
				scenTextView.setTextColor(getResources().getColor(R.color.black));
				scenTextView.setText(b.getString("title"));
				// The returned id is a string that may carry a decimal part, so it goes through
				// Double first: "12.0" becomes 12.0 and then 12, and a plain "12" gives the same
				// result.
				attId = Double.valueOf(b.getString("id")).intValue();
				break;

			default:
				break;
			}
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DATE_DIALOG_ID.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}

		/**
		 * 修改用户已经选择的值的时候
		 */
		private void updateDisplay() {
			// Marks a date as chosen so the create button no longer stops at the date toast.
			dateFlag =1;
			playtimeTextView.setTextColor(getResources().getColor(R.color.black));
			// The picker's month is zero-based, so 1 is added and the result is padded to two
			// digits, but the day is not padded: picker month 2 and day 5 give year-03-5. This
			// text is what CreatePath sends as playDate.
			playtimeTextView.setText(new StringBuilder().append(mYear)
					.append("-")
					.append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-").append(mDay));
		}
	};

	/**
	 * 创建行程
	 */
	private class CreatePath extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String url = "http://www.trip-service.example/app//myitineraryadd.aspx";
			// Stays empty when the post throws, which onPostExecute treats as failure.
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("usercode", ConstantData.USERCODE);
			map.put("remark", remarkText.getText().toString());
			if (id != 0)
				map.put("id", String.valueOf(id));
			map.put("playDate", playtimeTextView.getText().toString());
			map.put("attId",
					String.valueOf(attId));
			try {
				result = HttpRequester.post(url, map, null);
				System.out.println("有结果么" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			alertLoading.dissmissProgressDialog();
			// Any non-empty response counts as success; the reply is not parsed.
			if (result == null || result.equals(""))
				ToastUtil.show(CreatePathActivity.this, "创建失败，请重试");
			else {
				finish();
			}
		}
	}

}
