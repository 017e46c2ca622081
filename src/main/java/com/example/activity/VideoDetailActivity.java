/*
 * Shows one video's detail page and lets the user play, favorite or share it. On creation it
 * stores the saved user name in the shared ConstantData.USERCODE, shows a loading view and starts
 * GetDataTask with the "id" extra from the launching Intent. GetDataTask calls a SOAP web service
 * off the UI thread, parses the JSON reply with Gson into a map, and fills the title, cover image,
 * description, upload date and view count from the first entry of its "Detail" list; if nothing
 * came back, it shows a network-error view instead. That first entry stays in the field data,
 * which later taps read for the play and share links. CollectTask and ShareTask post a favorite or
 * a share record for the same id and title, and both return their reply through the shared
 * collectRes field.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
 * @Description 视频类详情
 * 
 */
public class VideoDetailActivity extends Activity implements View.OnClickListener
{

    /**
     * Written by GetDataTask on its background thread and handed to onPostExecute as the return
     * value; it stays null until a reply parses.
     */
    private Map<String, Object> result = null;
    /**
     * Reused by both CollectTask and ShareTask; each sets it to null before its call, so a failed
     * call returns null and produces the network-error toast.
     */
    private Map<String, Object> collectRes = null;
    /**
     * The "Detail" list from the reply, of which only index 0 is read; it stays null until the
     * detail load succeeds.
     */
    private List<Map<String, Object>> data = null;
    private CommonTopView topView;
    private TextView videotitletxt;
    private TextView videoDetailtxt;
    private TextView uploadTxt;
    private TextView viewCountTxt;
    private ImageView videoImg;
    private ImageView colImg;//收藏
    private ImageLoader mImageLoader;
    /**
     * While false, a tap on the collect icon sends a save request; once true, a tap only turns the
     * icon's clicks off.
     */
    private boolean colFlag = false;//判断该视频是否已被收藏
    /**
     * One listener instance serves every image load of this activity and fades in a given uri only
     * the first time it is shown.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Shows the progress dialog for a favorite save; CollectTask.onPostExecute dismisses it.
     */
    private CommonAlertLoading alertLoading = new CommonAlertLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before init(), which looks up every view by id in this layout.
        setContentView(R.layout.activity_video_detail);
        // 初始化界面
        init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can measure time spent on this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * @Description 初始化界面
     */
    private void init()
    {
        // The top bar supplies its own back button; making this activity its listener routes those
        // taps to the R.id.goback case in onClick.
        topView = (CommonTopView) findViewById(R.id.video_detail_topview);
        ImageView goBack = topView.getGoBack();
        goBack.setOnClickListener(this);
        // 加载进度
        CommonLoadingView.showLoadingView(this, R.id.loading_layout_video_detail_id, R.id.video_detail_layout);
        /**
         *  **取用户信息
         */
        MySharedPreference msp = new MySharedPreference(this);
        // A null or empty value here means no user is logged in, which the collect and share cases
        // in onClick check.
        ConstantData.USERCODE = (String) msp.getMessage().get("name");
        System.out.println("2222222"+ConstantData.USERCODE+ConstantData.USERCODE+ConstantData.USERCODE+ConstantData.USERCODE);
        // 初始化控件
        videotitletxt = (TextView) findViewById(R.id.video_detail_title);
        videoDetailtxt = (TextView) findViewById(R.id.video_detail_text);
        uploadTxt = (TextView) findViewById(R.id.video_detail_uploaddate);
        viewCountTxt = (TextView) findViewById(R.id.video_detail_viewcount);
        videoImg = (ImageView) findViewById(R.id.video_detail_img);
        colImg = (ImageView) findViewById(R.id.video_detail_collect_img11);
        TextView shareImg = (TextView) findViewById(R.id.video_detail_share12);
        // Returns the library's shared loader, used in GetDataTask.onPostExecute to show the cover
        // image.
        mImageLoader = ImageLoader.getInstance();
        // 设置监听事件
        shareImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        colImg.setOnClickListener(this);
        // 取服务端数据
        new GetDataTask().execute(new String[]
        { (String) getIntent().getExtras().get("id") });
    }

