/*
 * Shows the device contacts in a sectioned, searchable list beside a vertical strip of group tabs,
 * and offers a group-editing mode for adding contacts to a group, removing them, creating groups
 * and deleting them. Every contact and group read goes through asynchronous ContactHandler queries
 * whose results return to handleContactData, keyed by token. A group tab or a filter change first
 * fetches the group's member ids, and that result then drives a second query for the contact rows.
 * The static CONTACT_MODE bit mask joins a base mode (default or group) with add, remove and
 * search marks, and it decides which query each step issues and how rows are drawn. Batch edits
 * write straight to the contacts provider, and a ContentObserver on the groups table rebuilds the
 * tab strip after any group change.
 */
package com.weldabex.gallery.activity;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.CG_MainActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.dao.ContactHandler.ContactCallBackData;
import com.weldabex.gallery.utils.ContactPhotoLoader;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.utils.StaticData.ContactSQL;
import com.weldabex.gallery.utils.StaticData.GroupSQL;
import com.weldabex.gallery.view.ContactIndexView;
import com.weldabex.gallery.view.ContactIndexView.OnTouchIndexListener;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.JPSectionIndexer;
import com.weldabex.gallery.view.ScrollTabItem;
import com.weldabex.gallery.view.ScrollTabItemGroup;
import com.weldabex.gallery.view.ScrollTabItemGroup.OnItemCheckedListener;
import com.weldabex.gallery.view.ScrollTabItemGroup.TabObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;

/**
 * Serves as tab-strip listener, ContactHandler callback, index-bar listener, click and row-click
 * listener and dialog button handler, so every user event and query result is handled by this one
 * instance.
 */
