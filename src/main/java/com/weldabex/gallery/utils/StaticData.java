package com.weldabex.gallery.utils;

import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.weldabex.gallery.json.bean.Contact;

import java.util.HashMap;

/** 全局数据 */
public class StaticData {

	/**
	 * "" until the main screen loads the saved token.
	 */
	public static String TOKENID = "";
	/** 联系人有修改，列表需重新加载 */
	public static boolean CONTACTISCHANGE = false;
	/** 系统分组system_id对应显示的名称 */
	public static HashMap<String, String> mConvertName = new HashMap<String, String>();

	static {
		// Groups whose system id is not listed have no entry, so get returns null for them.
		mConvertName.put("Contacts", "我的联系人");
		mConvertName.put("Friends", "朋友");
		mConvertName.put("Family", "家人");
		mConvertName.put("Coworkers", "同事");
	}

	private static StaticData instance;
	/** contact_id对应联系人 */
	private HashMap<String, Contact> mContactsMap = new HashMap<String, Contact>();
	/** 分组id对应分组名称 */
	private HashMap<String, String> mGroupMap = new HashMap<String, String>();

	private StaticData() {
	}

	public static StaticData getInstance() {
		if (instance == null) {
			instance = new StaticData();
		}
		return instance;
	}

	/**
	 * Returns the live map; changes are seen by every caller.
	 */
	public HashMap<String, Contact> getContactsMap() {
		return mContactsMap;
	}

	public HashMap<String, String> getGroupMap() {
		return mGroupMap;
	}

	/**
	 * 查询联系人的条件。号码表每个号码一行，列表条件以GROUP_BY_CONTACT结尾，
	 * 借助provider给条件加的括号，每个联系人只留一行。
	 */
	public static class ContactSQL {

		/**
		 * The provider wraps a selection in parentheses, so "x" plus this becomes "(x) GROUP BY
		 * (contact_id)". Only works where the provider wraps the selection this way.
		 */
		private static final String GROUP_BY_CONTACT = ") GROUP BY (" + Data.CONTACT_ID;
		/**
		 * Always-true condition so every contact is listed once.
		 */
		public static final String GROUP_BY = "1=1" + GROUP_BY_CONTACT;

		public static String filterByNameOrNumber(String text) {
			// For text "ab": (display_name LIKE '%ab%' OR data1 LIKE '%ab%')) GROUP BY (contact_id
			return like(text) + GROUP_BY_CONTACT;
		}

		/** 属于分组的成员行，groupId可为逗号连接的多个id */
		public static String getContactByGroupId(String groupId) {
			// No GROUP BY here, so one row per membership.
			return isMimeType(GroupMembership.CONTENT_ITEM_TYPE) + " AND " + GroupMembership.GROUP_ROW_ID + " IN " + ids(groupId);
		}

		public static String getContactById(String contactIds) {
			return Data.CONTACT_ID + " IN " + ids(contactIds) + GROUP_BY_CONTACT;
		}

		public static String getContactByIdLike(String contactIds, String text) {
			return Data.CONTACT_ID + " IN " + ids(contactIds) + " AND " + like(text) + GROUP_BY_CONTACT;
		}

		public static String getContactByExceptId(String contactIds) {
			return Data.CONTACT_ID + " NOT IN " + ids(contactIds) + GROUP_BY_CONTACT;
		}

		public static String getContactByExceptIdLike(String contactIds, String text) {
			return Data.CONTACT_ID + " NOT IN " + ids(contactIds) + " AND " + like(text) + GROUP_BY_CONTACT;
		}

		/** 联系人的全部号码 */
		public static String getSingleContactById(String contactId) {
			// No grouping, so one row per data row of the contact; a non-numeric id throws
			// NumberFormatException.
			return Data.CONTACT_ID + "=" + Long.parseLong(contactId);
		}

		public static String removeFromGroup(String rawContactId, String groupId) {
			return ofRawContact(rawContactId, GroupMembership.CONTENT_ITEM_TYPE) + " AND " + GroupMembership.GROUP_ROW_ID + " IN " + ids(groupId);
		}

		public static String updateContactName(String rawContactId) {
			return ofRawContact(rawContactId, StructuredName.CONTENT_ITEM_TYPE);
		}

		public static String updateContactPhone(String rawContactId, int type) {
			// type is an int, so it goes in without quoting.
			return ofRawContact(rawContactId, Phone.CONTENT_ITEM_TYPE) + " AND " + Phone.TYPE + "=" + type;
		}

		public static String updateContactEmail(String rawContactId, String type) {
			return getContactEmail(rawContactId) + " AND " + Email.TYPE + "=" + Integer.parseInt(type);
		}

		public static String getContactEmail(String rawContactId) {
			return ofRawContact(rawContactId, Email.CONTENT_ITEM_TYPE);
		}

		private static String like(String text) {
			// sqlEscapeString quotes the text and doubles single quotes; % and _ typed by the user
			// still act as wildcards.
			String pattern = DatabaseUtils.sqlEscapeString("%" + text + "%");
			return "(" + Phone.DISPLAY_NAME + " LIKE " + pattern + " OR " + Phone.NUMBER + " LIKE " + pattern + ")";
		}

		private static String ofRawContact(String rawContactId, String mimeType) {
			return Data.RAW_CONTACT_ID + "=" + Long.parseLong(rawContactId) + " AND " + isMimeType(mimeType);
		}

		private static String isMimeType(String mimeType) {
			return Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(mimeType);
		}

		/** "3,7" 转为 (3,7) */
		private static String ids(String ids) {
			StringBuilder list = new StringBuilder();
			// "3, 7" gives (3,7) and "" gives (); an empty entry, as in "3,,7", throws
			// NumberFormatException. Parsing every id as a long keeps anything else out of the
			// SQL.
			for (String id : TextUtils.split(ids, ",")) {
				if (list.length() > 0) {
					list.append(',');
				}
				list.append(Long.parseLong(id.trim()));
			}
			return "(" + list + ")";
		}
	}

	public static class GroupSQL {

		/** 未删除的分组 */
		public static String getVisibleGroup() {
			// Rows flagged deleted but not yet removed are skipped.
			return Groups.DELETED + "=0";
		}
	}
}
