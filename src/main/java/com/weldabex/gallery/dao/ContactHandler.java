/*
 * Wraps Android's asynchronous contacts provider calls. Each query, insert or delete starts with a
 * token, and the matching completion callback switches on that token. It turns the result into app
 * data and hands it to the one registered ContactCallBackData. Query results fill the shared
 * StaticData contacts map, build a title-keyed group map, join member ids into a comma list, or
 * rebuild whole Contact objects with extra blocking queries. Restoring has two steps: newGroup
 * stores the backup-to-new group id pair through GroupIdMapping, and newContacts inserts an empty
 * raw contact whose new id drives a background thread that writes its data rows.
 */
package com.weldabex.gallery.dao;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.weldabex.gallery.activity.RestoreActivity;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.json.bean.Group;
import com.weldabex.gallery.utils.GroupIdMapping;
import com.weldabex.gallery.utils.HanziToPinyin;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.utils.StringUtil;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactHandler extends AsyncQueryHandler {
	private static final String TAG = "ContactHandler";
	/**
	 * Tokens 0 and 1 each carry two meanings: onQueryComplete reads them as TOKEN_CONTACT and
	 * TOKEN_CONTACT_GROUP, onInsertComplete as TOKEN_NEW_GROUP and TOKEN_NEW_CONTACTS. Both feed
	 * the same callback, so a receiver of token 1 must tell a group Map from an Integer raw
	 * contact id by the data's type.
	 */
	public static final int TOKEN_NEW_GROUP = 0;
	public static final int TOKEN_NEW_CONTACTS = 1;
	public static final int TOKEN_CONTACT_GROUP = 1;
	public static final int TOKEN_CONTACT_ID_IN_GROUP = 2;
	public static final int TOKEN_SINGAL_CONTACT = 3;
	public static final int TOKEN_ALL_CONTACT = 4;
	public static final int TOKEN_CONTACT = 0;
	public static final int TOKEN_DELETE_GROUP = 7;
	public static final int TOKEN_DELETE_CONTACT = 8;

	/**
	 * The first four indexes hold in all three phone projections built below, which is what the
	 * TOKEN_CONTACT branch relies on; the group indexes follow mGroupProjection.
	 */
	public static final int ID_COLUMN_INDEX = 0;
	public static final int CONTACT_ID_COLUMN_INDEX = 1;
	public static final int DISPLAY_NAME_COLUMN_INDEX = 2;
	public static final int NUMBER_COLUMN_INDEX = 3;
	public static final int PHOTO_ID_COLUMN_INDEX = 4;
	public static final int RAW_CONTACT_ID_COLUMN_INDEX = 5;
	public static final int PHONE_TYPE_COLUMN_INDEX = 6;
	public static final int LOOKUP_KEY_COLUMN_INDEX = 7;
	public static final int GROUP_ID_COLUMN_INDEX = 0;
	public static final int GROUP_TITLE_COLUMN_INDEX = 1;
	public static final int GROUP_SYSTEM_ID_COLUMN_INDEX = 2;

	private String[] mGroupProjection = { "_id", "title", "system_id" };
	/**
	 * Rebuilt by each query starter and read only while that query is started.
	 */
	private String[] mProjection;
	private Uri mUri;
	/**
	 * Type order matters: insertContacts picks home at 0, work at 1, mobile at 2 and other (the
	 * second mobile) at 3.
	 */
	private static final int[] mPhone_type = { ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
			ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
			ContactsContract.CommonDataKinds.Phone.TYPE_OTHER };

	/**
	 * The i-th email of a contact gets the i-th type here: home, work, mobile, then other for the
	 * fourth and every later one.
	 */
	private static final int[] mEmail_type = { ContactsContract.CommonDataKinds.Email.TYPE_HOME,
			ContactsContract.CommonDataKinds.Email.TYPE_WORK, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
			ContactsContract.CommonDataKinds.Email.TYPE_OTHER };
	/**
	 * Only one receiver at a time; setCallBack replaces it, and while it is null results are still
	 * computed but not delivered.
	 */
	private ContactCallBackData mCallBack = null;
	/**
	 * Kept for the blocking calls in insertContacts and getContactDataById, which bypass the
	 * handler's asynchronous queue.
	 */
	private ContentResolver cr = null;

	public ContactHandler(ContentResolver cr) {
		super(cr);
		this.cr = cr;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		// A null cursor skips every branch, so the callback is not called at all.
		if (cursor != null) {
			/** 获取通讯录 */
			switch (token) {
			case TOKEN_CONTACT: {
				/** 根据contact_id分组 */
				HashMap<String, Contact> mContactsMap = StaticData.getInstance().getContactsMap();
				if (cursor != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// body never runs.
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						String contactId = cursor.getString(CONTACT_ID_COLUMN_INDEX);
						String name = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
						String number = cursor.getString(NUMBER_COLUMN_INDEX);
						if (mContactsMap.containsKey(contactId) == false) {
							Contact contact = new Contact();
							contact.setContactId(contactId);
							contact.setDisplayName(name);
							String pingin = HanziToPinyin.getInstance().getSortKey(name);
							contact.setPinyin(pingin);
							contact.setMobile(number);
							mContactsMap.put(contactId, contact);
						} else {
							Contact contact = mContactsMap.get(contactId);
							if (!contact.getDisplayName().equals(name)) {
								contact.setDisplayName(name);
								contact.setPinyin(HanziToPinyin.getInstance().getSortKey(name));
							}
						}
						cursor.moveToNext();
					}
				}

				if (null != mCallBack) {
					// The cursor goes out still open and parked after its last row; the receiver
					// must reposition it before reading and close it itself.
					mCallBack.handleContactData(cursor, token);
				}
				break;
			}
			case TOKEN_CONTACT_GROUP: {

				// Keyed by shown title, so groups with the same title merge into one tab.
				Map<String, ScrollTabItemGroup.TabObject> groupMap = new HashMap<String, ScrollTabItemGroup.TabObject>();

				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String groupId = cursor.getString(GROUP_ID_COLUMN_INDEX);
						String groupTitle = cursor.getString(GROUP_TITLE_COLUMN_INDEX);
						String systemId = cursor.getString(GROUP_SYSTEM_ID_COLUMN_INDEX);

						// A system id found in StaticData.mConvertName marks a system group. Its
						// title is then replaced by the mapped name, so matching system groups
						// from several accounts collapse into one tab.
						boolean systemGroup = StaticData.mConvertName.containsKey(systemId);
						ScrollTabItemGroup.TabObject object;

						// Advancing before the filter keeps the loop moving even for the skipped
						// row, as the values were already read.
						cursor.moveToNext();
						if ("1".equals(groupId) == false) {
							if (systemGroup) {
								groupTitle = StaticData.mConvertName.get(systemId);
							}
							// Example: rows 3 and 7 both titled Friends become one TabObject with
							// id "3,7". systemGroup turns true if any merged row is a system
							// group.
							if (groupMap.containsKey(groupTitle)) {
								object = groupMap.get(groupTitle);
								String id = object.id;
								object.id = id + "," + groupId;
								if (systemGroup) {
									object.systemGroup = true;
								}
							} else {
								object = new ScrollTabItemGroup.TabObject(groupId, groupTitle, systemGroup);
								groupMap.put(groupTitle, object);
							}

							Log.info(TAG, "groupTitle= " + groupTitle);
							Log.info(TAG, "object= " + groupMap.get(groupTitle));
						}
					}

					// This cursor is closed here, as in every case whose callback gets no cursor,
					// because only the map reaches the callback.
					cursor.close();
				}

				if (null != mCallBack) {
					mCallBack.handleContactData(groupMap, token);
				}

				break;
			}
			case TOKEN_CONTACT_ID_IN_GROUP: {
				// The column is found by name, so the query must include CONTACT_ID. Rows 5 and 9
				// give "5,9", and an empty cursor gives "".
				cursor.moveToFirst();
				String contactIds = "";
				while (cursor.isAfterLast() == false) {
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					contactIds += id + ",";
					cursor.moveToNext();
				}
				if (contactIds.length() > 0) {
					contactIds = contactIds.substring(0, contactIds.length() - 1);
				}
				cursor.close();

				if (null != mCallBack) {
					mCallBack.handleContactData(contactIds, token);
				}

				break;
			}
			case TOKEN_SINGAL_CONTACT: {

				if (null != mCallBack) {
					// Handed over unread and open; the receiver owns closing it.
					mCallBack.handleContactData(cursor, token);
				}
				break;
			}

			/** 获取整个通讯录 */
			case TOKEN_ALL_CONTACT: {
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				// moveToNext from the start position visits every row. Each row costs three
				// blocking queries in getContactDataById, run on the thread delivering this
				// callback.
				while (cursor.moveToNext()) {
					// The Contacts table's _id is the aggregate contact id, which
					// getContactDataById matches against Data.CONTACT_ID.
					int row_contactId = cursor.getInt(cursor.getColumnIndex("_id"));
					Log.info(TAG, "查询所有联系人ID=" + row_contactId);
					contactList.add(getContactDataById(row_contactId));
				}
				cursor.close();

				if (null != mCallBack) {
					mCallBack.handleContactData(contactList, token);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
		switch (token) {
		case TOKEN_NEW_GROUP: {
			// The cookie is the backup group id that newGroup passed in; the new row id comes from
			// the returned URI.
			String oId = cookie.toString();
			long nId = ContentUris.parseId(uri);
			GroupIdMapping.putIdMap(oId, String.valueOf(nId));
			break;
		}

		case TOKEN_NEW_CONTACTS: {
			final int contactId = (int) ContentUris.parseId(uri);
			final Contact contact = (Contact) cookie;
			// Data rows are written on a fresh thread per contact. The callback below can
			// therefore fire before the name, phones and groups exist.
			new Thread() {
				@Override
				public void run() {
					super.run();
					insertContacts(contact, contactId);
					Log.info(TAG, "导入联系人ID=" + contactId);
					if (RestoreActivity.progress != null) {
						RestoreActivity.incrementProgressBy(1);
					}
					// The progress dialog is closed once the shared counter reaches the expected
					// total.
					if (RestoreActivity.currentCount >= RestoreActivity.counts) {
						RestoreActivity.progress.dismiss();
					}
				}
			}.start();

			if (null != mCallBack) {
				// The raw contact id reaches the callback boxed as an Integer.
				mCallBack.handleContactData(contactId, token);
			}

			break;
		}
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
		switch (token) {
		case TOKEN_DELETE_GROUP:
			Log.info(TAG, "删除组 res=" + result);
			if (result >= 0) {
				Log.info(TAG, "删除组成功！！！！！！！");
			} else {
				Log.info(TAG, "删除组失败！！！！！！！");
			}
			break;

		case TOKEN_DELETE_CONTACT:
			Log.info(TAG, "删除联系人 res=" + result);
			if (result >= 0) {
				Log.info(TAG, "删除联系人成功！！！！！！！");
			} else {
				Log.info(TAG, "删除联系人失败！！！！！！！");
			}
			break;

		default:
			break;
		}

		if (null != mCallBack) {
			mCallBack.handleContactData(result, token);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		// Update results stop here; nothing reaches the callback.
		super.onUpdateComplete(token, cookie, result);
	}

	public void setCallBack(ContactCallBackData cb) {
		mCallBack = cb;
	}

	public void deleteContact(Uri uri) {
		startDelete(TOKEN_DELETE_CONTACT, null, uri, null, null);
	}

	/**
	 * The where string is used as a raw selection with no arguments, so any values in it must be
	 * quoted by the caller.
	 */
	public void getContactDatas(int token, String where) {
		mUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		mProjection = new String[] { ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
				ContactsContract.Contacts.SORT_KEY_PRIMARY };

		Log.info(TAG, "where=" + where);
		startQuery(token, null, mUri, mProjection, where, null,
				ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}

	/**
	 * Uses a fixed provider path and sorts by display name instead of the primary sort key.
	 */
	public void getSDkLowContactDatas(int token, String where) {
		mUri = Uri.parse("content://com.android.contacts/data/phones");
		mProjection = new String[] { ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

		startQuery(token, null, mUri, mProjection, where, null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc");
	}

	/**
	 * Queries the Data table, so rows of every mime type match unless the where clause narrows
	 * them.
	 */
	public void getContactByGroupId(int token, String where) {
		Log.debug(TAG, "getContactByGroupId where= " + where);
		mProjection = new String[] { ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Contacts.SORT_KEY_PRIMARY, ContactsContract.Contacts._ID };
		startQuery(token, null, ContactsContract.Data.CONTENT_URI, mProjection, where, null,
				ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}

	public void getContactGroupDatas(int token, String where) {
		startQuery(token, null, ContactsContract.Groups.CONTENT_URI, mGroupProjection, where, null, null);
	}

	public void deleteGroups() {
		// _id>0 selects every group row; the URI carries the sync-adapter flag in its query
		// string.
		startDelete(TOKEN_DELETE_GROUP, null,
				Uri.parse(ContactsContract.Groups.CONTENT_URI.toString() + '?'
						+ ContactsContract.CALLER_IS_SYNCADAPTER + '=' + " true"),
				ContactsContract.Groups._ID + ">0", null);
	}

	public void newGroup(Group group) {
		Log.info(TAG, "组名=" + group.getName());
		ContentValues initialValues = new ContentValues();
		initialValues.put(ContactsContract.Groups.TITLE, group.getName());
		// The group's backup id rides as the cookie so onInsertComplete can map it to the new row
		// id.
		startInsert(TOKEN_NEW_GROUP, group.getGid(), ContactsContract.Groups.CONTENT_URI, initialValues);
	}

	public void deleteContacts() {
		// Same pattern as deleteGroups, applied to every raw contact.
		startDelete(TOKEN_DELETE_CONTACT, null,
				Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + '?'
						+ ContactsContract.CALLER_IS_SYNCADAPTER + '=' + " true"),
				ContactsContract.RawContacts._ID + ">0", null);
	}

	public void newContacts(Contact contact) {
		ContentValues initialValues = new ContentValues();
		// Empty values create a bare raw contact; its data rows follow in onInsertComplete once
		// its id is known.
		startInsert(TOKEN_NEW_CONTACTS, contact, ContactsContract.RawContacts.CONTENT_URI, initialValues);
	}

	/**
	 * Every row is a blocking insert into the Data table, linked to the contact through
	 * RAW_CONTACT_ID. One ContentValues is reused and cleared after each insert so no column leaks
	 * into the next row.
	 */
	private void insertContacts(Contact contact, int contactId) {

		String[] homePhones = StringUtil.getPhones(contact.getHomePhone());
		String[] mobiles = StringUtil.getPhones(contact.getMobile());
		String[] workPhones = StringUtil.getPhones(contact.getWordPhone());
		String[] nGroups = StringUtil.oIdToNid(contact.getGid());
		String[] emails = StringUtil.getEmail(contact.getEmail());
		// 添加联系人
		ContentValues values = new ContentValues();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName());
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName());
		// The parts are joined with no separator: family Wang and first Wei give WangWei.
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				contact.getFamilyName() + contact.getFirstName());

		cr.insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		// 添加号码
		for (int i = 0; i < homePhones.length; i++) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, homePhones[i]);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, mPhone_type[0]);

			cr.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}
		for (int i = 0; i < mobiles.length; i++) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobiles[i]);
			// Three mobiles get types MOBILE, OTHER, OTHER.
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, mPhone_type[i == 0 ? 2 : 3]);

			cr.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		for (int i = 0; i < workPhones.length; i++) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, workPhones[i]);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, mPhone_type[1]);

			cr.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		// 添加邮箱
		for (int i = 0; i < emails.length; i++) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Email.DATA, emails[i]);
			// The index is clamped to the last slot: six emails use slots 0, 1, 2, 3, 3, 3.
			values.put(ContactsContract.CommonDataKinds.Email.TYPE, mEmail_type[Math.min(i, mEmail_type.length - 1)]);

			cr.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		// 添加联系人分组

		for (int i = 0; i < nGroups.length; i++) {
			// Empty, null and literal "null" entries from the id mapping add no membership row.
			if (nGroups[i] != null && !"".equals(nGroups[i]) && !"null".equals(nGroups[i])) {
				values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, nGroups[i]);
				cr.insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();
			}
		}
	}

	public void getContacts() {
		// A null projection returns all columns, including the _id read in TOKEN_ALL_CONTACT.
		startQuery(TOKEN_ALL_CONTACT, null, ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	}

	/**
	 * Rebuilds a contact with three blocking queries: names and groups, phones, then emails. The
	 * whole display name goes into the family name, and the first name is left empty.
	 */
	private Contact getContactDataById(int rowContactId) {
		Contact contact = new Contact();
		String nameString = "";
		String nickName = "";
		String groupIDs = "";
		// 查询名字组ID
		String where = ContactsContract.Data.CONTACT_ID + " = " + rowContactId;
		// Returns rows of every mime type; only structured-name and group-membership rows are
		// read, and a later name row overwrites an earlier one.
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
					.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
				nameString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
			} else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
					.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
				String groupId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
				if (groupId == null || "".equals(groupId)) {
					continue;
				}
				// Collected as "4,6," here; the trailing comma is cut when the gid is set.
				groupIDs += groupId + ",";
				Log.info(TAG, "组ID：=" + groupIDs);
			}
		}
		cursor.close();

		Log.info(TAG, "姓名：=" + nameString);
		Log.info(TAG, "昵称：=" + nickName);
		// 查询号码
		where = ContactsContract.Data.CONTACT_ID + " = " + rowContactId;
		Cursor cursor2 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);

		while (cursor2.moveToNext()) {
			String number = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// One home and one work number are kept, the last row wins; mobile, custom and other
			// (the second mobile) numbers are joined with commas as the mobile; the rest are dropped.
			switch (cursor2.getInt(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				contact.setHomePhone(StringUtil.convertPhnoe(number));
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
				contact.setMobile(contact.getMobile() == null ? StringUtil.convertPhnoe(number) : contact.getMobile() + "," + StringUtil.convertPhnoe(number));
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				contact.setWordPhone(StringUtil.convertPhnoe(number));
				break;
			default:
				break;
			}
			Log.info(TAG, "手机号：=" + number);
		}
		cursor2.close();

		// 查询email
		String emails = "";
		where = ContactsContract.Data.CONTACT_ID + " = " + rowContactId;
		Cursor cursor3 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, null, null);
		while (cursor3.moveToNext()) {
			String email = cursor3.getString(cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			Log.info(TAG, "邮箱：=" + email);
			// Emails a@x and b@y build ",a@x,b@y", and the leading comma is cut on setEmail.
			emails += "," + email;
		}
		cursor3.close();

		contact.setFamilyName(nameString);
		contact.setFirstName("");
		contact.setNickname(nickName);
		contact.setEmail(emails.length() > 0 ? emails.substring(1, emails.length()) : "");
		contact.setGid(groupIDs.length() > 0 ? groupIDs.substring(0, groupIDs.length() - 1) : "");
		// Pinyin comes from the same display name, matching how the TOKEN_CONTACT branch builds
		// it.
		contact.setPinyin(HanziToPinyin.getInstance().getSortKey(nameString));
		return contact;

	}

	/**
	 * 联系人数据回调
	 * 
	 */
	public interface ContactCallBackData {
		/**
		 * The data type depends on the token. It is a Cursor for TOKEN_CONTACT and
		 * TOKEN_SINGAL_CONTACT, a Map for groups, a String for member ids, and an ArrayList for
		 * all contacts. Inserts and deletes deliver an Integer.
		 */
		public void handleContactData(Object data, int token);
	}

}
