/*
 * Shows a grid of videos fetched from a SOAP web service. Tapping a video opens its detail screen,
 * and a separate layout opens the dialer with a fixed number. onCreateView shows a loading view
 * and starts GetVideoTask, which sends the stored user code, parses the response text as JSON into
 * a map with Gson, and hands the map to the main thread. On success, the "jinshiCharisma" list
 * goes into the data field, which GridAdapter and the item click listener both read by position.
 * On failure, a network error view is shown instead. AnimateFirstDisplayListener fades in an image
 * only the first time its URI finishes loading.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.activity.VideoDetailActivity;
import com.example.customview.CommonLoadingView;
import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CityFragment extends Fragment implements View.OnClickListener {

	private String TAG = "CityFragment";
	private GridView gridView;
	private String phoneNumStr;
	private GridAdapter adapter;
	private View rootView;

	/**
	 * Stays null until the task succeeds. GridAdapter is created only after this is assigned, so
	 * its getCount is not reached while it is still unset.
	 */
	private List<Map<String, Object>> data = null;

	/**
	 * One listener is shared by every grid cell. Its record of already-shown URIs is static, so it
	 * is also shared across fragment instances.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "CityFragment=========>onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "CityFragment=========>onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_selection_city,
				container, false);
		// 设置调用电话的点击事件
		RelativeLayout phoneLayout = (RelativeLayout) rootView
				.findViewById(R.id.video_phone_layout);
		phoneLayout.setOnClickListener(this);
		// Read once here and used by onClick to build the dial URI.
		phoneNumStr = getResources().getString(R.string.phone_number);

		// Keeps the loading view over R.id.city_fragment_layout until onPostExecute either hides
		// it or switches to the error view.
		CommonLoadingView.showLoadingView(getActivity(), rootView,
				R.id.loading_layout_city_fragment, R.id.city_fragment_layout);
		// The task starts before gridView is looked up. onPostExecute runs on the main thread only
		// after onCreateView has returned, so gridView is assigned by the time it is used.
		new GetVideoTask().execute("");
		gridView = (GridView) rootView.findViewById(R.id.video_page_gridview);
		Log.i(TAG, "CityFragment=========>onCreateView");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "CityFragment=========>onActivityCreated");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "CityFragment=========>onPauseCreated");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_phone_layout:
			// ACTION_DIAL opens the dialer with the number filled in, but the user still has to
			// place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumStr));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			break;
		}
	}

	/**
	 * 获去视频列表
	 */
	private class GetVideoTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Stays null if any caught exception is thrown, and onPostExecute treats null as a
			// network error.
			Map<String, Object> result = null;
			String methodName = "getAllJSCharismaInfo";
			SoapObject request = new SoapObject("http://tempuri.org/",
					methodName);
			MySharedPreference sp = new MySharedPreference(getActivity());
			// The value stored under "name" becomes the shared static ConstantData.USERCODE and is
			// sent as the userCode property.
			ConstantData.USERCODE =(String) sp.getMessage().get("name");
			request.addProperty("userCode", ConstantData.USERCODE);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes ksoap2 encode the request in the form .NET web services expect.
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://www.api.example/app//jsCharismaWebService.asmx");
				System.setProperty("http.keepAlive", "false");
				httpTransportSE.call("http://tempuri.org/" + methodName,
						envelope);
				// The response text is parsed as a JSON object. With the TypeToken for
				// Map<String,Object>, Gson turns nested arrays into Lists and nested objects into
				// Maps, and reads JSON numbers as Doubles.
				Object object = envelope.getResponse();
				System.out.println("金石风采返回的数据为============>"+object.toString());
				Gson gson = new Gson();
				
				Type type = (new TypeToken<Map<String,Object>>() { }).getType();  
				result = gson.fromJson(object.toString(), type);
				System.out.println("============================"+result.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A null result means the call or the parse failed, so the else branch shows the error
			// view instead of the grid.
			if (result != null) {
				CommonLoadingView.hindLoadingView(rootView,
						R.id.loading_layout_city_fragment,
						R.id.city_fragment_layout);
				// The cast assumes "jinshiCharisma" holds an array of objects. The rest of the
				// code reads their "id", "title", "favorite" and "imgurl" keys.
				data = (List<Map<String, Object>>) result.get("jinshiCharisma");
				adapter = new GridAdapter(getActivity());
				gridView.setAdapter(adapter);
				// 设置视频点击观看事件
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent(getActivity(),VideoDetailActivity.class);
						// The extras read the same position from data that the adapter used to
						// draw the cell, so the tapped cell and the opened video match.
						intent .putExtra("id",(String) data.get(position).get("id"));
						intent .putExtra("title",(String) data.get(position).get("title"));
						startActivity(intent);
					}
				});
			} else {
				CommonLoadingView.netError(CityFragment.this.getActivity(),
						CityFragment.this.rootView, R.id.loading_layout_city_fragment,
						R.id.city_fragment_layout);
			}
		}
	}

	private class GridAdapter extends BaseAdapter {
		private ImageLoader mImageLoader;
		/**
		 * Changed only through setFlagBusy. getView reads it before loading an image.
		 */
		private boolean mBusy = false;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		public GridAdapter(Context context) {
			// Holds a reference to the shared ImageLoader singleton instead of creating a loader
			// per adapter.
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.video_gridview_item, null);
				viewHolder.mainImg = (ImageView) convertView
						.findViewById(R.id.video_ItemImage);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.video_ItemText);
				viewHolder.colImg = (ImageView) convertView
						.findViewById(R.id.video_detail_collect_img);
				viewHolder.shareText = (TextView) convertView
						.findViewById(R.id.video_detail_share);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is reset on each call, because a recycled cell still shows the previous
			// item's title, icon and image.
			viewHolder.nameText.setText((String)data.get(position).get("title"));
			// A "favorite" value equal to the string "1" selects the filled collect icon; any
			// other value gives the plain icon. Example: "0" shows collect_small.
			if(data.get(position).get("favorite").equals("1")){
				viewHolder.colImg.setImageResource(R.drawable.collect_smalla);
				
			} else {
				viewHolder.colImg.setImageResource(R.drawable.collect_small);
			}
			String url = (String)data.get(position).get("imgurl");
			if (!mBusy) {
				// 显示网络上的图片
				mImageLoader.displayImage(url, viewHolder.mainImg,ConstantData.OPTIONS, animateFirstListener);
			} else {
				mImageLoader.displayImage(url, viewHolder.mainImg,ConstantData.OPTIONS, animateFirstListener);
			}
			return convertView;
		}

	}



	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance. The synchronized wrapper guards the
		 * contains and add calls on the list. It keeps each distinct URI that has been faded in.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade runs only on a URI's first successful load. When a recycled
					// cell loads the same URI again, the image appears without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Caches one video cell's views and is stored as the cell's tag, so getView can reuse them
	 * when the grid recycles the cell.
	 */
	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText;
		private ImageView colImg;
		private TextView shareText;
	}
}
