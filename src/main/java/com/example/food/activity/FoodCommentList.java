/*
 * Shows the list of comments for the id passed in the launching intent. If the passed count is
 * zero, onCreate shows the empty-state text; otherwise it shows a loading view and runs
 * getAllCommentTask. That task calls a SOAP operation off the main thread and parses the reply
 * text as JSON into a map. onPostExecute then stores the "comments" list in the shared data field,
 * updates commentCount, and attaches a new CommentAdapter that reads that field. onRestart runs
 * the task again, and the back button returns commentCount to the caller.
 */
package com.example.food.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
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

public class FoodCommentList extends Activity implements View.OnClickListener{
	/**
	 * Written only in onPostExecute and read by CommentAdapter; an adapter is created only after
	 * this is assigned, so getCount does not run against the initial null.
	 */
	private List<Map<String,Object>> data = null;
	private ListView commentList;
	private CommentAdapter adapter;
	/**
	 * Taken from the "attId" extra; sent as the restaurantId request property and passed on to the
	 * compose screen.
	 */
	private String attId = "";
	private TextView noCommentView;
	/**
	 * Starts as the caller's "count" extra and is replaced by the loaded list's size after each
	 * successful load.
	 */
	private int commentCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		
		CommonTopView topView = (CommonTopView)findViewById(R.id.comment_list_topview);
		topView.setAppTitle("评论");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		topView.setRightButtonVisible(true);
		ImageView rigView = topView.getRightButton();
		rigView.setImageResource(R.drawable.pl_3);
		rigView.setOnClickListener(this);
		
		commentList = (ListView)findViewById(R.id.comment_listview);
		
		// The launching intent must carry extras; a non-String "attId" would fail this cast.
		attId = (String)getIntent().getExtras().get("attId");
		noCommentView = (TextView)findViewById(R.id.comment_text_null);
		
		// getInt gives 0 when "count" is absent, so a missing count shows the empty text and sends
		// no request.
		commentCount = getIntent().getExtras().getInt("count");
		if(commentCount == 0){
			noCommentView.setVisibility(View.VISIBLE);
		}else {
			CommonLoadingView.showLoadingView(FoodCommentList.this, R.id.loading_layout_scen_comment);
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
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the activity returns after being stopped, for example after the compose screen
		// opened from the right button, so a newly posted comment is fetched.
		new getAllCommentTask().execute(attId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			Intent intent = new Intent();
			// The count returned to the caller is the number of comments last loaded.
			intent.putExtra("count", commentCount);
			setResult(RESULT_OK, intent);
			finish();
			break;
        case R.id.rightButton:
        	// The compose screen receives the same attId and the "title" extra this activity was
        	// started with.
        	Intent intenttoComment = new Intent(FoodCommentList.this, FoodCommentActivity.class);
			intenttoComment.putExtra("attId", attId);
			intenttoComment.putExtra("title", (String)getIntent().getExtras().get("title"));
			startActivity(intenttoComment);
			break;
		default:
			break;
		}
	}
	
