package com.weldabex.gallery.common;

import android.app.Activity;

import java.util.ArrayList;

/** 记录打开的界面，用于一键退出 */
public class ActivityManagerCommon {

	private static ActivityManagerCommon instance;
	/**
	 * Activities stay referenced here until popped.
	 */
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();

	private ActivityManagerCommon() {
	}

	public static ActivityManagerCommon getScreenManager() {
		if (instance == null) {
			instance = new ActivityManagerCommon();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** 关闭并移除该界面 */
	public void popActivity(Activity activity) {
		// An activity that is not in the list is still finished.
		activity.finish();
		mActivities.remove(activity);
	}

	/** 关闭除cls外的所有界面，cls为null时全部关闭 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Loops over a copy because popActivity removes from mActivities; the exact class test
		// means subclasses of cls are closed too.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity.getClass() != cls) {
				popActivity(activity);
			}
		}
	}
}
