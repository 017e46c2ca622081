/*
 * Collects a booking for one product and opens ConfirmBookActivity with the order details. It
 * shows the title and unit price passed in as extras, and lets the user change the quantity and
 * pick a visit date. The plus and minus buttons change the quantity string numStr and post a
 * CHANGENUM message, and mHandler then redraws the quantity and recomputes total as unit price
 * times quantity. The date comes from a managed DatePickerDialog whose listener writes the chosen
 * date into mYear, mMonth and mDay and into the date text view.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class ScenBookActivity extends Activity implements View.OnClickListener {
	private static final int DATE_DIALOG_ID = 0;
	private static final int CHANGENUM = 1;
	private TextView titleTxt;
	private TextView playTime; // 游玩日期
	private ImageView addImageView;
	private ImageView minImageView;
	private TextView numText;
	private TextView priceText;  //总价格
	private TextView singleTxt; // 产品单价
	/**
	 * Month is zero-based as in Calendar, so the display adds one.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Kept as a string because it is sent on as a string extra; it is parsed back to int on every
	 * change.
	 */
	private String numStr; // 产品预定的数量
	/**
	 * Already formatted through the scendetail_book_string resource, not a bare number.
	 */
	private String total; //总价
	private int singlePrice; // 产品单价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scen_book);
		CommonTopView commontop = (CommonTopView) findViewById(R.id.scenbook_topview);
		commontop.setAppTitle("预订信息");
		ImageView goBack = commontop.getGoBack();
		goBack.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.scenbook_scetext);
		playTime = (TextView) findViewById(R.id.scenbook_playdate);
		playTime.setOnClickListener(this);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		addImageView = (ImageView) findViewById(R.id.scenbook_add);
		minImageView = (ImageView) findViewById(R.id.scenbook_min);
		numText = (TextView) findViewById(R.id.scenbook_number);
		priceText = (TextView) findViewById(R.id.scenbook_final_price);
		singleTxt = (TextView) findViewById(R.id.scenbook_price_textview);
		Button submitBtn = (Button) findViewById(R.id.submit_order_btn);
		submitBtn.setOnClickListener(this);

		titleTxt.setText(getIntent().getExtras().getString("title"));
		singleTxt.setText(String.format(getResources().getString(R.string.scendetail_book_string), getIntent().getExtras().getString("price")));
		priceText.setText(String.format(getResources().getString(R.string.scendetail_book_string), getIntent().getExtras().getString("price")));
		// The "price" extra must be an integer string; anything else makes parseInt throw and
		// onCreate fail.
		singlePrice = Integer.parseInt(getIntent().getExtras().getString("price"));
		// 初始总价为一份的价格
		total = String.format(getResources().getString(R.string.scendetail_book_string), singlePrice + "");
		addImageView.setOnClickListener(this);
		minImageView.setOnClickListener(this);
		// 初始默认1份
		numStr = "1";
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
		case R.id.scenbook_playdate:
			showDialog(DATE_DIALOG_ID);
			break;

		// 份数-1
		case R.id.scenbook_min:
			int num1 = Integer.parseInt(numStr);
			num1--;
			// Clamps the quantity at 1: from 1, minus leaves it at 1 and still posts the redraw.
			if (num1 < 1) {
				num1 = 1;
			}
			numStr = num1 + "";
			// The redraw runs on a later pass of the main looper, not inside this click.
			mHandler.sendEmptyMessage(CHANGENUM);
			break;

		// 份数+1
		case R.id.scenbook_add:
			int num = Integer.parseInt(numStr);
			num++;
			numStr = num + "";
			mHandler.sendEmptyMessage(CHANGENUM);
			break;
		
		// 提交订单
		case R.id.submit_order_btn:
			Intent intent = new Intent(ScenBookActivity.this, ConfirmBookActivity.class);
			intent.putExtra("number", numStr);
			intent.putExtra("single", singlePrice+"");
			intent.putExtra("total", total);
			intent.putExtra("title", getIntent().getExtras().getString("title"));
			// Sends whatever the date view shows at that moment, whether or not a date was picked.
			intent.putExtra("playTime", playTime.getText().toString());
			startActivity(intent);
			break;

		case R.id.goback:
			finish();
			break;
		}
	}

	// 产品份数变化
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGENUM:
				numText.setText(numStr);
				// Example: unit price 120 and numStr "3" give 360, which both total and the price
				// view show after formatting.
				int n = Integer.parseInt(numStr);
				total = String.format(getResources().getString(R.string.scendetail_book_string),singlePrice * n+"");
				priceText.setText(String.format(getResources().getString(R.string.scendetail_book_string), singlePrice * n+""));
				break;

			default:
				break;
			}
		}
	};

	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog built here, so mYear, mMonth and mDay seed it only the
		// first time it opens; later openings reuse the same picker.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		// Any other id gets no dialog.
		return null;
	}

	// 日期Dialog设置确定监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}

		private void updateDisplay() {
			// The month is padded to two digits but the day is not: monthOfYear 8 and dayOfMonth 5
			// print as "09" and "5".
			playTime.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-").append(mDay));
		}
	};
}
