/*
 * Shows the detail page for one service, entertainment, ecology or shopping item and lets the user
 * add it to favorites or share it. init reads an item id and a type string from the launching
 * intent's extras and starts GetDataTask. GetDataTask calls a SOAP detail service chosen by that
 * type, parses the JSON reply with Gson, and then fills in the title, image, description and
 * favorite icon on the UI thread. For a logged-in user, tapping the favorite icon runs
 * CollectTask. The share button opens the OnekeyShare dialog, and first records the share through
 * ShareTask when a user code is set. All three tasks read the shared type field, and the share
 * dialog reads data, which is set only after the detail request succeeds.
 */
package com.example.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * 
* @ClassName: ServiceDetailActivity 
* @Description:服务、娱乐、生态、购物详情页面
*
 */
public class ServiceDetailActivity extends Activity implements OnClickListener {
	private CommonTopView topView;
	private TextView serDetailtxt, titleTxt;
	private ImageView imgDetail;
	private ImageLoader mImageLoader;
	private ImageView colImg;
	/**
	 * Parsed detail reply, written on the background thread by GetDataTask; it stays null until a
	 * parse succeeds.
	 */
	private Map<String, Object> result = null;
	/**
	 * Parsed reply of the favorite or share request; ShareTask and CollectTask both reset and
	 * reuse it.
	 */
	private Map<String, Object> collectRes = null;
	/**
	 * The "Detail" list from the detail reply; only its first record is read, by onPostExecute and
	 * showShare.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Becomes true once the item is known to be a favorite, either from the detail reply or after
	 * a successful CollectTask.
	 */
	private boolean colFlag = false;
	/**
	 * Selects both the detail endpoint and the numeric type code; "service"/"8", "fun"/"10",
	 * "jour"/"9" and "shopping"/"11" are the recognised pairs.
	 */
	private String type = "";
	private CommonAlertLoading alertLoading = new CommonAlertLoading();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		init();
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

