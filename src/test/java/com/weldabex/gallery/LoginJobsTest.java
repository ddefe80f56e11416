package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.nextStarted;
import static com.weldabex.gallery.TestSupport.open;
import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.login.activity.AboutActivity;
import com.weldabex.gallery.login.activity.CG_LoginActivity;
import com.weldabex.gallery.login.activity.FeedbackActivity;
import com.weldabex.gallery.login.activity.GuideActivity;
import com.weldabex.gallery.login.activity.LoginActivity;
import com.weldabex.gallery.login.activity.RegisterActivity;
import com.weldabex.gallery.login.activity.VerifyActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.utils.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startStandIns();
	}

	@Test
	public void startShowsSplashThenGuideOnFirstRunElseLogin() throws Exception {
		// This stored "fisrtrun" value (the key as spelt) makes this start open the guide.
		new PreferencesHelper(app, "login").setString("fisrtrun", "");
		ActivityController<CG_LoginActivity> start = Robolectric.buildActivity(CG_LoginActivity.class).setup();
		ImageView splash = (ImageView) start.get().findViewById(R.id.login_welcome);
		assertTrue(splash.isShown());
		assertNotNull(splash.getDrawable());
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The splash finishes itself after handing on, and not at once.
		waitFor(() -> start.get().isFinishing());

		// A second start in the same test goes to login, so the first run is recorded.
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		open(LoginActivity.class);
	}

	@Test
	public void guidePagesFollowMarksAndFinishOpensLogin() throws Exception {
		new PreferencesHelper(app, "login").setString("fisrtrun", "");
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		Activity guide = open(GuideActivity.class);
		View pages = guide.findViewById(R.id.ScrollLayout);
		LinearLayout marks = (LinearLayout) guide.findViewById(R.id.llayout);
		assertEquals(4, marks.getChildCount());
		assertEquals(0, focusedMark(marks));
		// A leftward fling moves to the next page. The next pair cancels out, ending on page 1.
		swipe(pages, -200);
		assertEquals(1, focusedMark(marks));
		swipe(pages, -200);
		swipe(pages, 200);
		assertEquals(1, focusedMark(marks));

		guide.findViewById(R.id.rl_finish).performClick();
		open(LoginActivity.class);
	}

	@Test
	public void loginGivesTokenAndMainAndRememberSkipsLoginNextStart() throws Exception {
		// Cleared so only this login can set the token.
		StaticData.TOKENID = null;
		Activity login = startToLogin("13800138000", "123456");
		login.findViewById(R.id.remember_password).performClick();
		login.findViewById(R.id.login_btn).performClick();
		open(CG_MainActivity.class);
		assertFalse(StaticData.TOKENID.isEmpty());
		// The token is kept in the "" preferences under "token".
		assertEquals(StaticData.TOKENID, new PreferencesHelper(app, "").getString("token", ""));

		// A new process: the remembered start must bring the stored token back for the server calls.
		StaticData.TOKENID = "";
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		CG_MainActivity main = (CG_MainActivity) open(CG_MainActivity.class);
		((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(4).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.set_feedback).performClick();
		Activity feedback = open(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("记住密码后反馈");
		feedback.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> feedback.isFinishing());
		// The server files feedback by token, which proves the restarted app sent the stored one.
		assertEquals("记住密码后反馈", PhonebookServer.feedback(new PreferencesHelper(app, "").getString("token", "")).get(0));
	}

	@Test
	public void loginWithSmsCheckTakesCodeInDialog() throws Exception {
		// Login for this number asks for an SMS code. A leading "x" makes the first code wrong.
		Activity login = startToLogin("13900139000", "654321");
		login.findViewById(R.id.login_btn).performClick();
		AlertDialog dialog = codeDialog();
		((EditText) shadowOf(dialog).getView()).setText("x" + PhonebookServer.code("13900139000"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "验证码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// Clears the shown dialogs so codeDialog finds the new one.
		ShadowDialog.reset();
		login.findViewById(R.id.login_btn).performClick();
		dialog = codeDialog();
		((EditText) shadowOf(dialog).getView()).setText(PhonebookServer.code("13900139000"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(CG_MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesWrongPasswordAndNoNetwork() throws Exception {
		Activity login = startToLogin("13800138000", "12345");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "用户名或密码错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(login.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeCheckScreenAfterRememberedStart() throws Exception {
		// The stored number and the "1" flag send the start to the code check.
		new PreferencesHelper(app, "login").setString("phoneNum", "13900139000");
		new PreferencesHelper(app, "LoginActivity").setString("login", "1");
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		Activity verify = open(VerifyActivity.class);
		waitFor(() -> PhonebookServer.code("13900139000") != null);
		EditText code = (EditText) verify.findViewById(R.id.verify_edit);
		code.setText("x");
		verify.findViewById(R.id.verify_okBtn).performClick();
		waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));

		code.setText(PhonebookServer.code("13900139000"));
		verify.findViewById(R.id.verify_okBtn).performClick();
		assertEquals(CG_MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		verify.findViewById(R.id.verify_cancel).performClick();
		assertTrue(verify.isFinishing());
	}

	@Test
	public void registerSendsKtBySms() throws Exception {
		Activity login = startToLogin("", "");
		login.findViewById(R.id.register_now).performClick();
		open(RegisterActivity.class).findViewById(R.id.register_btn).performClick();
		assertEquals("10655883", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("KT", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void forgottenPasswordForKnownAndUnknownNumber() throws Exception {
		Activity login = startToLogin("13800138000", "");
		login.findViewById(R.id.forget_password).performClick();
		waitFor(() -> "忘记密码".equals(ShadowToast.getTextOfLatestToast()));
		// For a known number the server texts the password.
		assertTrue(PhonebookServer.outbox("13800138000").get(0).contains("123456"));

		((EditText) login.findViewById(R.id.accout)).setText("13700000000");
		login.findViewById(R.id.forget_password).performClick();
		waitFor(() -> "不是合法用户".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutIconOpensAbout() throws Exception {
		startToLogin("", "").findViewById(R.id.about).performClick();
		Activity about = open(AboutActivity.class);
		assertEquals("了解更多", ((TextView) about.findViewById(R.id.top_title_tv)).getText().toString());
	}

	private static Activity startToLogin(String mobile, String password) throws InterruptedException {
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		Activity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.accout)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	/** The shown dialog that takes the SMS code, once the server has made the code. */
	private static AlertDialog codeDialog() throws InterruptedException {
		// An array, so the lambda can set it.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Matches by title and keeps the last match.
				if (d instanceof AlertDialog && "验证码已下发，请输入".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			// Also waits for the code so the caller can read it.
			return found[0] != null && PhonebookServer.code("13900139000") != null;
		});
		return found[0];
	}

	private static int focusedMark(LinearLayout marks) {
		for (int i = 0; i < marks.getChildCount(); i++) {
			if (shadowOf(((ImageView) marks.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
				return i;
			}
		}
		// -1 when no mark is focused.
		return -1;
	}

	/** A quick horizontal fling of dx pixels over 50 ms. */
	private static void swipe(View view, int dx) {
		long t = SystemClock.uptimeMillis();
		// Over 50 ms a 200-pixel swipe is 4000 pixels per second, fast enough to count as a fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
	}
}
