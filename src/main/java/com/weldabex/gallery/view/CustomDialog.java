package com.weldabex.gallery.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.weldabex.gallery.R;

/**
 * 群发短信的进度框：已发送条数 / 总条数
 */
public class CustomDialog extends Dialog {
	/**
	 * These are static, so each new dialog overwrites them with its own views.
	 */
	public static TextView mSignTextView;
	public static TextView mCountTextView;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_dialog);
		mSignTextView = (TextView) findViewById(R.id.custom_dialog_text);
		mCountTextView = (TextView) findViewById(R.id.custom_dialog_count);
	}
}
