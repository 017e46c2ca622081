/*
 * Shows the app name and the installed version name on an about screen whose back button closes
 * it.
 */
package com.example.setting.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类名:AboutUsActivity 功能:关于我们
 * 
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		CommonTopView topView = (CommonTopView) findViewById(R.id.about_us_topview);
		topView.setAppTitle("关于我们");
		topView.getGoBack().setOnClickListener(this);
		((TextView) findViewById(R.id.about_us_name)).setText(R.string.app_name);
		// Looks up this app's own package; if that throws, the version view keeps its layout text
		// and only the stack trace is printed.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_us_version)).setText("版本号：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
		// Only the back button is registered with this listener, so any other id falls to default.
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		default:
			break;
		}
	}
}
