// Stands in for the Android contacts provider (authority com.android.contacts), which Robolectric lacks.
package com.weldabex.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One local account: an aggregate contact per raw contact (same id), its display name from the
 * name row (else the first number or email), its sort key the name in pinyin, its photo_id the
 * photo row. Groups: id 1 is the system group "My Contacts"; deleting a group marks it deleted
 * unless the caller is a sync adapter, and drops its memberships.
 */
public class StubContactsProvider extends ContentProvider {
	private static final String[] TABLES = { "view_contacts", "raw_contacts", "view_data", "view_phones", "view_emails", "groups" };
	private static final String[] WRITE_TABLES = { null, "raw_contacts", "data", null, null, "groups" };
	private static final int RAW = 1, GROUPS = 5, LOOKUP = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = { "contacts", "raw_contacts", "data", "data/phones", "data/emails", "groups" };
		for (int i = 0; i < paths.length; i++) {
			MATCHER.addURI(ContactsContract.AUTHORITY, paths[i], i);
		}
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", LOOKUP);
	}
	private static final String NAME = "'" + StructuredName.CONTENT_ITEM_TYPE + "'";
	private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";
	private static final String EMAIL = "'" + Email.CONTENT_ITEM_TYPE + "'";
	private static final String MEMBER = "'" + GroupMembership.CONTENT_ITEM_TYPE + "'";
	/**
	 * Unlike the platform, which computes them, in_visible_group is always 1 and starred always 0
	 * here.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
					+ " lookup TEXT, account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
					+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
					+ " data_version INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
					+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
					+ " data14 TEXT, data15 TEXT)",
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, system_id TEXT,"
					+ " account_name TEXT, account_type TEXT, sourceid TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
					+ " deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1,"
					+ " auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0,"
					+ " group_is_read_only INTEGER NOT NULL DEFAULT 0)",
			"INSERT INTO groups (title, system_id, group_visible, group_is_read_only) VALUES ('My Contacts', 'Contacts', 1, 1)",
			"CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
					+ " DELETE FROM data WHERE raw_contact_id = old._id; END",
			"CREATE TRIGGER group_deleted AFTER DELETE ON groups BEGIN"
					+ " DELETE FROM data WHERE mimetype = " + MEMBER + " AND data1 = old._id; END",
			"CREATE TRIGGER group_marked_deleted AFTER UPDATE OF deleted ON groups WHEN new.deleted = 1 BEGIN"
					+ " DELETE FROM data WHERE mimetype = " + MEMBER + " AND data1 = old._id; END",
			"CREATE VIEW view_contacts AS SELECT r._id AS _id, r.display_name AS display_name,"
					+ " r.display_name AS display_name_alt, r.sort_key AS sort_key, r.sort_key AS sort_key_alt, r.lookup AS lookup,"
					+ " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo'"
					+ " AND data15 IS NOT NULL) AS photo_id,"
					+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHONE + ") AS has_phone_number,"
					+ " 1 AS in_visible_group, 0 AS starred FROM raw_contacts r",
			"CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name,"
					+ " c.sort_key AS sort_key, c.lookup AS lookup, c.photo_id AS photo_id, c.in_visible_group AS in_visible_group,"
					+ " r.account_name AS account_name, r.account_type AS account_type"
					+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = d.raw_contact_id",
			"CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = " + PHONE,
			"CREATE VIEW view_emails AS SELECT * FROM view_data WHERE mimetype = " + EMAIL };

	private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
	private SQLiteOpenHelper helper;

	/** Registers a fresh, empty provider for com.android.contacts. */
	public static StubContactsProvider register() {
		return Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Adds a contact through the resolver as the app would: the name, the first number as mobile,
	 * further ones as a second mobile (TYPE_OTHER), and a membership of the group titled groupTitle
	 * (created when missing; null for none). Returns its contact id (= raw contact id).
	 */
	public static long addContact(ContentResolver cr, String name, String groupTitle, String... phones) {
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		for (int i = 0; i < phones.length; i++) {
			v.clear();
			v.put(Data.RAW_CONTACT_ID, id);
			v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, phones[i]);
			v.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_OTHER);
			cr.insert(Data.CONTENT_URI, v);
		}
		if (groupTitle != null) {
			long groupId;
			Cursor c = cr.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.TITLE + "=? AND " + Groups.DELETED + "=0",
					new String[] { groupTitle }, null);
			if (c.moveToFirst()) {
				groupId = c.getLong(0);
			} else {
				v.clear();
				v.put(Groups.TITLE, groupTitle);
				groupId = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, v));
			}
			c.close();
			v.clear();
			v.put(Data.RAW_CONTACT_ID, id);
			v.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			v.put(GroupMembership.GROUP_ROW_ID, groupId);
			cr.insert(Data.CONTENT_URI, v);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLES[match(uri)]);
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		values = new ContentValues(values);
		if (m == RAW) {
			values.put(ContactsContract.Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
		}
		long id = helper.getWritableDatabase().insertOrThrow(WRITE_TABLES[m], null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		int n = helper.getWritableDatabase().update(WRITE_TABLES[m], values, in(m, selection), selectionArgs);
		changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int n;
		if (m == LOOKUP) {
			n = db.delete("raw_contacts", "lookup=?", new String[] { uri.getPathSegments().get(2) });
		} else if (m == GROUPS && !uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
			ContentValues v = new ContentValues();
			v.put(Groups.DELETED, 1);
			v.put(Groups.DIRTY, 1);
			n = db.update("groups", v, in(m, selection) + " AND deleted=0", selectionArgs);
		} else {
			n = db.delete(WRITE_TABLES[m], in(m, selection), selectionArgs);
		}
		changed(uri);
		return n;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub; the platform's provider gives each URI's MIME type.
		return null;
	}

	private int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return m;
	}

	/** The rows of the URI's view that the selection picks, wrapped as SQLiteQueryBuilder does. */
	private static String in(int m, String selection) {
		return "_id IN (SELECT _id FROM " + TABLES[m] + (TextUtils.isEmpty(selection) ? ")" : " WHERE (" + selection + "))");
	}

	/** Recomputes the display names and sort keys the change touched, then tells the observers. */
	private void changed(Uri uri) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only name, number and email rows name a contact here; the platform also falls back to a
		// nickname or organization before a number.
		Cursor c = db.rawQuery("SELECT _id, name FROM (SELECT r._id AS _id, r.display_name AS old, COALESCE("
				+ "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + NAME + " AND data1 <> ''),"
				+ "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHONE + " ORDER BY _id LIMIT 1),"
				+ "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + EMAIL + " ORDER BY _id LIMIT 1))"
				+ " AS name FROM raw_contacts r) WHERE old IS NOT name", null);
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			String name = c.getString(1);
			v.put("display_name", name);
			synchronized (PINYIN) {
				v.put("sort_key", name == null ? null : PINYIN.transliterate(name));
			}
			db.update("raw_contacts", v, "_id=" + c.getLong(0), null);
		}
		c.close();
		getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null);
	}
}
