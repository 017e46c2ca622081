/*
 * Lists the comments for one attraction, fetched as JSON through a SOAP service. When the intent's
 * count extra is zero, onCreate skips the request and shows an empty-state text; otherwise it
 * shows a loading view and starts getAllCommentTask. onRestart runs that task again, so coming
 * back from CommentActivity refreshes the list. The task stores the comments list in data, and
 * CommentAdapter renders each entry with a row of stars. The top-right button opens
 * CommentActivity for the same attraction, and going back returns the current comment count as
 * this activity's result.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CommentList extends Activity implements OnClickListener{
	private ListView commentList;
	/**
	 * Set only in onPostExecute; the adapter reads it for the count and for every row.
	 */
	private List<Map<String, Object>> data = null;
	private String attId = "";
	private CommentAdapter adapter;
	private TextView noCommentView;
	/**
	 * Starts from the intent's count extra and is replaced by the fetched list size when that size
	 * is not zero. It is sent back to the caller on goback.
	 */
	private int commentCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		CommonTopView topView = (CommonTopView) findViewById(R.id.comment_list_topview);
		topView.setAppTitle("评论");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		topView.setRightButtonVisible(true);
		ImageView rigView = topView.getRightButton();
		rigView.setImageResource(R.drawable.pl_3);
		rigView.setOnClickListener(this);
		commentList = (ListView) findViewById(R.id.comment_listview);
		attId = (String) this.getIntent().getExtras().get("attId");
		noCommentView = (TextView) findViewById(R.id.comment_text_null);
		commentCount = this.getIntent().getExtras().getInt("count");
		// With a zero count no request is made at first, but a later onRestart still fetches.
		if(commentCount == 0){
			noCommentView.setVisibility(View.VISIBLE);
		}else{
			CommonLoadingView.showLoadingView(CommentList.this, R.id.loading_layout_scen_comment);
			new getAllCommentTask().execute(attId);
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
	/**
	 * Runs the fetch again whenever the activity comes back after being stopped, for example after
	 * a comment is posted, but without showing the loading view first.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		new getAllCommentTask().execute(attId);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Puts the latest count into the result so that a caller which started this screen for a
		// result can read it.
		case R.id.goback:
			Intent intent = new Intent();
			intent.putExtra("count", commentCount);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rightButton:
			// Forwards the attId and title extras that CommentActivity requires.
			Intent intent1 = new Intent(CommentList.this, CommentActivity.class);
			intent1.putExtra("attId", attId);
			intent1.putExtra("title", (String) this.getIntent().getExtras().get("title"));
			startActivity(intent1);
			break;
		}
	}
	
	/**
	 * Calls getAllCommentAtt with the attraction id and returns the JSON reply as a map, or null
	 * when a caught exception occurs.
	 */
	private class getAllCommentTask extends AsyncTask<String, Integer, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String,Object> comentRes = null;
			String mnamespace="http://tempuri.org/";
			String mSoapRequestUrl = "http://www.rail-app.example/app//commentAttWebService.asmx";
			SoapObject soapRequest = new SoapObject(ConstantData.NAMESPACE, "getAllCommentAtt");
			soapRequest.addProperty("attId", params[0]);
			SoapSerializationEnvelope soapRequests = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapRequests.setOutputSoapObject(soapRequest);
			soapRequests.dotNet = true;
			HttpTransportSE request = null;
			try {
				request = new HttpTransportSE(mSoapRequestUrl);
				System.setProperty("http.keepAlive", "false");
				request.call(mnamespace + "getAllCommentAtt", soapRequests);
				Object result = soapRequests.getResponse();
				System.out.println("返回的数据为============>"+result.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();
				// With a Map<String, Object> target, Gson turns nested JSON arrays into lists and
				// objects into maps, which is what the comments cast below relies on.
				comentRes = gson.fromJson(result.toString(), type);
				System.out.println("============================"+comentRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
			e.printStackTrace();
			}catch(JsonSyntaxException e){
			e.printStackTrace();
			}
			return comentRes;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(result != null){
				// The loading view is hidden on both branches, whether or not the fetch succeeded.
				CommonLoadingView.hindLoadingView(CommentList.this, R.id.loading_layout_scen_comment);
				// A new adapter is built on each successful fetch. The empty-state text is hidden,
				// and commentCount updated, only when the list has entries.
				data = (List<Map<String, Object>>) result.get("comments");
				adapter = new CommentAdapter();
				if(data.size() != 0){
					noCommentView.setVisibility(View.GONE);
					commentCount = data.size();
				}
				commentList.setAdapter(adapter);
			} else{
				CommonLoadingView.hindLoadingView(CommentList.this, R.id.loading_layout_scen_comment);
				Toast.makeText(CommentList.this, "网络异常", 100).show();
			}
		}
	}
	/**
	 * Adapter over data whose rows are display-only, because every item reports itself as
	 * disabled.
	 */
	private class CommentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommentList.this).inflate(R.layout.comment_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.comment_list_name);
				holder.date = (TextView) convertView.findViewById(R.id.comment_list_date);
				holder.comment = (TextView) convertView.findViewById(R.id.comment_list_main);
				holder.star1 = (ImageView) convertView.findViewById(R.id.comment_item_img1);
				holder.star2 = (ImageView) convertView.findViewById(R.id.comment_item_img2);
				holder.star3 = (ImageView) convertView.findViewById(R.id.comment_item_img3);
				holder.star4 = (ImageView) convertView.findViewById(R.id.comment_item_img4);
				holder.star5 = (ImageView) convertView.findViewById(R.id.comment_item_img5);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText((String)data.get(position).get("author"));
			holder.comment.setText((String)data.get(position).get("content"));
			holder.date.setText((String)data.get(position).get("plDate"));
			System.out.println("starCnt=========="+Integer.parseInt(data.get(position).get("starCnt").toString()));
			// starCnt is turned into text and parsed as an int. Each case from 1 to 5 lights that
			// many stars with pl_star1 and sets the rest to pl_star2; for example, 3 gives three
			// lit stars and two unlit ones.
			switch(Integer.parseInt(data.get(position).get("starCnt").toString())){
			case 1:
				holder.star1.setImageResource(R.drawable.pl_star1);
				holder.star2.setImageResource(R.drawable.pl_star2);
				holder.star3.setImageResource(R.drawable.pl_star2);
				holder.star4.setImageResource(R.drawable.pl_star2);
				holder.star5.setImageResource(R.drawable.pl_star2);
				break;
			case 2:
				holder.star1.setImageResource(R.drawable.pl_star1);
				holder.star2.setImageResource(R.drawable.pl_star1);
				holder.star3.setImageResource(R.drawable.pl_star2);
				holder.star4.setImageResource(R.drawable.pl_star2);
				holder.star5.setImageResource(R.drawable.pl_star2);
				break;
			case 3:
				holder.star1.setImageResource(R.drawable.pl_star1);
				holder.star2.setImageResource(R.drawable.pl_star1);
				holder.star3.setImageResource(R.drawable.pl_star1);
				holder.star4.setImageResource(R.drawable.pl_star2);
				holder.star5.setImageResource(R.drawable.pl_star2);
				break;
			case 4:
				holder.star1.setImageResource(R.drawable.pl_star1);
				holder.star2.setImageResource(R.drawable.pl_star1);
				holder.star3.setImageResource(R.drawable.pl_star1);
				holder.star4.setImageResource(R.drawable.pl_star1);
				holder.star5.setImageResource(R.drawable.pl_star2);
				break;
			case 5:
				holder.star1.setImageResource(R.drawable.pl_star1);
				holder.star2.setImageResource(R.drawable.pl_star1);
				holder.star3.setImageResource(R.drawable.pl_star1);
				holder.star4.setImageResource(R.drawable.pl_star1);
				holder.star5.setImageResource(R.drawable.pl_star1);
				break;
			}
			return convertView;
		}
		
	}
	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	private static class ViewHolder{
		private ImageView star1,star2,star3,star4,star5;
		private TextView nameText;
		private TextView comment;
		private TextView date;
	}
}
