package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldabex.gallery.activity.CardManageActivity;
import com.weldabex.gallery.activity.EditCardActivity;
import com.weldabex.gallery.activity.SelectContactActivity;
import com.weldabex.gallery.activity.SendCardActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.stubs.StubContactsProvider;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.contactsequence.ContactSequenceGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	private CardManageActivity cards;

	@Before
	public void logIn() throws Exception {
		TestSupport.startStandIns();
		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");
		((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
		cards = (CardManageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private Activity edit() throws InterruptedException {
		cards.findViewById(R.id.rl_edit_card).performClick();
		return TestSupport.open(EditCardActivity.class);
	}

	/** Clicks row position of the popup list shown last. */
	private static void pick(int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popu_list);
		// The row is built fresh from the adapter, and the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void cardTabRowsOpenSendAndEdit() throws Exception {
		cards.findViewById(R.id.rl_send_card).performClick();
		TestSupport.open(SendCardActivity.class);
		edit();
	}

	@Test
	public void editCardStoresEachTypesOwnCard() throws Exception {
		Activity e = edit();
		e.findViewById(R.id.top_btn_right).performClick();
		// Saving with an empty name is refused.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		type(e, R.id.card_name, "张三");
		type(e, R.id.card_phone_number, "13700000001");
		e.findViewById(R.id.card_more).performClick();
		// Option 3 of the "more" popup shows the QQ row.
		pick(3);
		assertEquals(View.VISIBLE, e.findViewById(R.id.rl_qq_number).getVisibility());
		type(e, R.id.card_qq, "焊接公司");
		e.findViewById(R.id.top_btn_right).performClick();
		assertTrue(e.isFinishing());

		e = edit();
		assertEquals("张三", text(e, R.id.card_name));
		assertEquals("焊接公司", text(e, R.id.card_qq));
		// Switching the card type shows that type's own card, which is empty at first.
		e.findViewById(R.id.spinner_btn).performClick();
		pick(2);
		assertEquals("个人名片", text(e, R.id.spinner_text));
		assertEquals("", text(e, R.id.card_name));
		type(e, R.id.card_name, "小张");
		e.findViewById(R.id.top_btn_right).performClick();
		assertTrue(e.isFinishing());

		e = edit();
		// On reopening, the first type's card is shown again.
		assertEquals("张三", text(e, R.id.card_name));
		e.findViewById(R.id.spinner_btn).performClick();
		pick(2);
		assertEquals("小张", text(e, R.id.card_name));
		// The unsaved edit to 小张三 is dropped when switching back to the first type.
		type(e, R.id.card_name, "小张三");
		e.findViewById(R.id.spinner_btn).performClick();
		pick(1);
		assertEquals("张三", text(e, R.id.card_name));
	}

	@Test
	public void sendCardToTypedAndPickedWithSchedule() throws Exception {
		// This contact is picked from the contact chooser later.
		StubContactsProvider.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "李四", null, "13700000002");
		Activity e = edit();
		type(e, R.id.card_name, "张三");
		type(e, R.id.card_phone_number, "13700000001");
		// The card is saved first so the send screen can pick it.
		e.findViewById(R.id.top_btn_right).performClick();

		cards.findViewById(R.id.rl_send_card).performClick();
		Activity send = TestSupport.open(SendCardActivity.class);
		send.findViewById(R.id.spinner_btn_01).performClick();
		pick(1);
		assertEquals("张三", text(send, R.id.send_card_name));
		send.findViewById(R.id.top_btn_right).performClick();
		assertEquals("请选择您要发送的联系人", ShadowToast.getTextOfLatestToast());

		// A bad number typed in the box is reported at once, without pressing send.
		type(send, R.id.send_card_input, "12345678901");
		assertEquals("您输入的电话号码有误", ShadowToast.getTextOfLatestToast());
		type(send, R.id.send_card_input, "13900139000");
		ViewGroup chips = (ViewGroup) send.findViewById(R.id.csg_sg_contact);
		// The valid number becomes a single chip.
		assertEquals(1, chips.getChildCount());

		send.findViewById(R.id.send_card_chose_contact1).performClick();
		Intent pickIntent = TestSupport.nextStarted();
		Activity pick = Robolectric.buildActivity(SelectContactActivity.class, pickIntent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.choose_contact_list);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick.findViewById(R.id.btn_confirm).performClick();
		// The chooser's result is handed to the send screen by hand.
		shadowOf(send).receiveResult(pickIntent, Activity.RESULT_OK, null);
		assertEquals(2, chips.getChildCount());
		assertEquals(2, ((ContactSequenceGroup) chips).getItemCount());
		assertEquals("李四", ((ContactSequenceGroup) chips).getAllContact().get(1).getDisplayName());

		schedule(send, 15, 5);
		// The date picker's month 2 is March, and 15:05 is shown in 12-hour form.
		waitFor(() -> "2030/3/5 03:05 PM".equals(text(send, R.id.send_card_set_date)));

		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject sms = PhonebookServer.messages(StaticData.TOKENID).get(0);
		// Typed numbers come first, then contacts picked from the list.
		assertEquals("13900139000,13700000002", sms.get("tomobiles").getAsString());
		// The body is the card's name, two spaces, its number and a newline.
		assertEquals("张三  13700000001\n", sms.get("content").getAsString());
		assertEquals("2030/3/5 03:05 PM", sms.get("scheduleTime").getAsString());
		// The chips are cleared after a successful send.
		assertEquals(0, chips.getChildCount());

		// The next send, with no time picked, goes out at once.
		List<JsonObject> sent = PhonebookServer.messages(StaticData.TOKENID);
		// sent is read again after each send, so messages() must return the live list.
		type(send, R.id.send_card_input, "13900139000");
		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> sent.size() == 2);
		assertEquals("", sent.get(1).get("scheduleTime").getAsString().trim());
		// Noon is PM; numbers typed in the box go out at the picked time.
		schedule(send, 12, 30);
		waitFor(() -> "2030/3/5 12:30 PM".equals(text(send, R.id.send_card_set_date)));
		type(send, R.id.send_card_input, "13900139000,13700000002");
		send.findViewById(R.id.top_btn_right).performClick();
		// Two numbers in the box give two messages, each carrying the picked time.
		waitFor(() -> sent.size() == 4);
		assertEquals("2030/3/5 12:30 PM", sent.get(2).get("scheduleTime").getAsString());
		assertEquals("2030/3/5 12:30 PM", sent.get(3).get("scheduleTime").getAsString());
		// A cancelled schedule is not sent.
		send.findViewById(R.id.send_card_text_date).performClick();
		type(send, R.id.send_card_input, "13900139000");
		send.findViewById(R.id.top_btn_right).performClick();
		waitFor(() -> sent.size() == 5);
		assertEquals("", sent.get(4).get("scheduleTime").getAsString().trim());
	}

	/** Picks 2030/3/5 at hour:minute through the send screen's date and time dialogs. */
	private static void schedule(Activity send, int hour, int minute) throws InterruptedException {
		send.findViewById(R.id.ll_set_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 is March because DatePicker months count from 0.
		date.updateDate(2030, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time dialog appears only after the date is confirmed, so the test waits for it to be
		// shown.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sendCardFromBoxSendsEachValidNumber() throws Exception {
		cards.findViewById(R.id.rl_send_card).performClick();
		Activity send = TestSupport.open(SendCardActivity.class);
		type(send, R.id.send_card_input, "13900139000,139");
		send.findViewById(R.id.top_btn_right).performClick();
		// The invalid "139" is reported, but the valid number is still sent.
		assertEquals("您输入的号码有误", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only one message goes out, for the valid number.
		assertEquals(1, PhonebookServer.messages(StaticData.TOKENID).size());
		assertEquals("13900139000", PhonebookServer.messages(StaticData.TOKENID).get(0).get("tomobiles").getAsString());
	}
}
