package com.weldabex.gallery.login.activity;

import android.os.Bundle;
import android.view.View;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.logic.CG_CommonImpl;

/**
 * 注册：发送开通短信
 */
public class RegisterActivity extends CG_BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap calls register again; nothing here blocks repeated taps.
				CG_CommonImpl.getInstance().register(RegisterActivity.this);
			}
		});
	}
}
