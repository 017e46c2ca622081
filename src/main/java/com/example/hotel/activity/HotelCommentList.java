/*
 * Lists every comment for one hotel and links to the screen for writing a new one. onCreate reads
 * "attId" and "count" from the intent. A count of 0 shows the empty-text view with no server call;
 * otherwise getAllCommentTask fetches the comments over SOAP. Its onPostExecute stores the
 * "comments" list in data, refreshes commentCount and installs a new CommentAdapter that reads
 * data. onRestart reloads the list after returning from the comment screen, and the back button
 * returns commentCount to the caller as the "count" result.
 */
package com.example.hotel.activity;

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

public class HotelCommentList extends Activity implements OnClickListener{
	/**
	 * Set only in getAllCommentTask.onPostExecute, before the adapter that reads it is created, so
	 * the adapter never sees it unset.
	 */
	private List<Map<String, Object>> data=null;
	private ListView commentList;
	private CommentAdapter adapter;
	private String attId="";
	private TextView noCommentView;
	/**
	 * Starts as the caller's "count" extra and becomes the size of each loaded list. The back
	 * button returns it to the caller.
	 */
	private int commentCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		CommonTopView topView=(CommonTopView) this.findViewById(R.id.comment_list_topview);
		topView.setAppTitle("评论");
		ImageView goBack=topView.getGoBack();
		goBack.setOnClickListener(this);
		
		topView.setRightButtonVisible(true);
		ImageView rigView=topView.getRightButton();
		rigView.setImageResource(R.drawable.pl_3);
		rigView.setOnClickListener(this);
		
		commentList=(ListView) this.findViewById(R.id.comment_listview);
		attId=(String) getIntent().getExtras().get("attId");
		
		noCommentView=(TextView) this.findViewById(R.id.comment_text_null);		
		commentCount=getIntent().getExtras().getInt("count");
		
		// Trusts the caller's count: when it is 0, no request is made and the empty message shows
		// straight away.
		if (commentCount==0) {
			noCommentView.setVisibility(View.VISIBLE);
		}else {
			CommonLoadingView.showLoadingView(HotelCommentList.this,R.id.loading_layout_scen_comment);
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
		// Runs when the activity comes back to the front, for example after HotelCommentActivity
		// finishes, so a newly posted comment shows up. No loading view is shown on this path.
		new getAllCommentTask().execute(attId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goback:
				Intent intent=new Intent();
				intent.putExtra("count",commentCount);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.rightButton:							//去评论页面
					Intent comment=new Intent(this,HotelCommentActivity.class);
					comment.putExtra("attId", attId);
					// Passes on this screen's own "title" extra, because HotelCommentActivity
					// reads both "attId" and "title".
					comment.putExtra("title", (String)getIntent().getExtras().get("title"));
					startActivity(comment);
				break;
			default:
				break;
		}
		
		
	}
	
	/**
	 * 评论的listview的适配器
	 */
	private class CommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the position rather than the comment map; getView reads data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row inflates its layout once and keeps its child views in a ViewHolder tag, so
			// a recycled row skips findViewById.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(HotelCommentList.this).inflate(R.layout.comment_list_item, null);
				holder.nameText=(TextView) convertView.findViewById(R.id.comment_list_name);
				holder.date=(TextView) convertView.findViewById(R.id.comment_list_date);
				holder.comment=(TextView) convertView.findViewById(R.id.comment_list_main);
				
				holder.star1=(ImageView) convertView.findViewById(R.id.comment_item_img1);
				holder.star2=(ImageView) convertView.findViewById(R.id.comment_item_img2);
				holder.star3=(ImageView) convertView.findViewById(R.id.comment_item_img3);
				holder.star4=(ImageView) convertView.findViewById(R.id.comment_item_img4);
				holder.star5=(ImageView) convertView.findViewById(R.id.comment_item_img5);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText((String)data.get(position).get("author"));
			holder.comment.setText((String)data.get(position).get("content"));
			holder.date.setText((String)data.get(position).get("plDate"));
			
