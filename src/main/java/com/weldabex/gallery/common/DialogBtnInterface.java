package com.weldabex.gallery.common;

import android.content.DialogInterface;

/**
 * 自定义Dialog时，用户需要实现此监听类
 */
public interface DialogBtnInterface {
	// 确定回调
	public void okBtn(DialogCommon dialog);

	// 取消回调
	public void cancelBtn(DialogCommon dialog);

	// 确定回调，包含文本
	public void confirmText(DialogInterface dialog, String text);
}
