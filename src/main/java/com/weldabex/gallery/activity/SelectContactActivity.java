/*
 * Lets the user pick contacts from a list that can be narrowed by a group tab and by a search box.
 * Chosen contact ids go into mSelectedList and chosen Contact objects into the static
 * contactsModesList. onCreate builds a floating letter overlay, wires the widgets, then asks two
 * ContactHandler instances for group tabs and contacts; each answer returns through
 * handleContactData, which branches on the query token. A group query yields a comma-separated id
 * string that is turned into a second contact query, so non-null list cursors reach the adapter
 * only from the QUERY_TOKEN_CONTACT branch. The static CONTACT_MODE bit set records whether a
 * search is active, and the section indexer feeds both the row headers and the letter overlay.
 */
package com.weldabex.gallery.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.utils.ContactPhotoLoader;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.utils.StaticData.ContactSQL;
import com.weldabex.gallery.utils.StaticData.GroupSQL;
import com.weldabex.gallery.view.ContactIndexView;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.JPSectionIndexer;
import com.weldabex.gallery.view.ScrollTabItem;
import com.weldabex.gallery.view.ScrollTabItemGroup;
import com.weldabex.gallery.view.ScrollTabItemGroup.TabObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：选择联系人
 */
public class SelectContactActivity extends CG_BaseActivity implements
		ScrollTabItemGroup.OnItemCheckedListener, ContactHandler.ContactCallBackData,
		AdapterView.OnItemClickListener, View.OnClickListener, ContactIndexView.OnTouchIndexListener {
	// 搜索模式标记位
	private static final int MARK_SEARCH = 0x08000000;
	
	private static final String TAG = SelectContactActivity.class
			.getSimpleName();
	
	/**
	 * Base mode bit. CONTACT_MODE starts with it and the code only ever sets or clears
	 * MARK_SEARCH, so the (CONTACT_MODE & MODE_DEFAULT) checks below pass.
	 */
	private static final int MODE_DEFAULT = 0x0001;

	/**
	 * Tokens passed to ContactHandler with each query and handed back to handleContactData to tell
	 * which result arrived.
	 */
	private static final int QUERY_TOKEN_CONTACT = 0;
	private static final int QUERY_TOKEN_GROUP = 1;
	private static final int QUERY_TOKEN_CONTACT_BY_GROUP = 2;
	
	/**
	 * Contact ids, as strings, chosen so far across all tabs; the confirm button shows its size
	 * and bindView ticks rows whose id is in it.
	 */
	private List<String> mSelectedList = new ArrayList<String>();
	
	private IphoneClearEditText mClearEditText;
	private ChooseContactAdapter mAdapter;
	private ListView mContactListView;
	private ContactHandler mGroupHandler;
	private ScrollTabItemGroup mChooseContactTab;

	private boolean isAllSelect = false;
	private JPSectionIndexer mSectionIndexer;
	private String mAlphabet;
	private TextView mTitltText;
	private Button mBtnLeft;
	private Button mBtnConfrim;
	private Button mBtnChooseAll;
	private WindowManager windowManager;
	private TextView overlay;
	/**
	 * Static, so the search bit outlives a single instance of the activity; FilterWatcher sets or
	 * clears it on each text change.
	 */
	private static int CONTACT_MODE = MODE_DEFAULT;
	private String mFilterText;
	private String mContactIds;
	private FilterWatcher mFilterWatcher;
	private InputMethodManager mInputManager;
	/**
	 * Shared selection of Contact objects, replaced in onCreate and updated by row clicks and
	 * select-all alongside mSelectedList.
	 */
	public static List<Contact> contactsModesList = new ArrayList<Contact>();
	/**
	 * Contacts from the latest QUERY_TOKEN_CONTACT cursor in row order; onItemClick looks up the
	 * clicked row here by list position.
	 */
	private List<Contact> contactsModes;
	private Contact contactsMode;
	/**
	 * Group id to that group's contact ids, stored once per group on its first load;
	 * cleanSelectedItem uses it to drop one group's ids from the selection.
	 */
	private Map<String, List<String>> mGroupMap = new HashMap<String, List<String>>();
	private ContactPhotoLoader mPhotoLoader;
	private ContactIndexView mContactIndexView;
	private ContactHandler mContactHandler;
	/**
	 * Hides the letter overlay; onDismissOverlay posts to it with a 500 ms delay so the letter
	 * stays briefly after the finger leaves the index.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (overlay.getVisibility() == View.VISIBLE) {
				overlay.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAlphabet = getResources().getString(R.string.fast_scroll_alphabet);
		mPhotoLoader = new ContactPhotoLoader(this, R.drawable.default_contact_photo);
		contactsModes = new ArrayList<Contact>();
		// contactsModesList is static, so a fresh list here drops selections left by an earlier
		// instance.
		contactsModesList = new ArrayList<Contact>();
		// The overlay is built first because the index callbacks, onClick, onKeyDown and onDestroy
		// all use it.
		initOverlay();
		initWidget();
		initData();
	}

	/**
	 * 描述：初始化数据
	 */
	private void initData() {
		// Groups and contacts use separate handlers, each reporting back to this activity with its
		// own token.
		mGroupHandler = new ContactHandler(getContentResolver());
		mGroupHandler.setCallBack(this);
		
		mGroupHandler.getContactGroupDatas(QUERY_TOKEN_GROUP,
				GroupSQL.getVisibleGroup());
		mContactHandler = new ContactHandler(getContentResolver());
		mContactHandler.setCallBack(this);
		// Below API level 8 a separate contact query method is used; otherwise the grouped contact
		// query.
		if (Build.VERSION.SDK_INT < 8) {
			mContactHandler.getSDkLowContactDatas(QUERY_TOKEN_CONTACT, ContactSQL.GROUP_BY);
		} else {
			mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT, ContactSQL.GROUP_BY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPhotoLoader.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPhotoLoader.stop();
		// changeCursor(null) closes the adapter's current cursor.
		mAdapter.changeCursor(null);
		// Confirm, back and the back key remove the overlay themselves; any other end removes it here.
		if (overlay.getParent() != null) {
			windowManager.removeView(overlay);
		}
	}
	
	/**
	 * 描述：初始化界面控件
	 */
	private void initWidget() {
		mTitltText = (TextView) findViewById(R.id.top_title_tv);
		mBtnConfrim = (Button) findViewById(R.id.btn_confirm);
		mBtnChooseAll = (Button) findViewById(R.id.btn_choose_all);
		mBtnLeft = (Button) findViewById(R.id.top_btn_left);
		mContactIndexView = (ContactIndexView) findViewById(R.id.choose_contact_index);
		mChooseContactTab = (ScrollTabItemGroup)findViewById(R.id.choose_contact_tab);
		mContactListView = (ListView) findViewById(R.id.choose_contact_list);
		// Title and back-button labels are set in code rather than the layout.
		mTitltText.setText("选择联系人");
		mAdapter = new ChooseContactAdapter(this, null);
		mContactListView.setAdapter(mAdapter);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText("返回");
		mClearEditText = (IphoneClearEditText) findViewById(R.id.choose_contact_filter);
		mFilterWatcher = new FilterWatcher();
		mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
		// The adapter doubles as the scroll listener so it can pause photo loading and hide the
		// keyboard.
		mContactListView.setOnScrollListener(mAdapter);
		mContactListView.setOnItemClickListener(this);
		mChooseContactTab.setOnItemCheckedListener(this);
		mBtnLeft.setOnClickListener(this);
		mContactIndexView.setOnTouchIndexChangedListener(this);
		mBtnConfrim.setOnClickListener(this);
		mBtnChooseAll.setOnClickListener(this);
	}

	@Override
	public void onItemChecked(ScrollTabItem view) {
		// Refreshes the buttons from the new tab's select-all flag and clears the search quietly,
		// then reloads: the all tab reloads every contact directly, while any other tab first
		// fetches the group's id list.
		checkItemState();
		cleanFilterText();
		hideSoftInputMethod();
		String groupId = view.getGroupId();
		if(mContactHandler!=null){
			if(ScrollTabItemGroup.GROUP_ALL.equals(groupId)){
				mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT, ContactSQL.GROUP_BY);
			}else{
				mContactHandler.getContactByGroupId(QUERY_TOKEN_CONTACT_BY_GROUP, ContactSQL.getContactByGroupId(groupId));
			}
		}
	}
	
	private void cleanFilterText() {
		// The watcher is detached while clearing so setText("") does not fire onTextChanged and
		// start a second query.
		mClearEditText.getEditText().removeTextChangedListener(mFilterWatcher);
		mClearEditText.getEditText().setText("");
		mFilterText = "";
		mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
	}
	
	private void hideSoftInputMethod() {
		if (mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mContactListView
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Adds a non-focusable, non-touchable TextView as its own application window, so the letter
	 * floats over the list without taking input; it starts invisible. Any exception is printed and
	 * startup continues.
	 */
	private void initOverlay() {
		try {
			overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.smsgroupoverlay, null);
			overlay.setVisibility(View.INVISIBLE);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleContactData(Object result, int token) {
		switch (token) {
		// Copies each row into a Contact so onItemClick can map list positions to objects. The
		// first id list delivered with this token is stored under GROUP_ALL; later loads, filtered
		// or not, leave that entry as is.
		case QUERY_TOKEN_CONTACT:
			Cursor cursor=(Cursor)result;
			if (cursor != null) {
				// moveToFirst then walk until isAfterLast; on an empty cursor the loop body never
				// runs and the lists stay empty.
				cursor.moveToFirst();
				List<String> list = new ArrayList<String>();
				contactsModes.clear();
				while (!cursor.isAfterLast()) {
					contactsMode = new Contact();
					String id = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
					contactsMode.setContactId(id);
					contactsMode.setDisplayName(cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX));
					contactsMode.setMobile(cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX));
					if (list != null) {
						list.add(id);
					}
					contactsModes.add(contactsMode);
					cursor.moveToNext();
				}

				if (!mGroupMap.containsKey(ScrollTabItemGroup.GROUP_ALL)) {
					mGroupMap.put(ScrollTabItemGroup.GROUP_ALL, list);
				}
				// The same cursor then goes to the indexer and adapter; the adapter moves it to
				// each row it binds, so leaving it past the last row here is harmless.
				changeCursor(cursor);
			}
			break;
		// Rebuilds the tab strip: the leading all tab, one tab per group entry, a trailing image,
		// then the current item is marked checked.
		case QUERY_TOKEN_GROUP:
			@SuppressWarnings("unchecked")
			Map<String, TabObject> groupMap=(Map<String, TabObject>)result;
			if(mChooseContactTab!=null){
				mChooseContactTab.removeAllViews();
				mChooseContactTab.addFirstItem(null);
				for (java.util.Map.Entry<String, TabObject> entry : groupMap.entrySet()) {
					mChooseContactTab.bindView(entry.getValue());
				}
				mChooseContactTab.addBottomImage();
				mChooseContactTab.checkCurrentItem();
			}
			break;
		case QUERY_TOKEN_CONTACT_BY_GROUP:
			// The result is a comma-separated string of contact ids for the current tab's group,
			// e.g. "3,7" becomes the list [3, 7] stored under that group id.
			mContactIds = (String) result;
			Log.debug(TAG, "handleContactData mContactIds= " + mContactIds);
			String groupId = mChooseContactTab.getCurrentItem().getGroupId();

			if (!mGroupMap.containsKey(groupId)) {
				List<String> list = new ArrayList<String>(Arrays.asList(mContactIds.split(",")));
				mGroupMap.put(groupId, list);
			}
			// An empty id string empties contactsModes and the list without querying; otherwise a
			// follow-up contact query loads the ids, narrowed by mFilterText when the search bit
			// is set.
			if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
				if (TextUtils.isEmpty(mContactIds)) {
					contactsModes.clear();
					mAdapter.changeCursor(null);
				} else {

					if ((CONTACT_MODE & MARK_SEARCH) == MARK_SEARCH) {
						mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT,
								ContactSQL.getContactByIdLike(mContactIds, mFilterText));
					} else {
						mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT,
								ContactSQL.getContactById(mContactIds));
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Creates the section indexer on the first cursor and afterwards only rebinds it, so the
	 * alphabet and contacts map are passed once; the adapter then gets the same cursor so headers
	 * and rows line up.
	 */
	private void changeCursor(Cursor cursor) {
		if (mSectionIndexer == null) {
			mSectionIndexer = new JPSectionIndexer(cursor, ContactHandler.CONTACT_ID_COLUMN_INDEX, mAlphabet,StaticData.getInstance().getContactsMap());
		} else {
			mSectionIndexer.setCursor(cursor);
		}
		mAdapter.changeCursor(cursor);
	}

	/**
	 * Binds contact rows from the cursor and, as the list's scroll listener, pauses photo loading
	 * while the list flings.
	 */
	private class ChooseContactAdapter extends CursorAdapter implements
			OnScrollListener {

		private LayoutInflater mInflater;

		public ChooseContactAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			// Each row is reset first, header hidden and box unchecked, because views are
			// recycled; then the photo is requested, the header shown for a section's first row,
			// and the box ticked if the id is in mSelectedList.
			ViewHolder holder = (ViewHolder) view.getTag();
			long photoId = cursor.getLong(ContactHandler.PHOTO_ID_COLUMN_INDEX);
			String name = cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX);
			String number = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
			String contactId = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
			String rawContactId = cursor.getString(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
			holder.indexHead.setVisibility(View.GONE);
			holder.checkPhoto.setChecked(false);
			if (holder != null) {
				holder.name.setText(name);
				holder.number.setText(number);
				holder.rawContactId = rawContactId;
				holder.contactId = contactId;
				mPhotoLoader.loadPhoto(holder.photo, photoId);
				bindSectionHeader(view, cursor.getPosition());
				if (mSelectedList.contains(holder.contactId)) {
					holder.checkPhoto.setChecked(true);
				}
			}
		}

		/**
		 * Shows the header only on the first row of a section. Example: rows 0 to 2 start with A
		 * and row 3 with B; row 3 maps to section B whose first position is 3, so it shows "B",
		 * while rows 1 and 2 map to A whose first position is 0 and show none.
		 */
		private void bindSectionHeader(View view, int position) {
			if (mSectionIndexer != null) {
				final int section = mSectionIndexer.getSectionForPosition(position);
				if (mSectionIndexer.getPositionForSection(section) == position) {
					// 若当前列是 section 第一个 item
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						String secStr = (String) mSectionIndexer.getSections()[section];
						holder.indexHead.setText(secStr);
						holder.indexHead.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * Returns the contact id column for the row, or 0 when the position is out of range or the
		 * cursor cannot move there; selectAll turns these ids into strings to match mSelectedList.
		 * The call leaves the cursor at that row.
		 */
		@Override
		public long getItemId(int position) {
			if (position >= 0 && position < getCount()
					&& getCursor().moveToPosition(position)) {
				return getCursor().getLong(ContactHandler.CONTACT_ID_COLUMN_INDEX);
			} else {
				return 0;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.choose_contact_list_item,
					null);
			ViewHolder holder = new ViewHolder();
			holder.indexHead = (TextView) view.findViewById(R.id.indexHead);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.checkPhoto = (CheckBox) view.findViewById(R.id.check_photo);
			view.setTag(holder);
			return view;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
		/**
		 * Photo loading pauses during a fling and resumes on idle or touch scrolling; any scroll
		 * state change also hides the keyboard.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				mPhotoLoader.pause();
			} else {
				mPhotoLoader.resume();
			}
			if (mInputManager != null) {
				mInputManager.hideSoftInputFromWindow(mContactListView
						.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Toggles a row. The checkbox state before the flip decides whether the id is added to or
	 * removed from mSelectedList and the Contact at the same position in contactsModesList; the
	 * contains check keeps ids unique. The confirm label then shows the count, e.g. three ids give
	 * 确定(3).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewHolder holder = (ViewHolder) view.getTag();
		hideSoftInputMethod();
		if (holder != null) {
			CheckBox check = holder.checkPhoto;
			if (!check.isChecked()) {
				if(!mSelectedList.contains(holder.contactId)){
					Log.debug(TAG, "onItemClick add contactId= " + holder.contactId);
					mSelectedList.add(holder.contactId);
					contactsModesList.add(contactsModes.get(position));
				}
			} else {
				mSelectedList.remove(holder.contactId);
				contactsModesList.remove(contactsModes.get(position));
			}
			check.setChecked(!check.isChecked());
			mBtnConfrim.setText("确定(" + mSelectedList.size() + ")");
		}

	}

	/**
	 * Row views and ids kept in each row's tag; contactId is the key selection uses.
	 */
	private class ViewHolder {
		TextView indexHead;
		ImageView photo;
		TextView name;
		TextView number;
		CheckBox checkPhoto;
		String rawContactId;
		String contactId;
	}

	/**
	 * Clears the tab's select-all flag and removes only that group's ids from mSelectedList, so
	 * choices made in other groups stay; if the group's ids were never stored, nothing is removed.
	 */
	private void cleanSelectedItem() {
		ScrollTabItem item = mChooseContactTab.getCurrentItem();
		item.setTag(false);
		String groupId = item.getGroupId();
		List<String> list = mGroupMap.get(groupId);
		if(list != null){
			mSelectedList.removeAll(list);
		}
		
		mBtnConfrim.setText("确定(" + mSelectedList.size() + ")");
		mBtnChooseAll.setText("选择全部");
	}
	
	/**
	 * Brings the confirm count and the select-all label in line with the tab now checked.
	 */
	private void checkItemState() {
		ScrollTabItem item = mChooseContactTab.getCurrentItem();
		mBtnConfrim.setText("确定(" + mSelectedList.size() + ")");
		// The tab's tag holds a Boolean select-all flag; a missing tag counts as not selected. The
		// select-all button follows the flag of the tab now shown.
		isAllSelect = item.getTag() != null && (Boolean) item.getTag();
		if (isAllSelect) {
			mBtnChooseAll.setText("取消全选");
		} else {
			mBtnChooseAll.setText("选择全部");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Confirm needs at least one chosen id; otherwise a toast is shown and the activity
			// stays open.
			if(mSelectedList.size()<=0){
				Toast.makeText(this, 
						getString(R.string.select_contact_first), 
						Toast.LENGTH_SHORT).show();
			}else{
				
				// The overlay window is removed before finishing, so onDestroy finds no parent and
				// skips its own removal.
				windowManager.removeView(overlay);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btn_choose_all:
			// Select-all toggles per tab: cancelling removes the tab's group ids and unmarks every
			// loaded Contact, while selecting adds every row id shown now, which with a search
			// active means only the filtered rows.
			if (isAllSelect) {
				cleanSelectedItem();
				selectAllItem(false);
				isAllSelect = false;
			} else {
				selectAll();
				selectAllItem(true);
				isAllSelect = true;
			}
			break;
		case R.id.top_btn_left:
			windowManager.removeView(overlay);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Flags the tab and adds each adapter row id not yet chosen. Example: rows with ids 5 and 9
	 * where 9 is already chosen add only 5, so the count rises by one.
	 */
	private void selectAll() {
		ScrollTabItem item = mChooseContactTab.getCurrentItem();
		item.setTag(true);
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			String id = mAdapter.getItemId(i)+"";
			if (!mSelectedList.contains(id)) {
				mSelectedList.add(id);
			}
		}
		
		mBtnConfrim.setText("确定(" + mSelectedList.size() + ")");
		mBtnChooseAll.setText("取消全部");
	}

	/**
	 * Marks or unmarks every loaded Contact and adds or removes them all from the shared
	 * contactsModesList; a contact already in that list is not added again.
	 */
	private void selectAllItem(boolean isAllSelect) {
		if (isAllSelect) {
			// 全选
			for (int i = 0; i < contactsModes.size(); i++) {
				contactsModes.get(i).setSelect(true);
				if (!contactsModesList.contains(contactsModes.get(i))) {
					contactsModesList.add(contactsModes.get(i));
				}
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		} else {
			// 取消全选
			for (int i = 0; i < contactsModes.size(); i++) {
				contactsModes.get(i).setSelect(false);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// removeAll drops every loaded Contact from the shared list, including ones picked one
			// by one before.
			contactsModesList.removeAll(contactsModes);

		}
	}

	@Override
	public void onTouchingIndexChanged(String s) {
		// Maps the touched letter to its section and that section's first row, shows the letter in
		// the overlay and jumps the list there; before the first contact cursor creates the
		// indexer, touches do nothing.
		if(mSectionIndexer!=null){
			int sectionIndex = mSectionIndexer.getSectionIndex(s);
			int position = mSectionIndexer.getPositionForSection(sectionIndex);
			overlay.setVisibility(View.VISIBLE);
			overlay.setText(s);
			mContactListView.setSelection(position);
		}
	}

	@Override
	public void onDismissOverlay() {
		// The delay lets the last letter stay visible for half a second before the handler hides
		// it.
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the overlay window and finishes here instead of through the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回键时也将滚动字母去掉
			windowManager.removeView(overlay);
			finish();
		}
		return false;
	}

	/**
	 * A touch no view consumed reaches the activity here and hides the keyboard of the focused
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 触碰屏幕
			if (getCurrentFocus() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
		return false;
	}

	/**
	 * 描述：搜索文本变化时的监听类
	 */
	private class FilterWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Sets or clears the search bit from the text length, then reloads. On the all tab,
		 * non-empty text runs a name-or-number filter and empty text the full list; on a group tab
		 * both cases refetch the group ids, and the search bit then decides in handleContactData
		 * whether the follow-up query filters by mFilterText.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				CONTACT_MODE = CONTACT_MODE | MARK_SEARCH;
			} else {
				CONTACT_MODE = CONTACT_MODE & ~MARK_SEARCH;
			}
			mFilterText = s + "";
			String groupId = mChooseContactTab.getCurrentItem().getGroupId();
			if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
				if (s.length() > 0) {
					if(ScrollTabItemGroup.GROUP_ALL.equals(groupId)){
						mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT, 
								ContactSQL.filterByNameOrNumber(mFilterText));
					}else{
						mContactHandler.getContactByGroupId(QUERY_TOKEN_CONTACT_BY_GROUP, ContactSQL.getContactByGroupId(groupId));
					}
				} else {
					if(ScrollTabItemGroup.GROUP_ALL.equals(groupId)){
						mContactHandler.getContactDatas(QUERY_TOKEN_CONTACT, ContactSQL.GROUP_BY);
					}else{
						mContactHandler.getContactByGroupId(QUERY_TOKEN_CONTACT_BY_GROUP, ContactSQL.getContactByGroupId(groupId));
					}
				}
			}
		}
	}

}
