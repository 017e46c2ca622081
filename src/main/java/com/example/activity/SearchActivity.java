/*
 * Fetches a list of named entries from a SOAP web service in the background, filters it as the
 * user types, and opens a detail screen for the tapped entry. onCreate starts GetDataTask, whose
 * doInBackground returns the parsed JSON map. onPostExecute runs on the UI thread, keeps the
 * "allNameInfo" list in data and only then attaches the text watcher, so typing before the fetch
 * ends filters nothing. The watcher refills matchData, which the SimpleAdapter shares, and the
 * click listener reads matchData at click time to pick a target activity from each entry's "type".
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.food.activity.FoodActivity;
import com.example.hotel.activity.HotelActivity;
import com.example.scene.activity.SceneDetailActivity;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText editText;
	private ListView listView;
	/**
	 * Holds the text last seen by afterTextChanged; an empty string means nothing is shown.
	 */
	private String str = "";
	/**
	 * Full list from the server, null until the fetch succeeds; filtering always starts from this
	 * list.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Only cleared and refilled, never reassigned, because the adapter holds this same list object
	 * and would not see a new one.
	 */
	private List<Map<String, Object>> matchData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		editText = (EditText) findViewById(R.id.search_edittext);
		TextView goBack = (TextView) findViewById(R.id.text_search_back);
		goBack.setOnClickListener(this);

		new GetDataTask().execute(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired: resume here, pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back label is handled; any other view id is ignored.
		switch (v.getId()) {
		case R.id.text_search_back:
			finish();
			break;
		}
	}

	/**
	 * The Integer parameter passed by execute(0) is not read, and no progress is published.
	 */
	private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			String methodName = "getAllName";
			String ServiceNameSpace = "http://tempuri.org/";

			SoapObject rpc = new SoapObject(ServiceNameSpace, methodName);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(rpc);// set request
			// Makes ksoap2 encode the request the way a .NET ASMX service expects, matching the
			// endpoint below.
			envelope.dotNet = true;
			Object response = null;
			Gson gson = new Gson();
			Map<String, Object> map = null;
			try {
				HttpTransportSE transport = new HttpTransportSE("http://www.service.example/app//mainInfoWebService.asmx");
				// Turns off HTTP keep-alive for the whole process before the call is made.
				System.setProperty("http.keepAlive", "false");
				// The SOAP action is the namespace joined with the method name.
				transport.call(ServiceNameSpace + methodName, envelope);
				// 开始调用远程方法
				response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());

				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// The SOAP result is a JSON string that Gson parses into a generic map.
				map = gson.fromJson(response.toString(), type);
				System.out.println("============================" + map.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return map;
		}

		@SuppressWarnings({ "static-access", "unchecked" })
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Unchecked cast; each entry is expected to carry "name", "id" and "type".
				data = (List<Map<String, Object>>) result.get("allNameInfo");

				listView = (ListView) findViewById(R.id.listview_search);
				String[] from = { "name" };// 标签名
				int[] to = { R.id.search_item_text };// 标签里面的每一个元素
				// Binds each map's "name" value to the row's text view.
				adapter = new SimpleAdapter(SearchActivity.this, matchData, R.layout.item_list_search, from, to);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// The adapter is attached on every edit, so the list stays empty until the
						// first keystroke.
						listView.setAdapter(adapter);
					}

					@Override
					public void afterTextChanged(Editable s) {

						// Clearing first makes each keystroke filter the full data, not the
						// previous matches.
						matchData.clear();
						str = s.toString();

						System.out.println("============>" + str);
						if (!str.equals("")) {
							for (int i = 0; i < data.size(); i++) {
								// the typed text is matched literally as a substring of the name
								Pattern p = Pattern.compile(".*?" + Pattern.quote(str) + ".*?");
								// For example, typing "la" builds a pattern that matches "Lake
								// View" and "Villa", since both lazy wildcards let the text sit
								// anywhere in the name.
								Matcher m = p.matcher(data.get(i).get("name").toString());
								Map<String, Object> res = data.get(i);
								if (m.matches()) {
									matchData.add(res);
								}
								System.out.println(matchData.toString());
							}
							// Tells the list to redraw from the refilled matchData.
							adapter.notifyDataSetChanged();
							// Re-enables rows in case the previous edit disabled them for the
							// placeholder.
							listView.setEnabled(true);
							// Registered again on each non-empty edit; it indexes matchData at
							// click time, so positions follow the current filter.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Types are compared as strings: "1" scene, "2" hotel, "3"
									// food, "8" to "11" a service page with its own type extra,
									// "12" video; any other type does nothing on tap.
									if (matchData.get(position).get("type").toString().equals("1")) {
										Intent intent = new Intent(SearchActivity.this, SceneDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("3")) {
										Intent intent = new Intent(SearchActivity.this, FoodActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("2")) {
										Intent intent = new Intent(SearchActivity.this, HotelActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("8")) {
										Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("type", "8");
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("9")) {
										Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("type", "jour");
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("10")) {
										Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("type", "fun");
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("11")) {
										Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("type", "shopping");
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									} else if (matchData.get(position).get("type").toString().equals("12")) {
										Intent intent = new Intent(SearchActivity.this, VideoDetailActivity.class);
										intent.putExtra("id", (String) matchData.get(position).get("id"));
										intent.putExtra("title", (String) matchData.get(position).get("name"));
										startActivity(intent);
									}
								}
							});
							// Runs after the loop and the listener setup, so the placeholder row
							// is shown only when nothing matched; disabling the list stops taps on
							// it, since it has no id or type.
							if (matchData.isEmpty()) {
								Map<String, Object> res = new HashMap<String, Object>();
								res.put("name", "没有相关的数据");
								matchData.add(res);
								listView.setEnabled(false);
							}
						} else {
							// Empty text leaves matchData cleared, so the list shows no rows.
							adapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				// A null result covers both a failed request and an unparseable response.
				Toast.makeText(SearchActivity.this, "网络异常", 100).show();
			}
		}
	}
}
