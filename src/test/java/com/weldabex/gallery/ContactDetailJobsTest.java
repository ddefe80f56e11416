package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.activity.ContactDetailActivity;
import com.weldabex.gallery.activity.ContactListActivity;
import com.weldabex.gallery.activity.EditContactGroup;
import com.weldabex.gallery.activity.SendSmsActivity;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.stubs.StubContactsProvider;
import com.weldabex.gallery.view.ContactItemGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailJobsTest {

	private ContentResolver cr;
	private long zhang;
	private CG_MainActivity main;
	private ListView list;

	/** 张三: two mobiles, work and home numbers, an email, an alias, groups 同学 and 驴友; Alice: one number. */
	@Before
	public void contacts() throws Exception {
		TestSupport.startStandIns();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		// This contact gives group 驴友 its row. memberships(zhang - 1) copies its membership to 张三,
		// assuming raw ids are handed out in insertion order.
		StubContactsProvider.addContact(cr, "驴友成员", "驴友", "13700000009");
		zhang = StubContactsProvider.addContact(cr, "张三", "同学", "13700000001", "13700000011");
		TestSupport.addRow(cr, zhang, Phone.CONTENT_ITEM_TYPE, "010-12345678", Phone.TYPE_WORK);
		TestSupport.addRow(cr, zhang, Phone.CONTENT_ITEM_TYPE, "021-87654321", Phone.TYPE_HOME);
		TestSupport.addRow(cr, zhang, Email.CONTENT_ITEM_TYPE, "zs@example.com", Email.TYPE_HOME);
		// Membership rows are added with type 0.
		TestSupport.addRow(cr, zhang, GroupMembership.CONTENT_ITEM_TYPE, memberships(zhang - 1), 0);
		StubContactsProvider.addContact(cr, "Alice", null, "13700000002");
		SQLiteHelper aliases = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		aliases.open();
		// Aliases live in the app's own database, keyed by the contact id as a string.
		aliases.insertCname(String.valueOf(zhang), "三哥");
		aliases.close();
		main = TestSupport.loginToMain("13800138000", "123456");
		ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getCurrentActivity();
		list = (ListView) contacts.findViewById(R.id.contact_list);
		ViewGroup groupTabs = (ViewGroup) contacts.findViewById(R.id.VScrollTab);
		// The contacts and the group tabs load asynchronously, so the test waits for both.
		waitFor(() -> list.getCount() == 3 && groupTabs.getChildCount() > 0);
	}

	@Test
	public void detailShowsNameAliasNumbersEmailAndGroups() throws Exception {
		Activity detail = openDetail("张三");
		assertEquals("张三", text(detail, R.id.name));
		assertEquals("三哥", text(detail, R.id.alias));
		// Items run in order: mobiles, work, home, email, then groups joined by commas.
		assertEquals(Arrays.asList("手机=13700000001", "手机=13700000011", "单位=010-12345678", "住宅=021-87654321",
				"邮箱=zs@example.com", "分组=同学,驴友"), items(detail));
	}

	@Test
	public void callDialsTheOnlyNumberOrTheChosenOne() throws Exception {
		Activity alice = openDetail("Alice");
		alice.findViewById(R.id.call).performClick();
		Intent call = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// With a single number the call starts without asking which one.
		assertEquals("tel:13700000002", call.getDataString());
		close(alice);

		Activity detail = openDetail("张三");
		detail.findViewById(R.id.call).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Only the four phone numbers are offered; the email is not.
		assertEquals(4, choice.getListView().getCount());
		// Confirming with nothing chosen only shows a toast.
		confirm(choice);
		assertEquals("请选择要拨打的号码", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.call).performClick();
		choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is the work number.
		shadowOf(choice).clickOnItem(2);
		confirm(choice);
		assertEquals("tel:010-12345678", TestSupport.nextStarted().getDataString());
	}

	@Test
	public void smsOpensTheEditorWithTheOnlyNumberOrTheChosenOnes() throws Exception {
		Activity alice = openDetail("Alice");
		alice.findViewById(R.id.mms).performClick();
		Intent sms = TestSupport.nextStarted();
		assertEquals(SendSmsActivity.class.getName(), sms.getComponent().getClassName());
		// The number and the name are passed as the extras contactNumber and contactName.
		assertEquals("13700000002", sms.getStringExtra("contactNumber"));
		assertEquals("Alice", sms.getStringExtra("contactName"));
		close(alice);

		Activity detail = openDetail("张三");
		detail.findViewById(R.id.mms).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		confirm(choice);
		assertEquals("请选择要发短信的号码", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.mms).performClick();
		choice = ShadowAlertDialog.getLatestAlertDialog();
		// Several numbers may be chosen; they are joined with commas in list order.
		shadowOf(choice).clickOnItem(0);
		shadowOf(choice).clickOnItem(3);
		confirm(choice);
		assertEquals("13700000001,021-87654321", TestSupport.nextStarted().getStringExtra("contactNumber"));

		// With one number fewer the dialog offers the three left, and the last one is sent to.
		detail.findViewById(R.id.top_btn_right).performClick();
		setText(detail, R.id.mobile_home, "");
		detail.findViewById(R.id.top_btn_right).performClick();
		detail.findViewById(R.id.mms).performClick();
		choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(2);
		confirm(choice);
		assertEquals("010-12345678", TestSupport.nextStarted().getStringExtra("contactNumber"));
	}

	@Test
	public void editSavesRowsAndAliasRefusesAnEmptyNameAndCancelPutsBack() throws Exception {
		Activity detail = openDetail("Alice");
		// Saved once unchanged, with no alias: the alias typed at the next save is still stored.
		detail.findViewById(R.id.top_btn_right).performClick();
		detail.findViewById(R.id.top_btn_right).performClick();
		detail.findViewById(R.id.top_btn_right).performClick();
		setText(detail, R.id.name, "Alice Wang");
		setText(detail, R.id.alias, "小王");
		setText(detail, R.id.mobile_one, "13911112222");
		setText(detail, R.id.email, "alice@example.com");
		detail.findViewById(R.id.itemAdd).performClick();
		setText(detail, R.id.mobile_two, "13922223333");
		detail.findViewById(R.id.top_btn_right).performClick();
		List<String> saved = Arrays.asList("手机=13911112222", "手机=13922223333", "邮箱=alice@example.com", "分组=未分组");
		assertEquals(saved, items(detail));
		// This relies on the provider giving sequential raw ids: 驴友成员, 张三, then Alice.
		long alice = zhang + 1;
		// The second mobile is stored as TYPE_OTHER (7); the first as TYPE_MOBILE (2) and the
		// email as TYPE_HOME (1).
		assertEquals("name Alice Wang|phone 13911112222 2|phone 13922223333 7|email alice@example.com 1|", rows(alice));
		assertEquals("小王", alias(alice));

		detail.findViewById(R.id.top_btn_right).performClick();
		setText(detail, R.id.name, "");
		// Saving an empty name is refused and the field shows the stored name again.
		detail.findViewById(R.id.top_btn_right).performClick();
		assertEquals("姓名不能为空，修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals("Alice Wang", text(detail, R.id.name));

		detail.findViewById(R.id.top_btn_right).performClick();
		setText(detail, R.id.name, "Bob");
		setText(detail, R.id.alias, "老王");
		setText(detail, R.id.mobile_one, "1");
		// Cancel restores every field and writes nothing to the provider or the alias table.
		detail.findViewById(R.id.canel).performClick();
		assertEquals("Alice Wang", text(detail, R.id.name));
		assertEquals("小王", text(detail, R.id.alias));
		assertEquals(saved, items(detail));
		assertEquals("name Alice Wang|phone 13911112222 2|phone 13922223333 7|email alice@example.com 1|", rows(alice));

		close(detail);
		// After closing, the list reloads and shows the new name.
		waitFor(() -> listNames().contains("Alice Wang"));
	}

	@Test
	public void addStoresTheNewContactAndTheListShowsIt() throws Exception {
		// The list screen's top-right button opens an empty detail screen for a new contact.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.top_btn_right).performClick();
		Activity add = TestSupport.open(ContactDetailActivity.class);
		assertEquals("新建联系人", text(add, R.id.top_title_tv));
		add.findViewById(R.id.top_btn_right).performClick();
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		setText(add, R.id.name, "Bob 李");
		setText(add, R.id.alias, "老李");
		setText(add, R.id.mobile_one, "13600000009");
		setText(add, R.id.mobile_work, "010-1111");
		setText(add, R.id.email, "bob@example.com");
		add.findViewById(R.id.top_btn_right).performClick();
		assertEquals("新建联系人成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		long bob = zhang + 2;
		// The work number is stored with TYPE_WORK (3).
		assertEquals("name Bob 李|phone 13600000009 2|phone 010-1111 3|email bob@example.com 1|", rows(bob));
		assertEquals("老李", alias(bob));
		// This runs main-looper tasks scheduled up to one second ahead, before returning to the
		// list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		TestSupport.backTo(main);
		waitFor(() -> list.getCount() == 4);
		assertEquals(Arrays.asList("Alice", "Bob 李", "驴友成员", "张三"), listNames());
	}

	@Test
	public void deleteRemovesTheContactAfterConfirmation() throws Exception {
		Activity detail = openDetail("张三");
		detail.findViewById(R.id.top_btn_right).performClick();
		detail.findViewById(R.id.save).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该联系人？", shadowOf(question).getMessage().toString());
		confirm(question);
		waitFor(detail::isFinishing);
		assertEquals("删除联系人成功", ShadowToast.getTextOfLatestToast());
		// Deleting removes every data row of the raw contact.
		assertEquals("", rows(zhang));

		TestSupport.backTo(main);
		waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("Alice", "驴友成员"), listNames());
	}

	@Test
	public void groupEditorRewritesTheContactsGroups() throws Exception {
		// The group from addContact was inserted before the copied membership, so it is the first
		// id.
		String classmates = memberships(zhang).split(",")[0];
		Activity detail = openDetail("张三");
		detail.findViewById(R.id.top_btn_right).performClick();
		ActivityController<EditContactGroup> editor = openGroups(detail);
		ListView groups = (ListView) editor.get().findViewById(R.id.list);
		// Both groups start checked.
		assertEquals("同学 true|驴友 true|", groupRows(groups));
		toggle(groups, 0);
		toggle(groups, 1);
		assertEquals("同学 false|驴友 false|", groupRows(groups));
		finishGroups(detail, editor);
		// Item 5 is the groups line; with no memberships it reads 未分组.
		assertEquals("分组=未分组", items(detail).get(5));
		// Unchecking both groups removes every membership row.
		assertEquals("", memberships(zhang));

		editor = openGroups(detail);
		groups = (ListView) editor.get().findViewById(R.id.list);
		assertEquals("同学 false|驴友 false|", groupRows(groups));
		toggle(groups, 0);
		finishGroups(detail, editor);
		assertEquals("分组=同学", items(detail).get(5));
		// Rechecking 同学 restores a membership with the same group id as before.
		assertEquals(classmates, memberships(zhang));
	}

	private Activity openDetail(String name) throws Exception {
		int position = listNames().indexOf(name);
		// getView with a null view builds the row even if it is off screen; the id comes from the
		// adapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Activity detail = TestSupport.open(ContactDetailActivity.class);
		// Details load asynchronously, so the test waits until the name is filled in.
		waitFor(() -> text(detail, R.id.name).equals(name));
		return detail;
	}

	/** Back on the detail screen, then the list under it resumes. */
	private void close(Activity detail) {
		detail.findViewById(R.id.top_btn_left).performClick();
		assertTrue(detail.isFinishing());
		TestSupport.backTo(main);
	}

	private ActivityController<EditContactGroup> openGroups(Activity detail) throws Exception {
		detail.findViewById(R.id.itemSelect).performClick();
		ActivityController<EditContactGroup> editor = Robolectric.buildActivity(EditContactGroup.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup();
		ListView groups = (ListView) editor.get().findViewById(R.id.list);
		// The test fixture has exactly two groups.
		waitFor(() -> groups.getChildCount() == 2);
		return editor;
	}

	private static void finishGroups(Activity detail, ActivityController<EditContactGroup> editor) {
		editor.get().findViewById(R.id.comfirn).performClick();
		assertTrue(editor.get().isFinishing());
		// The editor's result is handed to the detail screen by hand.
		shadowOf(detail).receiveResult(editor.getIntent(), shadowOf(editor.get()).getResultCode(),
				shadowOf(editor.get()).getResultIntent());
		TestSupport.backTo(detail);
		// Idling lets the detail screen finish handling the result before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toggle(ListView groups, int position) {
		groups.performItemClick(groups.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String groupRows(ListView groups) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < groups.getChildCount(); i++) {
			View row = groups.getChildAt(i);
			rows.append(((TextView) row.findViewById(R.id.group_name)).getText()).append(' ')
					.append(((android.widget.CheckBox) row.findViewById(R.id.check)).isChecked()).append('|');
		}
		return rows.toString();
	}

	private List<String> listNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView is used for every position, so rows outside the visible ones are read too.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static List<String> items(Activity detail) {
		ContactItemGroup container = (ContactItemGroup) detail.findViewById(R.id.itemContainer);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			items.add(container.getChildTitle(i) + "=" + container.getChildValue(i));
		}
		return items;
	}

	/** The contact's data rows in the provider, "kind value type|" each, group memberships left out. */
	private String rows(long rawContactId) {
		StringBuilder rows = new StringBuilder();
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2 },
				Data.RAW_CONTACT_ID + "=" + rawContactId + " AND " + Data.MIMETYPE + " NOT LIKE '%group%'", null, null);
		while (c.moveToNext()) {
			// "vnd.android.cursor.item/phone_v2" gives "phone", and ".../name" gives "name".
			String kind = c.getString(0).substring(c.getString(0).lastIndexOf('/') + 1).replace("_v2", "");
			// A null DATA2, as on the name row, adds no type.
			rows.append(kind).append(' ').append(c.getString(1)).append(c.getString(2) == null ? "" : " " + c.getString(2)).append('|');
		}
		c.close();
		return rows.toString();
	}

	/** The group row ids the contact is a member of, comma-joined. */
	private String memberships(long rawContactId) {
		StringBuilder ids = new StringBuilder();
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.RAW_CONTACT_ID + "=" + rawContactId + " AND "
				+ Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'", null, null);
		while (c.moveToNext()) {
			// Ids are comma-joined, with no comma before the first.
			ids.append(ids.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return ids.toString();
	}

	private static String alias(long contactId) {
		SQLiteHelper aliases = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		aliases.open();
		String alias = aliases.getCnameByContactId(String.valueOf(contactId));
		aliases.close();
		return alias;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's main-thread work, such as toasts and started intents, finish
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