    @Override
    public void onClick(View view)
    {
        // Views are told apart by id; the image, collect icon and share text all use this single
        // listener.
        switch (view.getId())
        {
        // 返回按钮
            case R.id.goback:
                finish();
                break;
            // 点击视频图片播放
            case R.id.video_detail_img:
                // Passes the "vediourl" value of the loaded detail entry, so playback works only
                // after GetDataTask has filled data.
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("url", (String) data.get(0).get("vediourl"));
                startActivity(intent);
                break;
            case R.id.video_detail_collect_img11:
                // Saving a favorite needs a logged-in user; otherwise only a toast is shown.
                if (ConstantData.USERCODE == null || ConstantData.USERCODE.equals("")) {
                    Toast.makeText(this, "您还未登录", 100).show();
                } else {
                    // Already favorited: the tap turns off further clicks instead of sending a
                    // second save.
                    if(colFlag){
                          colImg.setClickable(false);
                    }else{
                        // The dialog stays up until CollectTask.onPostExecute dismisses it,
                        // whatever the outcome.
                        alertLoading.showProgressDialog(this, R.string.common_request_loading, false);
                        // The id and title extras arrive as params[0] and params[1] and become
                        // attId and title in the request.
                        new CollectTask().execute(new String[]{(String) getIntent().getExtras().get("id"),(String) getIntent().getExtras().get("title")});
                    }
                }
                break;
            case R.id.video_detail_share12:
                // Sharing works without a login. With a login, ShareTask records the share on the
                // server while the share panel opens at once, without waiting for that reply.
                if (ConstantData.USERCODE == null || ConstantData.USERCODE.equals("")) {
                    showShare();
                } else {
                    new ShareTask().execute(new String[]{(String) getIntent().getExtras().get("id"),(String) getIntent().getExtras().get("title")});
                    showShare();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onBackPressed()
    {
        // 清除已显示图片的记录
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        /**
         * Static, so it is shared by every listener instance; the synchronized wrapper makes each
         * add and contains call atomic.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // A null bitmap is skipped, so the uri is not recorded and a later successful load can
            // still fade in.
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    // Fades in over 500 ms only on first display; later loads of the same uri
                    // appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * @Description 异步任务，取数据
     */
    private class GetDataTask extends AsyncTask<String, Integer, Map<String, Object>>
    {

        @Override
        protected Map<String, Object> doInBackground(String... params)
        {
            // The SOAP action passed to ht.call is this namespace followed by the method name, so
            // the two must stay in step.
            SoapObject rpc = new SoapObject("http://tempuri.org/", "getDetailByid");

            /**
             *  **取用户信息
             */
            MySharedPreference msp = new MySharedPreference(VideoDetailActivity.this);
            // Reads the stored name again on the worker thread so the request carries the current
            // login.
            ConstantData.USERCODE = (String) msp.getMessage().get("name");
            rpc.addProperty("userCode", ConstantData.USERCODE);

            // params[0] is the "id" extra passed in from init().
            rpc.addProperty("id", params[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(rpc);
            // Makes ksoap2 encode the request in the form ASP.NET .asmx services expect.
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE("http://www.app-server.example/app//jsCharismaWebService.asmx");

            try
            {
                // This system property is process-wide: with keep-alive off, each call here opens
                // a new HTTP connection.
                System.setProperty("http.keepAlive", "false");
                ht.call("http://tempuri.org/getDetailByid", envelope);
                // The response is a single value whose text is a JSON object.
                Object obj = envelope.getResponse();
                System.out.println("返回的数据为============>" + obj.toString());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map;
                // nested JSON arrays become Lists and nested objects become Maps.
                Type type = new TypeToken<Map<String, Object>>()
                {
                }.getType();
                result = gson.fromJson(obj.toString(), type);
                System.out.println("============================" + result.toString());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
            // Every caught failure is only printed, so result keeps its earlier value (null on the
            // first load), and onPostExecute treats null as a network error.
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            if (result != null)
            {
                // 获取参数信息
                data = (List<Map<String, Object>>) result.get("Detail");
                // Entry 0 of "Detail" supplies the title both for the top bar and for the text
                // view below.
                topView.setAppTitle((String) data.get(0).get("title"));// 设置标题
                // The loading layout is hidden only on success; the else branch swaps it for the
                // network-error view.
                CommonLoadingView.hindLoadingView(VideoDetailActivity.this, R.id.loading_layout_video_detail_id,
                        R.id.video_detail_layout);
                // 设置图片
                mImageLoader.displayImage((String) data.get(0).get("imgurl"), videoImg, ConstantData.OPTIONS,
                        animateFirstListener);
                // 设置视频标题
                videotitletxt.setText((String) data.get(0).get("title"));
                // 设置视频描述
                videoDetailtxt.setText((String) data.get(0).get("description"));

                // Fills the upload-date format resource with the entry's "uploadDate" text.
                uploadTxt.setText(String.format(VideoDetailActivity.this.getResources().getString(
                        R.string.scendetail_upload_string), (String) data.get(0).get("uploadDate")));
                viewCountTxt.setText(String.format(VideoDetailActivity.this.getResources().getString(
                        R.string.scendetail_viewcount_string), (String) data.get(0).get("viewCount")));
                // A "favorite" value of "1" marks the video as already saved and switches the
                // icon; any other value leaves colFlag false and the default icon.
                if(data.get(0).get("favorite").equals("1")){ //判断该视频是否已被收藏
                    colFlag = true;
                    colImg.setImageResource(R.drawable.collect_detail_a);//已收藏
                }

            }
            else
            {
                CommonLoadingView.netError(VideoDetailActivity.this, R.id.loading_layout_video_detail_id,
                        R.id.video_detail_layout);
            }
        }
    }

    /**
     * @Description 收藏视频
     */
    private class CollectTask extends AsyncTask<String, Integer, Map<String, Object>>
    {
        @Override
        protected Map<String, Object> doInBackground(String... params)
        {
            // Reset first so that a failed call returns null and not an earlier reply.
            collectRes = null;
            SoapObject rpc = new SoapObject("http://tempuri.org/", "saveFavorite");
            rpc.addProperty("userCode", ConstantData.USERCODE);
            rpc.addProperty("attId", params[0]);
            // The same type value 12 is sent with the share request in ShareTask.
            rpc.addProperty("type", 12);
            rpc.addProperty("title", params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(rpc);
            envelope.dotNet = true; // setting it to be dotNet
            // Favorites go to a different .asmx service from the detail lookup, but with the same
            // envelope settings.
            HttpTransportSE ht = new HttpTransportSE("http://www.app-server.example/app//favoriteWebService.asmx");
            try
            {
                System.setProperty("http.keepAlive", "false");
                ht.call("http://tempuri.org/saveFavorite", envelope);
                Object obj = envelope.getResponse();
                System.out.println("返回的数据为============>" + obj.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>()
                {
                }.getType();
                // The reply is expected to carry "success" and "mesg" keys, which onPostExecute
                // reads.
                collectRes = gson.fromJson(obj.toString(), type);
                System.out.println("============================" + collectRes.toString());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
            return collectRes;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            // Dismissed before any branch so the dialog closes on success, on server refusal and
            // on network failure alike.
            alertLoading.dissmissProgressDialog();
            if (result != null)
            {
                // "success" is compared as the string "true"; the server's "mesg" text is shown in
                // both branches.
                if (result.get("success").equals("true")) {
                    Toast.makeText(VideoDetailActivity.this, result.get("mesg").toString(), 100).show();
                    colImg.setImageResource(R.drawable.collect_detail_a);//已收藏
                    colFlag = true;
                    // After a successful save the icon, the flag and the disabled clicks together
                    // stop a second save request.
                    colImg.setClickable(false);
                } else {
                    Toast.makeText(VideoDetailActivity.this, result.get("mesg").toString(), 100).show();
                }
            }
            else
            {
                Toast.makeText(VideoDetailActivity.this, "网络异常", 100).show();
            }
        }
    }
    /**
     * @Description 记录分享
     */
    private class ShareTask extends AsyncTask<String, Integer, Map<String, Object>>
    {
        @Override
        protected Map<String, Object> doInBackground(String... params)
        {
            // Shares the collectRes field with CollectTask and resets it for the same reason.
            collectRes = null;
            SoapObject rpc = new SoapObject("http://tempuri.org/", "saveShare");
            rpc.addProperty("userCode", ConstantData.USERCODE);
            rpc.addProperty("attId", params[0]);
            rpc.addProperty("type", 12);
            rpc.addProperty("title", params[1]);
            // Logs the three values sent, for checking share records against the server.
            System.out.println("userCode"+ConstantData.USERCODE+"attId"+params[0]+"title"+params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(rpc);
            envelope.dotNet = true; // setting it to be dotNet
            HttpTransportSE ht = new HttpTransportSE("http://www.app-server.example/app//sharesWebService.asmx");
            try
            {
                System.setProperty("http.keepAlive", "false");
                // The SOAP action matches the namespace and the "saveShare" method name given
                // above.
                ht.call("http://tempuri.org/saveShare", envelope);
                Object obj = envelope.getResponse();
                System.out.println("返回的数据为============>" + obj.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>()
                {
                }.getType();
                collectRes = gson.fromJson(obj.toString(), type);
                System.out.println("============================" + collectRes.toString());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
            return collectRes;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            if (result != null)
            {
                // Both branches only show the server's "mesg" text; no view state changes after a
                // share.
                if (result.get("success").equals("true")) {
                    Toast.makeText(VideoDetailActivity.this, result.get("mesg").toString(), 100).show();
                } else {
                    Toast.makeText(VideoDetailActivity.this, result.get("mesg").toString(), 100).show();
                }
            }
            else
            {
                // A null reply here also covers a failed parse, since every exception above leaves
                // collectRes null.
                Toast.makeText(VideoDetailActivity.this, "网络异常", 100).show();
            }
        }
    }
    /**
     * @Description 打开一键分享
     */
    private void showShare()
    {
        // ShareSDK must be initialized before the OnekeyShare panel is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // Turns off single sign-on through the platform apps when a share platform asks for
        // authorization.
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.logo120,
                getString(R.string.app_name));
        // Reads entry 0 of data, so the share content needs a successful detail load; "shareurl"
        // fills the title link, the text and the link alike.
        oks.setTitle((String) data.get(0).get("title"));
        oks.setTitleUrl((String) data.get(0).get("shareurl"));
        oks.setText((String) data.get(0).get("shareurl"));
        oks.setUrl((String) data.get(0).get("shareurl"));
        System.out.println((String) data.get(0).get("shareurl"));
        oks.show(this);
    }

}
