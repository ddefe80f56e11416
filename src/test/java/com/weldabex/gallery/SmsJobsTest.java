package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.Groups;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldabex.gallery.activity.SelectContactActivity;
import com.weldabex.gallery.activity.SelectSmsActivity;
import com.weldabex.gallery.activity.SendSmsActivity;
import com.weldabex.gallery.activity.SetAliasActivity;
import com.weldabex.gallery.activity.SetAppeActivity;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.login.activity.LoginActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.stubs.StubContactsProvider;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.CustomDialog;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.ScrollTabItem;
import com.weldabex.gallery.view.contactsequence.ContactSequenceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
	private ContentResolver cr;
	/**
	 * Kept so tearDown can destroy the editor that openEditor built.
	 */
	private ActivityController<SendSmsActivity> editor;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIns();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Leaves the editor as a user would, so its recipients do not outlive the test. */
	@After
	public void tearDown() {
		// Null when a test never opened the editor through openEditor.
		if (editor != null) {
			editor.destroy();
		}
	}

	@Test
	public void smsTabOpensEditorAndAsksToLogInAgainWhenLoginExpired() throws Exception {
		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");
		PhonebookServer.start(); // the server forgets the login: its check answers 1005
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
		Activity guid = main.getLocalActivityManager().getCurrentActivity();
		// The login check answers asynchronously, so wait until the dialog exists before casting
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogCommon);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("密码已过期，请重新登录", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Agreeing opens the login screen, yet the guide below still leads to the editor.
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		guid.findViewById(R.id.send_guid).performClick();
		TestSupport.open(SendSmsActivity.class);
	}

	@Test
	public void recipientsComeFromTypedNumbersAndThePicker() throws Exception {
		StubContactsProvider.addContact(cr, "张三丰", "同事", "13700000001");
		StubContactsProvider.addContact(cr, "李四", "同事", "13700000002");
		StubContactsProvider.addContact(cr, "John Smith", null, "13700000003");
		Activity send = openEditor();
		EditText to = send.findViewById(R.id.input_receiver);
		// An 11-digit number the check refuses gives a toast and no chip.
		to.setText("12345678901");
		assertEquals("您输入的电话号码有误", ShadowToast.getTextOfLatestToast());
		to.setText("13600000009");
		// The same number typed twice yields one chip.
		to.setText("13600000009");
		assertEquals(Arrays.asList("13600000009"), chips(send));

		send.findViewById(R.id.send_sms_choose_contact).performClick();
		Activity pick = TestSupport.open(SelectContactActivity.class);
		ListView list = pick.findViewById(R.id.choose_contact_list);
		ViewGroup tabs = pick.findViewById(R.id.choose_contact_tab);
		// Three contacts; the tabs are "all" plus the one group, since John Smith has none.
		waitFor(() -> list.getCount() == 3 && tabs.getChildCount() == 2);
		// Confirming with nothing ticked is refused.
		pick.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		assertEquals("同事", ((ScrollTabItem) tabs.getChildAt(1)).getItemText());
		tabs.getChildAt(1).performClick();
		waitFor(() -> list.getCount() == 2);
		((IphoneClearEditText) pick.findViewById(R.id.choose_contact_filter)).getEditText().setText("李");
		// getChildCount is waited on too, because the row must be laid out before getChildAt(0)
		// can be clicked.
		waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		tabs.getChildAt(0).performClick();
		waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		// 李四 ticked under the filter is unticked in the new rows: it must not come back.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Rows go J(ohn), L(i), Z(hang): the letter Z jumps to the third.
		View index = pick.findViewById(R.id.choose_contact_index);
		// The index strip has 27 equal bands, '#' then A to Z. Touch the middle of Z's band: Z is
		// at 26, so y = height × 26.5 / 27.
		float y = index.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('Z') + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(2, list.getSelectedItemPosition());
		pick.findViewById(R.id.btn_choose_all).performClick();
		assertEquals("确定(3)", ((TextView) pick.findViewById(R.id.btn_confirm)).getText().toString());
		pick.findViewById(R.id.btn_choose_all).performClick();
		// Let the cleared ticks redraw before ticking a single row again.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals("确定(1)", ((TextView) pick.findViewById(R.id.btn_confirm)).getText().toString());
		pick.findViewById(R.id.btn_confirm).performClick();
		TestSupport.returnResult(send, pick);
		// Picked contacts follow the typed number and show by name.
		assertEquals(Arrays.asList("13600000009", "张三丰"), chips(send));

		ViewGroup chips = send.findViewById(R.id.csg_sg_contact);
		((ContactSequenceItem) chips.getChildAt(1)).getContentView().performClick();
		assertEquals(Arrays.asList("13600000009"), chips(send));
	}

	@Test
	public void pickerSelectAllFollowsTheShownTabAndAddsEachContactOnce() throws Exception {
		StubContactsProvider.addContact(cr, "张三丰", "同事", "13700000001");
		StubContactsProvider.addContact(cr, "李四", "同事", "13700000002");
		StubContactsProvider.addContact(cr, "John Smith", null, "13700000003");
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "空组");
		cr.insert(Groups.CONTENT_URI, group);
		openEditor().findViewById(R.id.send_sms_choose_contact).performClick();
		// The picker is built from the started intent so the test holds its controller and can
		// destroy it later.
		ActivityController<SelectContactActivity> picker = Robolectric.buildActivity(SelectContactActivity.class, TestSupport.nextStarted()).setup();
		ListView list = picker.get().findViewById(R.id.choose_contact_list);
		ViewGroup tabs = picker.get().findViewById(R.id.choose_contact_tab);
		TextView ok = picker.get().findViewById(R.id.btn_confirm);
		View all = picker.get().findViewById(R.id.btn_choose_all);
		// The tabs are "all", 同事 and 空组; the two groups may come in either order, so the empty one
		// is looked up.
		waitFor(() -> list.getCount() == 3 && tabs.getChildCount() == 3);
		int empty = "空组".equals(((ScrollTabItem) tabs.getChildAt(1)).getItemText()) ? 1 : 2;
		tabs.getChildAt(empty).performClick();
		waitFor(() -> list.getCount() == 0);
		all.performClick();
		// Select-all on an empty tab adds nothing.
		assertTrue(SelectContactActivity.contactsModesList.isEmpty());
		// With the tabs at 1 and 2, 3 - empty is the other group.
		tabs.getChildAt(3 - empty).performClick();
		waitFor(() -> list.getCount() == 2);
		all.performClick();
		assertEquals("确定(2)", ok.getText().toString());
		tabs.getChildAt(0).performClick();
		waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		all.performClick();
		assertEquals("确定(3)", ok.getText().toString());
		// The two contacts added from the group and the one ticked here are each counted once: 3,
		// not 5.
		assertEquals(3, SelectContactActivity.contactsModesList.size());
		// Destroyed by the system, not by confirm or back: its letter overlay goes with it.
		long overlays = WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof TextView).count();
		picker.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the picker removes exactly one TextView window, its letter overlay.
		assertEquals(overlays - 1, WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof TextView).count());
	}

	@Test
	public void templatesLoadFromServerAndFillTheMessage() throws Exception {
		Activity send = openEditor();
		send.findViewById(R.id.send_sms_input).performClick();
		Activity sms = TestSupport.open(SelectSmsActivity.class);
		ViewGroup tabs = sms.findViewById(R.id.scrolltabitem_group);
		ListView list = sms.findViewById(R.id.listview);
		assertEquals(3, tabs.getChildCount());
		assertEquals("商务问候", ((ScrollTabItem) tabs.getChildAt(2)).getItemText());
		// The first tab holds two templates before any tab is chosen.
		assertEquals(2, list.getCount());
		tabs.getChildAt(2).performClick();
		// The list reloads through the main looper, so idle before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestSupport.returnResult(send, sms);
		assertEquals("您好，我已到达，明天上午九点准时拜访。", text(send, R.id.input_content));
	}

	@Test
	public void sendGoesToAllRecipientsInOneScheduledRequest() throws Exception {
		Activity send = openEditor();
		EditText to = send.findViewById(R.id.input_receiver);
		to.setText("13600000008");
		to.setText("13600000009");
		send.findViewById(R.id.top_btn_right).performClick();
		assertEquals("你还没有编辑内容，请输入内容...", ShadowToast.getTextOfLatestToast());
		EditText content = send.findViewById(R.id.input_content);
		// 202 characters is one over the 201 limit.
		content.setText(new String(new char[202]).replace('\0', '字'));
		send.findViewById(R.id.top_btn_right).performClick();
		assertEquals("您发送的信息过多", ShadowToast.getTextOfLatestToast());
		content.setText("明天见");
		// The counter reads used/limit: 3 characters of 201.
		assertEquals("3/201字)", text(send, R.id.count) + text(send, R.id.total));
		// Back while editing asks first; the screen stays unless the user agrees.
		send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key only asks; declining below keeps the text and recipients.
		assertFalse(send.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		((CheckBox) send.findViewById(R.id.send_mars)).setChecked(true);
		((CheckBox) send.findViewById(R.id.set_time_checkbox)).setChecked(true);
		send.findViewById(R.id.set_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 2 is March. scheduleTime writes month and day unpadded and the
		// hour padded: "2030-3-7 09:05:", seconds left open.
		date.updateDate(2030, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		List<JsonObject> sent = PhonebookServer.messages(StaticData.TOKENID);
		assertEquals(1, sent.size());
		// Both numbers go comma-joined in a single request.
		assertEquals("13600000008,13600000009", sent.get(0).get("tomobiles").getAsString());
		assertEquals("明天见", sent.get(0).get("content").getAsString());
		// The send_mars box is sent as isHwx.
		assertEquals("true", sent.get(0).get("isHwx").getAsString());
		assertTrue(sent.get(0).get("scheduleTime").getAsString().startsWith("2030-3-7 09:05:"));
		// A successful send clears the message and the recipients.
		assertEquals("", text(send, R.id.input_content));
		assertTrue(chips(send).isEmpty());
	}

	@Test
	public void salutationsAreFilledInPerRecipient() throws Exception {
		StubContactsProvider.addContact(cr, "张三丰", null, "13700000001");
		long li = StubContactsProvider.addContact(cr, "李四", null, "13700000002");
		StubContactsProvider.addContact(cr, "John Smith", null, "13700000003");
		StubContactsProvider.addContact(cr, "欧阳娜娜", null, "13700000004");
		SQLiteHelper db = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		// A stored alias outranks the name-derived salutation for that contact.
		db.insertCname(String.valueOf(li), "四哥");
		db.close();
		Activity send = openEditor();
		EditText content = send.findViewById(R.id.input_content);
		content.setText("，你好");
		// The cursor at 0 puts the inserted salutation before "，你好".
		content.setSelection(0);
		send.findViewById(R.id.insert_appellation).performClick();
		// With no salutation mode chosen, insertion is refused.
		assertEquals("您还没有进行称谓设置，请设置！！！", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.set_appellation).performClick();
		// The family-name switch: 张三丰 gives 张, 欧阳娜娜 gives the two-character 欧阳, and John Smith
		// stays whole.
		TestSupport.open(SetAppeActivity.class).findViewById(R.id.image_set_lastname).performClick();

		send.findViewById(R.id.send_sms_choose_contact).performClick();
		Activity pick = TestSupport.open(SelectContactActivity.class);
		waitFor(() -> ((ListView) pick.findViewById(R.id.choose_contact_list)).getCount() == 4);
		pick.findViewById(R.id.btn_choose_all).performClick();
		pick.findViewById(R.id.btn_confirm).performClick();
		TestSupport.returnResult(send, pick);
		((EditText) send.findViewById(R.id.input_receiver)).setText("13600000009");
		content.setSelection(0);
		send.findViewById(R.id.insert_appellation).performClick();
		// The "#称谓" placeholder is inserted at the cursor and filled in per recipient at send
		// time.
		assertEquals("#称谓，你好", content.getText().toString());
		// Over 201 characters: each recipient is refused with a message, and nothing is sent.
		content.append("长".repeat(200));
		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> "您发送的信息过多".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> sent = PhonebookServer.messages(StaticData.TOKENID);
		// This same list is polled below for the later sends.
		assertTrue(sent.isEmpty());
		content.setText("#称谓，你好");
		send.findViewById(R.id.top_btn_right).performClick();

		// One message per recipient: four contacts plus the typed number.
		waitFor(() -> sent.size() == 5);
		Map<String, String> byNumber = new HashMap<String, String>();
		for (JsonObject m : sent) {
			byNumber.put(m.get("tomobiles").getAsString(), m.get("content").getAsString());
		}
		assertEquals("张，你好", byNumber.get("13700000001"));
		assertEquals("四哥，你好", byNumber.get("13700000002"));
		assertEquals("John Smith，你好", byNumber.get("13700000003"));
		assertEquals("欧阳，你好", byNumber.get("13700000004"));
		// A number with no contact gets an empty salutation.
		assertEquals("，你好", byNumber.get("13600000009"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog ends showing all 5 of 5 sent.
		assertEquals("5/5", CustomDialog.mSignTextView.getText() + "" + CustomDialog.mCountTextView.getText());
	}

	@Test
	public void salutationSwitchesExcludeEachOtherAndAliasesAreSet() throws Exception {
		StubContactsProvider.addContact(cr, "李四", null, "13700000002");
		StubContactsProvider.addContact(cr, "John Smith", null, "13700000003");
		Activity send = openEditor();
		send.findViewById(R.id.set_appellation).performClick();
		// Turning the full-name switch on and then the first-name one must leave only the latter
		// on.
		TestSupport.open(SetAppeActivity.class).findViewById(R.id.image_set_name).performClick();
		send.findViewById(R.id.set_appellation).performClick();
		Activity appe = TestSupport.open(SetAppeActivity.class);
		assertEquals(R.drawable.btn_on, imageRes(appe, R.id.image_set_name));
		appe.findViewById(R.id.image_set_firstname).performClick();
		send.findViewById(R.id.set_appellation).performClick();
		appe = TestSupport.open(SetAppeActivity.class);
		assertEquals(R.drawable.btn_off, imageRes(appe, R.id.image_set_name));
		assertEquals(R.drawable.btn_on, imageRes(appe, R.id.image_set_firstname));
		assertEquals(R.drawable.btn_off, imageRes(appe, R.id.image_set_lastname));

		appe.findViewById(R.id.set_appe_layout).performClick();
		Activity alias = TestSupport.open(SetAliasActivity.class);
		ListView list = alias.findViewById(R.id.contact_list);
		waitFor(() -> list.getCount() == 2);
		((IphoneClearEditText) alias.findViewById(R.id.contact_filter)).getEditText().setText("李");
		waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		// An empty alias is refused with a toast.
		confirmAlias("");
		assertEquals("请输入称谓", ShadowToast.getTextOfLatestToast());
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		confirmAlias("四哥");
		assertEquals("四哥", ((TextView) list.getChildAt(0).findViewById(R.id.alias)).getText().toString());
	}

	@Test
	public void typedNumberWithNoContactsShowsTheNumberAndGetsNoSalutation() throws Exception {
		// A salutation mode is preset so insertion is not refused.
		new PreferencesHelper(RuntimeEnvironment.getApplication(), "set_appellation").setBoolean("BoolFirstName", true);
		Activity send = openEditor();
		((EditText) send.findViewById(R.id.input_receiver)).setText("13600000009");
		assertEquals(Arrays.asList("13600000009"), chips(send));
		send.findViewById(R.id.insert_appellation).performClick();
		((EditText) send.findViewById(R.id.input_content)).append("您好");
		send.findViewById(R.id.top_btn_right).performClick();
		List<JsonObject> sent = PhonebookServer.messages(StaticData.TOKENID);
		waitFor(() -> sent.size() == 1);
		// With no contact behind the number, the placeholder becomes empty and only "您好" is sent.
		assertEquals("您好", sent.get(0).get("content").getAsString());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// A refused send (the server forgot the login) closes the progress and keeps the recipient.
		PhonebookServer.start();
		((EditText) send.findViewById(R.id.input_receiver)).setText("13600000009");
		send.findViewById(R.id.insert_appellation).performClick();
		((EditText) send.findViewById(R.id.input_content)).append("您好");
		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The refused send keeps the recipient for a retry.
		assertEquals(Arrays.asList("13600000009"), chips(send));
	}

	/** Logs in, opens the SMS tab and, by its button, the editor. */
	private Activity openEditor() throws Exception {
		// Each call logs in again, which some tests rely on after restarting the server.
		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.send_guid).performClick();
		// The controller is kept so tearDown can destroy this editor.
		editor = Robolectric.buildActivity(SendSmsActivity.class, TestSupport.nextStarted()).setup();
		return editor.get();
	}

	private static void confirmAlias(String alias) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_editText)).setText(alias);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The alias list updates through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> chips(Activity send) {
		ViewGroup group = send.findViewById(R.id.csg_sg_contact);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((ContactSequenceItem) group.getChildAt(i)).getContentView().getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int imageRes(Activity activity, int id) {
		// The resource id the drawable came from tells btn_on from btn_off.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
