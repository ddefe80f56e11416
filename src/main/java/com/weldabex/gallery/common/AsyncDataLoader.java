/*
 * Runs one backend call off the UI thread, picked by a string flag, and passes its result back to
 * the caller's callbacks. The caller passes to execute the Context (used as an Activity for the
 * dialog), the flag, an argument list, and an int type that is handed back unchanged.
 * doInBackground reads these, asks the UI thread to show a spinner dialog, then calls the matching
 * CG_CommonImpl method; any exception is stored in the shared msg. onPostExecute closes the dialog
 * and gives msg, result and type to every callback that is set. Callbacks and display settings
 * must be set before execute.
 */
package com.weldabex.gallery.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.utils.Log;

import java.util.List;

/**
 * 异步数据加载类，可方便的实现异步加载，在耗时操作的地方，实现异步加载
 */
public class AsyncDataLoader extends AsyncTask<Object, Void, Object> {
	// 当前的上下文
	private Context mContext;
	// 参数列表
	private List<Object> paramsList = null; // 参数列表
	/**
	 * Controls both creating the dialog and dismissing it in onPostExecute and onCancelled.
	 */
	private boolean showWaitingFlag = true; // 是否显示等待框
	private String showMessage = "加载中..."; // 显示内容
	private Dialog loadingDialog; // ProgressDialog
	/**
	 * A new Message has what 0, which equals MESSAGECODE, so success needs no explicit assignment;
	 * the same instance reaches both callbacks.
	 */
	private Message msg = new Message(); // 消息

	private ICallBackData callBack = null; // 异步加载调用者实现监听，并处理自己的逻辑
	private IUpdateCallBackData updatecallBack = null;

	/**
	 * Stays 0 when fewer than four params are passed.
	 */
	private int type; // 接口返回类型

	public static final int MESSAGECODE = 0;
	public static final int EXCEPTION = 1;
	// URL定义
	private String urlFlag; // 异步加载URL，
	public static final String LOGIN = "login";
	public static final String ACCOUNT = "account";

	public static final String SYNCHRONIZE = "synchronize"; // 同步
	public static final String RESTORE = "rstore";
	public static final String GETCONTACTINFO = "getcontactinfo";
	public static final String GETBACKUP = "getbackup";
	public static final String FEEDBACK = "feedback";

	public static final String SEND_SMS = "send_sms";

	// 更新账户
	public static final String UPDATE_ACCOUNT = "update_account";
	public static final String UPDATE = "update";
	public static final String GETCODE = "getcode";
	public static final String CHECK = "check";

