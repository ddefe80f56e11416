/*
 * Lets the user view and edit one stored contact card per card type, backed by the SQLiteHelper
 * table. On creation, and again whenever a type is picked from the drop-down popup, initData
 * reloads the fields from that type's rows and keeps the cursor in a field. The Done button runs
 * doSqliteOperate, which reads every field and then inserts, updates or replaces rows depending on
 * what that cursor held; the screen finishes only when the name is not empty. A second popup
 * reveals extra field rows, and touching the scroll area hides the soft keyboard.
 */
package com.weldabex.gallery.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.dao.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class EditCardActivity extends CG_BaseActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = EditCardActivity.class.getSimpleName();

	private TextView mTitleText;
	private TextView mSpinnTextView;
	private Button mAddMore;
	private Button mBtnLeft;
	private Button mBtnRight;
	private LinearLayout mBtnSpinner;

	private PopupWindow popupWindow;
	private EditText mEditName;
	private EditText mEditPhoneNumber;
	private EditText mEditEmail;
	private EditText mEditFamilyNumber;
	private EditText mEditOfficeNumber;
	private EditText mEditQQ;
	private EditText mEditIM;
	private RelativeLayout RLFamilyNumber;
	private RelativeLayout RLOfficeNumber;
	private RelativeLayout RLQQNumber;
	private RelativeLayout RLIMNumber;
	private RelativeLayout RLBirthLayout;
	private LinearLayout eLinearLayout;
	private ScrollView scrollView;
	private EditText mEditBirth;
	private RelativeLayout RLAddressLayout;
	private EditText mEditAddress;
	
	/**
	 * Card type codes stored in the card_type column; each equals the drop-down position that
	 * selects it, so position 1 gives "1", the business card.
	 */
	public static final String BUSINESS_CARD = "1";
	public static final String PERSON_CARD = "2";
	public static final String ADDRESS_CARD = "3";
	
	/**
	 * Type whose rows are loaded and saved; starts as the business card and is replaced by the
	 * drop-down listener.
	 */
	private String mCardType = BUSINESS_CARD;
	/**
	 * Snapshots of the edit fields, filled only when Done is pressed and then handed to the
	 * helper's write calls.
	 */
	private String mCardName = "";
	private String mCardEmail = "";
	private String mCardPhoneNumber = "";
	private String mCardFamilyNumber = "";
	private String mCardOfficeNumber = "";
	private String mCardQQ = "";
	private String mCardIM = "";
	private String mCardBirth = "";
	private String mCardAddress = "";
	
	private SQLiteHelper mSqLiteHelper;
	/**
	 * Cursor from the last initData call; doSqliteOperate uses its row count to choose between
	 * insert and update, and it is closed before each reload and in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * card_type value of every row read so far; it is not cleared between loads, so it keeps
	 * growing as the user switches types.
	 */
	private List<String> cardTypeList;
	
	
	/**
	 * Entries of the type drop-down; index 0 is the header row, styled by the adapter and ignored
	 * by the click listener.
	 */
	private String[] array = { "选择名片", "商务名片", "个人名片", "地址名片", };// 这里用String数组表示列表的内容，手动输入
	
	/**
	 * Entries of the extra-field popup; index 0 is again the header, and ClickListener maps
	 * positions 1 to 6 to hidden field rows.
	 */
	private String[] dialogArray = { "添加更多信息", "家庭电话", "办公电话", "公司", "职位", "生日", "地址"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_card);
		mBtnSpinner = (LinearLayout)findViewById(R.id.spinner_btn);
		mBtnSpinner.setOnClickListener(this);
		cardTypeList = new ArrayList<String>();
		// initWidget must run before initData, because initData writes into the EditText fields
		// that initWidget looks up.
		initWidget();
		initData(mCardType);
	}
	
	/**
	 * Queries the rows of the given type and copies their columns into the edit fields. The loop
	 * keeps only the last row's values, so with several rows the fields show the final one, and
	 * with no rows every field is set to an empty string. If the helper returns null, the fields
	 * keep their current text.
	 */
	private void initData(String cardType){
		String queryCardName = "";
		String queryCardPhoneNumber = "";
		String queryCardEmail = "";
		String queryCardFamilyNumber = "";
		String queryCardOfficeNumber = "";
		String queryCardQQ = "";
		String queryCardIM = "";
		String queryCardBirth = "";
		String queryCardAddress = "";
		Log.i(TAG, "cardType= "+cardType);
		mSqLiteHelper = SQLiteHelper.getInstance(EditCardActivity.this);
		// Closes the previous type's cursor before the reference is replaced.
		if (cursor != null) {
			cursor.close();
		}
		cursor = mSqLiteHelper.fetchWhichContact(cardType);
		Log.i(TAG, "cursor= "+cursor);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					queryCardName = cursor.getString(cursor
							.getColumnIndex("card_name"));
					queryCardPhoneNumber = cursor
							.getString(cursor
									.getColumnIndex("card_phone_number"));
					queryCardEmail = cursor.getString(cursor
							.getColumnIndex("card_email"));
					String cardTypePos = cursor.getString(cursor
							.getColumnIndex("card_type"));
					queryCardFamilyNumber = cursor
							.getString(cursor
									.getColumnIndex("card_family_number"));
					queryCardOfficeNumber = cursor
							.getString(cursor
									.getColumnIndex("card_office_number"));
					queryCardQQ = cursor
							.getString(cursor
									.getColumnIndex("card_qq"));
					queryCardIM = cursor.getString(cursor
							.getColumnIndex("card_im"));
					queryCardBirth = cursor.getString(cursor.getColumnIndex("card_birth"));
					queryCardAddress = cursor.getString(cursor.getColumnIndex("card_address"));
					cardTypeList.add(cardTypePos);
				}
			} catch (Exception e) {
				// A failing column read ends the loop early; whatever was copied before the
				// failure is still shown below.
				e.printStackTrace();
			}
			Log.i(TAG, "queryName= "+queryCardName);
			Log.i(TAG, "queryName= "+queryCardEmail);
			Log.i(TAG, "queryName= "+queryCardPhoneNumber);
			mEditName.setText(queryCardName);
			mEditEmail.setText(queryCardEmail);
			mEditPhoneNumber.setText(queryCardPhoneNumber);
			mEditFamilyNumber.setText(queryCardFamilyNumber);
			mEditOfficeNumber.setText(queryCardOfficeNumber);
			mEditQQ.setText(queryCardQQ);
			mEditIM.setText(queryCardIM);
			mEditBirth.setText(queryCardBirth);
			mEditAddress.setText(queryCardAddress);
		}
		// The helper is closed after every load, which is why doSqliteOperate reopens it before
		// writing.
		mSqLiteHelper.close();
	}
	
	private void initWidget(){
		mTitleText = (TextView)findViewById(R.id.top_title_tv);
		mAddMore = (Button)findViewById(R.id.card_more);
		mBtnLeft = (Button)findViewById(R.id.top_btn_left);
		mBtnRight = (Button)findViewById(R.id.top_btn_right);
		mSpinnTextView = (TextView)findViewById(R.id.spinner_text);
		mEditName = (EditText)findViewById(R.id.card_name);
		mEditPhoneNumber = (EditText)findViewById(R.id.card_phone_number);
		mEditEmail = (EditText)findViewById(R.id.card_email);
		mEditFamilyNumber = (EditText)findViewById(R.id.card_family_number);
		mEditOfficeNumber = (EditText)findViewById(R.id.card_office_number);
		mEditQQ = (EditText)findViewById(R.id.card_qq);
		mEditIM = (EditText)findViewById(R.id.card_im_number);
		mEditAddress = (EditText)findViewById(R.id.card_address_number);
		mEditBirth = (EditText)findViewById(R.id.card_birth_number);
		RLFamilyNumber = (RelativeLayout)findViewById(R.id.rl_family_number);
		RLOfficeNumber = (RelativeLayout)findViewById(R.id.rl_office_number);
		RLQQNumber = (RelativeLayout)findViewById(R.id.rl_qq_number);
		RLIMNumber = (RelativeLayout)findViewById(R.id.rl_im_number);
		RLBirthLayout = (RelativeLayout)findViewById(R.id.rl_birth_number);
		RLAddressLayout = (RelativeLayout)findViewById(R.id.rl_address_number);
		eLinearLayout = (LinearLayout)findViewById(R.id.edit_card_layout);
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		mTitleText.setText("编辑名片");
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText("返回");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("完成");

		scrollView.setOnTouchListener(this);
		mAddMore.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

	}


	/**
	 * One listener serves the spinner row, the add-more button and both title buttons, told apart
	 * by view id; Back closes without saving, while Done closes only when the save returns true.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinner_btn:
			initPopuWindow();
			break;
		case R.id.card_more:
			initDialogWindow();
			break;
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			if(doSqliteOperate()){
				finish();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies every field into the member strings and writes them for mCardType. Returns false
	 * after a toast when the name is empty; otherwise it writes and returns true. When the last
	 * loaded cursor had no rows, one row is inserted. Otherwise each remembered card type is
	 * compared with mCardType: an equal one triggers an update, and a different one triggers a
	 * delete of mCardType's rows followed by an insert. Example: with cardTypeList holding "1" and
	 * "2" and type "2" being saved, it deletes and inserts once, then updates once.
	 */
	private boolean doSqliteOperate(){
		boolean result = false;
		mCardName = mEditName.getText().toString();
		mCardPhoneNumber = mEditPhoneNumber.getText().toString();
		mCardEmail = mEditEmail.getText().toString();
		mCardFamilyNumber = mEditFamilyNumber.getText().toString();
		mCardOfficeNumber = mEditOfficeNumber.getText().toString();
		mCardQQ = mEditQQ.getText().toString();
		mCardIM = mEditIM.getText().toString();
		mCardBirth = mEditBirth.getText().toString();
		mCardAddress = mEditAddress.getText().toString();
		if (mCardName == null || mCardName.equals("")) {
			Toast.makeText(EditCardActivity.this, "姓名不能为空", Toast.LENGTH_SHORT)
			.show();
		} else {
			// Reopened because initData closed the helper after loading.
			mSqLiteHelper.open();
			if (cursor.getCount() == 0) {
				mSqLiteHelper
						.BatchInsertContact(mCardType, mCardName,
								mCardPhoneNumber, mCardEmail,
								mCardFamilyNumber, mCardOfficeNumber,
								mCardQQ, mCardIM, mCardBirth, mCardAddress);
			} else {
				for(int i = 0; i < cardTypeList.size(); i++){
					if (mCardType.equals(cardTypeList.get(i))) {
							mSqLiteHelper
									.updateContact(mCardType, mCardName,
											mCardPhoneNumber, mCardEmail,
											mCardFamilyNumber, mCardOfficeNumber,
											mCardQQ, mCardIM, mCardBirth, mCardAddress);
					} else {
							mSqLiteHelper.deleteContact(mCardType);
							mSqLiteHelper.BatchInsertContact(
									mCardType, mCardName,
									mCardPhoneNumber, mCardEmail,
									mCardFamilyNumber, mCardOfficeNumber,
									mCardQQ, mCardIM, mCardBirth, mCardAddress);
					
					}
				}
			}
			// The cursor and the helper are both closed once the write is done; the caller
			// finishes the activity right after.
			cursor.close();
			mSqLiteHelper.close();
			result = true;

		}
		return result;
	}


	/**
	 * Builds a new focusable popup below the type selector on each tap, listing the card types.
	 * Because the popup is focusable it receives key events, so the Back key is caught on its
	 * layout to dismiss it; the listener returns false, so the event is not consumed.
	 */
	private void initPopuWindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popu, null);
		popupWindow = new PopupWindow(view, 330, 330);
		popupWindow.setFocusable(true);

		popupWindow.update();
		popupWindow.showAsDropDown(mBtnSpinner);
		ListView list = (ListView)view.findViewById(R.id.popu_list);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.popu_layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					popupWindow.dismiss();
				}
				return false;
			}
		}); 
		PopuWindowAdapter adapter = new PopuWindowAdapter(this,array);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listClickListener );
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {


		// Position 0 is the header and does nothing. Any other position becomes the card type as a
		// string: tapping the third entry (position 2) sets "2", PERSON_CARD, and reloads the
		// fields for that type.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position >= 1){
				popupWindow.dismiss();
				mSpinnTextView.setText(array[position]);
				mCardType = position+"";
				initData(mCardType);

			}
		}
	};

	/**
	 * Same popup pattern as the type selector, but centred over the form and listing the extra
	 * fields.
	 */
	private void initDialogWindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popu, null);
		popupWindow = new PopupWindow(view, 300, 324);
		popupWindow.setFocusable(true);

		popupWindow.update();
		popupWindow.showAtLocation(eLinearLayout, Gravity.CENTER, 0, 0);
		ListView list = (ListView)view.findViewById(R.id.popu_list);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.popu_layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					popupWindow.dismiss();
				}
				return false;
			}
		}); 
		PopuWindowAdapter adapter = new PopuWindowAdapter(this,dialogArray);
		list.setAdapter(adapter);
		list.setOnItemClickListener(ClickListener);
	}

	AdapterView.OnItemClickListener ClickListener = new AdapterView.OnItemClickListener() {

		// Shows one hidden field row per position and then dismisses; the header at position 0
		// leaves the popup open. Rows are only ever made visible, so picking an entry a second
		// time changes nothing.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position >= 1){
				switch (position) {
				case 1:
					RLFamilyNumber.setVisibility(View.VISIBLE);
					break;
				case 2:
					RLOfficeNumber.setVisibility(View.VISIBLE);
					break;
				case 3:
					RLQQNumber.setVisibility(View.VISIBLE);
					break;
				case 4:
					RLIMNumber.setVisibility(View.VISIBLE);
					break;
				case 5:
					RLBirthLayout.setVisibility(View.VISIBLE);
					break;
				case 6:
					RLAddressLayout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				popupWindow.dismiss();

			}
		}
	};

	/**
	 * Adapter over a fixed string array, shared by both popups; each item id is simply its
	 * position.
	 */
	class PopuWindowAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private String[] mArray;

		public PopuWindowAdapter(Context context,String[] array) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArray = array;

		}

		public int getCount() {
			return mArray.length;
		}

		public Object getItem(int position) {
			return mArray[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so no styling carries
		 * between rows; only row 0 gets the header background and white text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.spinner_item, null);
			TextView label = (TextView)view.findViewById(R.id.label);
			RelativeLayout rLayout = (RelativeLayout)view.findViewById(R.id.spinner_item_layout);

			label.setGravity(Gravity.CENTER);
			label.setText(mArray[position]);
			if(position == 0){

				rLayout.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.shape_block_4));
				label.setTextColor(
						getResources().getColor(R.color.white));
			}

			return view;
		}
	}

	/**
	 * Hides the soft keyboard when a touch starts on the scroll view. Returns false so the scroll
	 * view still handles the touch and can scroll.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Without a focused view there is no window token to hide the keyboard from.
			if (getCurrentFocus() != null){

				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}


		return flag;
	}

	@Override
	protected void onDestroy() {
		// The cursor is null when the helper returned none.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