			//复用的item先把星星重置为未选中
			holder.star1.setImageResource(R.drawable.pl_star2);
			holder.star2.setImageResource(R.drawable.pl_star2);
			holder.star3.setImageResource(R.drawable.pl_star2);
			holder.star4.setImageResource(R.drawable.pl_star2);
			holder.star5.setImageResource(R.drawable.pl_star2);
			// starCnt is read as text and parsed as an int. Values 1–5 fill that many stars, and
			// any other whole number leaves all five empty after the reset above.
			switch (Integer.parseInt(data.get(position).get("starCnt").toString())) {
				case 1:
					holder.star1.setImageResource(R.drawable.pl_star1);
					break;
				case 2:
						holder.star1.setImageResource(R.drawable.pl_star1);
						holder.star2.setImageResource(R.drawable.pl_star1);
					break;
				case 3:
						holder.star1.setImageResource(R.drawable.pl_star1);
						holder.star2.setImageResource(R.drawable.pl_star1);
						holder.star3.setImageResource(R.drawable.pl_star1);
					break;
				case 4:
						holder.star1.setImageResource(R.drawable.pl_star1);
						holder.star2.setImageResource(R.drawable.pl_star1);
						holder.star3.setImageResource(R.drawable.pl_star1);
						holder.star4.setImageResource(R.drawable.pl_star1);
					break;
				case 5:
						holder.star1.setImageResource(R.drawable.pl_star1);
						holder.star2.setImageResource(R.drawable.pl_star1);
						holder.star3.setImageResource(R.drawable.pl_star1);
						holder.star4.setImageResource(R.drawable.pl_star1);
						holder.star5.setImageResource(R.drawable.pl_star1);
				default:
					break;
			}
			return convertView;
		}
		
	}
	private static class ViewHolder{
		private TextView nameText,date,comment;
		private ImageView star1,star2,star3,star4,star5;
	}
	/**
	 * Fetches all comments for the given hotel id through getAllCommentHotel and returns the
	 * parsed JSON map, or null when any caught exception occurs.
	 */
	private class getAllCommentTask extends AsyncTask<String, Integer, Map<String,Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			SoapObject request=new SoapObject("http://tempuri.org/", "getAllCommentHotel");
			
			request.addProperty("hotelId", params[0]);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet=true;
			Map<String, Object>commentRes=null;
			try {
				HttpTransportSE se=new HttpTransportSE("http://www.travel-service.example/app//commentHotelWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				se.call("http://tempuri.org/getAllCommentHotel", envelope);
				Object resultObject=envelope.getResponse();
				System.out.println("返回的数据为============>"+resultObject.toString());
				Gson gson=new Gson();
				java.lang.reflect.Type type=new TypeToken<Map<String, Object>>(){}.getType();
				commentRes=gson.fromJson(resultObject.toString(), type);
				System.out.println("============================"+commentRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			
			return commentRes;
		}
		protected void onPostExecute(Map<String, Object> result){
			// Hides the loading view before checking the result, so it also goes away after a
			// failed request.
			CommonLoadingView.hindLoadingView(HotelCommentList.this, R.id.loading_layout_scen_comment);
			if (result!=null) {
				// Gson parsed the "comments" array into a list of maps. Each map supplies the
				// author, content, plDate and starCnt keys that getView reads.
				data=(List<Map<String, Object>>) result.get("comments");
				commentCount=data.size();
				if (data.size()!=0) {
					noCommentView.setVisibility(View.GONE);
				}else {
					noCommentView.setVisibility(View.VISIBLE);
				}
				// Each load builds a fresh adapter instead of notifying the old one, so the list
				// always reflects the latest data.
				adapter=new CommentAdapter();
				commentList.setAdapter(adapter);
			}else {
				Toast.makeText(HotelCommentList.this, "网络异常", 100).show();
			}
			
		}
	}

}
