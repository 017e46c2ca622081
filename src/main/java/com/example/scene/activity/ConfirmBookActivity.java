/*
 * Order confirmation screen that copies the title, unit price, quantity, total and play time from
 * the launching intent's extras into text views. The total extra fills both the total field and
 * the final price field. The only interaction is the back button, which finishes the screen.
 * Analytics tracking is resumed and paused along with the activity's lifecycle.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

public class ConfirmBookActivity extends Activity implements OnClickListener{
	
	private TextView playTime,numText,totelpriceText,finalPText,titleTxt,singleTxt;
	private int finalPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_book);
		// init runs right after setContentView, because its view lookups need the inflated layout.
		init();
		CommonTopView topView = (CommonTopView) findViewById(R.id.scen_confirmbook_topview);
		topView.setAppTitle("确认订单");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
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
	
	/**
	 * Every extra is read with getString, so the caller must put each one as a String, including
	 * the numbers.
	 */
	private void init(){
		playTime = (TextView) findViewById(R.id.scen_confirmbook_playdate);
		numText = (TextView) findViewById(R.id.scen_confirmbook_number);
		totelpriceText = (TextView) findViewById(R.id.scen_confirmbook_totel);
		finalPText = (TextView) findViewById(R.id.scen_confirmbook_final_price);
		titleTxt = (TextView) findViewById(R.id.scen_confirmbook_scetext);
		singleTxt = (TextView) findViewById(R.id.scen_confirmbook_oneprice);
		titleTxt.setText(this.getIntent().getExtras().getString("title"));
		singleTxt.setText(this.getIntent().getExtras().getString("single"));
		numText.setText(this.getIntent().getExtras().getString("number"));
		// The same total extra fills both the final price and the total text, so they always
		// match.
		finalPText.setText(this.getIntent().getExtras().getString("total"));
		totelpriceText.setText(this.getIntent().getExtras().getString("total"));
		playTime.setText(this.getIntent().getExtras().getString("playTime"));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback:
			finish();
			break;
		}
	}
}
