/*
 * Lists consultation phone lines from two parallel string-array resources and opens the dialer for
 * the tapped line. onCreate builds one name/number map per entry for a two-line SimpleAdapter and
 * keeps the numbers array, so onItemClick can look a number up by row position.
 */
package com.example.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名:ConsultationActivity 功能:咨询电话列表，点击拨号
 * 
 */
public class ConsultationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Rows are added in array order, so row position i maps to numbers[i].
	 */
	private String[] numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation);
		CommonTopView topView = (CommonTopView) findViewById(R.id.consultation_topview);
		topView.setAppTitle("咨询");
		topView.getGoBack().setOnClickListener(this);
		String[] names = getResources().getStringArray(R.array.consult_names);
		numbers = getResources().getStringArray(R.array.consult_numbers);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// Driven by names.length, so consult_numbers needs at least as many entries as
		// consult_names.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("number", numbers[i]);
			data.add(map);
		}
		ListView listView = (ListView) findViewById(R.id.consultation_list);
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "number" }, new int[] { android.R.id.text1,
						android.R.id.text2 }));
		listView.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ACTION_DIAL only fills the dialer with the number; the user still places the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[position]));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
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