	private void init() {
		topView = (CommonTopView) this.findViewById(R.id.service_detail_topview);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		serDetailtxt = (TextView) findViewById(R.id.servicee_detail_text);
		titleTxt = (TextView) findViewById(R.id.service_jinshi_title);
		// The loading view covers the detail layout until GetDataTask.onPostExecute hides it on
		// success.
		CommonLoadingView.showLoadingView(this, R.id.loading_layout_service_detail_id, R.id.service_detail_layout);
		imgDetail = (ImageView) findViewById(R.id.service_detail_img);
		colImg = (ImageView) findViewById(R.id.service_detail_collect_img);
		TextView shareTxt = (TextView) findViewById(R.id.service_detail_share);
		shareTxt.setOnClickListener(this);
		colImg.setOnClickListener(this);
		// The intent extras must be present and hold "type" and "id"; onClick and showShare also
		// read "title" from them later.
		Bundle bundle = this.getIntent().getExtras();
		// type is set before the task starts because doInBackground reads it on the worker thread.
		type = (String) bundle.get("type");
		new GetDataTask().execute((String) bundle.get("id"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_detail_collect_img:
			// 收藏
			if (ConstantData.USERCODE == null || ConstantData.USERCODE.equals("")) {
				Toast.makeText(ServiceDetailActivity.this, "您还未登录", 100).show();
			} else {
				// Once the item is a favorite, a tap only disables the icon and sends no second
				// request.
				if (colFlag) {
					colImg.setClickable(false);
				} else {
					// The dialog is dismissed at the start of CollectTask.onPostExecute, whatever
					// the outcome.
					alertLoading.showProgressDialog(ServiceDetailActivity.this, R.string.common_request_loading, true);
					new CollectTask().execute((String) this.getIntent().getExtras().get("id"), (String) this.getIntent().getExtras().get("title"));
				}
			}
			break;
		case R.id.service_detail_share:
			// 分享
			if (ConstantData.USERCODE != null && !ConstantData.USERCODE.equals("")) {
				new ShareTask().execute((String) this.getIntent().getExtras().get("id"), (String) this.getIntent().getExtras().get("title"));
				showShare();
			} else {
				showShare();
			}
			break;
		case R.id.goback:
			// 返回
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the share with the intent's "title" and uses the first detail record's "shareurl" as
	 * link and text, so it depends on data filled by GetDataTask.
	 */
	private void showShare() {
		// The SDK is initialised on each call, before the OnekeyShare object is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知栏图标
		oks.setNotification(R.drawable.logo120, getString(R.string.app_name));
		// 分享内容的标题
		oks.setTitle((String) this.getIntent().getExtras().get("title"));
		// 分享点击后的跳转路径
		oks.setTitleUrl((String) data.get(0).get("shareurl"));
		// 分享内容
		oks.setText((String) data.get(0).get("shareurl"));
		// 跳转路径,仅供微信使用
		oks.setUrl((String) data.get(0).get("shareurl"));
		System.out.println((String) data.get(0).get("shareurl"));
		oks.show(this);
	}

	/**
	 * Fetches the item detail in the background and binds it to the views on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://tempuri.org/", "getDetailByid");
			soapObject.addProperty("userCode", ConstantData.USERCODE);
			soapObject.addProperty("id", params[0]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(soapObject);
			// dotNet makes ksoap2 encode the envelope the way .NET ASMX services expect.
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = null;
				// Example: type "9" or "jour" selects the ecology endpoint; if type matches no
				// pair, httpTransportSE stays null, the call below ends in the caught
				// NullPointerException, and result keeps its previous value.
				if (type.equals("service") || type.equals("8")) {
					httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//jsServicesWebService.asmx");
				} else if (type.equals("fun") || type.equals("10")) {
					httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//jsRecreationWebService.asmx");
				} else if (type.equals("jour") || type.equals("9")) {
					httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//jsEcologyWebService.asmx");
				} else if (type.equals("shopping") || type.equals("11")) {
					httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//jsShopWebService.asmx");
				}

				// 设置是否打开KeepAlive
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/getDetailByid", envelope);
				Object soapResulto = envelope.getResponse();
				System.out.println("返回的数据为============>" + soapResulto.toString());
				Gson gson = new Gson();
				// This local Type shadows the type field for the rest of the block; the field was
				// already read above.
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				result = gson.fromJson(soapResulto.toString(), type);
				System.out.println("============================" + result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// After any of the four caught exceptions this returns whatever result held, which is
			// null until one parse has succeeded.
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// "Detail" is expected to be a non-empty list; only element 0 is used.
				data = (List<Map<String, Object>>) result.get("Detail");
				topView.setAppTitle((String) data.get(0).get("title"));
				CommonLoadingView.hindLoadingView(ServiceDetailActivity.this, R.id.loading_layout_service_detail_id, R.id.service_detail_layout);
				mImageLoader = ImageLoader.getInstance();
				mImageLoader.displayImage((String) data.get(0).get("imgurl"), imgDetail, ConstantData.OPTIONS);
				serDetailtxt.setText((String) data.get(0).get("description"));
				// The default label is the same one the "fun" branch assigns, so an unmatched type
				// shows it.
				String title = "娱乐详情：";
				if (type.equals("service") || type.equals("8")) {
					title = "服务详情：";
				} else if (type.equals("fun") || type.equals("10")) {
					title = "娱乐详情：";
				} else if (type.equals("jour") || type.equals("9")) {
					title = "生态家园详情：";
				} else if (type.equals("shopping") || type.equals("11")) {
					title = "购物详情：";
				}
				titleTxt.setText(title);
				// "favorite" is compared with the string "1"; a match shows the collected icon and
				// blocks further favorite requests.
				if (data.get(0).get("favorite").equals("1")) {
					colFlag = true;
					colImg.setImageResource(R.drawable.collect_detail_a);
				}
			} else {
				// On failure the loading view stays in place and only a network-error toast
				// appears.
				Toast.makeText(ServiceDetailActivity.this, "网络异常", 100).show();
			}

		}

	}

	/**
	 * Records a share of this item on the server for the logged-in user.
	 */
	private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Cleared first so a failed call returns null rather than a stale earlier reply.
			collectRes = null;
			SoapObject soapObject = new SoapObject("http://tempuri.org/", "saveShare");
			MySharedPreference shared = new MySharedPreference(ServiceDetailActivity.this);
			// Reloads the global user code from the stored "name" preference before sending,
			// replacing its current value.
			ConstantData.USERCODE = (String) shared.getMessage().get("name");
			soapObject.addProperty("userCode", ConstantData.USERCODE);
			soapObject.addProperty("attId", params[0]);
			// Maps the type string to its numeric code, as CollectTask does; an unmatched type
			// sends no "type" property.
			if (type.equals("service") || type.equals("8")) {
				soapObject.addProperty("type", 8);
			} else if (type.equals("fun") || type.equals("10")) {
				soapObject.addProperty("type", 10);
			} else if (type.equals("jour") || type.equals("9")) {
				soapObject.addProperty("type", 9);
			} else if (type.equals("shopping") || type.equals("11")) {
				soapObject.addProperty("type", 11);
			}
			soapObject.addProperty("title", params[1]);
			System.out.println("userCode" + ConstantData.USERCODE + "attId" + params[0] + "title" + params[1]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(soapObject);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = null;
				httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//sharesWebService.asmx");
				// 设置是否打开KeepAlive
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/saveShare", envelope);
				Object soapResulto = envelope.getResponse();
				System.out.println("返回的数据为============>" + soapResulto.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				collectRes = gson.fromJson(soapResulto.toString(), type);
				System.out.println("============================" + collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return collectRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {

			// Both branches toast the server's "mesg", so success and failure look the same to the
			// user.
			if (result != null) {

				if (result.get("success").equals("true")) {
					Toast.makeText(ServiceDetailActivity.this, result.get("mesg").toString(), 100).show();
				} else {
					Toast.makeText(ServiceDetailActivity.this, result.get("mesg").toString(), 100).show();
				}
			} else {
				Toast.makeText(ServiceDetailActivity.this, "网络异常", 100).show();
			}

		}

	}

	/**
	 * Adds this item to the user's favorites and updates the icon when the server reports success.
	 */
	private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Reset so a failed request yields null and the network-error toast instead of an
			// earlier reply.
			collectRes = null;
			SoapObject soapObject = new SoapObject("http://tempuri.org/", "saveFavorite");
			soapObject.addProperty("userCode", ConstantData.USERCODE);
			soapObject.addProperty("attId", params[0]);
			if (type.equals("service") || type.equals("8")) {
				soapObject.addProperty("type", 8);
			} else if (type.equals("fun") || type.equals("10")) {
				soapObject.addProperty("type", 10);
			} else if (type.equals("jour") || type.equals("9")) {
				soapObject.addProperty("type", 9);
			} else if (type.equals("shopping") || type.equals("11")) {
				soapObject.addProperty("type", 11);
			}
			soapObject.addProperty("title", params[1]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(soapObject);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = null;
				httpTransportSE = new HttpTransportSE("http://www.travel-club.example/app//favoriteWebService.asmx");
				// 设置是否打开KeepAlive
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/saveFavorite", envelope);
				Object soapResulto = envelope.getResponse();
				System.out.println("返回的数据为============>" + soapResulto.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				collectRes = gson.fromJson(soapResulto.toString(), type);
				System.out.println("============================" + collectRes.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return collectRes;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			alertLoading.dissmissProgressDialog();
			if (result != null) {

				// "success" is compared as the string "true"; any other value only shows the
				// server message.
				if (result.get("success").equals("true")) {
					Toast.makeText(ServiceDetailActivity.this, result.get("mesg").toString(), 100).show();
					// A successful favorite switches the icon, sets colFlag and disables the icon
					// so it cannot be sent twice.
					colImg.setImageResource(R.drawable.collect_detail_a);
					colFlag = true;
					colImg.setClickable(false);
				} else {
					Toast.makeText(ServiceDetailActivity.this, result.get("mesg").toString(), 100).show();
				}
			} else {
				Toast.makeText(ServiceDetailActivity.this, "网络异常", 100).show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
