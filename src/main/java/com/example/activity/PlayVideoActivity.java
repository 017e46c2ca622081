/*
 * Plays the video whose address arrives in the "url" string extra, with standard media controls,
 * and closes on back. Playback starts immediately in onCreate.
 */
package com.example.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类名:PlayVideoActivity 功能:播放视频
 * 
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		CommonTopView topView = (CommonTopView) findViewById(R.id.play_video_topview);
		topView.setAppTitle("视频播放");
		topView.getGoBack().setOnClickListener(this);
		VideoView videoView = (VideoView) findViewById(R.id.play_video_view);
		// The controller supplies play, pause and seek controls bound to this video view.
		videoView.setMediaController(new MediaController(this));
		// The "url" extra must be present, because Uri.parse throws on a null string.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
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
			this.finish();
			break;
		default:
			break;
		}
	}
}
