/*
 * Lets a logged-in user rate a restaurant from one to five stars and add text, then submit both to
 * a SOAP service. The restaurant id and display title come from the "attId" and "title" intent
 * extras. star holds the chosen rating; 0 means none was chosen, and submit is then refused.
 * submitCommentTask sends the comment and closes the screen only when the reply reports success.
 */
package com.example.food.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class FoodCommentActivity extends Activity implements View.OnClickListener {

	private ImageView star1 = null;
	private ImageView star2 = null;
	private ImageView star3 = null;
	private ImageView star4 = null;
	private ImageView star5 = null;
	private EditText context = null;
	private TextView titleText = null;
	private List<Map<String, Object>> data = null;
	private String attId = "";
	/**
	 * Rating from 0 to 5; 0 means no star has been tapped yet.
	 */
	private int star = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		CommonTopView topView = (CommonTopView) findViewById(R.id.comment_detail_topview);
		topView.setAppTitle("评论");
		ImageView img = topView.getGoBack();
		img.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.comment_submit);
		img.setOnClickListener(this);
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
		// attId and title must both be present as String extras; a missing title throws when
		// toString is called on it.
		attId = getIntent().getExtras().getString("attId");
		context = (EditText) findViewById(R.id.comment_detail_context);
		titleText = (TextView) findViewById(R.id.comment_detail_title);
		titleText.setText(getIntent().getExtras().getString("title").toString());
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
			FoodCommentActivity.this.finish();
			break;
		case R.id.comment_detail_img1:
			// Each star case first clears all five stars, then fills the first n. Tapping star 3
			// after star 5 therefore leaves stars 4 and 5 empty and sets star to 3.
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
			// The rating is required; empty comment text is still sent.
			if(star == 0){
				Toast.makeText(FoodCommentActivity.this, "请选择评价星级", 100).show();
			}else{
				// Only the id is passed as a parameter; the task reads the text and the rating
				// from the activity's fields when it runs.
				new submitCommentTask().execute(attId);
			}
		default:
			break;
		}

	}

	/**
	 * pl_star2 is the empty star image and pl_star1 the filled one, as used by the click cases.
	 */
	private void setImage() {
		star1.setImageResource(R.drawable.pl_star2);
		star2.setImageResource(R.drawable.pl_star2);
		star3.setImageResource(R.drawable.pl_star2);
		star4.setImageResource(R.drawable.pl_star2);
		star5.setImageResource(R.drawable.pl_star2);
	}

	@SuppressWarnings("rawtypes")
	private class submitCommentTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Local result, null unless the call and the JSON parse both succeed, which gives the
			// network-error toast.
			Map<String, Object> commentRes = null;
			SoapObject request = new SoapObject("http://tempuri.org/",
					"saveCommentRestaurant");
			MySharedPreference sharedPreference = new MySharedPreference(
					FoodCommentActivity.this);
			// Reloads the login name from preferences and sends it as the comment's author.
			ConstantData.USERCODE = (String) sharedPreference.getMessage()
					.get("name");
			System.out.println("author:" + ConstantData.USERCODE + "content"
					+ context.getText().toString() + "star" + star + "attId"
					+ params[0]);
			request.addProperty("author", ConstantData.USERCODE);
			request.addProperty("content", context.getText().toString());
			// Sent as an int between 1 and 5, since submit is blocked while star is 0.
			request.addProperty("star", star);
			request.addProperty("restaurantId", params[0]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE ht = new HttpTransportSE(
						"http://www.service.example/app//commentRestaurantWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				ht.call("http://tempuri.org/saveCommentRestaurant",
						envelope);
				Object response = envelope.getResponse();
				System.out.println("返回的数据为============>" + response.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				commentRes = gson.fromJson(response.toString(), type);
				System.out.println("============================"
						+ commentRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return commentRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// The success flag is compared as the string "true"; on success the screen closes,
				// and on any other value it stays open so the user can try again.
				if (result.get("success").equals("true")) {
					Toast.makeText(FoodCommentActivity.this, "评论成功",
							100).show();
					FoodCommentActivity.this.finish();
				} else {
					Toast.makeText(FoodCommentActivity.this, "评论失败，请重试",
							100).show();
				}
			} else {
				Toast.makeText(FoodCommentActivity.this, "网络异常",
						100).show();
			}

		}
	}

}
