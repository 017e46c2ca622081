/*
 * Shows one hotel room fetched from the hotel SOAP service and lets the user go on to book it.
 * onCreate titles the screen from the "title" extra, shows the loading layout and starts
 * GetDataTask with the "id" extra. The task's reply then replaces the title with the room name and
 * fills the text, price and image views, or switches the loading layout to its network error. The
 * book button forwards whatever title is showing at that moment.
 */
package com.example.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.util.SoapRequester;
import com.example.viewpager_fragment.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 房间详情，可预订
 */
public class HotelRoomActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field because onPostExecute retitles it and onClick reads the title back.
	 */
	private CommonTopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_room);
		topView = (CommonTopView) findViewById(R.id.hotel_room_topview);
		topView.setAppTitle((String) getIntent().getExtras().get("title"));
		topView.getGoBack().setOnClickListener(this);
		findViewById(R.id.hotel_room_book_btn).setOnClickListener(this);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_hotel_room_id, R.id.hotel_room_layout);
		new GetDataTask().execute((String) getIntent().getExtras().get("id"));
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
		case R.id.goback:
			finish();
			break;
		case R.id.hotel_room_book_btn:
			// Before the data arrives this passes the intent's title; after it arrives, the room
			// name set in onPostExecute.
			startActivity(new Intent(this, HotelBookActivity.class).putExtra("title", topView.getAppTitle().getText().toString()));
			break;
		}
	}

	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Refreshes the shared ConstantData.USERCODE from the stored "name" before each
			// request, so the call carries the user saved at that moment.
			ConstantData.USERCODE = (String) new MySharedPreference(HotelRoomActivity.this).getMessage().get("name");
			return SoapRequester.call("http://www.hotel-service.example/app//hotelWebService.asmx", "getDetailByRoomid",
					"userCode", ConstantData.USERCODE, "roomId", params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// SoapRequester.call returns null when the request fails or the reply is not JSON,
			// which leads to the error branch.
			if (result != null) {
				CommonLoadingView.hindLoadingView(HotelRoomActivity.this, R.id.loading_layout_hotel_room_id, R.id.hotel_room_layout);
				// Assumes the Detail list holds at least one room; only the first is shown.
				Map<String, Object> room = ((List<Map<String, Object>>) result.get("Detail")).get(0);
				topView.setAppTitle((String) room.get("roomName"));
				((TextView) findViewById(R.id.hotel_room_hotelname)).setText((String) room.get("hotelName"));
				((TextView) findViewById(R.id.hotel_room_price)).setText(
						String.format(getResources().getString(R.string.scendetail_book_string), (String) room.get("price")));
				((TextView) findViewById(R.id.hotel_room_text)).setText((String) room.get("description"));
				ImageLoader.getInstance().displayImage((String) room.get("imgurl"),
						(ImageView) findViewById(R.id.hotel_room_img), ConstantData.OPTIONS);
				// Only a favorite value equal to the string "1" switches the icon; any other value
				// keeps the layout's image.
				if ("1".equals(room.get("favorite"))) {
					((ImageView) findViewById(R.id.hotel_room_collect_img)).setImageResource(R.drawable.collect_detail_a);
				}
			} else {
				CommonLoadingView.netError(HotelRoomActivity.this, R.id.loading_layout_hotel_room_id, R.id.hotel_room_layout);
			}
		}
	}
}
