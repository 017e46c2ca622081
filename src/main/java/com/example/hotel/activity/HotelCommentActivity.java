/*
 * Lets the user rate a hotel with one to five stars and write a comment, then sends both to a SOAP
 * web service on a background task. The hotel id ("attId") and the title come from the launching
 * intent's extras. onClick handles every tap: a star tap redraws the row and stores the rating in
 * star, and the submit tap starts submitCommentTask only once a rating is chosen. The task replies
 * through onPostExecute, which closes the screen only when the server reports success.
 */
package com.example.hotel.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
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

public class HotelCommentActivity extends Activity implements OnClickListener{
	private ImageView star1,star2,star3,star4,star5;
	private List<Map<String, Object>> data=null;
	private String attId="";						//评论的酒店id
	private int star=0;										//评论的星级
	private EditText context;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		CommonTopView topView=(CommonTopView) this.findViewById(R.id.comment_detail_topview);
		topView.setAppTitle("评论");
		ImageView goBack=topView.getGoBack();
		goBack.setOnClickListener(this);
		
		ImageView submit=(ImageView) this.findViewById(R.id.comment_submit);
		submit.setOnClickListener(this);
		
	//初始化评论的星星
		star1=(ImageView) this.findViewById(R.id.comment_detail_img1);
		star2=(ImageView) this.findViewById(R.id.comment_detail_img2);
		star3=(ImageView) this.findViewById(R.id.comment_detail_img3);
		star4=(ImageView) this.findViewById(R.id.comment_detail_img4);
		star5=(ImageView) this.findViewById(R.id.comment_detail_img5);
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
		// Both "attId" and "title" extras must be present in the launching intent, because the
		// extras are read without checks.
		attId=getIntent().getExtras().getString("attId");
		context=(EditText) this.findViewById(R.id.comment_detail_context);  //评论的内容
		titleText=(TextView) this.findViewById(R.id.comment_detail_title);
		titleText.setText(getIntent().getExtras().getString("title").toString());
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics SDK can measure how long this
		// screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		// Every star case first clears all five stars via setImage and then fills from star1 up to
		// the tapped one. For example, tapping star 3 after star 5 leaves stars 4 and 5 empty and
		// sets star to 3.
		switch (v.getId()) {
			case R.id.comment_detail_img1:
				setImage();
				star1.setImageResource(R.drawable.pl_star1);
				star=1;
				break;
			case R.id.comment_detail_img2:
					setImage();
					star1.setImageResource(R.drawable.pl_star1);
					star2.setImageResource(R.drawable.pl_star1);
					star=2;
				break;
			case R.id.comment_detail_img3:
					setImage();
					star1.setImageResource(R.drawable.pl_star1);
					star2.setImageResource(R.drawable.pl_star1);
					star3.setImageResource(R.drawable.pl_star1);
					star=3;
				break;
			case R.id.comment_detail_img4:
					setImage();
					star1.setImageResource(R.drawable.pl_star1);
					star2.setImageResource(R.drawable.pl_star1);
					star3.setImageResource(R.drawable.pl_star1);
					star4.setImageResource(R.drawable.pl_star1);
					star=4;
				break;
			case R.id.comment_detail_img5:
					setImage();
					star1.setImageResource(R.drawable.pl_star1);
					star2.setImageResource(R.drawable.pl_star1);
					star3.setImageResource(R.drawable.pl_star1);
					star4.setImageResource(R.drawable.pl_star1);
					star5.setImageResource(R.drawable.pl_star1);
					star=5;
				break;
			case R.id.comment_submit:							//提交
					// star starts at 0 and changes only through a star tap, so 0 means no rating
					// was picked yet.
					if (star==0) {
						Toast.makeText(this, "请选择评价星级", 100).show();
					}else {
						new submitCommentTask().execute(attId);
					}
				break;
			case R.id.goback:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Draws all five stars with the unselected drawable, so a lower rating never keeps stars from
	 * an earlier, higher one.
	 */
	private void setImage(){
		star1.setImageResource(R.drawable.pl_star2);
		star2.setImageResource(R.drawable.pl_star2);
		star3.setImageResource(R.drawable.pl_star2);
		star4.setImageResource(R.drawable.pl_star2);
		star5.setImageResource(R.drawable.pl_star2);
	}
	/**
	 * Runs the saveCommentHotel SOAP call off the UI thread and returns the parsed JSON reply, or
	 * null on any caught failure.
	 */
	private class submitCommentTask extends AsyncTask<String, Integer, Map<String,Object>>{
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				
				SoapObject request=new SoapObject("http://tempuri.org/", "saveCommentHotel");
				MySharedPreference sharePreference=new MySharedPreference(HotelCommentActivity.this);
				// Overwrites the shared ConstantData.USERCODE with the name stored in preferences
				// on every submit, and sends it as the author.
				ConstantData.USERCODE=(String) sharePreference.getMessage().get("name");
				System.out.println("author:"+ConstantData.USERCODE+"content"+context.getText().toString()+"star"+star+"attId"+params[0]);
				
				request.addProperty("author", ConstantData.USERCODE);
				request.addProperty("content", context.getText().toString());
				request.addProperty("star", star);
				request.addProperty("hotelId", params[0]);
				
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// Makes ksoap2 encode the request the way .NET ASMX services expect.
				envelope.dotNet=true;
				Map<String, Object >commentRes=null;
				try {
					HttpTransportSE se=new HttpTransportSE("http://www.travel-service.example/app//commentHotelWebService.asmx");
					// Turns off HTTP connection reuse for the whole process, not only for this
					// call.
					System.setProperty("http.keepAlive", "false");
					se.call("http://tempuri.org/saveCommentHotel",envelope);
					Object resultObject=envelope.getResponse();
					System.out.println("返回的数据为============>"+resultObject.toString());
					Gson gson=new Gson();
					// The SOAP response carries a JSON object as text, and Gson turns it into a
					// generic string-keyed map.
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
					if (result!=null) {
						// The reply's "success" value must equal the string "true" to count as
						// success; any other value shows the retry toast and keeps the screen
						// open.
						if (result.get("success").equals("true")) {
							Toast.makeText(HotelCommentActivity.this, "评论成功", 100).show();
							finish();
						}else {
							Toast.makeText(HotelCommentActivity.this, "评论失败，请重试", 100).show();
						}
					}else {
						Toast.makeText(HotelCommentActivity.this, "网络异常", 100).show();
					}
				}
			}
}
