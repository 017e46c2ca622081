/*
 * Shared list screen for the service, recreation, shopping and ecology categories; each subclass
 * passes five strings to the constructor. onCreate sets the title, shows a loading placeholder and
 * starts GetDataTask. The task reads the user code from preferences, calls the configured method
 * on the configured service, and stores the list found under key in data. ListAdapter renders data
 * as rows. A row tap opens ServiceDetailActivity with that row's id and title plus the subclass's
 * type.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
 * 服务、娱乐、购物、生态家园列表：子类只给出服务路径、方法名、返回键、标题和详情页的type
 */
public abstract class JsListActivity extends Activity implements View.OnClickListener {
	/**
	 * Set once in the constructor. service becomes part of the request path, method is the SOAP
	 * method, key selects the result entry, title is the screen title, and type is passed to the
	 * detail screen.
	 */
	private String service, method, key, title, type;
	private ListView listView;
	/**
	 * Null until the first successful load; the adapter and the click listener both read it.
	 */
	private List<Map<String, Object>> data = null;

	/**
	 * Protected so only subclasses supply the configuration; each subclass exposes the public
	 * no-argument constructor the framework instantiates.
	 */
	protected JsListActivity(String service, String method, String key, String title, String type) {
		this.service = service;
		this.method = method;
		this.key = key;
		this.title = title;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_js_list);
		CommonTopView topView = (CommonTopView) findViewById(R.id.js_list_topview);
		topView.setAppTitle(title);
		topView.getGoBack().setOnClickListener(this);
		listView = (ListView) findViewById(R.id.js_listview);
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_js_list_id, R.id.js_listview);
		new GetDataTask().execute("");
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
		}
	}

	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			ConstantData.USERCODE = (String) new MySharedPreference(JsListActivity.this).getMessage().get("name");
			// For example, FunListActivity yields the path segment "jsRecreationWebService.asmx"
			// and the method "getAllJSRecreationInfo".
			return SoapRequester.call("http://www.travel-club.example/app//" + service + ".asmx", method, "userCode", ConstantData.USERCODE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				CommonLoadingView.hindLoadingView(JsListActivity.this, R.id.loading_layout_js_list_id, R.id.js_listview);
				// Assigned before setAdapter so getCount sees the loaded list.
				data = (List<Map<String, Object>>) result.get(key);
				listView.setAdapter(new ListAdapter());
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(JsListActivity.this, ServiceDetailActivity.class);
						intent.putExtra("id", (String) data.get(position).get("id"));
						intent.putExtra("title", (String) data.get(position).get("title"));
						// type tells the detail screen which category the id belongs to, e.g.
						// "shopping" from ShoppingListActivity.
						intent.putExtra("type", type);
						startActivity(intent);
					}
				});
			} else {
				CommonLoadingView.netError(JsListActivity.this, R.id.loading_layout_js_list_id, R.id.js_listview);
			}
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the entry; getView reads rows from data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and every field is rewritten below so it shows no
			// values from its previous position.
			if (convertView == null) {
				convertView = LayoutInflater.from(JsListActivity.this).inflate(R.layout.item_js_list, null);
			}
			// The favourite icon uses collect_smalla only when "favorite" is the string "1"; any
			// other value or a missing key shows collect_small.
			Map<String, Object> item = data.get(position);
			((TextView) convertView.findViewById(R.id.js_item_title)).setText((String) item.get("title"));
			((ImageView) convertView.findViewById(R.id.js_item_collect_img)).setImageResource(
					"1".equals(item.get("favorite")) ? R.drawable.collect_smalla : R.drawable.collect_small);
			ImageLoader.getInstance().displayImage((String) item.get("imgurl"),
					(ImageView) convertView.findViewById(R.id.js_item_img), ConstantData.OPTIONS);
			return convertView;
		}
	}
}
