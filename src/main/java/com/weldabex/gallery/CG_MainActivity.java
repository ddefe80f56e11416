package com.weldabex.gallery;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.weldabex.gallery.activity.CardManageActivity;
import com.weldabex.gallery.activity.ContactListActivity;
import com.weldabex.gallery.activity.SmsGuidActivity;
import com.weldabex.gallery.activity.SynchronizeActivity;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.setting.activity.SettingActivity;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.TabHost;

/**
 * 登录后的主界面：联系人、短信、同步、名片、更多五个标签
 */
public class CG_MainActivity extends ActivityGroup {
	/**
	 * Static handle so the tab activities can reach this group; each onCreate replaces it and
	 * nothing here clears it.
	 */
	public static CG_MainActivity instance;
	private TabHost mTabHost;
	private View mTabs;
	private View mBottomOption;
	private Button mConfirmBtn;
	private Button mSelectAllBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		// Loaded before any tab is added, so requests from the tabs carry the saved token; with no
		// saved token it stays "".
		StaticData.TOKENID = new PreferencesHelper(this, "").getString("token", "");
		mTabs = findViewById(R.id.tabs);
		mBottomOption = findViewById(R.id.bottom_option_btn);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mSelectAllBtn = (Button) findViewById(R.id.select_all);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Tab contents run as child activities of this group, which needs its local activity
		// manager.
		mTabHost.setup(getLocalActivityManager());
		addTab("contact", getString(R.string.label_contact), R.drawable.tab_contact, ContactListActivity.class);
		addTab("mms", getString(R.string.label_mms), R.drawable.tab_mms, SmsGuidActivity.class);
		addTab("synchronize", getString(R.string.label_synchronize), R.drawable.tab_synchronize, SynchronizeActivity.class);
		addTab("card", getString(R.string.label_card), R.drawable.tab_card, CardManageActivity.class);
		addTab("more", "更多", R.drawable.tab_more, SettingActivity.class);
		// 联系人界面创建时要取到确定和全选按钮，所以按钮先于标签界面准备好
		mTabHost.setCurrentTab(0);
	}

	private void addTab(String tag, CharSequence label, int icon, Class<?> cls) {
		mTabHost.addTab(new TabHost.TabSpec(tag, label, getResources()
				.getDrawable(icon), new Intent(this, cls)));
	}

	public Button getConfirmBtn() {
		return mConfirmBtn;
	}

	public Button getSelectAllBtn() {
		return mSelectAllBtn;
	}

	/**
	 * 联系人群组模式：标签栏换成确定/全选按钮
	 */
	public void hideTab() {
		mTabs.setVisibility(View.GONE);
		mBottomOption.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses hideTab.
	 */
	public void showTab() {
		mBottomOption.setVisibility(View.GONE);
		mTabs.setVisibility(View.VISIBLE);
	}

	/**
	 * 群组模式下返回键不传给标签界面，而是通知联系人列表退出群组模式
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up event are consumed so neither reaches the tab; the broadcast
		// goes out only once, on release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ContactListActivity.isGroup) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				sendBroadcast(new Intent(ContactListActivity.ACTION_NAME));
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