	private class CommentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; rows are read straight from data in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FoodCommentList.this).inflate(R.layout.comment_list_item, null);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.comment_list_name);
				viewHolder.date = (TextView)convertView.findViewById(R.id.comment_list_date);
				viewHolder.comment = (TextView)convertView.findViewById(R.id.comment_list_main);
				viewHolder.star1 = (ImageView)convertView.findViewById(R.id.comment_item_img1);
				viewHolder.star2 = (ImageView)convertView.findViewById(R.id.comment_item_img2);
				viewHolder.star3 = (ImageView)convertView.findViewById(R.id.comment_item_img3);
				viewHolder.star4 = (ImageView)convertView.findViewById(R.id.comment_item_img4);
				viewHolder.star5 = (ImageView)convertView.findViewById(R.id.comment_item_img5);
			
				// Storing the holder lets a recycled row skip the findViewById lookups.
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.nameText.setText((String)data.get(position).get("author"));
			viewHolder.comment.setText((String)data.get(position).get("content"));
			viewHolder.date.setText((String)data.get(position).get("plDate"));
			
			// a recycled row first puts every star back to unlit
			viewHolder.star1.setImageResource(R.drawable.pl_star2);
			viewHolder.star2.setImageResource(R.drawable.pl_star2);
			viewHolder.star3.setImageResource(R.drawable.pl_star2);
			viewHolder.star4.setImageResource(R.drawable.pl_star2);
			viewHolder.star5.setImageResource(R.drawable.pl_star2);
			// light up as many stars as the rating count
			switch (Integer.parseInt(data.get(position).get("starCnt").toString())) {
			case 1:
				viewHolder.star1.setImageResource(R.drawable.pl_star1);
				break;
			case 2:
				viewHolder.star1.setImageResource(R.drawable.pl_star1);
				viewHolder.star2.setImageResource(R.drawable.pl_star1);
				break;
			case 3:
				viewHolder.star1.setImageResource(R.drawable.pl_star1);
				viewHolder.star2.setImageResource(R.drawable.pl_star1);
				viewHolder.star3.setImageResource(R.drawable.pl_star1);
				break;
			case 4:
				viewHolder.star1.setImageResource(R.drawable.pl_star1);
				viewHolder.star2.setImageResource(R.drawable.pl_star1);
				viewHolder.star3.setImageResource(R.drawable.pl_star1);
				viewHolder.star4.setImageResource(R.drawable.pl_star1);
				break;
			case 5:
				viewHolder.star1.setImageResource(R.drawable.pl_star1);
				viewHolder.star2.setImageResource(R.drawable.pl_star1);
				viewHolder.star3.setImageResource(R.drawable.pl_star1);
				viewHolder.star4.setImageResource(R.drawable.pl_star1);
				viewHolder.star5.setImageResource(R.drawable.pl_star1);
				break;
			default:
				break;
			}
			
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		private TextView nameText;
		private TextView date;
		private TextView comment;
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;
	}
	
	/**
	 * Takes the id string and yields the parsed map, or null when the request or parsing failed.
	 */
	private class getAllCommentTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// The namespace and method name here must match the SOAP action passed to call below.
			SoapObject request = new SoapObject( "http://tempuri.org/", "getAllCommentRestaurant");
			request.addProperty("restaurantId",params[0]);
			// dotNet is set because the endpoint is an ASMX service.
			SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			env.setOutputSoapObject(request);
			env.dotNet = true;
			Map<String,Object> map = null;
			try {
				HttpTransportSE ht = new HttpTransportSE("http://www.service.example/app//commentRestaurantWebService.asmx");
				// This sets a process-wide property before the call, so persistent HTTP
				// connections are not reused anywhere in the app after this point.
				System.setProperty("http.keepAlive", "false");
				ht.call( "http://tempuri.org/getAllCommentRestaurant", env);
				// The response object's text form is treated as a JSON document.
				Object result = env.getResponse();

				System.out.println("返回的数据为============>"+result.toString());
				Gson gson = new Gson();
				// The TypeToken keeps the generic Map type for Gson; nested JSON arrays then come
				// back as lists of maps, which is the shape onPostExecute casts "comments" to.
				Type type = new TypeToken<Map<String, Object>>(){}.getType();  
		        map = gson.fromJson(result.toString(), type);
		        System.out.println("============================"+map.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The loading view is hidden before either outcome is handled.
			CommonLoadingView.hindLoadingView(FoodCommentList.this, R.id.loading_layout_scen_comment);
			if(result != null){
				// Each element is expected to carry the author, content, plDate and starCnt keys
				// that getView reads.
				data = (List<Map<String,Object>>)result.get("comments");
				commentCount = data.size();
				// The empty-state text follows the loaded list, also on the onRestart reload.
				if(data.size() !=0)noCommentView.setVisibility(View.GONE);
				else noCommentView.setVisibility(View.VISIBLE);
				// A fresh adapter is attached on every load instead of notifying the old one.
				adapter = new CommentAdapter();
				commentList.setAdapter(adapter);
			}else {
				// On failure, data and the visible list keep whatever the previous load produced.
				Toast.makeText(FoodCommentList.this, "网络异常", 100).show();
			}
		}
	}

}
