/*
 * Feedback form: the submit button sends the typed text in the background as a feedback request,
 * tagged with the button id, and handleData uses that id to choose how to handle the result. A
 * success toast closes the screen; the top-bar back button just finishes it.
 */
package com.weldabex.gallery.login.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.AsyncDataLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends CG_BaseActivity implements View.OnClickListener,
		AsyncDataLoader.ICallBackData {
	private Button leftBtn;
	private Button commitBtn;
	private TextView title;
	private EditText edit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.top_title_tv);
		title.setText("通讯百宝箱");

		leftBtn = (Button) findViewById(R.id.btn_topbar_left);
		leftBtn.setVisibility(android.view.View.VISIBLE);
		leftBtn.setText("返回");
		leftBtn.setBackgroundResource(R.drawable.top_button_back);
		leftBtn.setOnClickListener(this);
		edit=(EditText)findViewById(R.id.edit_feedback);
		commitBtn =(Button)findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			// Only a completely empty field is refused; text made only of spaces is still sent.
			if(edit.getText().toString().equals(""))
			{
				Toast.makeText(this, "请先输入内容！", Toast.LENGTH_LONG).show();
			}else
			{
				// The parameter list holds only the text; unlike the login requests, no phone
				// number or activity is added.
				List<Object> paramList = new ArrayList<Object>();
				paramList.add(edit.getText().toString());
				AsyncDataLoader async=new AsyncDataLoader();
				async.setShowMessage("提交中....");
				async.execute(this, "feedback", paramList,R.id.commit_btn);
				async.setCallBack(this);
			}
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		}
		
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		switch(type)
		{
		case R.id.commit_btn:
			// "0000" is taken as success. Any other code is shown as a need to log in first, and so
			// is a null result.
			if("0000".equals(result))
			{
				Toast.makeText(this, "提交成功，感谢您的评价！", Toast.LENGTH_LONG).show();
				finish();
			}else
			{
				Toast.makeText(this, "请先登录后再评论！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
