package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.activity.RestoreActivity;
import com.weldabex.gallery.activity.SynchronizeActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.stubs.StubContactsProvider;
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
public class BackupJobsTest {

	/**
	 * The application's resolver reaches the stub contacts provider registered for the test.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private static Activity openTab(CG_MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(index).performClick();
		// The tab's screen runs inside the main activity's LocalActivityManager, so it is the
		// manager's current activity.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// This clicks OK on whichever alert dialog was shown last.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void backUp(Activity sync, String toast) throws InterruptedException {
		// Toasts are reset first, so a toast with the same text from an earlier backup cannot end
		// the wait early.
		ShadowToast.reset();
		sync.findViewById(R.id.backup_relative).performClick();
		confirm();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The user's groups, then each data row as "name|kind|value|type" (memberships by group title). */
	private List<String> phonebook() {
		List<String> rows = new ArrayList<String>();
		// System and deleted groups are left out. Sorting by title makes the list comparable
		// before and after a restore.
		Cursor c = cr.query(Groups.CONTENT_URI, null, Groups.SYSTEM_ID + " IS NULL AND " + Groups.DELETED + "=0", null, Groups.TITLE);
		while (c.moveToNext()) {
			rows.add("group|" + c.getString(c.getColumnIndex(Groups.TITLE)));
		}
		c.close();
		// Name rows are skipped. The ordering does not depend on row ids, which a restore changes.
		c = cr.query(Data.CONTENT_URI, null, Data.MIMETYPE + "<>'vnd.android.cursor.item/name'", null,
				Data.DISPLAY_NAME + "," + Data.MIMETYPE + "," + Data.DATA1);
		while (c.moveToNext()) {
			String mime = c.getString(c.getColumnIndex(Data.MIMETYPE));
			String value = c.getString(c.getColumnIndex(Data.DATA1));
			if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
				Cursor g = cr.query(Groups.CONTENT_URI, null, Groups._ID + "=?", new String[] { value }, null);
				// Memberships are compared by group title because restored groups get new ids. A
				// membership whose group row is missing shows as "?id", so it cannot pass as a
				// match.
				value = g.moveToFirst() ? g.getString(g.getColumnIndex(Groups.TITLE)) : "?" + value;
				g.close();
			}
			rows.add(c.getString(c.getColumnIndex(Data.DISPLAY_NAME)) + "|" + mime.substring(mime.lastIndexOf('/') + 1) + "|"
					+ value + "|" + c.getString(c.getColumnIndex(Data.DATA2)));
		}
		c.close();
		return rows;
	}

	@Test
	public void backupThenLocalChangesThenRestoreGivesBackContactsAndGroups() throws Exception {
		TestSupport.startStandIns();
		long zhang = StubContactsProvider.addContact(cr, "张三", "同事", "13700000001", "13700000002");
		TestSupport.addRow(cr, zhang, Phone.CONTENT_ITEM_TYPE, "01088886666", Phone.TYPE_WORK);
		TestSupport.addRow(cr, zhang, Email.CONTENT_ITEM_TYPE, "zs@example.com", Email.TYPE_HOME);
		// Five emails in all: the restore types them home, work, mobile, other, other.
		int[] types = { Email.TYPE_WORK, Email.TYPE_MOBILE, Email.TYPE_OTHER, Email.TYPE_OTHER };
		for (int i = 0; i < types.length; i++) {
			TestSupport.addRow(cr, zhang, Email.CONTENT_ITEM_TYPE, "zs" + i + "@example.com", types[i]);
		}
		long li = StubContactsProvider.addContact(cr, "李四", "朋友", "13700000003");
		TestSupport.addRow(cr, li, Phone.CONTENT_ITEM_TYPE, "02166667777", Phone.TYPE_HOME);
		long wang = StubContactsProvider.addContact(cr, "王五", null, "13700000004");
		// This snapshot is taken before any backup; after the restore the phonebook must equal it
		// exactly.
		List<String> backedUp = phonebook();

		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");
		Activity sync = openTab(main, 2);
		assertEquals("3个", text(sync, R.id.local_counts));
		// With nothing on the server yet, the sync screen reports that no backup exists.
		waitFor(() -> "暂无备份信息!".equals(ShadowToast.getTextOfLatestToast()));
		// Backing up twice from the same screen must not send the groups twice.
		backUp(sync, "备份联系人成功！");
		backUp(sync, "备份联系人成功！");
		// The cloud count still shows three contacts after the second backup.
		assertEquals("3个", text(sync, R.id.cloud_counts));
		// Each backup's query thread ends once its queries are answered.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(SynchronizeActivity.class.getName())));

		// Local changes: two contacts gone, one new in a new group, a group renamed.
		cr.delete(RawContacts.CONTENT_URI, RawContacts._ID + " IN (?,?)", new String[] { String.valueOf(li), String.valueOf(wang) });
		StubContactsProvider.addContact(cr, "赵六", "家人", "13700000005");
		ContentValues title = new ContentValues();
		title.put(Groups.TITLE, "旧同事");
		cr.update(Groups.CONTENT_URI, title, Groups.TITLE + "=?", new String[] { "同事" });

		sync.findViewById(R.id.restore_relative).performClick();
		Activity restore = TestSupport.open(RestoreActivity.class);
		// Locally 3 - 2 deleted + 1 new = 2 contacts; the cloud still holds 3.
		assertEquals("2个", text(restore, R.id.local_counts));
		assertEquals("3个", text(restore, R.id.cloud_counts));
		ListView list = (ListView) restore.findViewById(R.id.listview);
		// Both backups are listed.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.local_counts1)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm();
		waitFor(() -> RestoreActivity.progress != null && !RestoreActivity.progress.isShowing()
				&& "3/3".equals(RestoreActivity.mCount.getText().toString()));
		// The restore puts back the deleted contacts, undoes the rename to 旧同事, and removes 赵六 and
		// the group 家人.
		assertEquals(backedUp, phonebook());
		assertEquals("3个", text(restore, R.id.local_counts));

		restore.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The restore screen's result is handed to the sync screen by hand, which then refreshes
		// its local count.
		shadowOf(sync).receiveResult(restore.getIntent(), shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
		assertEquals("3个", text(sync, R.id.local_counts));

		Activity contacts = openTab(main, 0);
		ListView contactList = (ListView) contacts.findViewById(R.id.contact_list);
		ViewGroup groupTabs = (ViewGroup) contacts.findViewById(R.id.VScrollTab);
		List<String> names = new ArrayList<String>();
		List<String> groups = new ArrayList<String>();
		waitFor(() -> {
			names.clear();
			groups.clear();
			for (int i = 0; i < contactList.getChildCount(); i++) {
				names.add(((TextView) contactList.getChildAt(i).findViewById(R.id.name)).getText().toString());
			}
			// Child 0 is skipped; only ScrollTabItem children count as group tabs.
			for (int i = 1; i < groupTabs.getChildCount(); i++) {
				View tab = groupTabs.getChildAt(i);
				if (tab instanceof ScrollTabItem) {
					groups.add(((ScrollTabItem) tab).getItemText());
				}
			}
			// Only the set of groups is checked, not the order of the tabs.
			groups.sort(null);
			return names.equals(Arrays.asList("李四", "王五", "张三")) && groups.equals(Arrays.asList("同事", "朋友"));
		});
	}

	@Test
	public void withoutContactsTheServerRefusesTheBackupAndNoneIsListed() throws Exception {
		TestSupport.startStandIns();
		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");
		Activity sync = openTab(main, 2);
		assertEquals("0个", text(sync, R.id.local_counts));
		waitFor(() -> "暂无备份信息!".equals(ShadowToast.getTextOfLatestToast()));
		// Without a backup the cloud count is a bare "0", with no 个.
		assertEquals("0", text(sync, R.id.cloud_counts));
		// The server refuses to back up an empty phonebook.
		backUp(sync, "备份联系人失败！");
		assertEquals("0", text(sync, R.id.cloud_counts));

		sync.findViewById(R.id.restore_relative).performClick();
		Activity restore = TestSupport.open(RestoreActivity.class);
		// With no backups the hint is shown and the list is hidden.
		waitFor(() -> restore.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, restore.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void restoreOfABackupTheServerNoLongerHasKeepsThePhoneBook() throws Exception {
		TestSupport.startStandIns();
		StubContactsProvider.addContact(cr, "张三", "同事", "13700000001");
		List<String> local = phonebook();
		Activity sync = openTab(TestSupport.loginToMain("13800138000", "123456"), 2);
		backUp(sync, "备份联系人成功！");
		sync.findViewById(R.id.restore_relative).performClick();
		Activity restore = TestSupport.open(RestoreActivity.class);
		ListView list = (ListView) restore.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 1);

		// The server restarts and has neither the backup nor the login: its reply has no body.
		PhonebookServer.start();
		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm();
		waitFor(() -> "获取数据失败，请重新获取！".equals(ShadowToast.getTextOfLatestToast()));
		// A restore whose fetch fails leaves the local phonebook untouched.
		assertEquals(local, phonebook());
	}
}
