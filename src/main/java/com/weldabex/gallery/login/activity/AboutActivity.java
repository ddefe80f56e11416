/*
 * Shows the about screen and fills one label with the app's code size. onCreate registers the
 * activity with ActivityManagerCommon and starts the size query. The package manager reports back
 * to PkgSizeObserver off the main thread, and the observer hands the PackageStats to mHandler in a
 * Bundle. mHandler then formats codeSize with formatFileSize and sets the label on the main
 * thread.
 */
package com.weldabex.gallery.login.activity;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.ActivityManagerCommon;

import java.lang.reflect.Method;

/**
 * 关于我们
 */
public class AboutActivity extends CG_BaseActivity {

	private TextView mInfoSize;
	private static final String ATTR_PACKAGE_STATS = "PackageStats";
	private TextView title;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		title = (TextView) findViewById(R.id.top_title_tv);
		title.setText("了解更多");
		ActivityManagerCommon amc = ActivityManagerCommon.getScreenManager();
		amc.pushActivity(this);
		mInfoSize = (TextView) findViewById(R.id.logo_right_01);
		getpkginfo("com.weldabex.gallery");
		back = (Button) findViewById(R.id.top_btn_left);
		back.setText("返回");
		// The back button gets a listener that finishes the screen, but it is hidden, so it cannot
		// be tapped.
		back.setVisibility(android.view.View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * 
	 * @param pkg
	 *            程式包名
	 */
	public void getpkginfo(String pkg) {
		// getPackageSizeInfo is not part of the public PackageManager API, so it is looked up by
		// reflection. If the lookup or the call throws, the exception is dropped and the label
		// keeps its layout text.
		PackageManager pm = getPackageManager();
		Method getPackageSizeInfo;
		try {
			getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, pkg, new PkgSizeObserver());
		} catch (Exception ex) {
		}
	}

	/**
	 * 
	 * 获得该包占用的内存空间大小
	 * 
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {

		/***** 回调函数 **** PackageStats pStats 的结构 如下 public String packageName //包名 public long
		 * cacheSize //缓存大小 public long codeSize //软件大小 public long dataSize //应用程序大小
		 * public long externalCacheSize public long externalCodeSize public long
		 * externalDataSize public long externalMediaSize public long
		 * externalObbSize **************************/
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// This runs on a binder thread rather than the UI thread, so the stats go through
			// mHandler instead of touching the view here. The stats are forwarded whether or not
			// succeeded is true.
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);

		}

	};

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String infoString = "";
				PackageStats newPs = (PackageStats) msg.getData().getParcelable(
						ATTR_PACKAGE_STATS);
				if (newPs != null) {
					infoString = "软件大小：" + formatFileSize(newPs.codeSize);
				}
				mInfoSize.setText(infoString);
			}

				break;

			default:
				break;
			}
		};

	};

	/**
	 * Formats a byte count with two decimals in 1024-based GB, MB or KB, or as whole bytes below
	 * 1024. "000" is appended so that cutting two places past the point never runs short. For
	 * 1536, the quotient is 1.5 and the point is at index 1, so "1.5000" is cut to four
	 * characters, giving "1.50KB". For 1048576 the result is "1.00MB".
	 */
	public static String formatFileSize(long length) {
		String result = null;
		int sub_string = 0;
		if (length >= 1073741824) {
			sub_string = String.valueOf((float) length / 1073741824).indexOf(
					".");
			result = ((float) length / 1073741824 + "000").substring(0,
					sub_string + 3)
					+ "GB";
		} else if (length >= 1048576) {
			sub_string = String.valueOf((float) length / 1048576).indexOf(".");
			result = ((float) length / 1048576 + "000").substring(0,
					sub_string + 3)
					+ "MB";
		} else if (length >= 1024) {
			sub_string = String.valueOf((float) length / 1024).indexOf(".");
			result = ((float) length / 1024 + "000")
					.substring(0, sub_string + 3) + "KB";
		} else if (length < 1024)
			result = Long.toString(length) + "B";

		return result;

	}
}
