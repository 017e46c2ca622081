/*
 * Collects a booking quantity and date and forwards them to ConfirmBookActivity. The unit price is
 * fixed at 120 in onCreate. The quantity lives in the string numStr, seeded from the layout's
 * initial text, and the plus and minus buttons change it. mHandler then redraws the count and the
 * total, which is the unit price times the quantity. The date comes from a DatePickerDialog opened
 * through showDialog and onCreateDialog, starting at today's date.
 */
package com.example.hotel.activity;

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
import com.example.scene.activity.ConfirmBookActivity;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class HotelBookActivity extends Activity implements View.OnClickListener{

	private ImageView addImageView;
	private ImageView minImageView;
	private TextView playTime;
	private static final int CHANGENUM = 1;
	private int finalPrice;
	private TextView numText;
	private String numStr;
	private TextView priceText;


	// 日期
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private static final int DATE_DIALOG_ID = 0;
	
	/**
	 * For example, when numStr is "3", the label gets 120 * 3 = 360 formatted through the booking
	 * string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGENUM:
				numText.setText(numStr);
				priceText.setText(String.format(getResources().getString(R.string.scendetail_book_string), finalPrice * Integer.parseInt(numStr)+""));
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_book);
		CommonTopView topView=(CommonTopView) findViewById(R.id.hotelbook_topview);
		topView.setAppTitle("预订信息");
		ImageView goBack=topView.getGoBack();
		goBack.setOnClickListener(this);
		
		playTime = (TextView)findViewById(R.id.hotelbook_playdate);
		playTime.setOnClickListener(this);
		
		// 获取当前的年、月、日
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so mMonth is
		// stored unshifted.
		mYear = c.get(Calendar.YEAR);
		mMonth =c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		addImageView = (ImageView)findViewById(R.id.hotelbook_add);
		minImageView = (ImageView)findViewById(R.id.hotelbook_min);
		
		numText = (TextView)findViewById(R.id.hotelbook_number);
		priceText = (TextView)findViewById(R.id.hotelbook_final_price);
		Button submitBtn = (Button)findViewById(R.id.hotel_submit_order_btn);
		submitBtn.setOnClickListener(this);
		finalPrice =120;
		addImageView.setOnClickListener(this);
		minImageView.setOnClickListener(this);
		// numStr must parse as an int, because the handler and each plus, minus and submit click
		// call parseInt on it.
		numStr = numText.getText().toString();
		// Draws the first count and total before any click.
		mHandler.sendEmptyMessage(CHANGENUM);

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
		switch(v.getId()){
		case R.id.hotelbook_playdate:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.hotelbook_min:
			int num1 = Integer.parseInt(numStr);
			num1--;
			// The quantity is clamped at zero, while the plus button has no upper bound.
			if (num1<0) {
				num1=0;
			}
			numStr = num1+"";
			mHandler.sendEmptyMessage(CHANGENUM);
			break;
		case R.id.hotelbook_add:
			int num = Integer.parseInt(numStr);
			num++;
			numStr = num+"";
			mHandler.sendEmptyMessage(CHANGENUM);
			break;
		case R.id.hotel_submit_order_btn:
			Intent intent = new Intent(this, ConfirmBookActivity.class);
			intent.putExtra("number", numStr);
			intent.putExtra("single", finalPrice+"");
			// The total is formatted with the same resource as the on-screen label; every extra is
			// sent as a String.
			intent.putExtra("total", String.format(getResources().getString(R.string.scendetail_book_string), finalPrice * Integer.parseInt(numStr)+""));
			intent.putExtra("title", getIntent().getStringExtra("title"));
			// Sends whatever the date label shows, including its layout text if no date was
			// picked.
			intent.putExtra("playTime", playTime.getText().toString());
			startActivity(intent);
			break;
		case R.id.goback:
			finish();
			break;
		}
	}
	//日期选择
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null, so no dialog is shown for them.
		Dialog dialog = null;
		switch(id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, 
					this.mDateSetListener,mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
				updateDisplay();
			
		}
		// The month is shifted by one and zero-padded (index 2 shows as "03"), while the day is
		// not padded.
		private void updateDisplay() {
			playTime.setText(
					new StringBuilder()
					 .append(mYear).append("-")
					 .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					 .append(mDay));
		}
	};
}
