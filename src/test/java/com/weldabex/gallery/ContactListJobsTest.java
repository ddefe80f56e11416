package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.Groups;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.activity.CardManageActivity;
import com.weldabex.gallery.activity.ContactDetailActivity;
import com.weldabex.gallery.activity.ContactListActivity;
import com.weldabex.gallery.activity.SmsGuidActivity;
import com.weldabex.gallery.activity.SynchronizeActivity;
import com.weldabex.gallery.setting.activity.SettingActivity;
import com.weldabex.gallery.stubs.StubContactsProvider;
import com.weldabex.gallery.view.IndicatorGroup;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.ScrollTabItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactListJobsTest {

	/**
	 * Set by openList and shared by the helpers below.
	 */
	private CG_MainActivity main;
	private ContactListActivity contacts;
	private ListView list;
	private ViewGroup groupTabs;

	@Test
	public void mainWindowHasFiveTabsEachShowingItsScreen() throws Exception {
		// Login leaves the contact list as the current screen, as openList relies on.
		TestSupport.startStandIns();
		main = TestSupport.loginToMain("13800138000", "123456");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
		List<String> labels = Arrays.asList("联系人", "短信", "同步", "名片", "更多");
		int[] icons = { R.drawable.tab_contact, R.drawable.tab_mms, R.drawable.tab_synchronize, R.drawable.tab_card, R.drawable.tab_more };
		Class<?>[] screens = { ContactListActivity.class, SmsGuidActivity.class, SynchronizeActivity.class, CardManageActivity.class,
				SettingActivity.class };
		assertEquals(5, tabs.getChildCount());
		// Walking from the last tab down means every click moves off the current tab, so each pass
		// checks a real switch.
		for (int i = 4; i >= 0; i--) {
			IndicatorGroup indicator = (IndicatorGroup) tabs.getChildAt(i);
			assertEquals(labels.get(i), indicator.getTitleView().getText().toString());
			assertEquals(icons[i], shadowOf(indicator.getIconView().getDrawable()).getCreatedFromResId());
			indicator.performClick();
			idle();
			assertTrue(screens[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
			assertTrue(indicator.isSelected());
			ViewGroup content = (ViewGroup) main.findViewById(R.id.tabcontent);
			// The tab's screen is hosted inside the main window as the first child of tabcontent.
			assertEquals(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), content.getChildAt(0));
		}
	}

	@Test
	public void contactListShowsSectionsFiltersGroupsAndOpensDetail() throws Exception {
		ContentResolver cr = start();
		addFriendsGroup(cr);
		StubContactsProvider.addContact(cr, "张三", "同学", "13700000001");
		StubContactsProvider.addContact(cr, "Alice", null, "13700000002", "13700000012");
		StubContactsProvider.addContact(cr, "李四", "同学", "13700000003");
		StubContactsProvider.addContact(cr, "bob", null, "13700000004");
		StubContactsProvider.addContact(cr, "O'Neil", null, "13700000005");
		StubContactsProvider.addContact(cr, "王五", "Friends", "13700000006");
		StubContactsProvider.addContact(cr, "阿明", null, "13700000007");
		openList(7);

		List<String> rows = rows();
		// Alice sorts second in section A, after 阿明, so her row has no letter. Either of her two
		// numbers may show. Removing her leaves a list that can be compared exactly.
		assertTrue(rows.remove(1).matches("Alice/137000000[01]2"));
		assertEquals(Arrays.asList("A 阿明/13700000007", "B bob/13700000004", "L 李四/13700000003", "O O'Neil/13700000005",
				"W 王五/13700000006", "Z 张三/13700000001"), rows);
		View first = list.getChildAt(0);
		assertEquals(R.drawable.default_contact_photo,
				shadowOf(((ImageView) first.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());

		// the letter bar: a touch on B jumps to bob and shows B over the list until the finger lifts
		View letters = contacts.findViewById(R.id.sectionIndex);
		// The bar is taken as 27 equal bands with band 2 being B, and the half aims at the band's
		// centre. For example, a 540-pixel bar gives y = 2.5 * 540 / 27 = 50.
		float y = (2 + 0.5f) * letters.getHeight() / 27;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		// bob is row 2, after 阿明 and Alice.
		assertEquals(2, list.getFirstVisiblePosition());
		TextView overlay = overlay();
		assertEquals("B", overlay.getText().toString());
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		// The overlay is not gone at once, so this waits.
		waitFor(() -> overlay.getVisibility() == View.GONE);

		EditText filter = ((IphoneClearEditText) contacts.findViewById(R.id.contact_filter)).getEditText();
		// The quote is matched as text, leaving only O'Neil. Filtered rows carry no letter.
		filter.setText("O'");
		waitFor(() -> list.getCount() == 1);
		assertEquals(Arrays.asList("O'Neil/13700000005"), rows());
		// A number fragment filters too. Only 13700000004 contains it.
		filter.setText("0000004");
		waitFor(() -> list.getCount() == 1 && rows().get(0).startsWith("bob"));
		filter.setText("");
		waitFor(() -> list.getCount() == 7);

		ScrollTabItem classmates = tab("同学");
		assertTrue(classmates.getWidth() > 0 && classmates.getHeight() > 0);
		// Showing the badge must relayout the tab so the badge gets its measured height.
		classmates.setCountText(3);
		classmates.setCountTextVisibility(View.VISIBLE);
		View badge = classmates.getChildAt(1);
		waitFor(() -> !classmates.isLayoutRequested());
		assertEquals(badge.getMeasuredHeight(), badge.getHeight());
		classmates.performClick();
		waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("L 李四/13700000003", "Z 张三/13700000001"), rows());
		// The system group inserted as "Friends" appears under the title 朋友.
		ScrollTabItem friends = tab("朋友");
		assertTrue(friends.isSystemGroup());
		friends.performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals(Arrays.asList("W 王五/13700000006"), rows());

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent detail = TestSupport.nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 王五 was the sixth contact added, and the extras carry the tab title as shown.
		assertEquals("6", detail.getStringExtra("contactId"));
		assertEquals("朋友", detail.getStringExtra("groupName"));
	}

	@Test
	public void groupModeAddsAndRemovesGroupsAndMembers() throws Exception {
		ContentResolver cr = start();
		StubContactsProvider.addContact(cr, "张三", "同学", "13700000001");
		StubContactsProvider.addContact(cr, "Alice", null, "13700000002");
		StubContactsProvider.addContact(cr, "李四", "同学", "13700000003");
		StubContactsProvider.addContact(cr, "bob", null, "13700000004");
		openList(4);

		// This enters group mode: the main tabs hide and the bottom confirm bar shows.
		contacts.findViewById(R.id.top_btn_left).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_option_btn).getVisibility());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.group_button).getVisibility());
		assertEquals(View.VISIBLE, groupButton(2).getVisibility());

		assertEquals("请输入分组名称", addGroup(""));
		assertEquals("该分组已存在", addGroup("同学"));
		// A new group checks the first tab: its list (all, none being in it) and buttons show.
		waitFor(() -> tab("同学") != null);
		tab("同学").performClick();
		waitFor(() -> list.getCount() == 2);
		addGroup("驴友");
		waitFor(() -> tab("驴友") != null && list.getCount() == 4);
		// Confirm is not clickable right after a group is added.
		assertFalse(main.getConfirmBtn().isClickable());

		// add mode: the new group's non-members are listed
		tab("驴友").performClick();
		waitFor(() -> list.getCount() == 4);
		main.getConfirmBtn().performClick();
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		// Positions 0 and 2 are Alice and 李四. Add mode then lists only the remaining non-members.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals("确定(2)", main.getConfirmBtn().getText().toString());
		main.getConfirmBtn().performClick();
		assertEquals("已添加到分组", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("B bob/13700000004", "Z 张三/13700000001"), rows());

		// remove mode: its members are listed; select all and confirm empties it
		contacts.findViewById(R.id.remove_from_group).performClick();
		// Remove mode lists the members Alice and 李四.
		waitFor(() -> list.getCount() == 2 && rows().get(0).startsWith("A Alice"));
		main.getSelectAllBtn().performClick();
		assertEquals("确定(2)", main.getConfirmBtn().getText().toString());
		main.getConfirmBtn().performClick();
		assertEquals("已从分组中移除", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getCount() == 0);

		// groupButton(1) is the remove button. Its dialog asks for confirmation.
		groupButton(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab("驴友") == null);
		assertFalse(main.getConfirmBtn().isClickable());
		// Rows marked deleted are left out, so a group that is only marked deleted also passes.
		Cursor groups = cr.query(Groups.CONTENT_URI, null, Groups.TITLE + "='驴友' AND " + Groups.DELETED + "=0", null, null);
		assertEquals(0, groups.getCount());
		groups.close();

		// a system group and the first tab cannot be removed
		addFriendsGroup(cr);
		waitFor(() -> tab("朋友") != null);
		tab("朋友").performClick();
		groupButton(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("系统分组不能删除", ShadowToast.getTextOfLatestToast());
		// The first tab is not a group, so removing asks for one to be chosen.
		groupTabs.getChildAt(0).performClick();
		groupButton(1).performClick();
		assertEquals("请先选择要删除的分组", ShadowToast.getTextOfLatestToast());

		// Back on the main window leaves group mode
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(ContactListActivity.isGroup);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottom_option_btn).getVisibility());
		assertEquals("联系人", ((TextView) contacts.findViewById(R.id.top_title_tv)).getText().toString());
		// Row checkboxes hide again once group mode ends.
		waitFor(() -> list.getCount() == 4 && list.getChildAt(0).findViewById(R.id.selectView).getVisibility() == View.GONE);
	}

	private static ContentResolver start() throws Exception {
		TestSupport.startStandIns();
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A system group as an account makes it: system_id Friends, titled by the app through StaticData.mConvertName. */
	private static void addFriendsGroup(ContentResolver cr) {
		ContentValues friends = new ContentValues();
		friends.put(Groups.TITLE, "Friends");
		friends.put(Groups.SYSTEM_ID, "Friends");
		cr.insert(Groups.CONTENT_URI, friends);
	}

	/**
	 * This logs in anew each time. The list and the group tabs fill asynchronously, so it waits
	 * for the row count, at least one laid-out row and the tabs.
	 */
	private void openList(int count) throws Exception {
		main = TestSupport.loginToMain("13800138000", "123456");
		contacts = (ContactListActivity) main.getLocalActivityManager().getCurrentActivity();
		list = (ListView) contacts.findViewById(R.id.contact_list);
		groupTabs = (ViewGroup) contacts.findViewById(R.id.VScrollTab);
		waitFor(() -> list.getCount() == count && list.getChildCount() > 0 && groupTabs.getChildCount() > 0);
	}

	/** Each row as the adapter binds it: "letter name/number", the letter only on a section's first row. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh, so rows scrolled off screen are included too.
			View row = list.getAdapter().getView(i, null, list);
			TextView head = (TextView) row.findViewById(R.id.indexHead);
			CharSequence name = ((TextView) row.findViewById(R.id.name)).getText();
			rows.add((head.getVisibility() == View.VISIBLE ? head.getText() + " " : "") + name + "/"
					+ ((TextView) row.findViewById(R.id.number)).getText());
		}
		return rows;
	}

	/**
	 * Returns null when no tab has the title, and callers wait on that. The add and remove buttons
	 * are not ScrollTabItems, so they are skipped.
	 */
	private ScrollTabItem tab(String title) {
		for (int i = 0; i < groupTabs.getChildCount(); i++) {
			View child = groupTabs.getChildAt(i);
			if (child instanceof ScrollTabItem && title.equals(((ScrollTabItem) child).getGroupName())) {
				return (ScrollTabItem) child;
			}
		}
		return null;
	}

	/** The add (2) and remove (1) buttons at the end of the group tabs. */
	private View groupButton(int fromEnd) {
		return groupTabs.getChildAt(groupTabs.getChildCount() - fromEnd);
	}

	/**
	 * Returns the latest toast. That is an earlier toast if this add shows none.
	 */
	private String addGroup(String name) {
		groupButton(2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_editText)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The letter overlay is a separate window. This returns the first visible TextView window, or
	 * null when none is visible.
	 */
	private static TextView overlay() {
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
				return (TextView) view;
			}
		}
		return null;
	}

	/**
	 * Runs only queued main-thread tasks. Work on background threads needs waitFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
