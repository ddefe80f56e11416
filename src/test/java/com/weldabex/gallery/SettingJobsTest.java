package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldabex.gallery.activity.SetAppeActivity;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.login.activity.AboutActivity;
import com.weldabex.gallery.login.activity.CG_LoginActivity;
import com.weldabex.gallery.login.activity.FeedbackActivity;
import com.weldabex.gallery.login.activity.LoginActivity;
import com.weldabex.gallery.setting.activity.SettingActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.utils.StaticData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	private CG_MainActivity main;

	@Before
	public void logIn() throws Exception {
		TestSupport.startStandIns();
		main = TestSupport.loginToMain("13800138000", "123456");
	}

	/** The more tab, opened by its indicator. */
	private SettingActivity more() {
		((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(4).performClick();
		// The tab host runs each tab as an embedded activity. This cast holds only while the fifth
		// indicator (index 4) opens SettingActivity.
		return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the shown dialog with this title. */
	private static AlertDialog dialog(String title) throws InterruptedException {
		// A one-element array lets the lambda hand its match back, since a lambda cannot assign a
		// local variable.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// A dismissed dialog can stay in the shown list, so isShowing is checked as well.
				// String.valueOf turns a missing title into text that fails to match.
				if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static int switchState(SettingActivity s) {
		// The switch shows its state only through the drawable behind it: btn_on or btn_off.
		return shadowOf(s.findViewById(R.id.image_name).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenSalutationAndAbout() throws Exception {
		SettingActivity s = more();
		s.findViewById(R.id.set_name).performClick();
		TestSupport.open(SetAppeActivity.class);
		s.findViewById(R.id.set_cancel).performClick();
		TestSupport.open(AboutActivity.class);
	}

	@Test
	public void feedbackGoesToServerWithToken() throws Exception {
		more().findViewById(R.id.set_feedback).performClick();
		Activity feedback = TestSupport.open(FeedbackActivity.class);
		feedback.findViewById(R.id.commit_btn).performClick();
		assertEquals("请先输入内容！", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("很好用");
		feedback.findViewById(R.id.commit_btn).performClick();
		waitForToast("提交成功，感谢您的评价！");
		assertTrue(feedback.isFinishing());
		assertEquals("很好用", PhonebookServer.feedback(StaticData.TOKENID).get(0));

		// The server forgets the login (restart): its 1005 asks the user to log in.
		PhonebookServer.start();
		more().findViewById(R.id.set_feedback).performClick();
		Activity again = TestSupport.open(FeedbackActivity.class);
		((EditText) again.findViewById(R.id.edit_feedback)).setText("再来一条");
		again.findViewById(R.id.commit_btn).performClick();
		waitForToast("请先登录后再评论！");
		assertFalse(again.isFinishing());
	}

	@Test
	public void updateCheckRefusesArchiveNotSignedLikeApp() throws Exception {
		SettingActivity.apkDownLoadPath = null; // a new process: an earlier test's data folder is gone
		SettingActivity s = more();
		s.findViewById(R.id.set_update).performClick();
		AlertDialog offer = dialog("新版本更新");
		assertEquals("通讯百宝箱有新的版本，是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("无法完成下载更新包！");
		// Progress steps 0..9 show as tenths; step 10 ends the download.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 90));
		File apk = new File(s.getApplicationInfo().dataDir, "CGallery.apk");
		// isSameFile compares the files themselves, so two spellings of one path still match.
		assertTrue(Files.isSameFile(apk.toPath(), Paths.get(SettingActivity.apkDownLoadPath)));
		// The full stub archive was written before the refusal, so the refusal comes after the
		// download and not from a failed transfer.
		assertEquals(Files.size(Paths.get("stubs/data/update/phonebook-1.1.apk")), apk.length());
		// Readable by the installer, writable by this app alone.
		assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(apk.toPath()));
		// A refused archive is never handed on to be installed.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void updateCheckSameVersionAndNoReply() throws Exception {
		SettingActivity s = more();
		// The server reports the installed version, so no download is offered.
		PhonebookServer.setVersion("1", "1.0");
		s.findViewById(R.id.set_update).performClick();
		assertEquals("您安装的是最新版本! 版本号：1.0", shadowOf(dialog("提示")).getMessage().toString());

		// With no version reply, the check ends in a toast instead of a dialog.
		PhonebookServer.dropVersion();
		s.findViewById(R.id.set_update).performClick();
		waitForToast("检查更新失败！");
	}

	@Test
	public void smsCheckSwitchAsksThenToggles() throws Exception {
		SettingActivity s = more();
		// Reading the switch is only meaningful once the first query has stored its flag, which is
		// kept as the string "false".
		waitFor(() -> "false".equals(new PreferencesHelper(s, "check_account").getString("checkAccountFlag", "")));
		assertEquals(R.drawable.btn_off, switchState(s));

		s.findViewById(R.id.image_name).performClick();
		waitFor(() -> switchState(s) == R.drawable.btn_on);

		// The next login asks for a code.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The dialog helper waits, so finding the code prompt is itself the assertion.
		dialog("验证码已下发，请输入");
	}

	@Test
	public void smsCheckSwitchFailedReplyKeepsState() throws Exception {
		// A number the server does not know answers 2001.
		new PreferencesHelper(main, "login").setString("phoneNum", "13700000000");
		SettingActivity s = more();
		// Waiting for the first state means the click toggles from a known position.
		waitFor(() -> switchState(s) == R.drawable.btn_off);
		s.findViewById(R.id.image_name).performClick();
		waitForToast("网络异常");
		assertEquals(R.drawable.btn_off, switchState(s));
	}

	@Test
	public void logoutClosesAndOpensLogin() throws Exception {
		// Log in again with "remember me": the next start would skip the login screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.remember_password).performClick();
		login.findViewById(R.id.login_btn).performClick();
		main = (CG_MainActivity) TestSupport.open(CG_MainActivity.class);
		SettingActivity s = more();
		s.findViewById(R.id.set_cancel).performClick();
		Activity about = TestSupport.open(AboutActivity.class);
		s.findViewById(R.id.setting_exit).performClick();
		dialog("退出登录？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertTrue(about.isFinishing());
		// The default "x" would come back if the key were absent, so "" shows the number was
		// cleared, not merely never stored.
		assertEquals("", new PreferencesHelper(s, "login").getString("phoneNum", "x"));
		assertEquals("0", new PreferencesHelper(s, "LoginActivity").getString("login", ""));
		TestSupport.open(LoginActivity.class);

		// A fresh start after logout must land on the login screen again, even though "remember
		// me" was set.
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		TestSupport.open(LoginActivity.class);
	}
}