	/**
	 * 在后台异步加载数据实现
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be a Context; with only one param urlFlag stays null, so the first equals
		// call throws inside the try and the run ends as EXCEPTION.
		if (params != null) {
			mContext = (Context) params[0];
			if (params.length >= 2)
				urlFlag = (String) params[1];
			if (params.length >= 3)
				paramsList = (List<Object>) params[2];
			// toString lets either Integer 5 or String "5" yield type 5.
			if (params.length >= 4)
				type = Integer.parseInt(params[3].toString());

		}
		// 建立与用户机的交流，来实现等待框
		publishProgress();
		Object result = null;
		try {
			// 发送短信
			if (urlFlag.equals(AsyncDataLoader.SEND_SMS)) {
				result = CG_CommonImpl.getInstance().sendSms(
						paramsList.get(0).toString(),
						paramsList.get(1).toString(),
						paramsList.get(2).toString(),
						Boolean.parseBoolean(paramsList.get(3).toString()));

			} else if (urlFlag.equals(AsyncDataLoader.SYNCHRONIZE)) {
				result = CG_CommonImpl.getInstance().backContact(
						(List) paramsList.get(0),
						(List) paramsList.get(1));// 去同步的
				Log.info("json", "result asyonc" + result);

			} else if (urlFlag.equals(AsyncDataLoader.RESTORE)) {
				result = CG_CommonImpl.getInstance().revertContact(
						paramsList.get(0).toString());// 恢复联系人
				Log.info("json", "result restore=" + result);

			} else if (urlFlag.equals(AsyncDataLoader.LOGIN)) {
				result = CG_CommonImpl.getInstance().login(
						(String) paramsList.get(0), (String) paramsList.get(1),
						(Activity) paramsList.get(2));
			} else if (urlFlag.equals(AsyncDataLoader.FEEDBACK)) {
				// Only the code of the response is returned, not the whole object.
				result = CG_CommonImpl.getInstance()
						.feedBack((String) paramsList.get(0)).getCode();
			}
			// 获取备份内容
			else if (urlFlag.equals(AsyncDataLoader.GETCONTACTINFO)) {
				result = CG_CommonImpl.getInstance().getQueryBack();
			} else if (urlFlag.equals(AsyncDataLoader.GETBACKUP)) {
				result = CG_CommonImpl.getInstance().getBackList();
			}
			// 更新软件的操作
			else if (urlFlag.equals(AsyncDataLoader.UPDATE)) {
				result = CG_CommonImpl.getInstance().checkUpdate();
			}
			// 验证验证码
			else if (urlFlag.equals(AsyncDataLoader.CHECK)) {
				// Arguments are passed in reverse list order: element 1 first, then element 0.
				result = CG_CommonImpl.getInstance().checkCode(
						paramsList.get(1).toString(),
						paramsList.get(0).toString());
			}
			// 获取验证码
			else if (urlFlag.equals(AsyncDataLoader.GETCODE)) {
				result = CG_CommonImpl.getInstance().getCode(
						paramsList.get(0).toString());
			}
			// 判断是否更新用户信息
			else if (urlFlag.equals(AsyncDataLoader.ACCOUNT)) {
				result = CG_CommonImpl.getInstance().isAccountCheck(
						(String) paramsList.get(0));
				Log.info("account", result + "=1=");
			}
			// 账户更新操作
			else if (urlFlag.equals(AsyncDataLoader.UPDATE_ACCOUNT)) {
				// paramsList.get(1) must be an Integer, not just any number, or the cast throws.
				result = CG_CommonImpl.getInstance().updateAccountCheck(
						(String) paramsList.get(0),
						(Integer) paramsList.get(1)).getCode();
				Log.info("account", result + "=100=");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = EXCEPTION;
			msg.obj = e;
		}
		return result;
	}

	/**
	 * 后台数据处理完后
	 */
	@Override
	protected void onPostExecute(Object result) {
		try {
			// isShowing is checked because no dialog exists when the flag was off or the context
			// was null.
			if (showWaitingFlag && loadingDialog != null
					&& loadingDialog.isShowing()) {
				loadingDialog.dismiss();

			}
			if (callBack != null) {
				callBack.handleData(msg, result, type);
			}
			// Both callbacks may be set; each receives the same msg, result and type.
			if (updatecallBack != null) {
				updatecallBack.handleUpdateData(msg, result, type);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showWaitingFlag && loadingDialog != null
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 等待框实现
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		if (showWaitingFlag && mContext != null) {
			// The context is cast to Activity, so a non-Activity Context fails here whenever the
			// waiting flag is on.
			loadingDialog = getDialog((Activity) mContext, showMessage);
			loadingDialog.show();
		}
	}

	/**
	 * 由异步加载调用者实现此回调，来实现自己的与业务相关的逻辑.
	 * 
	 */
	public interface ICallBackData {
		public void handleData(Message msg, Object result, int type);
	}

	public void setCallBack(ICallBackData cb) {
		this.callBack = cb;
	}

	public void setUpCallBack(IUpdateCallBackData update_cb) {
		this.updatecallBack = update_cb;
	}

	private ProgressDialog getDialog(Activity act, String message) {
		ProgressDialog dialog = new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		return dialog;
	}

	// /setting...
	public boolean isShowWaitingFlag() {
		return showWaitingFlag;
	}

	public void setShowWaitingFlag(boolean showWaitingFlag) {
		this.showWaitingFlag = showWaitingFlag;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

	public interface IUpdateCallBackData {
		public void handleUpdateData(Message msg, Object result, int type);
	}
}
