/*
 * Login screen: it collects a phone number and password, runs the login request in the background
 * and, on success, may ask for a one-time code before opening the main screen. Button taps go
 * through onClick and background results through handleData. Both build a Message from handler and
 * send it at the end, and handler turns its what code into a toast or dialog. The phone number is
 * saved under phoneNum in the login preference file, which the splash and verify screens also
 * read, and the remember flag goes to the LoginActivity file.
 */
package com.weldabex.gallery.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.CG_MainActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.ActivityManagerCommon;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.bean.Base;
import com.weldabex.gallery.json.bean.LoginResult;
import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.utils.HttpUtil;
import com.weldabex.gallery.view.myToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录相关操作
 */
public class LoginActivity extends CG_BaseActivity implements View.OnClickListener,
		AsyncDataLoader.ICallBackData {

	private ActivityManagerCommon managerCommon;
	private Button loginBtn;
	private EditText accout;
	private EditText password;
	private PreferencesHelper preferencesHelper;
	private TextView forgetPassword;
	private CheckBox rememberPassword;
	private Button registerNow;
	private ImageView about;
	/**
	 * These are the message codes read by handler. A message left with what 0 matches none of them
	 * and shows nothing.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FALSE = 2;
	private static final int NETWORK_FAIL = 3;
	private static final int FORGET_PASSWORD = 4;
	private static final int NOT_USER = 5;

	// 信息的集合
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				myToast.toast(LoginActivity.this, "登录成功", Toast.LENGTH_LONG);
				break;
			case LOGIN_FALSE:
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle("提示")
						.setMessage("用户名或密码错误")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
				break;
			case NETWORK_FAIL:
				myToast.toast(LoginActivity.this, "网络异常",
						Toast.LENGTH_LONG);
				break;
			case FORGET_PASSWORD:
				myToast.toast(LoginActivity.this, "忘记密码",
						Toast.LENGTH_LONG);
				break;
			case NOT_USER:
				myToast.toast(LoginActivity.this, "不是合法用户",
						Toast.LENGTH_LONG);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		managerCommon = ActivityManagerCommon.getScreenManager();
		preferencesHelper = new PreferencesHelper(this, "login");/* 获取sharePref */
		initView();
	}

	private void initView() {
		accout = (EditText) findViewById(R.id.accout);
		// Pre-fills the phone number saved by the last login attempt.
		accout.setText(preferencesHelper.getString("phoneNum", ""));
		password = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		registerNow = (Button) findViewById(R.id.register_now);
		registerNow.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		forgetPassword.setText(Html.fromHtml("<u>忘记密码？</u>"));
		forgetPassword.setOnClickListener(this);
		rememberPassword = (CheckBox) findViewById(R.id.remember_password);
		rememberPassword.setOnClickListener(this);
		about = (ImageView) findViewById(R.id.about);
		about.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		Message message = handler.obtainMessage();
		try {
			CG_CommonImpl comm = CG_CommonImpl.getInstance();
			switch (v.getId()) {
			case R.id.login_btn:
				//检测网络
				if (HttpUtil.theWayOfNetwork(this)) {
					message.what = NETWORK_FAIL;
				} else {
					/* 调到登录的异步 */
					List<Object> paramList = new ArrayList<Object>();
					paramList.add(accout.getText().toString());// 账号
					paramList.add(password.getText().toString());
					paramList.add(this);
					AsyncDataLoader async = new AsyncDataLoader();
					async.setShowMessage("登录中....");
					// The login button id is the request type that handleData switches on; this
					// activity is also passed in the parameter list.
					async.execute(this, "login", paramList, R.id.login_btn);
					async.setCallBack(this);
					// The number is stored when the request is sent, not when it succeeds, so a
					// failed attempt still replaces the saved number.
					preferencesHelper.setString("phoneNum", accout.getText()
							.toString());
				}
				break;

			case R.id.register_now:
				 Intent intentRegister=new Intent(this,RegisterActivity.class);
				 startActivity(intentRegister);
				break;
			case R.id.forget_password:
				// A known user gets forgetPassword and a notice; an unknown number gets the
				// not-a-user notice.
				if (comm.isSysUser(accout.getText().toString())) {
					comm.forgetPassword(accout.getText().toString());
					message.what = FORGET_PASSWORD;
				} else {
					message.what = NOT_USER;
				}
				break;
			case R.id.about:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = NETWORK_FAIL;
		}
		// Sent even when a case set no what; a caught exception is shown as a network failure.
		handler.sendMessage(message);
	}

	@Override
	public void handleData(Message msg, Object result, final int type) {
		final Message message = handler.obtainMessage();
		switch (type) {
		case R.id.login_btn:
			LoginResult loginResult = (LoginResult) result;
			// A null result means the request failed, and it is reported as a network problem.
			if (loginResult == null) {
				message.what = NETWORK_FAIL;
				break;
			} else if (loginResult.getCode().equals("0000")) {
				// Success code 0000: if the saved number needs an extra check, a code is requested
				// in the background and a dialog asks for it. message.what stays 0, so the message
				// sent at the end shows nothing, and the screen stays open until the dialog is
				// answered.
				if (CG_CommonImpl.getInstance().isAccountCheck(
						preferencesHelper.getString("phoneNum", ""))) {
					
					/* 网络验证 */
					List<Object> paramList = new ArrayList<Object>();
					paramList.add(preferencesHelper.getString("phoneNum", ""));// 手机号 号码
					paramList.add(this);
					AsyncDataLoader async = new AsyncDataLoader();// 启动线程去获取数据
					async.setShowMessage("");
					async.execute(this, "getcode", paramList);
					async.setCallBack(this);
					//输入框
					final EditText input = new EditText(this);
					new AlertDialog.Builder(this).setTitle("验证码已下发，请输入")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(input)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() 
							   {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String verdict = input.getText().toString();
										// The code is checked with a direct call from the dialog's
										// click handler. A null result or any code other than 0000
										// shows a retry toast after the dialog has been dismissed
										// by the button press.
										Base base=CG_CommonImpl.getInstance().
												checkCode(preferencesHelper.getString("phoneNum", ""),verdict);
										if(base!=null&&base.getCode().equals("0000"))
										{
										if(base.getCode().equals("0000"))
										{
											Intent intent = new Intent(LoginActivity.this,
													CG_MainActivity.class);
											startActivity(intent);// 跳转到主界面
											PreferencesHelper ph = new PreferencesHelper(
													LoginActivity.this, "LoginActivity");
											// This is the same bookkeeping as the no-check path
											// below: the remember flag is set to 1 or 0, and
											// isLogin is set to loginSuccess.
											if (rememberPassword.isChecked()) {
												ph.setString("login", "1");// 记住用户密码
											} else {
												ph.setString("login", "0");
											}
											ph.setString("isLogin", "loginSuccess");

											// handleData has already sent its message by now,
											// so the success is sent as a new one.
											handler.sendEmptyMessage(LOGIN_SUCCESS);
											LoginActivity.this.finish();
										}
										}else
										{
											myToast.toast(LoginActivity.this, "验证码有误，请重新输入",
													Toast.LENGTH_LONG);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							
				} else {
					// No extra check is needed: open the main screen and store the remember flag
					// read by the splash screen, plus the login marker. The message sent at the
					// end then shows the success toast as this screen finishes.
					Intent intent = new Intent(this, CG_MainActivity.class);
					startActivity(intent);// 跳转到主界面
					PreferencesHelper ph = new PreferencesHelper(this,
							"LoginActivity");
					if (rememberPassword.isChecked()) {
						ph.setString("login", "1");// 记住用户密码
					} else {
						ph.setString("login", "0");
					}
					ph.setString("isLogin", "loginSuccess");
					message.what = LOGIN_SUCCESS;
					finish();
				}
			} else {
				// Any other code is shown as a wrong user name or password.
				message.what = LOGIN_FALSE;
			}
			break;

		}
		handler.sendMessage(message);
	}
	/**
	 * 后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 后退释放
		Log.i("tag", "onKeyDown");
		// This runs for every key, not only back, before the default handling. It asks
		// ActivityManagerCommon to pop everything except LoginActivity.
		managerCommon.popAllActivityExceptOne(LoginActivity.class);
		return super.onKeyDown(keyCode, event);
	}
}
