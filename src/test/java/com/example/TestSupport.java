package com.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.provider.ConstantData;
import com.example.provider.MySharedPreference;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared test plumbing: a fresh replacement server behind the JVM proxy for each test, signing in, and waiting for AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	protected StubServer server;

	@Before
	public void startTestServer() throws Exception {
		server = startServer();
		signIn("zhangsan");
	}

	@After
	public void stopTestServer() throws Exception {
		// The test's queued AsyncTasks (and those their results start) finish against its own server first.
		for (int i = 0; i < 2; i++) {
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			waitFor(done::get);
		}
		server.stop();
	}

	/** Starts a fresh replacement server on a free loopback port and sends every http URL to it. */
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	/** Signs a user in the way the app reads it (signing in itself is outside the app's code); null signs out. */
	public static void signIn(String name) {
		Context context = RuntimeEnvironment.getApplication();
		if (name == null) {
			new MySharedPreference(context).clearMessage();
			ConstantData.USERCODE = "";
		} else {
			new MySharedPreference(context).saveMessage(name, "secret");
			ConstantData.USERCODE = name;
		}
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the toast with this text, then clears the toasts so that the next wait sees only new ones. */
	public static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Shares, then has the favourite answered with plain text: it says "网络异常" and stays tappable. */
	public void failedFavouriteAfterShare(Activity d, int share, int favourite) throws Exception {
		d.findViewById(share).performClick();
		waitToast("分享成功");
		server.replyPlain("服务器错误");
		d.findViewById(favourite).performClick();
		waitToast("网络异常");
		assertTrue(d.findViewById(favourite).isClickable());
	}

	/** Opens the date dialog with a click on the view, picks the date and closes it with OK. */
	public static void chooseDate(Activity a, int viewId, int y, int m, int d) {
		a.findViewById(viewId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the text view is there and shows something, and returns it. */
	public static String waitText(final View root, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView text = (TextView) root.findViewById(id);
				return text != null && text.getText().length() > 0;
			}
		});
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
