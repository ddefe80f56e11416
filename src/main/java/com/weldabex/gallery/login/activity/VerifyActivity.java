/*
 * Code-entry screen reached from the splash screen. The typed code and the phone number saved
 * under phoneNum in the login preference file are sent in the background as a check request,
 * tagged with the OK button id. On code 0000 the main screen opens, any other code shows a failure
 * toast, and a null result does nothing. The activity registers with ActivityManagerCommon in
 * onCreate, and cancel uses that same manager.
 */
package com.weldabex.gallery.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.CG_MainActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.ActivityManagerCommon;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.bean.Base;
import com.weldabex.gallery.view.myToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码方式登陆
 */
public class VerifyActivity extends CG_BaseActivity implements
		View.OnClickListener, AsyncDataLoader.ICallBackData {
	private Button okBtn;
	private Button cancel;
	private TextView title;
	private EditText verifyText;
	private PreferencesHelper preferencesHelper;
	private ActivityManagerCommon managerCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verify);
		initView();
		managerCommon = ActivityManagerCommon.getScreenManager();
		managerCommon.pushActivity(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.top_title_tv);
		title.setText("登录验证");
		okBtn = (Button) findViewById(R.id.verify_okBtn);
		okBtn.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.verify_cancel);
		cancel.setOnClickListener(this);
		verifyText = (EditText) findViewById(R.id.verify_edit);
		preferencesHelper = new PreferencesHelper(this, "login");// 获取登录信息
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_okBtn:
			// The code is sent as typed, even when it is empty.
			String verdict = verifyText.getText().toString();
			List<Object> paramList = new ArrayList<Object>();
			paramList.add(verdict);
			paramList.add(preferencesHelper.getString("phoneNum", ""));
			paramList.add(this);
			AsyncDataLoader async = new AsyncDataLoader();
			async.setShowMessage("验证中....");
			async.execute(this, "check", paramList, R.id.verify_okBtn);
			async.setCallBack(this);
			break;

		case R.id.verify_cancel:
			// Removes this screen from the manager first, then calls popAllActivityExceptOne with
			// null as the activity to keep.
			managerCommon.popActivity(this);//消除本页面
			managerCommon.popAllActivityExceptOne(null);

			Log.i("tag", "onClick");
			break;
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		switch (type) {
		case R.id.verify_okBtn:
			Base baseResult = (Base) result;
			if (null != baseResult) {
				if (baseResult.getCode().equals("0000")) {
					Intent intent = new Intent(this, CG_MainActivity.class);
					// This screen is not finished after the main screen is opened.
					startActivity(intent);
				} else {
					myToast.toast(this, "验证失败", Toast.LENGTH_LONG);
					return;
				}
			}
			break;
		}
	}
}
