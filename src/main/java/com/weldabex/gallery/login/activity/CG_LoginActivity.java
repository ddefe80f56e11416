/*
 * Splash screen that picks where to go next from saved preferences, then plays a three-second
 * fade-in and acts on that choice when it ends. The choice is kept in tag: 1 opens VerifyActivity,
 * 2 opens the main screen, 4 opens the login screen, and any other value only finishes this
 * screen. On the very first run the guide is started at once instead, and tag stays 0.
 */
package com.weldabex.gallery.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.CG_MainActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.logic.CG_CommonImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class CG_LoginActivity extends CG_BaseActivity implements
		AsyncDataLoader.ICallBackData {
		private PreferencesHelper preferencesHelper;
		private String accout;
		private String password;
	// 获取是否是第一次运行
		private String FisrtRun;
		private int tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesHelper = new PreferencesHelper(this, "login");/* 获取用户信息 */
		// This value is empty until the guide has been shown once; it is then set to havenRun.
		FisrtRun=preferencesHelper.getString("fisrtrun", "");

		Log.i("tag","tag5");
		// 1 判断是否记住过用户了密码 第1次运行
		if (isRemmenberPassword()) {
			// if true 此次是否有网络验证
			if (CG_CommonImpl.getInstance().isAccountCheck(
					preferencesHelper.getString("phoneNum", ""))) {
				// 需要验证
				// 网络验证
				List<Object> paramList = new ArrayList<Object>();
				// Remembered login whose saved number needs a check: a code request is sent in the
				// background and the verify screen follows the animation. handleData does nothing
				// with the request's result.
				paramList.add(preferencesHelper.getString("phoneNum", ""));// 手机号 号码
				paramList.add(this);
				AsyncDataLoader async = new AsyncDataLoader();// 启动线程去获取数据
				async.setShowMessage("");
				async.execute(this, "getcode", paramList);
				async.setCallBack(this);
				tag=1;
			} else {
				// 不需要验证 直接跳到 主页面
				tag=2;
				Log.i("tag","tag2");
			}
			Log.i("tag","tag1");
		} else {
			// 判断是否是第一次运行
			if(FisrtRun==null||"".equals(FisrtRun))
			{
				// First run with no remembered login: the guide opens at once, before the welcome
				// animation, and the flag is written so that later runs go to the login screen.
				Intent guideIntent=new Intent(this,GuideActivity.class);
				startActivity(guideIntent);
				preferencesHelper.setString("fisrtrun","havenRun");
				Log.i("tag","t11");
			}else
			{
				tag=4;
				Log.i("tag","tag333");
			}
			Log.i("tag","tag3");
		}
		// 欢迎动画
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_login);
		ImageView iv = (ImageView) findViewById(R.id.login_welcome);
		// Fades the logo from 10% to full opacity over 3000 ms. The screen change waits for the
		// end of this animation.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(3000);
		iv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch (tag) {
				case 1:
					Intent verifyIntent= new Intent(CG_LoginActivity.this,
							VerifyActivity.class);
					startActivity(verifyIntent);
					break;
				case 2:
					Intent it = new Intent(CG_LoginActivity.this,
							CG_MainActivity.class);
					startActivity(it);//主页面
					break;

				case 4:
					Intent loginIntent=new Intent(CG_LoginActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);//登陆页面
					break;

				default:
					break;
				}

				Log.i("tag",tag+"==");
				// The splash screen finishes in every case, including tag 0.
				finish();
			}
		});
	}

	/**
	 * 是否记住过用户的密码
	 * 
	 * @return
	 */
	private boolean isRemmenberPassword() {
		// Reads the LoginActivity preference file. LoginActivity writes login = 1 there after a
		// successful login with the remember box ticked, and 0 otherwise; a missing key counts as
		// 0.
		PreferencesHelper ph = new PreferencesHelper(this, "LoginActivity");// 记住我的密码sharePreferens
		boolean tag = false;
		if (ph.getString("login", "0").equals("1"))// 没有默认为0
		{
			tag = true;
		} else {
			tag = false;
		}
		Log.i("tag","tag6");
		return tag;
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		
	}
}
