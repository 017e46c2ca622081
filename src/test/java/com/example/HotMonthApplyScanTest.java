/*
 * Drives three screens under Robolectric against the test server from TestSupport: a featured item
 * page loaded by id, an application form whose sent fields are read back from the server's
 * recorded applications, and the QR scanner fed a synthetic camera frame. Each activity is built
 * with setup(), so create, start and resume have run before any click or assertion.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.example.activity.ApplyActivity;
import com.example.activity.HotMonthActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.viewpager_fragment.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HotMonthApplyScanTest extends TestSupport {

	// Job 17: the hot-of-the-month page shows the item the home page opens.
	@Test
	public void hotMonthShowsItem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotMonthActivity.class).putExtra("id", "1");
		Activity a = Robolectric.buildActivity(HotMonthActivity.class, intent).setup().get();
		// Only the body text goes through waitText; the title and view count are read plainly
		// after it returns, so the test expects them filled by then.
		assertEquals("五月花开，海滨赏花节期间景区门票八折。", TestSupport.waitText(a.getWindow().getDecorView(), R.id.hot_month_text));
		assertEquals("五月海滨赏花节", ((TextView) a.findViewById(R.id.app_title)).getText().toString());
		assertEquals("浏览：860", ((TextView) a.findViewById(R.id.hot_month_viewcount)).getText().toString());
	}

	// Job 17: the apply form refuses empty text and sends a filled one to the server.
	@Test
	public void applyRefusesEmptyAndSendsFilled() throws Exception {
		final Activity a = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		// With both fields empty the click must only toast, so the first recorded application read
		// at index 0 below is the filled one.
		a.findViewById(R.id.apply_commit_btn).performClick();
		assertEquals("请写下申请内容后再提交", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.apply_main_text)).setText("开一家民宿");
		((EditText) a.findViewById(R.id.apply_phone_text)).setText("13800000000");
		a.findViewById(R.id.apply_commit_btn).performClick();
		// The toast and the server record are read only after the activity finishes.
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.getApplications().get(0);
		assertEquals("13800000000", sent.get("tel"));
		assertEquals("开一家民宿", sent.get("content"));
	}

	// Job 17: the scan asks for the camera, opens it once granted, and shows the code of a frame holding one.
	@Test
	public void scanDecodesQrFrame() throws Exception {
		ActivityController<MipcaActivityCapture> c = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
		Activity a = c.get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// The private camera field is still null before the grant, so setup opened no camera.
		assertNull(ReflectionHelpers.getField(a, "camera"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Pausing and resuming runs onResume again with the permission granted, where the test
		// expects the camera to be opened.
		c.pause().resume();
		Camera camera = ReflectionHelpers.getField(a, "camera");
		BitMatrix code = new QRCodeWriter().encode("scene:1", BarcodeFormat.QR_CODE, 400, 400);
		// Sized for a 640x480 YUV 4:2:0 frame: 307200 luminance bytes plus 153600 chroma bytes,
		// 460800 in all. Only the luminance plane is written below.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// The 400x400 code is centred, with x from 120 to 519 and y from 40 to 439, so pixel (120,
		// 40) reads module (0, 0). Dark modules become 0 and the rest 255.
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				frame[y * 640 + x] = (byte) (x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40) ? 0 : 255);
		// The frame goes to the preview callback set on the activity's camera, and the decoded
		// text is expected in capture_result.
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("scene:1", ((TextView) a.findViewById(R.id.capture_result)).getText().toString());
	}
}
