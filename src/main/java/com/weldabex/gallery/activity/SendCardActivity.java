/*
 * Screen that sends one of the user's stored cards as a text message to a set of phone numbers.
 * initData reads the chosen card type's fields through SQLiteHelper into the query fields and the
 * card views. doSendCard rereads them, joins them into content and passes numbers, content and a
 * schedule time to AsyncDataLoader, whose result comes back through handleData. Recipients come
 * from SelectContactActivity through onActivityResult, or from an 11-digit number typed into the
 * input. They are held at matching positions in phoneNumberList and contactList and shown as chips
 * in ContactSequenceGroup. The date dialog leads into the time dialog, and the two fill date, hour
 * and time.
 */
package com.weldabex.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StringUtil;
import com.weldabex.gallery.view.contactsequence.AutoScrollView;
import com.weldabex.gallery.view.contactsequence.ContactSequenceGroup;
import com.weldabex.gallery.view.contactsequence.OnRemoveListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendCardActivity extends CG_BaseActivity implements
		View.OnClickListener, AsyncDataLoader.ICallBackData, View.OnTouchListener,
		OnRemoveListener, ContactSequenceGroup.ContactAddCallBackData {

	private final static String TAG = SendCardActivity.class.getSimpleName();

	private List<String> nameList;
	/**
	 * Numbers of the chosen recipients, at the same positions as contactList: onActivityResult and
	 * the 11-digit watcher add to both lists, and remove deletes the same index from both.
	 */
	private List<String> phoneNumberList;

	private static int sendCardInputStrNum = 0;
	private static String sendCardInputStr = "";

	private TextView mTitleText;
	private TextView mCardName;
	private TextView mCardPhoneNumber;
	private TextView mCardEmail;
	private TextView mCardCompany;
	private TextView mCardOffice;
	private ImageView imageView;
	private EditText mSendCardInput;
	private Button button;
	private ScrollView scrollView;
	private ContactSequenceGroup csg_sg_contact;
	private AutoScrollView autoScrollView;

	private LinearLayout mBtnSpinner;
	private RelativeLayout sendLayout;
	private RelativeLayout llSetDate;
	private RelativeLayout cancelTimeButton;

	private TextView mCardAddress;
	private TextView mCardFamilyPhone;
	private TextView mCardOfficePhone;
	private TextView mCardBirth;

	private String querName;
	private String queryMobile;
	private String queryEmail;
	private String queryCompany;
	private String queryOffice;
	private String queryFamilyPhone;
	private String queryOfficePhone;
	private String queryBirth;
	private String queryAddress;

	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mBtnSetDate;
	private TextView mSpinTextView;

	private TextView cancelTimeText;
	private ImageView cardIconClock;

	private TextView mTextTime;

	private Cursor cursor;

	private SQLiteHelper mSqLiteHelper;

	private String content;

	/**
	 * Static, so it outlives one instance of this screen; onDestroy and a successful list send
	 * clear it. onActivityResult appends to it and then redraws the chips from the whole list.
	 */
	private static List<Contact> contactList = new ArrayList<Contact>();

	private String tomobiles;// 手机号码
	private String time = "";// 发送时间
	/**
	 * Card type passed to fetchWhichContact; it holds one of the three constants below and is
	 * changed only by picking a popup row.
	 */
	private String mCardType = BUSINESS_CARD;

	/**
	 * The values line up with popup positions 1 to 3, because listClickListener stores the
	 * position as a string: picking position 2 gives "2", which is PERSON_CARD.
	 */
	public static final String BUSINESS_CARD = "1";
	public static final String PERSON_CARD = "2";
	public static final String ADDRESS_CARD = "3";

	private PopupWindow popupWindow;

	/**
	 * Request codes and dialog ids are separate spaces, so RQ_CONTACT and Time_PICKER_ID can both
	 * be 1 without clashing.
	 */
	private static final int RQ_CONTACT = 1;
	private static final int Time_PICKER_ID = 1;
	private static final int Date_PICKER_ID = 2;

	/**
	 * Position 0 is a header row: the adapter gives it its own look and listClickListener ignores
	 * clicks on it, so only positions 1 to 3 pick a card.
	 */
	private String[] array = { "选择名片", "商务名片", "个人名片", "地址名片" };

	/**
	 * Filled by the two picker listeners and cleared together with time. The list send rebuilds
	 * time from these, so when nothing was picked time becomes a single space.
	 */
	private String date = "";
	private String hour = "";

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months count from zero, hence the +1: monthOfYear 2 is written as month 3
			// in the year/month/day string.
			date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

			// Opening the time dialog here chains the pickers, so time is only set after both a
			// date and a time are chosen.
			showDialog(Time_PICKER_ID);
		}
	};

	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hours 0 to 11 keep their value and get AM. Hour 12 stays 12 and hours 13 to 23 have 12
			// subtracted, all with PM, so 15:05 shows as hour 3 with PM.
			Calendar c = Calendar.getInstance();
			if (hourOfDay >= 0 && hourOfDay < 12) {
				hour = StringUtil.numberAdd(hourOfDay) + ":"
						+ StringUtil.numberAdd(minute) + " AM";
			} else {
				hour = StringUtil.numberAdd(hourOfDay > 12 ? hourOfDay - 12 : hourOfDay) + ":"
						+ StringUtil.numberAdd(minute) + " PM";
			}

			// 设置字体颜色
			cancelTimeText.setTextColor(Color.WHITE);
			mBtnSetDate.setTextColor(Color.WHITE);
			// 设置背景
			llSetDate.setBackgroundResource(R.drawable.card_button_timing2);
			cancelTimeButton
					.setBackgroundResource(R.drawable.card_button_cancel_timer2);
			// 设置时钟图片
			cardIconClock
					.setBackgroundResource(R.drawable.txbbx_card_icon_clock_white);
			// In the scheduled state the clock icon gets left margin 10; the cancel branch of
			// onClick resets it to 15 and a successful list send moves it to 55.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			lp.leftMargin = 10;
			lp.topMargin = 15;
			cardIconClock.setLayoutParams(lp);
			// 显示所选日期和时间
			mBtnSetDate.setTextSize(15);
			// time is set here for the typed-number send; the chip send fills it again from date
			// and hour.
			mBtnSetDate.setText(date + " " + hour);
			time = date + " " + hour;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_card);

		phoneNumberList = new ArrayList<String>();

		mSqLiteHelper = SQLiteHelper.getInstance(this);
		nameList = new ArrayList<String>();
		phoneNumberList = new ArrayList<String>();
		// initWidget must run before initData, because initData writes into the card TextViews
		// that initWidget looks up.
		initWidget();
		initData(mCardType);

		mSendCardInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text of exactly 11 characters is checked. A valid number becomes a chip and
				// is appended to contactList and phoneNumberList, then the field is cleared and
				// the keyboard hidden. An invalid 11-character entry is cleared and a toast is
				// shown. Shorter or longer text stays in the field, and that is the text
				// doSendCard splits on commas when there are no chips.
				String mEditContent = mSendCardInput.getText().toString();
				// 输入电话号码是11位时
				if (mEditContent.length() == 11) {
					// 验证号码是否合法
					if (StringUtil.isPhoneNum(mEditContent)) {
						autoScrollView.setVisibility(View.VISIBLE);
						Contact contact = new Contact();
						contact.setDisplayName(mEditContent);
						contact.setMobile(mEditContent);
						contactList.add(contact);
						csg_sg_contact.addOneItem(contact);
						phoneNumberList.add(mEditContent);
						// Clearing the field calls afterTextChanged again with an empty string,
						// which fails the length test, so the watcher goes no further.
						mSendCardInput.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSendCardInput.getWindowToken(), 0);
					} else {
						mSendCardInput.setText("");
						Toast.makeText(SendCardActivity.this, "您输入的电话号码有误", Toast.LENGTH_SHORT)
								.show();
					}
				}
				Log.info("tag", mEditContent);
			}
		});

	}

	/**
	 * 设置切换名片的数据
	 * 
	 * @param cardType
	 *            名片类型
	 */
	private void initData(String cardType) {
		// Every field is reset first, so if the card type has no rows the fields are empty instead
		// of keeping the previous type's values.
		querName = "";
		queryEmail = "";
		queryMobile = "";
		queryCompany = "";
		queryOffice = "";
		queryFamilyPhone = "";
		queryOfficePhone = "";
		queryBirth = "";
		queryAddress = "";
		mSqLiteHelper.open();

		cursor = mSqLiteHelper.fetchWhichContact(cardType);
		if (cursor != null) {
			try {
				// If several rows match, each pass overwrites the fields, so the values of the
				// last row are kept.
				while (cursor.moveToNext()) {
					querName = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_NAME))
							.trim();
					queryMobile = cursor
							.getString(
									cursor.getColumnIndex(SQLiteHelper.KEY_CARD_PHONE_NUMBER))
							.trim();
					queryEmail = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_EMAIL))
							.trim();
					// queryCompany is read from the KEY_CARD_QQ column and queryOffice from
					// KEY_CARD_IM.
					queryCompany = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_QQ)).trim();
					queryOffice = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_IM)).trim();
					queryFamilyPhone = cursor
							.getString(
									cursor.getColumnIndex(SQLiteHelper.KEY_CARD_FAMILY_NUMBER))
							.trim();
					queryOfficePhone = cursor
							.getString(
									cursor.getColumnIndex(SQLiteHelper.KEY_CARD_OFFICE_NUMBER))
							.trim();
					queryBirth = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_BIRTH))
							.trim();
					queryAddress = cursor.getString(
							cursor.getColumnIndex(SQLiteHelper.KEY_CARD_ADDRESS))
							.trim();
				}
			} finally {
				cursor.close();
			}
			// The views are updated only when the cursor is non-null; with a null cursor they keep
			// the previous card's text, even though the fields were reset above.
			mCardName.setText(querName);
			mCardPhoneNumber.setText(queryMobile);
			mCardEmail.setText(queryEmail);
			mCardCompany.setText(queryCompany);
			mCardOffice.setText(queryOffice);
			mCardFamilyPhone.setText(queryFamilyPhone);
			mCardOfficePhone.setText(queryOfficePhone);
			mCardAddress.setText(queryAddress);
			mCardBirth.setText(queryBirth);
		}
		// Runs whether or not a cursor came back, so it pairs with the open call above.
		mSqLiteHelper.close();
	}

	/**
	 * Looks up every view and sends the click targets to onClick. The date controls start in their
	 * inactive look, which is the same look that the cancel branch of onClick restores.
	 */
	private void initWidget() {
		mTitleText = (TextView) findViewById(R.id.top_title_tv);
		cancelTimeText = (TextView) findViewById(R.id.cancel_time_text);
		// 设置字体颜色
		cancelTimeText.setTextColor(getResources().getColor(R.color.cancel));
		imageView = (ImageView) findViewById(R.id.send_card_chose_contact1);

		mBtnLeft = (Button) findViewById(R.id.top_btn_left);
		mBtnRight = (Button) findViewById(R.id.top_btn_right);

		mBtnSpinner = (LinearLayout) findViewById(R.id.spinner_btn_01);
		llSetDate = (RelativeLayout) findViewById(R.id.ll_set_date);
		// 设置背景
		llSetDate.setBackgroundResource(R.drawable.card_button_timing1);

		mCardName = (TextView) findViewById(R.id.send_card_name);
		mCardPhoneNumber = (TextView) findViewById(R.id.send_card_phone_number);
		mCardEmail = (TextView) findViewById(R.id.send_card_email);
		mCardCompany = (TextView) findViewById(R.id.send_card_company);
		mCardOffice = (TextView) findViewById(R.id.send_card_office);

		cardIconClock = (ImageView) findViewById(R.id.card_icon_clock);
		// 设置时钟图片
		cardIconClock.setBackgroundResource(R.drawable.txbbx_card_icon_clock);
		mSendCardInput = (EditText) findViewById(R.id.send_card_input);
		button = (Button) findViewById(R.id.send_card_set_time);
		mTextTime = (TextView) findViewById(R.id.send_card_text_time);

		sendLayout = (RelativeLayout) findViewById(R.id.send_card_layout1);

		mBtnSetDate = (TextView) findViewById(R.id.send_card_set_date);
		// 设置文本颜色
		mBtnSetDate.setTextColor(getResources().getColor(R.color.register_char));

		cancelTimeButton = (RelativeLayout) findViewById(R.id.send_card_text_date);
		cancelTimeButton.setBackgroundResource(R.drawable.card_button_cancel_timer);

		mSpinTextView = (TextView) findViewById(R.id.spinner_text_01);

		scrollView = (ScrollView) findViewById(R.id.send_card_scrollview);

		mCardAddress = (TextView) findViewById(R.id.send_card_address);
		mCardFamilyPhone = (TextView) findViewById(R.id.send_card_family_number);
		mCardOfficePhone = (TextView) findViewById(R.id.send_card_office_number);
		mCardBirth = (TextView) findViewById(R.id.send_card_birth);

		scrollView.setOnTouchListener(this);
		mTitleText.setText("发送名片");
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText("返回");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("发送");
		mBtnRight.setOnClickListener(this);
		imageView.setOnClickListener(this);
		cancelTimeButton.setOnClickListener(this);
		button.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnSpinner.setOnClickListener(this);

		llSetDate.setOnClickListener(this);
		csg_sg_contact = (ContactSequenceGroup) findViewById(R.id.csg_sg_contact);
		csg_sg_contact.setOnRemoveListener(this);
		csg_sg_contact.setAddCallBack(this);

		autoScrollView = (AutoScrollView) findViewById(R.id.autoscrollview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinner_btn_01:
			initPopuWindow();
			break;
		case R.id.ll_set_date:
			// The dialog flow starts with the date and continues with the time.
			showDialog(Date_PICKER_ID);
			break;
		// Cancelling the schedule restores the inactive look, puts the clock back at left margin
		// 15 and empties time, date and hour.
		case R.id.send_card_text_date: {
			// 设置字体颜色
			mBtnSetDate.setTextColor(getResources().getColor(R.color.register_char));
			cancelTimeText.setTextColor(getResources().getColor(R.color.cancel));
			// 设置背景
			cancelTimeButton.setBackgroundResource(R.drawable.card_button_cancel_timer);
			llSetDate.setBackgroundResource(R.drawable.card_button_timing1);
			// 设置时钟图片
			cardIconClock.setBackgroundResource(R.drawable.txbbx_card_icon_clock);
			// 设置时钟位置
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			lp.leftMargin = 15;
			lp.topMargin = 15;
			cardIconClock.setLayoutParams(lp);
			// 设置时间为空
			mBtnSetDate.setText("设置定时");
			time = "";
			date = "";
			hour = "";
		}
			break;
		// The contacts picked there come back through onActivityResult under RQ_CONTACT.
		case R.id.send_card_chose_contact1: {
			Intent intent = new Intent(this, SelectContactActivity.class);
			startActivityForResult(intent, RQ_CONTACT);
		}
			break;
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			doSendCard();
			break;
		}
	}

	private void doSendCard() {
		// Rereads the current card so content comes from the database and not from values a
		// previous send changed. Newlines are added only to non-empty fields, so empty fields
		// leave no blank lines; the name is followed by two spaces, and the address gets no
		// newline because it comes last.
		initData(mCardType);
		if (null != queryMobile && !"".equals(queryMobile)) {
			queryMobile = queryMobile + "\n";
		}
		if (null != queryEmail && !"".equals(queryEmail)) {
			queryEmail = queryEmail + "\n";
		}
		if (null != queryCompany && !"".equals(queryCompany)) {
			Log.info(TAG, "queryCompany=" + queryCompany);
			queryCompany = queryCompany + "\n";
		}
		if (null != queryOffice && !"".equals(queryOffice)) {
			Log.info(TAG, "queryOffice=" + queryOffice);
			queryOffice = queryOffice + "\n";
		}
		if (null != queryFamilyPhone && !"".equals(queryFamilyPhone)) {
			Log.info(TAG, "queryFamilyPhone=" + queryFamilyPhone);
			queryFamilyPhone = queryFamilyPhone + "\n";
		}
		if (null != queryOfficePhone && !"".equals(queryOfficePhone)) {
			Log.info(TAG, "queryOfficePhone=" + queryOfficePhone);
			queryOfficePhone = queryOfficePhone + "\n";
		}
		if (null != queryBirth && !"".equals(queryBirth)) {
			queryBirth = queryBirth + "\n";
		}
		// 发送内容
		content = querName + "  " + queryMobile + queryEmail + queryCompany
				+ queryOffice + queryFamilyPhone + queryOfficePhone + queryBirth
				+ queryAddress;
		// With chips present, numbers that fail isPhoneNum are dropped and the rest are joined
		// into tomobiles. time is rebuilt from date and hour, so it holds the picked schedule or a
		// single space.
		if (phoneNumberList.size() != 0) {
			List<String> validNumberList = new ArrayList<String>();
			for (String number : phoneNumberList) {
				if (StringUtil.isPhoneNum(number)) {
					validNumberList.add(number);
				}
			}
			tomobiles = StringUtil.listToString(validNumberList);
			time = date + " " + hour;
			Log.info(TAG, "tomobiles= " + tomobiles);
			Log.info(TAG, "content= " + content);
			Log.info(TAG, "scheduleTime= " + time);

			// All valid numbers go out in one request as the joined tomobiles string. The first
			// valid number triggers the send and clears phoneNumberList, which ends the loop after
			// that request.
			for (int i = 0; i < phoneNumberList.size(); i++) {
				Log.info(TAG, "phoneNumberList= " + phoneNumberList.get(i));
				// 验证号码是否合法
				if (StringUtil.isPhoneNum(phoneNumberList.get(i))) {
					doAsyncData(tomobiles, content, time, false);
					Log.info(TAG, "发送！！");
					// Once the request is queued, the chips, both recipient lists and the schedule
					// controls are reset, and date, hour and time are emptied for the next send.
					csg_sg_contact.removeAllViews();
					phoneNumberList.clear();
					autoScrollView.setVisibility(View.GONE);
					contactList.clear();
					// 设置字体颜色
					mBtnSetDate.setTextColor(getResources().getColor(R.color.register_char));
					cancelTimeText.setTextColor(getResources().getColor(R.color.cancel));
					// 设置背景
					cancelTimeButton.setBackgroundResource(R.drawable.card_button_cancel_timer);
					llSetDate.setBackgroundResource(R.drawable.card_button_timing1);
					// 设置时钟图片
					cardIconClock.setBackgroundResource(R.drawable.txbbx_card_icon_clock);
					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					lp.leftMargin = 55;
					lp.topMargin = 15;
					cardIconClock.setLayoutParams(lp);
					// 设置时间
					mBtnSetDate.setTextSize(15);
					mBtnSetDate.setText("设置定时");
					time = "";
					date = "";
					hour = "";
				} else {
					// A list entry that fails the check shows a toast, and the loop goes on to the
					// next index.
					Toast.makeText(this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			// 判断手机号码输入是否为空
			if (mSendCardInput.getText().toString().length() == 0) {
				Toast.makeText(this, "请选择您要发送的联系人", Toast.LENGTH_SHORT).show();
			} else {
				// With no chips, the typed text is split on commas and each valid piece is sent in
				// its own request, using time as onTimeSet or the cancel branch left it. For input
				// "a,b" two checks run, one for each piece.
				tomobiles = mSendCardInput.getText().toString();
				String phoneNumber[] = tomobiles.split(",");
				for (int i = 0; i < phoneNumber.length; i++) {
					// 验证号码是否合法
					if (!StringUtil.isPhoneNum(phoneNumber[i])) {
						Toast.makeText(this, "您输入的号码有误", Toast.LENGTH_SHORT).show();
					} else {
						Log.info(TAG, "tomobiles= " + tomobiles);
						Log.info(TAG, "content= " + content);
						Log.info(TAG, "scheduleTime= " + time);
						if (StringUtil.isPhoneNum(phoneNumber[i])) {
							doAsyncData(phoneNumber[i], content, time, false);
						} else {
							Toast.makeText(this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		}
	}

	/**
	 * 调用服务端发送数据时传入参数
	 * 
	 * @param tomobiles
	 *            接收短信的手机号码组，多个号码用逗号分隔开
	 * @param smscontent
	 *            短信内容
	 * @param scheduleTime
	 *            定时发送的时间
	 * @param sendToUserSelf
	 *            传给服务端的布尔参数
	 */
	private void doAsyncData(String tomobiles, String smscontent,
			String scheduleTime, boolean sendToUserSelf) {

		// The list holds numbers, message text, schedule time and the flag, in the same order as
		// the parameters above. R.id.send_card_set_time goes along with the request, and the
		// result reaches handleData through the callback set on the loader.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(tomobiles);
		paramList.add(smscontent);
		paramList.add(scheduleTime);
		paramList.add(sendToUserSelf);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "send_sms", paramList, R.id.send_card_set_time);
		async.setCallBack(this);
	}

	/**
	 * 设置定时发送
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// With showDialog, the activity creates each dialog once and shows the same one again
		// later, so the date picker starts on the current date only the first time it opens.
		Dialog dialog = null;
		switch (id) {
		case Time_PICKER_ID:
			// The time picker starts at 0:00 in 24-hour mode; onTimeSetListener turns the result
			// into the AM/PM text.
			dialog = new TimePickerDialog(this, onTimeSetListener, 0, 0, true);
			break;
		case Date_PICKER_ID:
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, onDateSetListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns without touching the recipients or the chips.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case RQ_CONTACT:
				// The chips are cleared and then rebuilt from the whole contactList, so earlier
				// picks show up again next to the new ones instead of being added twice as views.
				csg_sg_contact.removeAllViews();
				// A null list leaves the chips cleared and both recipient lists unchanged.
				if (null == SelectContactActivity.contactsModesList) {

				} else {
					// Each picked contact goes into contactList and its mobile into
					// phoneNumberList, so the two lists stay at matching positions.
					for (int i = 0; i < SelectContactActivity.contactsModesList
							.size(); i++) {
						contactList
								.add(SelectContactActivity.contactsModesList
										.get(i));
						phoneNumberList
								.add(SelectContactActivity.contactsModesList
										.get(i).getMobile());

					}

					// 把列表转换成字符串
					Log.info(TAG, StringUtil.listToString(nameList) + "123");
					autoScrollView.setVisibility(View.VISIBLE);
					csg_sg_contact.pushData(contactList);
				}

				break;
			default:
				break;
			}
		} else {
			return;
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// The loader's result is read as a status string. Only "0000" clears the input and shows
		// the success toast; any other code is only logged.
		String code = (String) result;
		Log.info(TAG, "code= " + code);
		if (code.equals("0000")) {

			mSendCardInput.setText("");

			Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a new 300 by 300 popup under the spinner button on each tap. Being focusable lets it
	 * receive the back key, which the layout's key listener turns into dismiss; returning false
	 * lets the key event go on to other handlers.
	 */
	private void initPopuWindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popu, null);
		popupWindow = new PopupWindow(view, 300, 300);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(mBtnSpinner);
		ListView listView = (ListView) view.findViewById(R.id.popu_list);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.popu_layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		PopuWindowAdapter adapter = new PopuWindowAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listClickListener);
	}

	/**
	 * spinner监听器供给点击事件调用
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position不相等时窗口消失，数据变化,点击第一个无效果
			if (position >= 1) {
				popupWindow.dismiss();
				mSpinTextView.setText(array[position]);
				mSpinTextView.setTextColor(getResources().getColor(R.color.send_card));
				// Positions 1 to 3 become mCardType "1" to "3", and initData shows that card right
				// away.
				mCardType = position + "";
				initData(mCardType);

			}
		}
	};

	/**
	 * spinner适配器
	 * 
	 */
	class PopuWindowAdapter extends android.widget.BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public PopuWindowAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each position and convertView is not reused; only row 0
			// gets the highlighted shape and white text.
			View view = mInflater.inflate(R.layout.spinner_item, null);
			TextView textView = (TextView) view.findViewById(R.id.label);
			RelativeLayout rLayout = (RelativeLayout) view
					.findViewById(R.id.spinner_item_layout);
			textView.setGravity(android.view.Gravity.CENTER);
			textView.setText(array[position]);
			if (position == 0) {
				rLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_block_4));
				textView.setTextColor(getResources().getColor(R.color.white));
			}
			return view;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {

		// Touching the scroll area hides the keyboard, and the false return lets the scroll view
		// still scroll with the same touch.
		case MotionEvent.ACTION_DOWN: {
			// 隐藏键盘
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With no focused view there is no window token to hide the keyboard from, so the call
			// is skipped.
			if (getCurrentFocus() != null)
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Both static lists, SelectContactActivity's and contactList, outlive this instance, so
		// they are cleared here to keep old recipients from showing up the next time the screen
		// opens.
		if (null != SelectContactActivity.contactsModesList) {
			SelectContactActivity.contactsModesList.clear();
		}
		nameList.clear();
		phoneNumberList.clear();
		contactList.clear();
		super.onDestroy();
	}

	@Override
	public void handleContactAddData(Contact contactInfo) {

	}

	@Override
	public void remove(View view) {

		Button btn = (Button) view;
		// The chip's tag holds its index, and that index is removed from both lists because they
		// are kept at matching positions. The scroller is hidden once no numbers are left.
		int position = (Integer) btn.getTag();
		Log.info("tag", "position=" + position);
		Log.info("tag", "phoneNumber=" + phoneNumberList.get(position));
		phoneNumberList.remove(position);
		contactList.remove(position);
		if (phoneNumberList.size() == 0) {
			autoScrollView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with recipients pending asks for confirmation first; returning true stops the
		// default close, so only the positive button finishes the screen. With no recipients the
		// key goes to the superclass as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && contactList.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("名片编辑中，退出后所编辑的内容将清空  ，是否退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			// 由对话框决定是否退出
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
