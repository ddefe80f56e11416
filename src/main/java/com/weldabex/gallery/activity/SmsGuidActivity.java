/*
 * Shows a screen whose button opens SendSmsActivity, and on creation starts a worker thread that
 * reads the cloud backup list through CG_CommonImpl. A "1005" code is passed to the main-thread
 * handler as a message with arg2 = SMS_CHECK, which shows a dialog with id 1. Any other code
 * stores the first entry's count under "cloud_count" in the "smstable" preferences. The dialog's
 * buttons lead to LoginActivity or close this screen.
 */
package com.weldabex.gallery.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.ActivityManagerCommon;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.bean.BackList;
import com.weldabex.gallery.json.bean.BackListResult;
import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.login.activity.LoginActivity;

import java.util.ArrayList;

public class SmsGuidActivity extends CG_BaseActivity implements DialogBtnInterface{
	private TextView mTitleText;
	private Button mSendSms;
	private PreferencesHelper preferencesHelper;
	private DialogCommon dialogCommon;
	private static final int SMS_CHECK=4;
	private CG_CommonImpl instance;
	private ActivityManagerCommon managerCommon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsguid);
		initWidget();
		// Must run before initServer, because the worker thread there reads instance and
		// preferencesHelper.
		intidata();
		initServer();
	}
	private void initWidget(){
		
		mTitleText=(TextView) findViewById(R.id.top_title_tv);
		mTitleText.setText("发短信");
		mSendSms=(Button) findViewById(R.id.send_guid);
		mSendSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(SmsGuidActivity.this,SendSmsActivity.class);
				startActivity(intent);
			}
		});
	}	
	private void intidata(){
		this.preferencesHelper=new PreferencesHelper(this, "smstable");
		managerCommon=ActivityManagerCommon.getScreenManager();
		instance=CG_CommonImpl.getInstance();
	}
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread and may
	 * show a dialog posted from the worker thread.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only SMS_CHECK messages are handled; any other arg2 is dropped.
			if(msg.arg2==SMS_CHECK){//密码过期，重新登录
				// The trailing 1 is the dialog id that okBtn and cancelBtn switch on.
				dialogCommon=new DialogCommon(SmsGuidActivity.this, SmsGuidActivity.this, "密码已过期，请重新登录", "确定","取消", 1);
				dialogCommon.show();
			}
				
		}
	};
	private void initServer(){
		new Thread(){
			public void run(){
				BackListResult result=instance.getQueryBack();
				// A null result or null code leaves the stored count unchanged.
				if(result==null)
					return;
				if(result.getCode()==null)
				{
					return;
				}
				else if(result.getCode().equals("1005")){
						Message message=handler.obtainMessage();	    						
						message.arg2=SMS_CHECK;
						message.sendToTarget();
				}
				else{
					if(result.getBody()==null||result.getBody().size()==0)
					{
						// A missing or empty body resets the cached count to 0.
						preferencesHelper.setInt("cloud_count", 0);
						return;
					}
					ArrayList<BackList> record=result.getBody();
					// Only the first entry is read; its count string is parsed as a decimal int,
					// so "12" is stored as 12.
					preferencesHelper.setInt("cloud_count", Integer.valueOf(record.get(0).getCount()));
				}
				
			}
		}.start();
	}
	@Override
	public void okBtn(DialogCommon dialogCommon) {
		switch(dialogCommon.getId())
		{
		case 1:
			// This screen is registered with the activity manager before the login screen is
			// started.
			managerCommon.pushActivity(SmsGuidActivity.this);
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void cancelBtn(DialogCommon dialogCommon) {
		switch(dialogCommon.getId())
		{
		case 1:
			// Cancelling the expired-password dialog closes this screen.
			finish();
			break;
		}		
	}
	@Override
	public void confirmText(DialogInterface dialogInterface,
			String confirmContent) {
		
	}
	
}
