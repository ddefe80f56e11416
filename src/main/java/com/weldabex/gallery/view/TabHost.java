package com.weldabex.gallery.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldabex.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签页：标签指示放在tabs中，当前标签的界面由LocalActivityManager启动后放入tabcontent
 */
public class TabHost extends LinearLayout {
	private ViewGroup mTabs;
	private ViewGroup mTabContent;
	private LocalActivityManager mLocalActivityManager;
	private List<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
	private int mCurrentTab = -1;

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This must run after the layout's children are inflated, and before addTab or setCurrentTab.
	 */
	public void setup(LocalActivityManager localActivityManager) {
		mTabs = (ViewGroup) findViewById(R.id.tabs);
		mTabContent = (ViewGroup) findViewById(R.id.tabcontent);
		mLocalActivityManager = localActivityManager;
	}

	public void addTab(TabSpec spec) {
		// The index is both the indicator's child position in tabs and the spec's position in
		// mTabSpecs. Tabs are never removed, so both must only ever be appended to.
		final int index = mTabSpecs.size();
		IndicatorGroup indicator = (IndicatorGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.tab_indicator, mTabs, false);
		// 指示在加入窗口时读取标签的图标和名称
		indicator.setTabSpec(spec);
		indicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		// Zero width with weight 1 splits the width equally among indicators.
		mTabs.addView(indicator, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		mTabSpecs.add(spec);
	}

	/**
	 * 启动（或恢复）该标签的界面并替换tabcontent中的内容
	 */
	public void setCurrentTab(int index) {
		// Clicking the current tab again does not restart or re-add its screen.
		if (index == mCurrentTab) {
			return;
		}
		TabSpec spec = mTabSpecs.get(index);
		// The tag identifies the activity within the LocalActivityManager, so each tab's tag must
		// be distinct.
		View view = mLocalActivityManager.startActivity(spec.mTag, spec.mIntent)
				.getDecorView();
		mTabContent.removeAllViews();
		mTabContent.addView(view, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// -1 means no tab has been shown yet, so there is no indicator to deselect.
		if (mCurrentTab >= 0) {
			mTabs.getChildAt(mCurrentTab).setSelected(false);
		}
		mTabs.getChildAt(index).setSelected(true);
		mCurrentTab = index;
	}

	/**
	 * 一个标签：名称、图标和要启动的界面
	 */
	public static class TabSpec {
		private String mTag;
		private CharSequence mLabel;
		private Drawable mIcon;
		private Intent mIntent;

		public TabSpec(String tag, CharSequence label, Drawable icon, Intent intent) {
			mTag = tag;
			mLabel = label;
			mIcon = icon;
			mIntent = intent;
		}

		public CharSequence getLabel() {
			return mLabel;
		}

		public Drawable getIcon() {
			return mIcon;
		}

		public void setIcon(Drawable icon) {
			mIcon = icon;
		}
	}
}