public class ContactListActivity extends CG_BaseActivity implements
		OnItemCheckedListener, ContactCallBackData, OnTouchIndexListener,
		OnClickListener, OnItemClickListener, DialogBtnInterface {

	private static final String TAG = "ContactListActivity";
	private static final int ACTIVITY_ADD_CONTACT = 100;
	/**
	 * Public flag set to true when group mode is entered and to false when it is left, readable
	 * outside this class.
	 */
	public static boolean isGroup = false;
	/**
	 * Broadcast action that makes this screen leave group mode, once the receiver has been
	 * registered.
	 */
	public static final String ACTION_NAME = "com.group.action";
	private CG_MainActivity mParent;
	private GroupsObserver mGroupsObserver;
	/**
	 * Records whether mBroadcastReceiver is registered; being static it is shared by every
	 * instance, and it prevents registering twice or unregistering when nothing is registered.
	 */
	private static boolean REGISTERBORADCAS = false;
	// tab操作
	private ScrollTabItemGroup mVScrollTab;
	private Button mSelectAllBtn;
	private Button mConfirmBtn;
	/**
	 * Titles of the current tabs, rebuilt on each group query and used to reject a new group whose
	 * name already exists.
	 */
	private List<String> mGroupNameList = new ArrayList<String>();

	// 顶部区域
	private Button mTopBtnLeft, mTopBtnRight;
	private TextView mTitle;

	private View mGroupButton;
	private ImageView mAddGroupBtn;
	private ImageView mRemoveGroupBtn;
	// 列表相关
	private JPSectionIndexer mSectionIndexer;
	private String mAlphabet;
	public static int RIGHTWIDTH = 0;
	/**
	 * Low bits carry the base mode and high bits carry marks, so one int holds both; e.g. group
	 * add with search text is 0x80000002 | 0x08000000 = 0x88000002, which tests false against
	 * MODE_DEFAULT and true against MODE_GROUP, MARK_ADD and MARK_SEARCH.
	 */
	private static final int MODE_DEFAULT = 0x01;
	private static final int MODE_GROUP = 0x02;
	private static final int MARK_SEARCH = 0x08000000;
	private static final int MARK_REMOVE = 0x40000000;
	/**
	 * 0x80000000 is the sign bit, so MARK_ADD and MODE_GROUP_ADD are negative ints; they are only
	 * tested with & and ==, where the sign plays no part.
	 */
	private static final int MARK_ADD = 0x80000000;
	private static final int MODE_GROUP_ADD = MODE_GROUP | MARK_ADD;
	private static final int MODE_GROUP_REMOVE = MODE_GROUP | MARK_REMOVE;
	/**
	 * Static, so the current mode is shared by all instances; initData resets it to MODE_DEFAULT
	 * on each creation.
	 */
	private static int CONTACT_MODE = MODE_DEFAULT;
	private ContactAdapter mAdapter;
	/**
	 * Second query handler with this activity as its callback too; after a batch add it re-fetches
	 * membership, so that result also arrives in handleContactData.
	 */
	private ContactHandler mDirtyHandler;
	private ContactHandler mContactHandler;
	private InputMethodManager mInputManager;
	private ContactPhotoLoader mPhotoLoader;
	/**
	 * Raw contact ids, as strings, of the rows ticked in group mode; the confirm button label
	 * shows its size.
	 */
	private List<String> mSelectedList = new ArrayList<String>();
	private boolean mSelectAll = false;
	private ListView mContactList;
	private ContactIndexView mContactIndexView;
	/**
	 * Latest member-id string of the selected group, as delivered with TOKEN_CONTACT_ID_IN_GROUP,
	 * and passed on to the follow-up contact query.
	 */
	private String mContactIds;
	private IphoneClearEditText mClearEditText;
	/**
	 * Current search text; FilterWatcher and cleanFilterText update it together with MARK_SEARCH,
	 * so it is non-empty exactly when that mark is set.
	 */
	private String mFilterText;
	private FilterWatcher mFilterWatcher;
	/**
	 * Floating letter shown above the window while the index bar is being touched.
	 */
	private TextView overlay;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		mAlphabet = getResources().getString(R.string.fast_scroll_alphabet);
		mPhotoLoader = new ContactPhotoLoader(this,
				R.drawable.default_contact_photo);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The confirm and select-all buttons belong to the parent activity; when this activity is
		// not hosted by CG_MainActivity, mParent and both button fields stay null.
		if (getParent() instanceof CG_MainActivity) {
			mParent = (CG_MainActivity) getParent();
			mConfirmBtn = mParent.getConfirmBtn();
			mConfirmBtn.setOnClickListener(this);
			mSelectAllBtn = mParent.getSelectAllBtn();
			mSelectAllBtn.setOnClickListener(this);
		}
		// initView creates the adapter and tab strip that query results are written into, so it
		// runs before initData starts the queries.
		initOverlay();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.info(TAG, "contactlistresume");
		// When the shared change flag is set, the grouped full list is reloaded once and the flag
		// cleared, so the list is fresh on return.
		if (StaticData.CONTACTISCHANGE) {
			mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT, ContactSQL.GROUP_BY);
			StaticData.CONTACTISCHANGE = false;
		}
		mPhotoLoader.resume();
	}

	@Override
	protected void onDestroy() {
		// Releases what setup acquired: the groups observer, the photo loader and the adapter
		// cursor (CursorAdapter.changeCursor(null) closes the old one). The overlay was added
		// straight to WindowManager, so it must be removed here or the window would outlive the
		// activity.
		this.getContentResolver().unregisterContentObserver(mGroupsObserver);
		mPhotoLoader.stop();
		mAdapter.changeCursor(null);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		// Unregisters only when registered, then clears the shared flag so a later instance can
		// register again.
		if (REGISTERBORADCAS) {
			unregisterReceiver(mBroadcastReceiver);
			REGISTERBORADCAS = false;
		}
		super.onDestroy();
	}

	/**
	 * Starts the two first queries, the visible groups for the tab strip and the grouped full
	 * contact list; both answer asynchronously in handleContactData.
	 */
	private void initData() {
		mDirtyHandler = new ContactHandler(getContentResolver());
		mDirtyHandler.setCallBack(this);
		mContactHandler = new ContactHandler(getContentResolver());
		mContactHandler.setCallBack(this);
		mContactHandler.getContactGroupDatas(ContactHandler.TOKEN_CONTACT_GROUP,
				GroupSQL.getVisibleGroup());
		mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT,
				ContactSQL.GROUP_BY);
		// Observes the groups URI with descendants included, so any notified group insert or
		// delete re-runs the group query.
		mGroupsObserver = new GroupsObserver(new Handler());
		this.getContentResolver().registerContentObserver(Groups.CONTENT_URI,
				true, mGroupsObserver);
		// Resets the static mode, which an earlier instance may have left in a group mode.
		CONTACT_MODE = MODE_DEFAULT;
	}

	private void initView() {
		mTopBtnLeft = (Button) findViewById(R.id.top_btn_left);
		mTopBtnLeft.setPadding(3, 0, 3, 0);
		mTopBtnRight = (Button) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title_tv);

		mTopBtnLeft.setText(R.string.action_group);
		mTopBtnLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_rectangle_button));
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnLeft.setOnClickListener(this);
		mTopBtnRight.setText(R.string.action_add);
		mTopBtnRight.setVisibility(View.VISIBLE);
		mTopBtnRight.setOnClickListener(this);
		mTitle.setText(R.string.label_contact);

		mGroupButton = findViewById(R.id.group_button);
		mAddGroupBtn = (ImageView) findViewById(R.id.add_to_group);
		mAddGroupBtn.setOnClickListener(this);
		mRemoveGroupBtn = (ImageView) findViewById(R.id.remove_from_group);
		mRemoveGroupBtn.setOnClickListener(this);
		// The add button's transition jumps to its end state at once, marking add as the active
		// action; the remove button keeps its start state.
		TransitionDrawable addGroupDrawable = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.add_to_group);
		mAddGroupBtn.setImageDrawable(addGroupDrawable);
		addGroupDrawable.startTransition(0);
		TransitionDrawable removeGroupDrawable = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.remove_from_group);
		mRemoveGroupBtn.setImageDrawable(removeGroupDrawable);

		mClearEditText = (IphoneClearEditText) findViewById(R.id.contact_filter);
		// The watcher is kept in a field so cleanFilterText can detach and reattach this same
		// instance.
		mFilterWatcher = new FilterWatcher();
		mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
		mVScrollTab = (ScrollTabItemGroup) findViewById(R.id.VScrollTab);
		mVScrollTab.setAddGroupListener(mAddGroup);
		mVScrollTab.setRemoveGroupListener(mRemoveGroup);
		mVScrollTab.setOnItemCheckedListener(this);
		mContactIndexView = (ContactIndexView) findViewById(R.id.sectionIndex);
		mContactIndexView.setOnTouchIndexChangedListener(this);
		mContactList = (ListView) findViewById(R.id.contact_list);
		// Created without a cursor; rows appear when the first TOKEN_CONTACT result reaches
		// changeCursor.
		mAdapter = new ContactAdapter(this, null);
		// The adapter also acts as scroll listener, to pause photo loading while the list flings.
		mContactList.setOnScrollListener(mAdapter);
		mContactList.setOnItemClickListener(this);
		mContactList.setAdapter(mAdapter);
	}

	/**
	 * Adds the overlay to WindowManager as an application window that takes neither focus nor
	 * touches, so it floats above the list without blocking it; it starts invisible. Any failure
	 * is only printed.
	 */
	private void initOverlay() {
		try {
			overlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.smsgroupoverlay, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);

			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab change clears the selection and the search text and hides the keyboard before
	 * loading the chosen tab's contacts.
	 */
	@Override
	public void onItemChecked(ScrollTabItem view) {
		if (view != null) {
			cleanSelectedItem();
			cleanFilterText();
			hideSoftInputMethod();
			String groupId = view.getGroupId();
			Log.debug(TAG, "onItemChecked getGroupId = " + groupId);
			// Default mode: the all-contacts tab loads the full list in one query; any other tab
			// first asks for the group's member ids, and handleContactData then issues the contact
			// query.
			if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
				if (mContactHandler != null) {
					if (ScrollTabItemGroup.GROUP_ALL.equals(groupId)) {
						mContactHandler.getContactDatas(
								ContactHandler.TOKEN_CONTACT,
								ContactSQL.GROUP_BY);
					} else {
						mContactHandler.getContactByGroupId(
								ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
								ContactSQL.getContactByGroupId(groupId));
					}
				}
			} else if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
				// Group mode: the selection count returns to 0; on the first tab every edit button
				// is disabled because no single group is chosen, and on any other tab they are
				// enabled.
				mSelectedList.clear();
				mConfirmBtn.setText(getString(R.string.action_confirm, "0"));
				if (ScrollTabItemGroup.GROUP_ALL.equals(groupId)) {
					mConfirmBtn.setClickable(false);
					mSelectAllBtn.setClickable(false);
					mAddGroupBtn.setClickable(false);
					mAddGroupBtn.setEnabled(false);
					mRemoveGroupBtn.setClickable(false);
					mRemoveGroupBtn.setEnabled(false);
				} else {
					mConfirmBtn.setClickable(true);
					mSelectAllBtn.setClickable(true);
					mAddGroupBtn.setClickable(true);
					mAddGroupBtn.setEnabled(true);
					mRemoveGroupBtn.setClickable(true);
					mRemoveGroupBtn.setEnabled(true);
				}
				// Group mode always goes through the member-id query, even on the first tab; which
				// contacts are listed then depends on the add or remove mark.
				mContactHandler.getContactByGroupId(
						ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
						ContactSQL.getContactByGroupId(groupId));
			}
		}
	}

	/**
	 * Resets the select-all toggle and the ticked ids; button labels are only rewritten while the
	 * buttons are visible.
	 */
	private void cleanSelectedItem() {
		mSelectAll = false;
		mSelectedList.clear();
		if (mSelectAllBtn.getVisibility() == View.VISIBLE) {
			mSelectAllBtn.setText(R.string.action_select_all);
		}
		if (mConfirmBtn.getVisibility() == View.VISIBLE) {
			mConfirmBtn.setText(getString(R.string.action_confirm, "0"));
		}
	}

	/**
	 * The watcher is detached before the text is cleared so that clearing does not fire
	 * onTextChanged and a second query; the stored text and the search mark are reset by hand,
	 * then the watcher is reattached for later typing.
	 */
	private void cleanFilterText() {
		mClearEditText.getEditText().removeTextChangedListener(mFilterWatcher);
		mClearEditText.getEditText().setText("");
		mFilterText = "";
		CONTACT_MODE &= ~MARK_SEARCH;
		mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
	}

	private void hideSoftInputMethod() {
		if (mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mContactList
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Single entry point for every asynchronous result: a null result is ignored, and the token
	 * decides how the object is cast and used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleContactData(Object object, int token) {
		if (object != null) {
			switch (token) {
			// 联系人列表游标
			case ContactHandler.TOKEN_CONTACT: {
				// A cursor of contact rows replaces the one behind the list and the section
				// indexer.
				Cursor cursor = (Cursor) object;
				changeCursor(cursor);
				break;
			}
			// 群组列表
			case ContactHandler.TOKEN_CONTACT_GROUP: {
				// The checked tab is remembered before the strip, the shared id-to-title map and
				// the name list are cleared, so a change of selection caused by the rebuild can be
				// detected below.
				Map<String, TabObject> map = (Map<String, TabObject>) object;
				if (mVScrollTab != null) {
					ScrollTabItem checked = mVScrollTab.getCurrentItem();
					mVScrollTab.removeAllViews();
					StaticData.getInstance().getGroupMap().clear();
					mGroupNameList.clear();
					mVScrollTab.addFirstItem(null);
					for (Entry<String, TabObject> tabObject : map.entrySet()) {
						// A tab id may hold several ids joined by commas, and each one maps to the
						// same title; e.g. id "3,7" titled Work yields 3→Work and 7→Work.
						if (tabObject.getValue().id.contains(",")) {
							String[] array = tabObject.getValue().id
									.split(",");
							for (int i = 0; i < array.length; i++) {
								StaticData.getInstance().getGroupMap()
										.put(array[i],
												tabObject.getValue().title);
							}
						} else {
							StaticData.getInstance().getGroupMap()
									.put(tabObject.getValue().id,
											tabObject.getValue().title);
						}
						mVScrollTab.bindView(tabObject.getValue());
						mGroupNameList.add(tabObject.getValue().getTitle());
					}
					mVScrollTab.addBottomImage();
					mVScrollTab.addButtonView();
					// In group mode the edit buttons are shown and the first tab is relabelled;
					// otherwise the buttons are hidden.
					if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
						mVScrollTab.setButtonVisible(View.VISIBLE);
						ScrollTabItem item = (ScrollTabItem) mVScrollTab
								.getChildAt(0);
						item.setItemText(getString(R.string.undefine_contacts));
					} else {
						mVScrollTab.setButtonVisible(View.GONE);
					}
					mVScrollTab.checkCurrentItem();
					// Another group's tab is now checked (a group was added or deleted): load it as a tap would.
					if (checked != null && !TextUtils.equals(checked.getGroupId(), mVScrollTab.getCurrentItem().getGroupId())) {
						onItemChecked(mVScrollTab.getCurrentItem());
					}
				}
				break;
			}
			// 某群组内的联系人id
			case ContactHandler.TOKEN_CONTACT_ID_IN_GROUP: {
				// Member ids of the selected group, which feed the second query for contact rows.
				mContactIds = (String) object;
				Log.debug(TAG, "handleContactData mContactIds= " + mContactIds);
				// Default mode: an empty id string clears the list instead of querying, and with
				// search text the members are also filtered by mFilterText.
				if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
					if (TextUtils.isEmpty(mContactIds)) {
						mAdapter.changeCursor(null);
					} else if ((CONTACT_MODE & MARK_SEARCH) == MARK_SEARCH) {
						mContactHandler.getContactDatas(
								ContactHandler.TOKEN_CONTACT, ContactSQL
										.getContactByIdLike(mContactIds,
												mFilterText));
					} else {
						mContactHandler.getContactDatas(
								ContactHandler.TOKEN_CONTACT,
								ContactSQL.getContactById(mContactIds));
					}
				} else if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
					// Add mode hands the member ids to the getContactByExceptId builders and has
					// no empty check, so a group with no members still runs a query; remove mode
					// hands them to the by-id builders and, as in default mode, clears the list
					// when there are none.
					if ((CONTACT_MODE & MARK_ADD) == MARK_ADD) {
						if ((CONTACT_MODE & MARK_SEARCH) == MARK_SEARCH) {
							mContactHandler
									.getContactDatas(
											ContactHandler.TOKEN_CONTACT,
											ContactSQL
													.getContactByExceptIdLike(
															mContactIds,
															mFilterText));
						} else {
							mContactHandler.getContactDatas(
									ContactHandler.TOKEN_CONTACT,
									ContactSQL.getContactByExceptId(mContactIds));
						}
					} else if ((CONTACT_MODE & MARK_REMOVE) == MARK_REMOVE) {
						if (TextUtils.isEmpty(mContactIds)) {
							mAdapter.changeCursor(null);
						} else if ((CONTACT_MODE & MARK_SEARCH) == MARK_SEARCH) {
							mContactHandler.getContactDatas(
									ContactHandler.TOKEN_CONTACT, ContactSQL
											.getContactByIdLike(mContactIds,
													mFilterText));
						} else {
							mContactHandler.getContactDatas(
									ContactHandler.TOKEN_CONTACT,
									ContactSQL.getContactById(mContactIds));
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The section indexer is built on the first cursor from the contact-id column, the alphabet
	 * string and the shared contacts map, and is only re-pointed afterwards; it is updated before
	 * the adapter, so rows bound during changeCursor see the new sections.
	 */
	private void changeCursor(Cursor cursor) {
		if (mSectionIndexer == null) {
			mSectionIndexer = new JPSectionIndexer(cursor, ContactHandler.CONTACT_ID_COLUMN_INDEX, mAlphabet,
					StaticData.getInstance().getContactsMap());
		} else {
			mSectionIndexer.setCursor(cursor);
		}
		mAdapter.changeCursor(cursor);
	}

	/**
	 * Maps the touched letter to a section and that section to its first list position, shows the
	 * letter in the overlay and jumps the list there; nothing happens until the first cursor has
	 * created the indexer.
	 */
	@Override
	public void onTouchingIndexChanged(String s) {
		if (mSectionIndexer != null) {
			int section = mSectionIndexer.getSectionIndex(s);
			int postion = mSectionIndexer.getPositionForSection(section);
			overlay.setVisibility(View.VISIBLE);
			overlay.setText(s);
			mContactList.setSelection(postion);
		}
	}

	/**
	 * Switching between add and remove first clears the search, which also drops MARK_SEARCH, so
	 * the exact == test against the bare mode value can match; it acts only when the other action
	 * is active, then swaps the button highlights and reloads the current tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_to_group:
			cleanFilterText();
			if (CONTACT_MODE == MODE_GROUP_REMOVE) {
				CONTACT_MODE = MODE_GROUP_ADD;
				((TransitionDrawable) mAddGroupBtn.getDrawable())
						.startTransition(0);
				((TransitionDrawable) mRemoveGroupBtn.getDrawable())
						.resetTransition();
				onItemChecked(mVScrollTab.getCurrentItem());
			}
			break;
		case R.id.remove_from_group:
			cleanFilterText();
			if (CONTACT_MODE == MODE_GROUP_ADD) {
				CONTACT_MODE = MODE_GROUP_REMOVE;
				((TransitionDrawable) mRemoveGroupBtn.getDrawable())
						.startTransition(0);
				((TransitionDrawable) mAddGroupBtn.getDrawable())
						.resetTransition();
				onItemChecked(mVScrollTab.getCurrentItem());
			}
			break;
		// Confirm with nothing ticked only shows a hint; otherwise the ticked ids are written in
		// one batch and the selection returns to 0.
		case R.id.confirm:
			if (mSelectedList.size() <= 0) {
				Toast.makeText(this,
						getString(R.string.select_contact_first),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ((CONTACT_MODE & MARK_ADD) == MARK_ADD) {
				if (mSelectedList != null && mSelectedList.size() > 0) {
					// For a comma-joined tab id only the first id receives the new memberships,
					// e.g. "3,7" adds to group 3, while removal passes the whole string on.
					String groupId = mVScrollTab.getCurrentItem().getGroupId();
					if (groupId.contains(",")) {
						groupId = groupId.split(",")[0];
					}
					addToGroupBatch(groupId, mSelectedList);
				}
			} else if ((CONTACT_MODE & MARK_REMOVE) == MARK_REMOVE) {
				if (mSelectedList != null && mSelectedList.size() > 0) {
					String groupId = mVScrollTab.getCurrentItem().getGroupId();
					removeFromGroupBatch(groupId, mSelectedList);
				}
			}
			mConfirmBtn.setText(getString(R.string.action_confirm, "0"));
			mSelectedList.clear();
			break;
		// First press ticks every row now in the adapter, second press clears them;
		// notifyDataSetChanged then redraws the check boxes from mSelectedList.
		case R.id.select_all:
			if (!mSelectAll) {
				mSelectAll = true;
				mSelectedList.clear();
				selectAll();
				mSelectAllBtn.setText(R.string.action_disSelect);
			} else {
				cleanSelectedItem();
			}
			mAdapter.notifyDataSetChanged();
			break;
		// Entering group mode hides the parent's tabs, shows the add/remove bar with add active,
		// retitles the screen, resets the count, reloads the current tab in group mode and
		// relabels the first tab; the exit receiver is registered only once.
		case R.id.top_btn_left:
			if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
				CONTACT_MODE = MODE_GROUP_ADD;
				if (mParent != null) {
					mParent.hideTab();
				}
				mGroupButton.setVisibility(View.VISIBLE);
				((TransitionDrawable) mAddGroupBtn.getDrawable())
						.startTransition(0);
				((TransitionDrawable) mRemoveGroupBtn.getDrawable())
						.resetTransition();
				mTopBtnLeft.setText(R.string.action_back);
				mTopBtnLeft
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.btn_back_selector));
				mTitle.setText(R.string.label_groups);
				mSelectedList.clear();
				if (mConfirmBtn != null) {
					mConfirmBtn.setText(getString(R.string.action_confirm, "0"));
				}
				mVScrollTab.setButtonVisible(View.VISIBLE);
				onItemChecked(mVScrollTab.getCurrentItem());
				ScrollTabItem item = (ScrollTabItem) mVScrollTab.getChildAt(0);
				item.setItemText(getString(R.string.undefine_contacts));
				// 设置面板进入群组模式
				ContactListActivity.isGroup = true;
				// 注册广播
				if (!REGISTERBORADCAS) {
					registerBoradcastReceiver();
				}
			} else if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
				backGroup();
			}
			break;
		// Opens the detail screen with the addContact extra set to true, for creating a new
		// contact.
		case R.id.top_btn_right:
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("addContact", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 方法说明：退出群组模式，回到默认联系人列表
	 */
	private void backGroup() {
		// The plain assignment drops every mark along with the group mode; onItemChecked then
		// reloads the current tab in default mode and the first tab gets back its str_all label.
		CONTACT_MODE = MODE_DEFAULT;
		if (mParent != null) {
			mParent.showTab();
		}
		mGroupButton.setVisibility(View.GONE);
		mTopBtnLeft.setText(R.string.action_group);
		mTopBtnLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_rectangle_button));
		mTitle.setText(R.string.label_contact);
		mVScrollTab.setButtonVisible(View.GONE);
		onItemChecked(mVScrollTab.getCurrentItem());
		ScrollTabItem item = (ScrollTabItem) mVScrollTab.getChildAt(0);
		item.setItemText(getString(R.string.str_all));
		// 设置面板退出群组模式
		ContactListActivity.isGroup = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Builds one Data insert per raw contact id, each a group-membership row pointing at groupId,
	 * with yield points allowed between them. The whole list goes to one applyBatch, and on
	 * success the group's member ids are re-queried so the list follows the new membership.
	 */
	private void addToGroupBatch(String groupId, List<String> rawContactIds) {
		ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();
		for (String id : rawContactIds) {
			Log.debug(TAG, "addToGroupBatch id = " + id + " groupId= " + groupId);
			opt.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(Data.RAW_CONTACT_ID, id)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId)
					.withYieldAllowed(true).build());
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, opt);
			Toast.makeText(this, getString(R.string.add_group_success),
					Toast.LENGTH_SHORT).show();
			mDirtyHandler.getContactByGroupId(ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
					ContactSQL.getContactByGroupId(groupId));
		} catch (Exception e) {
			// A failed batch only logs and shows a toast; the list is not refreshed.
			Log.error(TAG, "ContactListActivity addToGroupBatch error");
			Toast.makeText(this, "添加到分组失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One Data delete per raw contact id, with a selection built by ContactSQL.removeFromGroup and
	 * no bound arguments, all applied in one batch, then membership is re-queried as in the add
	 * path.
	 */
	private void removeFromGroupBatch(String groupId, List<String> rawContactIds) {
		ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();
		for (String id : rawContactIds) {
			String where = ContactSQL.removeFromGroup(id, groupId);
			opt.add(ContentProviderOperation
					.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, null).build());
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, opt);
			Toast.makeText(this, getString(R.string.remove_group_success),
					Toast.LENGTH_SHORT).show();
			mContactHandler.getContactByGroupId(ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
					ContactSQL.getContactByGroupId(groupId));
		} catch (Exception e) {
			Log.error(TAG, "ContactListActivity addToGroupBatch error");
			Toast.makeText(this, "从分组中移除失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the id of every adapter row; getItemId returns the raw contact id column, the same kind
	 * of value onItemClick stores, so both paths fill mSelectedList alike. An empty list gives a
	 * count of 0 and a label showing 0.
	 */
	private void selectAll() {
		int count = mAdapter.getCount();
		for (int position = 0; position < count; position++) {
			mSelectedList.add("" + mAdapter.getItemId(position));
		}
		mConfirmBtn.setText(getString(R.string.action_confirm, ""
				+ count));
	}

	/**
	 * In group mode a tap toggles the row's check box and its raw contact id in mSelectedList,
	 * skipping duplicates; in default mode it opens the detail screen with the row's ids, adding
	 * the group name only when a real group tab is selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
			if (holder != null) {
				CheckBox checkBox = holder.check;
				if (!checkBox.isChecked()) {
					if (!mSelectedList.contains(holder.rawContactId)) {
						Log.debug(TAG,
								"onItemClick add rawContactId= "
										+ holder.rawContactId);
						mSelectedList.add(holder.rawContactId);
					}
				} else {
					mSelectedList.remove(holder.rawContactId);
				}
				checkBox.setChecked(!checkBox.isChecked());
				mConfirmBtn.setText(getString(R.string.action_confirm, ""
						+ mSelectedList.size()));
			}
		} else if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
			if (holder != null) {
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("contactId", holder.contactId);
				intent.putExtra("rawContactId", holder.rawContactId);
				intent.putExtra("lookupKey", holder.lookUpKey);
				String groupName = mVScrollTab.getCurrentItem().getGroupId();
				if (!ScrollTabItemGroup.GROUP_ALL.equals(groupName)) {
					groupName = mVScrollTab.getCurrentItem().getGroupName();
					intent.putExtra("groupName", groupName);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Hides the overlay 500 ms after the index bar lets go, through the handler below.
	 */
	@Override
	public void onDismissOverlay() {
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Shows a text-entry dialog whose buttons report back to this activity through
	 * DialogBtnInterface.
	 */
	OnClickListener mAddGroup = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText editText = new EditText(ContactListActivity.this);
			editText.setId(R.id.dialog_editText);
			DialogCommon dialog = new DialogCommon(ContactListActivity.this,
					ContactListActivity.this,
					getString(R.string.add_group), editText,
					getString(R.string.button_confirm),
					getString(R.string.button_cancel));
			dialog.setType(DialogCommon.TYPE_EDITTEXT);
			dialog.show();
		}
	};
	/**
	 * Refuses on the first tab, which stands for no single group; otherwise shows a confirmation
	 * dialog that reports back to this activity.
	 */
	OnClickListener mRemoveGroup = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String groupId = mVScrollTab.getCurrentItem().getGroupId();
			if (ScrollTabItemGroup.GROUP_ALL.equals(groupId)) {
				Toast.makeText(ContactListActivity.this,
						getString(R.string.select_group), Toast.LENGTH_SHORT)
						.show();
			} else {
				DialogCommon dialog = new DialogCommon(ContactListActivity.this,
						ContactListActivity.this,
						getString(R.string.remove_group),
						getString(R.string.button_confirm),
						getString(R.string.button_cancel));
				dialog.show();
			}
		}
	};

	@Override
	public void cancelBtn(DialogCommon dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Refuses system groups. Otherwise it deletes the Data rows chosen by the group's member
	 * selection, then the Groups rows whose _ID is in the tab's id list, e.g. "3,7" gives _id
	 * in(3,7); selecting tab 0 and the groups observer then rebuild the strip.
	 */
	@Override
	public void okBtn(DialogCommon dialog) {
		String groupId = mVScrollTab.getCurrentItem().getGroupId();
		boolean isSystemGroup = mVScrollTab.getCurrentItem().isSystemGroup();
		if (isSystemGroup) {
			Toast.makeText(ContactListActivity.this,
					getString(R.string.remove_group_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(groupId)) {
				getContentResolver().delete(
						ContactsContract.Data.CONTENT_URI,
						ContactSQL.getContactByGroupId(groupId), null);
				String where = Groups._ID + " in(" + groupId + ")";
				getContentResolver().delete(Groups.CONTENT_URI, where, null);
				mVScrollTab.setCurrentItemIndex(0);
			}
		}
	}

	/**
	 * Rejects an empty name, and any name equal to an existing tab title under List.contains,
	 * which is case-sensitive; otherwise creates the group.
	 */
	@Override
	public void confirmText(DialogInterface dialog, String textString) {
		if (!TextUtils.isEmpty(textString)) {
			if (mGroupNameList.contains(textString)) {
				Toast.makeText(this, getString(R.string.group_exist),
						Toast.LENGTH_SHORT).show();
			} else {
				addGroup(textString);
			}
		} else {
			Toast.makeText(this, getString(R.string.input_group_prompt),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 新建一个组
	 */
	private void addGroup(String name) {
		// The insert into Groups triggers GroupsObserver, which reloads the tabs; index 0 is
		// selected so the rebuilt strip starts from the first tab.
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		this.getContentResolver().insert(Groups.CONTENT_URI, values);
		mVScrollTab.setCurrentItemIndex(0);
	}

	/**
	 * Any message hides the overlay if it is still visible.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (overlay.getVisibility() == View.VISIBLE) {
				overlay.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Binds contact rows by the fixed column indexes from ContactHandler, and pauses photo loading
	 * while the list flings.
	 */
	private class ContactAdapter extends CursorAdapter implements
			OnScrollListener {

		private LayoutInflater mInflater;

		public ContactAdapter(Context context, Cursor c) {
			super(context, c, false);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rows are recycled, so the header and check box are reset first and set again below;
			// the check box shows only in group mode and is ticked when its raw id is in
			// mSelectedList, and section headers appear only when no search is active.
			ViewHolder holder = (ViewHolder) view.getTag();
			long photoId = cursor.getLong(ContactHandler.PHOTO_ID_COLUMN_INDEX);
			String name = cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX);
			String number = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
			String contactId = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
			String rawContactId = cursor.getString(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
			String lookupKey = cursor.getString(ContactHandler.LOOKUP_KEY_COLUMN_INDEX);
			holder.indexHead.setVisibility(View.GONE);
			holder.check.setChecked(false);
			if (holder != null) {
				view.setBackgroundResource(R.drawable.list_item_bg);
				if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.check.setVisibility(View.GONE);
				}
				holder.contactId = contactId;
				holder.rawContactId = rawContactId;
				holder.lookUpKey = lookupKey;
				holder.name.setText(name);
				holder.number.setText(number);
				mPhotoLoader.loadPhoto(holder.photo, photoId);
				if ((CONTACT_MODE & MARK_SEARCH) != MARK_SEARCH) {
					bindSectionHeader(view, cursor.getPosition());
				}
				if (holder.check.getVisibility() == View.VISIBLE) {
					if (mSelectedList.contains(holder.rawContactId)) {
						holder.check.setChecked(true);
					}
				}
			}
		}

		/**
		 * Returns the row's raw contact id column rather than the cursor's _id; an out-of-range
		 * position or a failed move gives 0.
		 */
		@Override
		public long getItemId(int position) {
			if (position >= 0 && position < getCount()) {
				if (getCursor().moveToPosition(position)) {
					return getCursor().getLong(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
				}
			}
			return 0;
		}

		/**
		 * A row shows its section title only when it is the first position of that section; e.g.
		 * if section B starts at position 12, row 12 shows B and rows 13 onward do not.
		 */
		private void bindSectionHeader(View view, int position) {
			if (mSectionIndexer == null) {
				return;
			}
			final int section = mSectionIndexer.getSectionForPosition(position);
			if (mSectionIndexer.getPositionForSection(section) == position) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					String title = (String) mSectionIndexer.getSections()[section];
					holder.indexHead.setText(title);
					holder.indexHead.setVisibility(View.VISIBLE);
				}
			}
			final int lastSection = mSectionIndexer
					.getLastPositionForSection(section);
			if (lastSection == position) {
				view.setBackgroundResource(R.drawable.list_item_bg);
			}
		}

		/**
		 * Inflates a row and caches its child views in a ViewHolder tag, so bindView and
		 * onItemClick avoid repeated lookups.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.contact_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexHead = (TextView) view.findViewById(R.id.indexHead);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.check = (CheckBox) view.findViewById(R.id.selectView);
			view.setTag(holder);
			return view;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * A fling pauses photo loads and any other state resumes them; every scroll state change
		 * also hides the keyboard.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				mPhotoLoader.pause();
			} else {
				mPhotoLoader.resume();
			}
			if (mInputManager != null) {
				mInputManager.hideSoftInputFromWindow(mContactList
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Per-row cache of views plus the row's ids, read back by onItemClick.
	 */
	public class ViewHolder {
		TextView indexHead;
		TextView name;
		TextView number;
		ImageView photo;
		CheckBox check;
		String contactId;
		String rawContactId;
		String lookUpKey;
	}

	/**
	 * 筛选通讯录类
	 */
	private class FilterWatcher implements TextWatcher {
		/**
		 * Each change sets or clears MARK_SEARCH and reloads: in default mode the all tab filters
		 * the full list by name or number in one query, or reloads it unfiltered when the text is
		 * empty. Group tabs, and every tab in group mode, re-fetch the member ids, and
		 * handleContactData applies mFilterText in the second query.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				CONTACT_MODE |= MARK_SEARCH;
			} else {
				CONTACT_MODE &= ~MARK_SEARCH;
			}
			mFilterText = "" + s;
			String groupId = mVScrollTab.getCurrentItem().getGroupId();
			if ((CONTACT_MODE & MODE_DEFAULT) == MODE_DEFAULT) {
				if (s.length() > 0) {
					if (ScrollTabItemGroup.GROUP_ALL.equals(groupId)) {
						mContactHandler.getContactDatas(
								ContactHandler.TOKEN_CONTACT,
								ContactSQL.filterByNameOrNumber(mFilterText));
					} else {
						mContactHandler.getContactByGroupId(
								ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
								ContactSQL.getContactByGroupId(groupId));
					}
				} else {
					if (ScrollTabItemGroup.GROUP_ALL.equals(groupId)) {
						mContactHandler.getContactDatas(
								ContactHandler.TOKEN_CONTACT,
								ContactSQL.GROUP_BY);
					} else {
						mContactHandler.getContactByGroupId(
								ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
								ContactSQL.getContactByGroupId(groupId));
					}
				}
			} else if ((CONTACT_MODE & MODE_GROUP) == MODE_GROUP) {
				mContactHandler.getContactByGroupId(
						ContactHandler.TOKEN_CONTACT_ID_IN_GROUP,
						ContactSQL.getContactByGroupId(groupId));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Reloads the visible groups whenever the groups content changes; the Handler passed in runs
	 * onChange on the thread that created it, here the main thread.
	 */
	private class GroupsObserver extends ContentObserver {
		public GroupsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContactHandler.getContactGroupDatas(ContactHandler.TOKEN_CONTACT_GROUP,
					GroupSQL.getVisibleGroup());
			Log.debug(TAG, "onChange change= " + selfChange);
		}
	}

	/**
	 * 接收广播后退出群组模式
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaves group mode when the ACTION_NAME broadcast arrives.
			if (intent.getAction().equals(ACTION_NAME)) {
				backGroup();
			}
		}
	};

	/**
	 * Registers for ACTION_NAME and records this in the shared flag checked by onClick and
	 * onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		REGISTERBORADCAS = true;
	}
}
