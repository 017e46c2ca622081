/*
 * Shows a set of images one at a time. The "srcPath" extra gives the image paths and
 * "img_position" the starting index, and each tap on the image moves to the next one, wrapping
 * after the last. showPic keeps the title counter and the shown image in step with position.
 */
package com.example.myspace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.customview.CommonTopView;
import com.example.provider.ConstantData;
import com.example.viewpager_fragment.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 大图浏览：点击图片看下一张
 */
public class MyBigPicActivity extends Activity implements View.OnClickListener {
	private CommonTopView topView;
	private ImageView bigImg;
	private String[] srcPath;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_big_pic);
		topView = (CommonTopView) findViewById(R.id.my_big_pic_topview);
		topView.getGoBack().setOnClickListener(this);
		bigImg = (ImageView) findViewById(R.id.my_big_pic_img);
		bigImg.setOnClickListener(this);
		srcPath = getIntent().getExtras().getStringArray("srcPath");
		position = getIntent().getExtras().getInt("img_position");
		showPic();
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

	private void showPic() {
		// The counter is 1-based: position 2 of 5 paths shows "3/5".
		topView.setAppTitle((position + 1) + "/" + srcPath.length);
		ImageLoader.getInstance().displayImage(srcPath[position], bigImg, ConstantData.OPTIONS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.my_big_pic_img:
			// With 3 paths, position 2 becomes (2+1)%3 = 0, the first image; srcPath must not be
			// empty.
			position = (position + 1) % srcPath.length;
			showPic();
			break;
		}
	}
}
