/*
 * Screen that lets a user rate an attraction from one to five stars, type a comment, and send both
 * to a SOAP comment service. Tapping a star first resets all five icons through setImage, then
 * lights every star up to the tapped one and records that count in star. Submitting is refused
 * while star is zero; otherwise a loading dialog opens and submitCommentTask sends the attraction
 * id taken from the intent. The task's parsed reply decides whether the screen closes on success
 * or stays open with an error toast.
 */
package com.example.scene.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customview.CommonAlertLoading;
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

public class CommentActivity extends Activity implements OnClickListener{
	
	private List<Map<String, Object>> data = null;
	/**
	 * Attraction id from the launching intent; it is handed to the task as its single parameter.
	 */
	private String attId = "";
	private ImageView star1,star2,star3,star4,star5;
	private EditText context;
	private TextView titleText;
	/**
	 * Current rating from 1 to 5; zero means no star chosen yet, and submission is blocked.
	 */
	private int star = 0;
	/**
	 * Shows the modal progress dialog while the request runs; onPostExecute dismisses it.
	 */
	private CommonAlertLoading alertLoading = new CommonAlertLoading();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		CommonTopView topView = (CommonTopView) findViewById(R.id.comment_detail_topview);
		topView.setAppTitle("评论");
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		ImageView submit = (ImageView) findViewById(R.id.comment_submit);
		submit.setOnClickListener(this);
		star1 = (ImageView) findViewById(R.id.comment_detail_img1);
		star2 = (ImageView) findViewById(R.id.comment_detail_img2);
		star3 = (ImageView) findViewById(R.id.comment_detail_img3);
		star4 = (ImageView) findViewById(R.id.comment_detail_img4);
		star5 = (ImageView) findViewById(R.id.comment_detail_img5);
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
		// The launching intent must carry attId and title extras, which CommentList supplies.
		attId = this.getIntent().getExtras().getString("attId");
		context = (EditText) findViewById(R.id.comment_detail_context);
		titleText = (TextView) findViewById(R.id.comment_detail_title);
		titleText.setText(this.getIntent().getExtras().getString("title").toString());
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
		switch(v.getId()){
		case R.id.goback:
			finish();
			break;
		// The five star cases differ only in how many icons they light after the reset.
		case R.id.comment_detail_img1:
			setImage();
			star1.setImageResource(R.drawable.pl_star1);
			star = 1;
			break;
		case R.id.comment_detail_img2:
			setImage();
			star1.setImageResource(R.drawable.pl_star1);
			star2.setImageResource(R.drawable.pl_star1);
			star = 2;
			break;
		// Example: tapping the third star resets all five to pl_star2, sets the first three to
		// pl_star1 and stores 3.
		case R.id.comment_detail_img3:
			setImage();
			star1.setImageResource(R.drawable.pl_star1);
			star2.setImageResource(R.drawable.pl_star1);
			star3.setImageResource(R.drawable.pl_star1);
			star = 3;
			break;
		case R.id.comment_detail_img4:
			setImage();
			star1.setImageResource(R.drawable.pl_star1);
			star2.setImageResource(R.drawable.pl_star1);
			star3.setImageResource(R.drawable.pl_star1);
			star4.setImageResource(R.drawable.pl_star1);
			star = 4;
			break;
		case R.id.comment_detail_img5:
			setImage();
			star1.setImageResource(R.drawable.pl_star1);
			star2.setImageResource(R.drawable.pl_star1);
			star3.setImageResource(R.drawable.pl_star1);
			star4.setImageResource(R.drawable.pl_star1);
			star5.setImageResource(R.drawable.pl_star1);
			star = 5;
			break;
		case R.id.comment_submit:
			// The toast is shown and the request is skipped, so a comment can't be sent without a
			// rating.
			if(star == 0){
				Toast.makeText(CommentActivity.this, "请选择评价星级", 100).show();
				break;
			}
			alertLoading.showProgressDialog(CommentActivity.this, R.string.common_request_loading, false);
			new submitCommentTask().execute(attId);
			break;
		}
		
	}
	
	/**
	 * Clears every star to the unselected drawable, so choosing a lower rating after a higher one
	 * leaves no lit stars beyond it.
	 */
	private void setImage(){
		star1.setImageResource(R.drawable.pl_star2);
		star2.setImageResource(R.drawable.pl_star2);
		star3.setImageResource(R.drawable.pl_star2);
		star4.setImageResource(R.drawable.pl_star2);
		star5.setImageResource(R.drawable.pl_star2);
	}
	/**
	 * Runs the saveCommentAtt SOAP call off the UI thread and returns the reply parsed as a JSON
	 * map, or null when one of the caught exceptions occurs.
	 */
	private class submitCommentTask extends AsyncTask<String, Integer, Map<String, Object>>{
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String,Object> comentRes = null;
			String mnamespace="http://tempuri.org/";
			String mSoapRequestUrl = "http://www.rail-app.example/app//commentAttWebService.asmx";
			SoapObject soapRequest = new SoapObject(ConstantData.NAMESPACE, "saveCommentAtt");
			MySharedPreference share = new MySharedPreference(CommentActivity.this);
			// The author is the login name saved by MySharedPreference; if none was saved,
			// getMessage yields an empty string.
			Map<String,Object> userInfo = share.getMessage();
			ConstantData.USERCODE = (String) userInfo.get("name");
			System.out.println("author:"+ConstantData.USERCODE+"content"+context.getText().toString()+"star"+star+"attId"+params[0]);
			soapRequest.addProperty("author", ConstantData.USERCODE);
			soapRequest.addProperty("content", context.getText().toString());
			soapRequest.addProperty("star", star);
			soapRequest.addProperty("attId", params[0]);
			SoapSerializationEnvelope soapRequests = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapRequests.setOutputSoapObject(soapRequest);
			// dotNet mode makes ksoap2 encode the request the way the .asmx service expects.
			soapRequests.dotNet = true;
			HttpTransportSE request = null;
			try {
				request = new HttpTransportSE(mSoapRequestUrl);
				// Turns off HTTP keep-alive for the whole process before the call is made.
				System.setProperty("http.keepAlive", "false");
				request.call(mnamespace + "saveCommentAtt", soapRequests);
				// The service answers with a JSON string, which Gson turns into a map from String
				// to Object.
				Object result = soapRequests.getResponse();
				System.out.println("返回的数据为============>"+result.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();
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
			// Still null if any caught exception happened, and onPostExecute reports that as a
			// network error.
			return comentRes;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The dialog is dismissed first in every outcome.
			alertLoading.dissmissProgressDialog();
			if(result != null){
				// Success requires a success entry equal to the string "true"; only then does the
				// screen finish. Any other value keeps it open for a retry.
				if(result.get("success").equals("true")){
					Toast.makeText(CommentActivity.this, "评论成功", 100).show();
					finish();
				} else{
					Toast.makeText(CommentActivity.this, "评论失败，请重试", 100).show();
				}
			}else{
				Toast.makeText(CommentActivity.this, "网络异常", 100).show();;
			}
			
		}
	}
}
