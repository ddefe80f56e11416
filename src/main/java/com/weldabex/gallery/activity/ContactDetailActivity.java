/*
 * Shows one device contact, lets the user edit or delete it, and serves as the form for a new
 * contact when started with the addContact extra. onResume asks ContactHandler for the contact's
 * rows. handleContactData passes the cursor to parseCursor, which fills the number, email, alias
 * and group fields. addContactData then turns those fields into item rows and into the number
 * lists behind the call and message dialogs. Saving compares each edited field with its stored
 * value and applies inserts, updates and deletes in one ContactsContract batch, while the alias is
 * kept in the SQLiteHelper database.
 */
package com.weldabex.gallery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.utils.ContactPhotoLoader;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.ContactItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for the fixed buttons, the callback for ContactHandler
 * replies and the listener for the DialogCommon delete prompt. mIsEdit and mAddContact together
 * decide what each top-bar button does.
 */
public class ContactDetailActivity extends CG_BaseActivity implements
		View.OnClickListener, ContactHandler.ContactCallBackData,DialogBtnInterface {

	private static final String TAG = "ContactDetailActivity";
	/**
	 * Request code for EditContactGroup; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_EDIT_GROUP = 1;
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog: MULTIPLE_SELECT picks several numbers
	 * for a message, SINGLE_SELECT picks one number to call.
	 */
	private static final int MULTIPLE_SELECT = 1;
    private static final int SINGLE_SELECT = 2;
	/**
	 * True while the fields are editable; the top-right button saves when this is true and enters
	 * edit mode when it is false.
	 */
	private boolean mIsEdit = false;
	/**
	 * Set from the launching extras. When true the screen starts in edit mode, has no contact to
	 * load, and saving creates a new raw contact.
	 */
	private boolean mAddContact = false;
	private Button mTopBtnLeft;
	private Button mTopBtnRight;
	private TextView mTitle;

	private ViewGroup mCallOrMms;
	private ViewGroup mSaveOrCanel;

	private ContactItemGroup mItemContainer;

	private View mBtnCall;
	private View mBtnMms;

	private Button mBtnSave;
	private Button mBtnCanel;

	private ImageView mPhoto;
	private EditText mNameView;
	private EditText mAlias;
	/**
	 * Numbers as last loaded or saved. updateContact compares the edited text against these to
	 * choose insert, update or delete, and addContactData shows only the non-empty ones.
	 */
	private String mMobileOne;
	/**
	 * Phone type of the row held in mMobileOne, either TYPE_MOBILE or TYPE_CUSTOM after
	 * parseCursor, so that updates and deletes select that same row.
	 */
	private int mMobileOneType = Phone.TYPE_MOBILE;
	private String mMobileTwo;
	private String mWorkNumber;
	private String mHomeNumber;
	private String mEmail;
	/**
	 * DATA2 of the loaded email row, passed to StaticData.ContactSQL.updateContactEmail to select
	 * that row on save.
	 */
	private String mEmailVersion;
	private String mEmailLabel;
	/**
	 * Comma-joined group names and ids built by getGroupName; for example, groups A and B with ids
	 * 3 and 7 give "A,B" and "3,7".
	 */
	private String mGroupName;
	private String mGroupId;
	/**
	 * Alias as stored in the database, or empty when none is stored; cancel and unEdit put this
	 * back into the alias field.
	 */
	private String mCurrentAlias = "";

	private String mTypeMobileLabel;
	private String mTypeWorkLabel;
	private String mTypeHomeLabel;
	private String mGroupLabel;

	/**
	 * Shared projection of _ID, DATA1 and DATA2, reassigned by each query helper before use.
	 */
	private String[] mProjection;

	private ContactHandler mContactHandler;
	private ContactPhotoLoader mPhotoLoader;

	private String mContactName;
	private String mContactId;
	private String mLookupKey;
	/**
	 * Raw contact whose data rows updateContact writes; it comes from the extras and is then
	 * overwritten by each parseCursor.
	 */
	private String mRawContactId;

	private SQLiteHelper mSqLiteHelper;
	/**
	 * True when no alias row exists for the contact yet, so updataAlias must insert instead of
	 * update.
	 */
	private boolean mInsertAlisa;
	/**
	 * Parallel lists: entry i of mSelectedLabel is the dialog text for entry i of mSelectedNumber.
	 * Both hold phone numbers only, in the order mobile one, mobile two, work, home.
	 */
	private List<String> mSelectedLabel = new ArrayList<String>();
	private List<String> mSelectedNumber = new ArrayList<String>();
    /**
     * Index picked in the single-choice call dialog, or -1 for none; it is reset whenever the
     * lists are rebuilt.
     */
    private int mSelectIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.debug(TAG, "onCreate savedInstanceState= " + savedInstanceState);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);

		mPhotoLoader = new ContactPhotoLoader(this,
				R.drawable.default_contact_photo);
		mContactHandler = new ContactHandler(getContentResolver());
		mSqLiteHelper = SQLiteHelper.getInstance(this);
		mContactHandler.setCallBack(this);
		mTypeMobileLabel = getString(R.string.type_mobile);
		mTypeWorkLabel = getString(R.string.type_work);
		mTypeHomeLabel = getString(R.string.type_home);
		mEmailLabel = getString(R.string.label_email);
		mGroupLabel = getString(R.string.label_group);

		// Launching extras take priority, and the saved state is read only when the intent carries
		// no extras. Nothing is loaded here; the query runs in onResume once mContactId is known.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAddContact = bundle.getBoolean("addContact");
			mContactId = bundle.getString("contactId");
			mRawContactId = bundle.getString("rawContactId");
			mLookupKey = bundle.getString("lookupKey");
		} else if (savedInstanceState != null) {
			mContactId = savedInstanceState.getString("contactId");
		}
		// initView must run after mAddContact is set, because it chooses between view mode and add
		// mode.
		initView();
		Log.debug(TAG, "onCreate mContactId= " + mContactId);
	}

	@Override
	protected void onRestart() {
		Log.debug(TAG, "onRestart");
		// The helper is fetched again before super.onRestart, so it is in place for the onResume
		// that follows.
		mSqLiteHelper = SQLiteHelper.getInstance(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.debug(TAG, "onResume mContactId= " + mContactId);
		// The contact is reloaded on every resume, including the return from EditContactGroup, and
		// the reply for this token is handled in handleContactData. In add mode the id is empty
		// and nothing is queried.
		if (!TextUtils.isEmpty(mContactId)) {
			String where = StaticData.ContactSQL.getSingleContactById(mContactId);
			mContactHandler.getContactDatas(ContactHandler.TOKEN_SINGAL_CONTACT, where);
		}

		mPhotoLoader.resume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs before onResume, so the restored id is the one queried. When the id was empty
		// nothing was saved, and getString sets mContactId to null.
		mContactId = savedInstanceState.getString("contactId");
		Log.debug(TAG, "onSaveInstanceState mContactId= " + mContactId);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.debug(TAG, "onSaveInstanceState");
		// Only the contact id is kept; every other field is rebuilt by the query in onResume.
		if (!TextUtils.isEmpty(mContactId)) {
			outState.putString("contactId", mContactId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loader that onCreate created and onResume resumed.
		mPhotoLoader.stop();
	}

	private void initView() {
		mTopBtnLeft = (Button) findViewById(R.id.top_btn_left);
		mTopBtnRight = (Button) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title_tv);
		mCallOrMms = (ViewGroup) findViewById(R.id.callOrMms);
		mSaveOrCanel = (ViewGroup) findViewById(R.id.saveOrCancel);
		mItemContainer = (ContactItemGroup) findViewById(R.id.itemContainer);
		// The increase button adds a second mobile field, and the select item opens the group
		// editor.
		mItemContainer.setIncreaseClick(mIncreaseClick);
		mItemContainer.setSelectClick(mGroupClick);

		mPhoto = (ImageView) findViewById(R.id.photo);
		mNameView = (EditText) findViewById(R.id.name);
		// Name and alias start read-only; setEditMode makes them editable only in edit mode.
		setEditMode(false, mNameView);
		mAlias = (EditText) findViewById(R.id.alias);
		setEditMode(false, mAlias);
		mBtnCall = findViewById(R.id.call);
		mBtnCall.setOnClickListener(this);
		mBtnMms = findViewById(R.id.mms);
		mBtnMms.setOnClickListener(this);
		mBtnSave = (Button) findViewById(R.id.save);
		mBtnSave.setOnClickListener(this);
		mBtnCanel = (Button) findViewById(R.id.canel);
		mBtnCanel.setOnClickListener(this);

		mTopBtnLeft.setText(R.string.action_back);
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnLeft.setOnClickListener(this);
		mTopBtnRight.setText(R.string.contact_edit);
		mTopBtnRight.setVisibility(View.VISIBLE);
		mTopBtnRight.setOnClickListener(this);
		// In add mode the screen goes straight into edit mode. edit() shows the save/cancel bar,
		// which is hidden again here, so a new contact is saved only through the top-right button.
		// mInsertAlisa is set because a new contact has no alias row.
		if (!mAddContact) {
			mTitle.setText(R.string.contact_detail_title);
		} else {
			mTitle.setText(R.string.add_contact_title);
			mIsEdit = true;
			mInsertAlisa = true;
			edit();
			mSaveOrCanel.setVisibility(View.GONE);
			setEditMode(mIsEdit, mNameView);
			setEditMode(mIsEdit, mAlias);
		}
	}
	// 设置EditText是否可编辑
	private void setEditMode(boolean isEdit, View view) {
		// Turning off both kinds of focus keeps the keyboard and cursor out of the field in view
		// mode; the text is kept either way.
		view.setFocusable(isEdit);
		view.setFocusableInTouchMode(isEdit);
		view.setClickable(isEdit);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// With more than one number a chooser dialog is shown; with exactly one the call starts at
		// once; with none nothing happens. ACTION_CALL dials without a confirm screen and needs
		// the CALL_PHONE permission.
		case R.id.call:
			if (mSelectedNumber.size() > 1) {
				showDialog(SINGLE_SELECT);
			} else if (mSelectedNumber.size() == 1) {
				String number = mSelectedNumber.get(0);
				if (!TextUtils.isEmpty(number)) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + number));
					startActivity(intent);
				}
			}
			break;
		// Same split as calling: several numbers open the multi-choice dialog, while one number
		// goes straight to SendSmsActivity with the id, number and name as extras.
		case R.id.mms:
			if (mSelectedNumber.size() > 1) {
				showDialog(MULTIPLE_SELECT);
			} else if (mSelectedNumber.size() == 1) {
				Intent mmsIntent = new Intent(this, SendSmsActivity.class);
				mmsIntent.putExtra("contactId", mContactId);
				mmsIntent.putExtra("contactNumber", mSelectedNumber.get(0));
				mmsIntent.putExtra("contactName", mContactName);
				startActivity(mmsIntent);
			}
			break;
		case R.id.save:

			// The button with id save opens the delete confirmation; no data is written here.
			deleteContact();
			break;
		case R.id.canel:
			// For a new contact, cancel closes the screen. For an existing contact it drops the
			// edits, puts back the stored alias and rebuilds the view from the stored fields.
			if (mAddContact) {
				finish();
			} else {
				mIsEdit = false;
				mTitle.setText(R.string.contact_detail_title);
				mAlias.setText(mCurrentAlias);
				unEdit();
				mItemContainer.setIsEdit(mIsEdit);
				restoreView();
			}
			break;
		case R.id.top_btn_left:
			// Back while editing an existing contact only leaves edit mode and discards the edits
			// as cancel does; otherwise it closes the screen.
			if (mIsEdit && !mAddContact) {
				mIsEdit = false;
				unEdit();
				mItemContainer.setIsEdit(mIsEdit);
				restoreView();
			} else {
				finish();
			}
			break;
		case R.id.top_btn_right:
			// The same button enters edit mode and later confirms it.
			if (!mIsEdit) {
				mIsEdit = true;
				mTitle.setText(R.string.edit_contact_title);

				edit();
				setEditMode(mIsEdit, mNameView);
				setEditMode(mIsEdit, mAlias);
			} else {
				if (mAddContact) {
					// addContact finishes the activity only when its batch succeeds; on an empty
					// name or a failure the form stays open in edit mode.
					addContact();
				} else {
					mIsEdit = false;
					// The alias is written before the contact batch, whether or not that batch
					// succeeds. If updateContact returns early because the name was cleared, the
					// stored name is unchanged and unEdit shows it again.
					updataAlias(mContactId);
					updateContact();
					unEdit();
					mItemContainer.setIsEdit(mIsEdit);
					restoreView();
				}
				// Shared flag set after both save paths, whatever their outcome.
				StaticData.CONTACTISCHANGE = true;
			}
			break;
		}
	}
	/**
	 * Creates the contact in two steps: an empty raw contact row is inserted to get its id, then
	 * all data rows pointing to that id go in one batch. A name is required, and numbers and the
	 * email are added only when their fields are non-empty.
	 */
	private void addContact() {
		String currentName = mNameView.getText().toString();
		if (TextUtils.isEmpty(currentName)) {
			Toast.makeText(this, getString(R.string.request_contact_name),
					Toast.LENGTH_SHORT).show();
		} else {

			ContentValues values = new ContentValues();
			Uri contactRawUri = getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			// parseId reads the trailing id of the returned URI and gives -1 when there is none,
			// which the next check rejects.
			long rawContactId = ContentUris.parseId(contactRawUri);
			if (rawContactId > 0) {
				ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();

				String currentMobleOne = ((EditText) mItemContainer
						.findViewById(R.id.mobile_one)).getText().toString();
				// The second mobile field exists only after the increase button was pressed, so it
				// may be missing.
				String currentMobleTwo = null;
				EditText mobileTwoView = ((EditText) mItemContainer
						.findViewById(R.id.mobile_two));
				if (mobileTwoView != null) {
					currentMobleTwo = mobileTwoView.getText()
							.toString();
				}
				String currentMobleWork = ((EditText) mItemContainer
						.findViewById(R.id.mobile_work)).getText().toString();
				String currentMobleHome = ((EditText) mItemContainer
						.findViewById(R.id.mobile_home)).getText().toString();
				String currentEmail = ((EditText) mItemContainer
						.findViewById(R.id.email)).getText().toString();
				// The name row is always added first, so the batch always holds at least one
				// operation.
				opt.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE,
								CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

						.withValue(StructuredName.DISPLAY_NAME, currentName)
						.build());
				// Type mapping used throughout: first mobile TYPE_MOBILE, second mobile
				// TYPE_OTHER, then TYPE_WORK and TYPE_HOME, and the email as TYPE_HOME.
				if (!TextUtils.isEmpty(currentMobleOne)) {
					opt.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawContactId)
							.withValue(Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, currentMobleOne)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
				}
				if (!TextUtils.isEmpty(currentMobleTwo)) {
					opt.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawContactId)
							.withValue(Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, currentMobleTwo)
							.withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
				}
				if (!TextUtils.isEmpty(currentMobleWork)) {
					opt.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawContactId)
							.withValue(Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, currentMobleWork)
							.withValue(Phone.TYPE, Phone.TYPE_WORK).build());
				}
				if (!TextUtils.isEmpty(currentMobleHome)) {
					opt.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawContactId)
							.withValue(Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, currentMobleHome)
							.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
				}
				if (!TextUtils.isEmpty(currentEmail)) {
					opt.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawContactId)
							.withValue(Data.MIMETYPE,
									CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA1, currentEmail)
							.withValue(Email.TYPE, Email.TYPE_HOME).build());
				}
				try {
					if (opt.size() > 0) {
						getContentResolver()
								.applyBatch(ContactsContract.AUTHORITY, opt);
						// The alias is keyed by contact id, so that id is read back from the new
						// raw contact before the alias is written. updataAlias inserts because
						// initView set mInsertAlisa.
						String contactId = getContactId(rawContactId);
						updataAlias(contactId);
						Toast.makeText(this,
								getString(R.string.add_contact_success),
								Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (RemoteException e) {
					e.printStackTrace();
					// The raw contact row inserted first is deleted, so a failed batch leaves no
					// empty contact behind.
					getContentResolver().delete(contactRawUri, null, null);
					Toast.makeText(this, "新建联系人失败", Toast.LENGTH_SHORT).show();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
					getContentResolver().delete(contactRawUri, null, null);
					Toast.makeText(this, "新建联系人失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Reads the contact id back through the phone rows of the raw contact and takes the first row.
	 * When no number was entered there is no phone row, so the result is null and updataAlias then
	 * writes no alias.
	 */
	private String getContactId(long rawContactId) {
		String contactId = null;
		String projection[] = {Phone._ID, Phone.CONTACT_ID};
		String where = Phone.RAW_CONTACT_ID+"="+rawContactId;
		Cursor cursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				projection, where, null, null);
		if(cursor!=null){
			if(cursor.moveToNext()){
				contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
			}
			cursor.close();
		}
		
		return contactId;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both arrays are sized from mSelectedLabel when the dialog is first built. showDialog
		// reuses a built dialog, so its checks persist across showings until addContactData calls
		// removeDialog after rebuilding the lists, which keeps indices in step with
		// mSelectedNumber.
		String[] label = new String[mSelectedLabel.size()];
		final boolean[] multiFlag = new boolean[mSelectedLabel.size()];
		mSelectedLabel.toArray(label);
		switch (id) {
		case MULTIPLE_SELECT:
			builder.setMultiChoiceItems(label, multiFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Flag i follows checkbox i, which matches entry i of mSelectedNumber.
							multiFlag[which] = isChecked;

						}
					});
			builder.setPositiveButton(R.string.button_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Checked numbers are joined with a trailing comma that is then cut
							// off. For example, with entries 0 and 2 checked and numbers 111 and
							// 333, the string is "111,333," and the extra is "111,333". With
							// nothing checked the string stays empty and a prompt is shown
							// instead.
							String number = "";
							for (int i = 0; i < multiFlag.length; i++) {
								if (multiFlag[i]) {
									number += mSelectedNumber.get(i) + ",";
								}
							}
							if (!TextUtils.isEmpty(number)) {
								Intent mmsIntent = new Intent(
										ContactDetailActivity.this,
										SendSmsActivity.class);
								mmsIntent.putExtra("contactId", mContactId);
								mmsIntent.putExtra("contactNumber", number
										.subSequence(0, number.length() - 1));
								mmsIntent.putExtra("contactName", mContactName);
								startActivity(mmsIntent);
							} else {
								Toast
										.makeText(
												ContactDetailActivity.this,
												getString(R.string.request_mms_number),
												Toast.LENGTH_SHORT).show();
							}

						}
					});

			builder.setNeutralButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			dialog = builder.create();
			break;

		case SINGLE_SELECT:
			// -1 shows the list with no item checked.
			builder.setSingleChoiceItems(label, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen index is kept in a field, so it stays set across later
							// showings of this dialog until the number list is rebuilt. Until
							// something is picked it stays -1, which the confirm handler rejects.
							mSelectIndex = which; 
						}
					});
			builder.setPositiveButton(R.string.button_confirm,
					new DialogInterface.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bounds check rejects the -1 left when nothing was picked.
							if(mSelectIndex>=0&&mSelectIndex<mSelectedNumber.size()){
								String callNumber = mSelectedNumber.get(mSelectIndex);
	                            if(!TextUtils.isEmpty(callNumber)){
	                            	Intent intent = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" + callNumber));
	                            	startActivity(intent);
	                            }
	                            
							}else{
								Toast
								.makeText(
										ContactDetailActivity.this,
										getString(R.string.request_call_number),
										Toast.LENGTH_SHORT).show();
						}
	                            
						}
					});
			builder.setNeutralButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			dialog = builder.create();
			break;

		}
		return dialog;

	}

	/**
	 * Only a contact with an id can be deleted. The activity is passed as the DialogBtnInterface
	 * listener, so the choice arrives in okBtn or cancelBtn.
	 */
	private void deleteContact() {

		if (!TextUtils.isEmpty(mContactId)) {
			DialogCommon dialog = new DialogCommon(this, this,
					this
							.getString(R.string.confirm_delete), this
							.getString(R.string.confirm_delete), this
							.getString(R.string.button_confirm), this
							.getString(R.string.button_cancel));
			dialog.show();
		}
	}

	/**
	 * Stores the alias field under the given contact id in the app's own database, opening and
	 * closing the helper around the single write.
	 */
	private void updataAlias(String contactId) {
		String alias = mAlias.getText().toString();
		Log.debug(TAG, "updataAlias contactId= " + contactId);
		mSqLiteHelper.open();
		// The flag is cleared only once a row is inserted. A save with an empty alias or contact id
		// writes nothing, and a later save with an alias still inserts the row.
		if (mInsertAlisa) {
			if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(contactId)) {
				mInsertAlisa = false;
				mSqLiteHelper.insertCname(contactId, alias);
				mCurrentAlias = alias;
			}

		} else {
			// mCurrentAlias follows the field only when updateCname reports a changed row; with
			// zero rows the old alias keeps being shown.
			int result = mSqLiteHelper.updateCname(contactId, alias);
			if (result > 0) {
				mCurrentAlias = alias;
			}
		}
		mSqLiteHelper.close();
	}

	/**
	 * Compares each edited field with the value loaded by parseCursor and getContactEmail. Empty
	 * to text inserts a row, text to empty deletes it, changed text updates it, and equal text
	 * adds nothing. Rows are selected by raw contact id plus type through StaticData.ContactSQL,
	 * and all operations go in one batch.
	 */
	private void updateContact() {
		String currentName = mNameView.getText().toString();
		String currentMobleOne = ((EditText) mItemContainer
				.findViewById(R.id.mobile_one)).getText().toString();
		// Fields that are not on screen count as empty strings.
		String currentMobleTwo = "";
		EditText mobileTwoView = ((EditText) mItemContainer
				.findViewById(R.id.mobile_two));

		if (mobileTwoView != null) {
			currentMobleTwo = mobileTwoView.getText().toString();
		}
		String currentMobleWork = "";
		EditText textMobileWork = ((EditText) mItemContainer
				.findViewById(R.id.mobile_work));

		if (textMobileWork != null) {
			currentMobleWork = textMobileWork.getText().toString();
		}
		String currentMobleHome = "";
		EditText textMobile = ((EditText) mItemContainer
				.findViewById(R.id.mobile_home));

		if (textMobile != null) {
			currentMobleHome = textMobile.getText().toString();
		}
		String currentEmail = "";
		EditText textMobileEmail = ((EditText) mItemContainer
				.findViewById(R.id.email));

		if (textMobileEmail != null) {
			currentEmail = textMobileEmail.getText().toString();
		}

		ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();
		// 更新名字
		if (TextUtils.isEmpty(mContactName)) {
			// A contact without a name gets a new name row.
			if (!TextUtils.isEmpty(currentName)) {
				// insert name
				opt.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValue(StructuredName.DISPLAY_NAME, currentName)
						.withValue(Data.RAW_CONTACT_ID, mRawContactId)
						.withValue(Data.MIMETYPE,
								CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.build());

			}

		} else {
			// An existing name can be changed but not cleared; clearing it ends the whole save
			// before anything is written.
			if (TextUtils.isEmpty(currentName)) {
				Toast.makeText(this,
						getString(R.string.updata_contact_failed_as_name),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!mContactName.equals(currentName)) {
				opt
						.add(ContentProviderOperation
								.newUpdate(Data.CONTENT_URI)
								.withValue(StructuredName.DISPLAY_NAME,
										currentName)
								.withSelection(
										StaticData.ContactSQL
												.updateContactName(mRawContactId),
										null).build());
			}
		}
		// 更新第一个号码
		if (TextUtils.isEmpty(mMobileOne)) {
			// A newly inserted first number is always TYPE_MOBILE, so mMobileOneType is reset to
			// match.
			if (!TextUtils.isEmpty(currentMobleOne)) {
				opt
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValue(Phone.NUMBER, currentMobleOne)
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
								.withValue(Data.RAW_CONTACT_ID, mRawContactId)
								.withValue(
										Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.build());
				mMobileOneType = Phone.TYPE_MOBILE;
			}
		} else if (TextUtils.isEmpty(currentMobleOne)) {
			opt
					.add(ContentProviderOperation
							.newDelete(Data.CONTENT_URI)
							.withSelection(
									StaticData.ContactSQL
											.updateContactPhone(mRawContactId,
													mMobileOneType), null)
							.build());
		} else if (TextUtils.isEmpty(currentMobleOne)) {
			opt
					.add(ContentProviderOperation
							.newDelete(Data.CONTENT_URI)
							.withSelection(
									StaticData.ContactSQL
											.updateContactPhone(mRawContactId,
													mMobileOneType), null)
							.build());

		} else if (!mMobileOne.equals(currentMobleOne)) {
			// The update selects by the loaded type, so a custom-type row is found. Example:
			// stored 123 of type TYPE_CUSTOM with the field changed to 456 gives one update
			// selected by this raw contact and TYPE_CUSTOM.
			opt
					.add(ContentProviderOperation
							.newUpdate(Data.CONTENT_URI)
							.withValue(Phone.NUMBER, currentMobleOne)
							.withSelection(
									StaticData.ContactSQL
											.updateContactPhone(mRawContactId,
													mMobileOneType), null)
							.build());
		}
		// 更新第二个号码
		if (mobileTwoView != null) {
			// Reached only when the second field is on screen; otherwise the stored second number
			// is left alone.
			if (TextUtils.isEmpty(mMobileTwo)) {
				if (!TextUtils.isEmpty(currentMobleTwo)) {

					opt
							.add(ContentProviderOperation
									.newInsert(Data.CONTENT_URI)
									.withValue(Phone.NUMBER, currentMobleTwo)
									.withValue(Phone.TYPE, Phone.TYPE_OTHER)
									.withValue(Data.RAW_CONTACT_ID,
											mRawContactId)
									.withValue(
											Data.MIMETYPE,
											CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.build());
				}

			} else {
				if (TextUtils.isEmpty(currentMobleTwo)) {
					opt
							.add(ContentProviderOperation
									.newDelete(Data.CONTENT_URI)
									.withSelection(
											StaticData.ContactSQL
													.updateContactPhone(
															mRawContactId,
															Phone.TYPE_OTHER),
											null).build());

				} else if (!mMobileTwo.equals(currentMobleTwo)) {
					opt
							.add(ContentProviderOperation
									.newUpdate(Data.CONTENT_URI)
									.withValue(Phone.NUMBER, currentMobleTwo)
									.withSelection(
											StaticData.ContactSQL
													.updateContactPhone(
															mRawContactId,
															Phone.TYPE_OTHER),
											null).build());
				}
			}
		}
		// 更新工作号码
		if (TextUtils.isEmpty(mWorkNumber)) {
			if (!TextUtils.isEmpty(currentMobleWork)) {
				opt
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValue(Phone.NUMBER, currentMobleWork)
								.withValue(Phone.TYPE, Phone.TYPE_WORK)
								.withValue(Data.RAW_CONTACT_ID, mRawContactId)
								.withValue(
										Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.build());
			}

		} else {
			// Example: a stored work number 555 with an empty field gives a delete selected by
			// this raw contact and TYPE_WORK.
			if (TextUtils.isEmpty(currentMobleWork)) {
				opt
						.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(
										StaticData.ContactSQL
												.updateContactPhone(
														mRawContactId,
														Phone.TYPE_WORK), null)
								.build());

			} else if (!mWorkNumber.equals(currentMobleWork)) {
				opt
						.add(ContentProviderOperation
								.newUpdate(Data.CONTENT_URI)
								.withValue(Phone.NUMBER, currentMobleWork)
								.withSelection(
										StaticData.ContactSQL
												.updateContactPhone(
														mRawContactId,
														Phone.TYPE_WORK), null)
								.build());
			}
		}
		// 更新家庭号码
		if (TextUtils.isEmpty(mHomeNumber)) {
			if (!TextUtils.isEmpty(currentMobleHome)) {
				opt
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValue(Phone.NUMBER, currentMobleHome)
								.withValue(Phone.TYPE, Phone.TYPE_HOME)
								.withValue(Data.RAW_CONTACT_ID, mRawContactId)
								.withValue(
										Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.build());
			}

		} else {
			if (TextUtils.isEmpty(currentMobleHome)) {
				opt
						.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(
										StaticData.ContactSQL
												.updateContactPhone(
														mRawContactId,
														Phone.TYPE_HOME), null)
								.build());
			} else if (!mHomeNumber.equals(currentMobleHome)) {
				opt.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
						.withValue(Phone.NUMBER, currentMobleHome)
						.withSelection(
								StaticData.ContactSQL.updateContactPhone(
										mRawContactId, Phone.TYPE_HOME), null)
						.build());
			}
		}
		// 更新邮件地址
		if (TextUtils.isEmpty(mEmail)) {
			// A new email is inserted as TYPE_HOME.
			if (!TextUtils.isEmpty(currentEmail)) {
				opt
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValue(Email.DATA, currentEmail)
								.withValue(Email.TYPE, Email.TYPE_HOME)
								.withValue(Data.RAW_CONTACT_ID, mRawContactId)
								.withValue(Data.MIMETYPE,
										CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.build());
			}

		} else {
			// Existing email rows are selected by mEmailVersion, the DATA2 read with the loaded
			// email, not by a fixed type.
			if (TextUtils.isEmpty(currentEmail)) {
				opt
						.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(
										StaticData.ContactSQL
												.updateContactEmail(
														mRawContactId,
														mEmailVersion), null)
								.build());
			} else if (!mEmail.equals(currentEmail)) {
				opt
						.add(ContentProviderOperation
								.newUpdate(Data.CONTENT_URI)
								.withValue(Email.DATA, currentEmail)
								.withSelection(
										StaticData.ContactSQL
												.updateContactEmail(
														mRawContactId,
														mEmailVersion), null)
								.build());
			}
		}
		Log.debug(TAG, "updateContact opt size= " + opt.size());
		try {
			// An empty batch is skipped but still counts as success.
			if (opt.size() > 0) {
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, opt);

			}
			// The stored fields take the edited values only after the batch succeeds, so
			// restoreView then shows the saved state. On failure they keep the old values and
			// restoreView shows those.
			mContactName = currentName;
			mMobileOne = currentMobleOne;
			mMobileTwo = currentMobleTwo;
			mWorkNumber = currentMobleWork;
			mHomeNumber = currentMobleHome;
			mEmail = currentEmail;
		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(this, "修改联系人失败", Toast.LENGTH_SHORT).show();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Toast.makeText(this, "修改联系人失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the item container as editable rows pre-filled with the stored values. Without a
	 * second mobile number the first row is TYPE_INCREASE, the row whose button mIncreaseClick
	 * handles. The group row appears only for an existing contact, and the first and last rows get
	 * the top and bottom frame backgrounds.
	 */
	private void edit() {
		mItemContainer.setIsEdit(true);
		mTopBtnRight.setText("确定");
		mCallOrMms.setVisibility(View.GONE);
		mSaveOrCanel.setVisibility(View.VISIBLE);
		mNameView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sms_input_01));
		mNameView.setTextColor(getResources().getColor(
				R.color.contact_item_number));
		mAlias.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sms_input_01));
		mAlias.setTextColor(getResources().getColor(R.color.contact_item_number));
		mItemContainer.removeAllViews();
		if (TextUtils.isEmpty(mMobileTwo)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_INCREASE,
					mTypeMobileLabel, mMobileOne, R.id.mobile_one, -1);
		} else {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeMobileLabel, mMobileOne, R.id.mobile_one, -1);
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeMobileLabel, mMobileTwo, R.id.mobile_two, -1);
		}

		mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
				mTypeWorkLabel, mWorkNumber, R.id.mobile_work, -1);
		mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
				mTypeHomeLabel, mHomeNumber, R.id.mobile_home, -1);
		mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT, mEmailLabel,
				mEmail, R.id.email, -1);
		if(!mAddContact){
		mItemContainer.addItemByType(ContactItemGroup.TYPE_SELECT, mGroupLabel,
				mGroupName, 0, -1);
		}
		mItemContainer.getChildAt(0).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.contact_frame_top));

		mItemContainer.getChildAt(mItemContainer.getChildCount() - 1)
				.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.contact_frame_bottom));
	}

	/**
	 * Returns the name and alias fields to their read-only look and puts back the stored name and
	 * alias, so unsaved typing is dropped.
	 */
	private void unEdit() {
		mNameView.setBackgroundDrawable(null);
		mNameView.setTextColor(getResources().getColor(
				R.color.contact_item_name));
		mNameView.setText(mContactName);
		mAlias.setBackgroundDrawable(null);
		mAlias
				.setTextColor(getResources().getColor(R.color.contact_grey));
		mAlias.setText(mCurrentAlias);
	}

	/**
	 * Rebuilds the read-only rows from the stored fields and switches the bars back: call/message
	 * shown, save/cancel hidden. mIsEdit must already be false, because it feeds setEditMode.
	 */
	private void restoreView() {
		addContactData();
		setEditMode(mIsEdit, mNameView);
		setEditMode(mIsEdit, mAlias);
		mTitle.setText(R.string.contact_detail_title);
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnRight.setVisibility(View.VISIBLE);
		mTopBtnRight.setText("编辑");
		mCallOrMms.setVisibility(View.VISIBLE);
		mSaveOrCanel.setVisibility(View.GONE);
	}

	// 在第一个号码后插入第二个手机号输入项，其后的项依次后移
	View.OnClickListener mIncreaseClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mItemContainer.setIsEdit(true);

			// A blank view is appended to make room, then each row from the end down to index 2 is
			// replaced by a copy of the row before it. Example with rows mobile one, work, home,
			// email, group: the count becomes 6, rows 5 to 2 take group, email, home and work, and
			// row 1 (the old work row) becomes an empty mobile_two field.
			mItemContainer.addView(new View(ContactDetailActivity.this),
					mItemContainer.getChildCount());
			int index = mItemContainer.getChildCount();

			for (int i = index - 1; i > 1; i--) {

				int preType = mItemContainer.getChildType(i - 1);
				String preTitle = mItemContainer.getChildTitle(i - 1);
				String preValue = mItemContainer.getChildValue(i - 1);
				int id = mItemContainer.getChildId(i - 1);
				mItemContainer.removeViewAt(i);
				mItemContainer.addItemByType(preType, preTitle, preValue, id, i);

			}
			mItemContainer.removeViewAt(1);
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeMobileLabel, "", R.id.mobile_two, 1);

			// Only one extra mobile field is offered, so the button is hidden after use.
			mItemContainer.hideIncreaseBtn();

		}

	};
	/**
	 * Opens EditContactGroup with the current group names and raw contact id; the answer comes
	 * back in onActivityResult under REQUEST_CODE_EDIT_GROUP.
	 */
	View.OnClickListener mGroupClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.debug(TAG, "mGroupClick");
			Intent intent = new Intent(ContactDetailActivity.this,
					EditContactGroup.class);
			intent.putExtra("groupName", mGroupName);
			intent.putExtra("rawContactId", mRawContactId);
			startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);

		}

	};

	/**
	 * Holder of one item row's type, title and value, with public fields.
	 */
	public class ItemEntity {
		public String title;
		public String value;
		public int type;

		public ItemEntity(int type, String title, String value) {
			this.type = type;
			this.title = title;
			this.value = value;
		}
	}

	/**
	 * Dispatches ContactHandler replies by token: a cursor for the single-contact query, an
	 * Integer row count for a delete. A null query result leaves the screen as it is.
	 */
	@Override
	public void handleContactData(Object result, int token) {
		switch (token) {
		case ContactHandler.TOKEN_SINGAL_CONTACT:
			if(result!=null){
				Cursor cursor = (Cursor) result;
				parseCursor(cursor);
			}
			break;
		case ContactHandler.TOKEN_DELETE_CONTACT:

			// More than zero deleted rows counts as success and closes the screen.
			int value = ((Integer) result).intValue();
			if (value > 0) {
				Toast.makeText(this, getString(R.string.delete_contact_success),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.failed_delete_contact),
						Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}

	/**
	 * @param cursor
	 *            单个联系人的查询结果
	 */
	private void parseCursor(Cursor cursor) {
		// Each cursor row carries the name, photo, ids and one phone number with its type. Name
		// and ids are read on every row, so the last row wins, and a later number of the same type
		// replaces an earlier one. An empty cursor leaves name and ids as they were and every
		// number null.
		cursor.moveToFirst();
		long photoId = 0;
		// The fields are cleared first, so a number or email removed elsewhere is not kept.
		mMobileOne = mMobileTwo = mWorkNumber = mHomeNumber = mEmail = null;
		mMobileOneType = Phone.TYPE_MOBILE;
		while (!cursor.isAfterLast()) {
			mContactName = cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX);
			photoId = cursor.getLong(ContactHandler.PHOTO_ID_COLUMN_INDEX);
			mContactId = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
			mRawContactId = cursor.getString(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
			String number = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
			int type = cursor.getInt(ContactHandler.PHONE_TYPE_COLUMN_INDEX);
			// TYPE_CUSTOM numbers are shown as the first mobile, and their type is kept so
			// updateContact selects that row; TYPE_OTHER is shown as the second mobile.
			if (type == Phone.TYPE_MOBILE || type == Phone.TYPE_CUSTOM) {
				mMobileOne = number;
				mMobileOneType = type;
			} else if (type == Phone.TYPE_WORK) {
				mWorkNumber = number;
			} else if (type == Phone.TYPE_HOME) {
				mHomeNumber = number;
			} else if (type == Phone.TYPE_OTHER) {
				mMobileTwo = number;
			}
			cursor.moveToNext();
		}
		mNameView.setText(mContactName);
		mPhotoLoader.loadPhoto(mPhoto, photoId);
		mSqLiteHelper.open();
		mCurrentAlias = mSqLiteHelper.getCnameByContactId(mContactId);
		// UNSET_ALIAS marks a contact with no alias row; it becomes an empty alias and makes the
		// next save insert a row.
		if (mCurrentAlias.equals(SQLiteHelper.UNSET_ALIAS)) {
			mInsertAlisa = true;
			mCurrentAlias = "";
		}
		mSqLiteHelper.close();
		mAlias.setText(mCurrentAlias);
		// The email comes from a separate query on the raw contact's data rows.
		getContactEmail(StaticData.ContactSQL
				.getContactEmail(mRawContactId));
		// The group lookup runs only while mGroupName is empty, so later resumes keep the names
		// already built or set by onActivityResult.
		if (TextUtils.isEmpty(mGroupName)) {
			getGroupName(mContactId);
		}

		addContactData();

	}
	/**
	 * @param contactId
	 *            联系人的contactid
	 */
	private void getGroupName(String contactId) {
        // Reads the contact's GroupMembership rows, whose DATA1 holds a group id, and maps each id
        // to a name through StaticData's group map, skipping ids not in the map. With no known
        // group the name falls back to the undefined-contacts label. With an empty contact id
        // nothing runs and mGroupName stays as it was.
        if(!TextUtils.isEmpty(contactId)){
		mProjection = new String[] { Data._ID, Data.DATA1, Data.DATA2 };
		String where = Data.CONTACT_ID
				+ "="
				+ contactId
				+ " and "
				+ Data.MIMETYPE
				+ "='"
				+ CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(Data.CONTENT_URI, mProjection, where,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String groupId = cursor.getString(cursor
						.getColumnIndex(Data.DATA1));
				String tempName = StaticData.getInstance().getGroupMap().get(
						groupId);
				if (!TextUtils.isEmpty(tempName)) {
					if (TextUtils.isEmpty(mGroupName)) {
						mGroupName = tempName;
						mGroupId = groupId;
					} else {
						mGroupName += ","+tempName;
						mGroupId += ","+groupId;
					}
				}

				cursor.moveToNext();
			}
			cursor.close();
		}
		if (TextUtils.isEmpty(mGroupName)) {
			mGroupName = getString(R.string.undefine_contacts);
		}}
	}

	private void addContactData() {
		// The view list and the two selection lists are rebuilt together, and the number dialogs
		// are dropped so that they are built again from the new lists.
		mItemContainer.removeAllViews();
		mSelectedLabel.clear();
		mSelectedNumber.clear();
		removeDialog(MULTIPLE_SELECT);
		removeDialog(SINGLE_SELECT);
		mSelectIndex = -1;
		// Only non-empty fields get a row. Each label is the type label, four spaces and the
		// number, for example the mobile label followed by "    123".
		if (!TextUtils.isEmpty(mMobileOne)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeMobileLabel, mMobileOne, R.id.mobile_one, -1);
			mSelectedLabel.add(getString(R.string.type_mobile)+"    "+mMobileOne);
			mSelectedNumber.add(mMobileOne);
		}
		if (!TextUtils.isEmpty(mMobileTwo)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeMobileLabel, mMobileTwo, R.id.mobile_two, -1);
			mSelectedLabel.add(getString(R.string.type_mobile)+"    "+mMobileTwo);
			mSelectedNumber.add(mMobileTwo);
		}
		if (!TextUtils.isEmpty(mWorkNumber)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeWorkLabel, mWorkNumber, R.id.mobile_work, -1);
			mSelectedLabel.add(getString(R.string.type_work)+"    "+mWorkNumber);
			mSelectedNumber.add(mWorkNumber);
		}
		if (!TextUtils.isEmpty(mHomeNumber)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mTypeHomeLabel, mHomeNumber, R.id.mobile_home, -1);
			mSelectedLabel.add(getString(R.string.type_home)+"    "+mHomeNumber);
			mSelectedNumber.add(mHomeNumber);
		}
		// Email and group rows are shown but not added to the selection lists, so the call and
		// message actions offer only phone numbers.
		if (!TextUtils.isEmpty(mEmail)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_EDITTEXT,
					mEmailLabel, mEmail, R.id.email, -1);
		}
		if (!TextUtils.isEmpty(mGroupName)) {
			mItemContainer.addItemByType(ContactItemGroup.TYPE_SELECT,
					mGroupLabel, mGroupName, 0, -1);

		}
		// Only the first row gets a frame background here; edit() also styles the last.
		mItemContainer.getChildAt(0).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.contact_frame_top));

	}

	/**
	 * Stops at the first row with a non-empty DATA1 and keeps that row's DATA2 in mEmailVersion.
	 * With no rows, mEmail keeps its earlier value; with only empty rows, it ends with the last
	 * row's value.
	 */
	public void getContactEmail(String where) {
		mProjection = new String[] { Data._ID, Data.DATA1, Data.DATA2 };

		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(Data.CONTENT_URI, mProjection, where,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				mEmail = cursor.getString(cursor.getColumnIndex(Data.DATA1));
				mEmailVersion = cursor.getString(cursor.getColumnIndex(Data.DATA2));
				if (!TextUtils.isEmpty(mEmail)) {
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}

	}

	/**
	 * Fills the number fields from DATA1 and DATA2 of the rows matched by where, mapping types as
	 * parseCursor does except that TYPE_CUSTOM is not mapped. A later row of the same type
	 * overwrites an earlier one.
	 */
	public void getContactPhone(String where) {
		mProjection = new String[] { Data._ID, Data.DATA1, Data.DATA2 };

		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(Data.CONTENT_URI, mProjection, where,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String number = cursor
						.getString(cursor.getColumnIndex(Data.DATA1));
				int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
				if (type == Phone.TYPE_MOBILE) {

					mMobileOne = number;
				} else if (type == Phone.TYPE_WORK) {

					mWorkNumber = number;
				} else if (type == Phone.TYPE_HOME) {

					mHomeNumber = number;
				} else if (type == Phone.TYPE_OTHER) {
					mMobileTwo = number;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it. The <var>resultCode</var> will be {@link #RESULT_CANCELED} if
	 * the activity explicitly returned that, didn't return any result, or
	 * crashed during its operation.
	 * <p>
	 * You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * <p>
	 * This method is never invoked if your activity sets
	 * {@code android:launchMode} to {@code "singleInstance"} or
	 * {@link Intent#FLAG_ACTIVITY_SINGLE_TOP} in an {@link Intent} used to start
	 * this activity.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 * 
	 * @see #startActivityForResult
	 * @see #createPendingResult
	 * @see #setResult(int)
	 * @see #onNewIntent(Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "onActivityResult");
		// Only an OK result from the group editor is used. An empty or missing updateName falls
		// back to the undefined-contacts label, and the group row is updated in place without
		// rebuilding the list.
		if (requestCode == REQUEST_CODE_EDIT_GROUP) {
			if (resultCode == RESULT_OK) {

				if (data != null) {
					String updateName = data
							.getStringExtra("updateName");
					Log.debug("EditContactGroup", "onActivityResult updateName= " + updateName);
					if(!TextUtils.isEmpty(updateName)){
						mGroupName = updateName;
					}else{
						mGroupName = getString(R.string.undefine_contacts) ;
					}
					mItemContainer.updateGroupName(mGroupName);
				}
			}

		}
	}

	@Override
	public void cancelBtn(DialogCommon dialog) {
		// Cancel only closes the prompt.
		dialog.dismiss();		
	}

	@Override
	public void okBtn(DialogCommon dialog) {
		// Both the contact id and the lookup key are needed to build the lookup URI. mLookupKey
		// comes only from the launching extras, so without it confirming does nothing. The result
		// returns through handleContactData under TOKEN_DELETE_CONTACT.
		if(!TextUtils.isEmpty(mContactId)&&!TextUtils.isEmpty(mLookupKey)){
			  final Uri selectedContactUri =
		                    Contacts.getLookupUri(Long.parseLong(mContactId), mLookupKey);
		          mContactHandler.deleteContact(selectedContactUri);
		          StaticData.CONTACTISCHANGE = true ;
		}
	}

	@Override
	public void confirmText(DialogInterface dialog, String text) {
	}

}
