/*
 * MyPicturesActivity shows the user's picture sets. onCreate builds the list screen, shows a
 * loading dialog and starts GetDataTask, which calls the getAllCustomerPic SOAP operation off the
 * main thread and parses the JSON reply with Gson. onPostExecute stores the "customerpics" list in
 * the shared data field. An empty list swaps the layout for an empty-state screen. Otherwise
 * PicAdapter renders one row per set, and each row holds a GridAdapter of thumbnails that opens
 * MyBigPicActivity. A static record in AnimateFirstDisplayListener limits the fade-in to the first
 * showing of each image URI and is cleared on back press.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.example.activity.PublishedActivity;
import com.example.customview.CommonAlertLoading;
import com.example.customview.CommonLoadingView;
import com.example.customview.CommonTopView;
import com.example.photoutil.NoScrollGridView;
import com.example.provider.ConstantData;
import com.example.viewpager_fragment.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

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

/**
 * @ClassName: MyPicturesActivity
 * @Description: 我的图集
 */
public class MyPicturesActivity extends Activity implements View.OnClickListener {

    /**
     * Created only when the fetched list is non-empty, so it stays null on the empty and error
     * paths.
     */
    private PicAdapter adapter;
    /**
     * Parsed rows, each a map with keys such as id, insertdate, content, imgurl and srcimgurl;
     * null until GetDataTask finishes, and read directly by PicAdapter and the row click listener.
     */
    private List<Map<String, Object>> data = null;
    /**
     * Assigned in initView, so initView must run before any GridAdapter calls displayImage.
     */
    private ImageLoader mImageLoader;
    /**
     * One dialog helper shared by the whole screen; shown in onCreate and dismissed in every
     * branch of onPostExecute.
     */
    private CommonAlertLoading alertLoading = new CommonAlertLoading();
    private ListView picListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Shown before the task starts so it covers the whole request; onPostExecute dismisses it
        // on success, on the empty case and on failure.
        alertLoading.showProgressDialog(this, R.string.common_data_loading, true);
        // The integer argument is never read by doInBackground.
        new GetDataTask().execute(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can measure time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @Title: initNullView
     * @Description: 无图片显示
     */
    private void initNullView() {
        // Replaces the whole content view, so picListView from initView leaves the screen; the
        // back button of this layout's own top view must be bound again.
        setContentView(R.layout.my_space_no_item);
        CommonTopView topView = (CommonTopView) findViewById(R.id.my_space_topview_common);
        topView.setAppTitle("我的图集");
        ImageView goBack = topView.getGoBack();
        goBack.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.my_space_no_item_image);
        imageView.setImageResource(R.drawable.tuji);
        TextView ad = (TextView) findViewById(R.id.my_space_no_item_text);
        ad.setText("暂无图集哦，快去拍一张吧~");

    }

    private void initView() {
        setContentView(R.layout.activity_mypictures);
        CommonTopView topView = (CommonTopView) findViewById(R.id.mypictures_topview);
        topView.setAppTitle("我的图集");
        ImageView goBack = topView.getGoBack();
        goBack.setOnClickListener(this);
        // Returns the process-wide loader instance, so cache and settings are shared with other
        // screens.
        mImageLoader = ImageLoader.getInstance();
        picListView = (ListView) findViewById(R.id.listview_mypictures);

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, in both initView and initNullView,
        // so no other id reaches this switch.
        switch (v.getId()) {
        case R.id.goback:
            finish();
            break;
        }

    }

    /**
     * Runs the SOAP request on a background thread and hands the parsed map, or null on failure,
     * to onPostExecute on the main thread.
     */
    private class GetDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            // Stays null if any caught exception occurs, which onPostExecute treats as a network
            // error.
            Map<String, Object> picRes = null;

            // 查询的HttpUrl
            String methodname = "getAllCustomerPic";
            String nameSpace = "http://tempuri.org/";
            String url = "http://www.service.example/app//usersWebService.asmx";

            // 设置连接属性
            SoapObject request = new SoapObject(nameSpace, methodname);

            // 加入参数
            System.out.println(ConstantData.USERCODE + "sssssssss");
            // The user code is read from the static ConstantData.USERCODE as it stands; this task
            // does not load it from preferences.
            request.addProperty("userCode", ConstantData.USERCODE);

            // 使用SOAP1.1协议创建Envelop对象
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // Makes ksoap2 encode the request in the form ASMX web services expect.
            envelope.dotNet = true;
            // 创建HttpTransportSE对象
            HttpTransportSE ht = new HttpTransportSE(url);
            Object result = null;

