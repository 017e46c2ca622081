/*
 * Reads codes from the live camera preview with ZXing and shows the decoded text. The camera is
 * opened in onResume and released in onPause, and the surface callbacks keep hasSurface current.
 * The preview starts only once both a camera and a surface exist, started by whichever of the two
 * arrives second. Each preview frame is decoded as a luminance image. The first successful decode
 * shows its text and stops the preview; frames without a code are ignored.
 */
package com.example.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.example.customview.CommonTopView;
import com.example.viewpager_fragment.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 类名:MipcaActivityCapture 功能:扫一扫，用相机预览帧识别二维码
 * 
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Non-null only between an onResume with permission granted and the next onPause.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks; onResume reads it to decide whether it can start
	 * the preview immediately.
	 */
	private boolean hasSurface = false;
	private TextView resultTxt;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CommonTopView topView = (CommonTopView) findViewById(R.id.capture_topview);
		topView.setAppTitle("扫一扫");
		topView.getGoBack().setOnClickListener(this);
		resultTxt = (TextView) findViewById(R.id.capture_result);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		// 未授权相机时先申请，授权后回到onResume再打开相机
		if (!cameraGranted()) {
			// The request code 0 is not checked anywhere in this class.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (cameraGranted()) {
			camera = Camera.open();
			// Registered before the preview starts so every frame reaches onPreviewFrame.
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private boolean cameraGranted() {
		return checkPermission(Manifest.permission.CAMERA, Process.myPid(),
				Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	private void startPreview() {
		try {
			// An IOException is only printed, and startPreview is still called afterwards.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame as the crop, with offset 0,0, the full preview width and height,
		// and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			resultTxt.setText(result.getText());
			// Decoding stops after one success, and the camera stays open until onPause.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		} catch (NotFoundException e) {
			// 本帧没有二维码，等下一帧
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If onResume already opened the camera, the preview starts now; otherwise onResume starts
		// it once the camera opens.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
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
