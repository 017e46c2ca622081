/*
 * Drives the settings screen and the screens it opens, each against the fresh stub server and
 * signed-in user that TestSupport's @Before prepares. setUp builds a new SettingActivity for every
 * test. A row click is followed by taking the intent that activity started and building the target
 * through its lifecycle, which is what open does. Background requests are awaited with waitFor or
 * waitToast, which keep idling the main looper until the expected toast, dialog or state appears.
 */
package com.example;

import static com.example.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.activity.MainActivity;
import com.example.myspace.activity.MyPicturesActivity;
import com.example.provider.MySharedPreference;
import com.example.setting.activity.AboutUsActivity;
import com.example.setting.activity.ConsultationActivity;
import com.example.setting.activity.SettingActivity;
import com.example.setting.activity.SuggestionActivity;
import com.example.update.MyApplication;
import com.example.update.UpdateService;
import com.example.viewpager_fragment.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends TestSupport {
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity pops the oldest intent the settings screen started, so each call
	 * consumes the intent its own click produced. setup() then creates, starts and resumes the
	 * target activity.
	 */
	private <T extends Activity> T open(int row, Class<T> type) {
		setting.findViewById(row).performClick();
		return Robolectric.buildActivity(type, shadowOf(setting).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns right after the second commit without waiting, so each caller waits for its own
	 * outcome: the thanks toast on success, the network toast on failure.
	 */
	private SuggestionActivity fillFeedback() {
		SuggestionActivity s = open(R.id.setting_suggestion_layout, SuggestionActivity.class);
		s.findViewById(R.id.suggestion_commit_btn).performClick();
		// The refusal is read at once with no wait, because empty input is rejected on the main
		// thread before any request is made.
		assertEquals("请写下您的意见后再提交", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.suggestion_main_text)).setText("希望多些景点介绍");
		((EditText) s.findViewById(R.id.suggestion_phone_text)).setText("13800000000");
		s.findViewById(R.id.suggestion_commit_btn).performClick();
		return s;
	}

	// Job 16: feedback — empty text refused; filled text reaches the server and closes the screen.
	@Test
	public void feedback() throws Exception {
		SuggestionActivity s = fillFeedback();
		waitToast("感谢您的宝贵意见");
		assertTrue(s.isFinishing());
		// Exactly one record reaches the server, which also shows that the refused first commit
		// sent nothing.
		assertEquals("[{tel=13800000000, content=希望多些景点介绍}]", server.getFeedback().toString());
	}

	// Job 16: version check — same version says so; a newer one offers the update, downloaded from the server and installed.
	@Test
	public void versionCheckAndUpdate() throws Exception {
		// A local version of 2 is answered as up to date, while 1 below it is offered the update,
		// so the served version sits above 1 and at most 2.
		MyApplication.localVersion = 2;
		setting.findViewById(R.id.setting_new_layout).performClick();
		waitToast("您已经是最新版本!");
		MyApplication.localVersion = 1;
		// The dialog left by the first check is remembered, so the wait below ends only once a
		// newer dialog, the offer, is the latest.
		final Dialog loading = ShadowDialog.getLatestDialog();
		setting.findViewById(R.id.setting_new_layout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != loading);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("新版本：1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the positive button's work on the main looper so that the download service start is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("travelguide.apk", start.getStringExtra("app_name"));
		// Robolectric only records startService, so the service is built and run by hand with
		// flags 0 and start id 1. The wait ends when the download has finished and the service has
		// stopped itself.
		final UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the fixture byte for byte, so a truncated or partial
		// download fails here.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/media/travelguide.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	// Job 16: consultation dials the tapped number; about shows name and version; share opens the share sheet.
	@Test
	public void consultationAboutShare() throws Exception {
		ConsultationActivity c = open(R.id.setting_ask_layout, ConsultationActivity.class);
		shadowOf((ListView) c.findViewById(R.id.consultation_list)).performItemClick(0);
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// The consultation screen is left open; the about screen is opened from the settings
		// screen as well.
		AboutUsActivity about = open(R.id.setting_about_us_layout, AboutUsActivity.class);
		assertEquals("旅游指南", ItineraryTest.text(about, R.id.about_us_name));
		assertEquals("版本号：1.0", ItineraryTest.text(about, R.id.about_us_version));
		setting.findViewById(R.id.setting_share_layout).performClick();
		// The consultation and about intents were already taken by open, so the next intent is the
		// share chooser.
		Intent share = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, as the OnekeyShare stub
		// builds it, so the text is read from the inner intent.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("appdownloadpage"));
	}

	// Job 16: log out forgets the user and closes the open screens; after a new start "my" screens show no user's data.
	@Test
	public void logOut() throws Exception {
		// The about screen is opened first so the test can show that logging out also finishes
		// screens other than settings.
		AboutUsActivity about = open(R.id.setting_about_us_layout, AboutUsActivity.class);
		setting.findViewById(R.id.setting_exit_layout).performClick();
		// After logout the stored name reads back as an empty string, not null.
		assertEquals("", new MySharedPreference(setting).getMessage().get("name"));
		assertTrue(setting.isFinishing());
		assertTrue(about.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my).performClick();
		// The fourth entry of the "my" menu leads to the pictures screen, which is built from the
		// intent the main screen started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Activity pictures = Robolectric.buildActivity(MyPicturesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("暂无图集哦，快去拍一张吧~", TestSupport.waitText(pictures.getWindow().getDecorView(), R.id.my_space_no_item_text));
	}

	// Rule: with the server unreachable, the version check and the feedback say so instead of crashing.
	@Test
	public void networkFailure() throws Exception {
		// The proxy properties still point at the stopped server's port, so every request fails to
		// connect.
		server.stop();
		setting.findViewById(R.id.setting_new_layout).performClick();
		waitToast("检查更新失败，网络异常");
		SuggestionActivity s = fillFeedback();
		waitToast("网络异常");
		// On failure the suggestion screen stays open, so the user can commit again.
		assertFalse(s.isFinishing());
	}
}