            try {
                // Sets a JVM-wide system property, so it also affects other HTTP connections in
                // the process.
                System.setProperty("http.keepAlive", "false");
                // The SOAPAction header is the namespace and the method name joined directly.
                ht.call(nameSpace + methodname, envelope);
                // 获取返回的数据
                result = envelope.getResponse();
                System.out.println("返回的数据为============>" + result.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // With Object values, Gson turns JSON arrays into lists of maps, which is what the
                // cast in onPostExecute depends on.
                picRes = gson.fromJson(result.toString(), type);

                System.out.println("============================"
                        + picRes.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null response makes result.toString throw here, and the task returns null
                // instead of crashing.
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Null here means the call, the XML parse or the JSON parse failed.
            return picRes;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result != null) {
                // Unchecked cast based on the JSON shape: "customerpics" holds an array of
                // objects.
                data = (List<Map<String, Object>>) result.get("customerpics");
                // An empty list switches to the empty-state layout instead of showing a blank
                // list.
                if (data.size() == 0) {
                    // 没有数据
                    initNullView();
                    alertLoading.dissmissProgressDialog();
                } else {
                    // The adapter has no copy of the rows; it reads the data field at bind time.
                    adapter = new PicAdapter();
                    picListView.setAdapter(adapter);
                    alertLoading.dissmissProgressDialog();
                    picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            Intent intent = new Intent(
                                    MyPicturesActivity.this,
                                    PublishedActivity.class);
                            // The list has no header rows, so the click position indexes data
                            // directly, and the id is passed as text.
                            intent.putExtra("id",data.get(position).get("id").toString());
                            startActivity(intent);
                        }
                    });
                }

            } else {
                alertLoading.dissmissProgressDialog();
                // On failure the list's loading area shows the network-error state instead of
                // rows.
                CommonLoadingView.netError(MyPicturesActivity.this,
                        R.id.loading_layout_mypictures_list_id);
            }
        }
    }

    /**
     * Builds one row per picture set: upload time, text, and a non-scrolling grid of that set's
     * thumbnails.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position instead of the row map; callers must index data themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyPicturesActivity.this)
                        .inflate(R.layout.list_item_mypic, null);
                holder.delImg = (ImageView) convertView
                        .findViewById(R.id.mypic_delete_img);
                holder.gridView = (NoScrollGridView) convertView
                        .findViewById(R.id.gridview_mypic);
                holder.uploadTime = (TextView) convertView
                        .findViewById(R.id.mypic_upload_time);
                holder.contextTextView = (TextView) convertView
                        .findViewById(R.id.mypic_content_textview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.uploadTime.setText((String) data.get(position).get(
                    "insertdate"));
            holder.contextTextView.setText((String) data.get(position).get(
                    "content"));

            // The grid is filled only when the inflated row layout contains it.
            if (holder.gridView != null) {
                // Both fields are comma-separated URL lists in the same order; for example
                // "a.jpg,b.jpg" gives two thumbnails, and the big-image list must match index for
                // index.
                String[] strarray = ((String) data.get(position).get("imgurl"))
                        .split(",");
                String[] bigPath=((String) data.get(position).get("srcimgurl")).split(",");
                // A new grid adapter on each bind makes a recycled row show the current set's
                // images, not the previous one's.
                GridAdapter adapter = new GridAdapter(strarray,bigPath);
                holder.gridView.setAdapter(adapter);
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        private ImageView delImg;
        private NoScrollGridView gridView;
        private TextView uploadTime;
        private TextView contextTextView;
    }

    /**
     * Fills one row's grid with thumbnails, each opening the full-size viewer at its own index.
     */
    private class GridAdapter extends BaseAdapter {

        private String[] imgArray = null;
        private String[] bigimgArray=null;

        /**
         * Each adapter has its own listener, but they all share one static record of shown URIs.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public GridAdapter(String[] data,String[] path) {
            imgArray = data;
            bigimgArray=path;
        }

        @Override
        public int getCount() {
            // One cell per thumbnail URL in the split array.
            return imgArray.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(MyPicturesActivity.this)
                        .inflate(R.layout.item_mypic_grid, null);
                holder.mainImg = (ImageView) convertView
                        .findViewById(R.id.mypic_grid_list);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Captured for the click listener; the listener is replaced on every bind, so a
            // recycled cell always opens its current image.
            final int index = position;
            String url = imgArray[position];
            holder.mainImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到我的大图
                    Intent bigIntent = new Intent(MyPicturesActivity.this,
                            MyBigPicActivity.class);
                    bigIntent.putExtra("img_position", index);
                    // The whole full-size array is sent with the tapped index so the big-picture
                    // screen can start at that image.
                    bigIntent.putExtra("srcPath", bigimgArray);
                    startActivity(bigIntent);
                }
            });

            // Loads asynchronously; the listener runs when loading completes, possibly after the
            // cell is reused.
            mImageLoader.displayImage(url, holder.mainImg,
                    ConstantData.OPTIONS, animateFirstListener);

            return convertView;
        }
    }

    private static class GridViewHolder {
        private ImageView mainImg;
    }

    /**
     * 图片首次显示时淡入
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so it survives across adapters and activity instances until onBackPressed clears
         * it; synchronized to guard access to the list.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Linear search of the linked list; cost grows with the number of distinct images
                // shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 500 ms only on a URI's first display, so images scrolled back
                    // into view appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public void onBackPressed() {
        // Clearing here makes images fade in again on the next visit; leaving through the top back
        // arrow calls finish and skips this.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

}
