/*
 * Shows a destination name and its coordinates, and the straight-line distance from the user's
 * position when the caller passes one. Both positions arrive as parcelable LatLng extras. The
 * destination "position" must be present; "myposition" may be missing.
 */
package com.example.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类名:RouteActivity 功能:从当前位置到目的地的直线距离
 * 
 */
public class RouteActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		CommonTopView topView = (CommonTopView) findViewById(R.id.route_topview);
		topView.setAppTitle("路线");
		topView.getGoBack().setOnClickListener(this);
		LatLng position = getIntent().getParcelableExtra("position");
		LatLng myPosition = getIntent().getParcelableExtra("myposition");
		((TextView) findViewById(R.id.route_target)).setText(getIntent()
				.getStringExtra("target"));
		TextView positionTxt = (TextView) findViewById(R.id.route_position);
		TextView distanceTxt = (TextView) findViewById(R.id.route_distance);
		// Without "myposition" only the destination is shown and the distance line says the
		// location is unknown; return skips the calculation.
		if (myPosition == null) {
			positionTxt.setText("目的地：" + position.latitude + ", " + position.longitude);
			distanceTxt.setText("暂未获取到您的位置");
			return;
		}
		positionTxt.setText("目的地：" + position.latitude + ", " + position.longitude
				+ "\n我的位置：" + myPosition.latitude + ", " + myPosition.longitude);
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0]; one element suffices
		// because no bearings are requested.
		Location.distanceBetween(myPosition.latitude, myPosition.longitude,
				position.latitude, position.longitude, results);
		// Rounded to whole metres, so 1234.6 shows as 1235.
		distanceTxt.setText("直线距离：" + Math.round(results[0]) + "米");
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
			this.finish();
			break;
		default:
			break;
		}
	}
}
