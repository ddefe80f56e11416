/*
 * Stores the app's local data in one SQLite file: surnames, SMS messages, SMS categories, contact
 * cards and the call names tied to contacts. getInstance() creates a single process-wide helper
 * and opens it; open() builds the CREATE statements and then obtains the writable database through
 * DatabaseHelper, which runs those statements the first time the file is created. Every insert,
 * query, update and delete method works on the shared mSQLiteDatabase, so open() must have run
 * first. Each open() adds to the Concurrent count, and close() releases the database and clears
 * the singleton only once that count reaches zero.
 */
package com.weldabex.gallery.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldabex.gallery.json.bean.Lname;
import com.weldabex.gallery.json.bean.LnameResult;
import com.weldabex.gallery.json.bean.MessageResult;
import com.weldabex.gallery.json.bean.MsgTypeResult;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.ArrayList;

public class SQLiteHelper {
	// contact中的键名仅用于设置，查询和保存数据库中的contact
	public static final String KEY_ID = "_id";
	public static final String KEY_CARD_TYPE = "card_type";
	public static final String KEY_CARD_NAME = "card_name";
	public static final String KEY_CARD_PHONE_NUMBER = "card_phone_number";
	public static final String KEY_CARD_EMAIL = "card_email";
	public static final String KEY_CARD_FAMILY_NUMBER = "card_family_number";
	public static final String KEY_CARD_OFFICE_NUMBER = "card_office_number";
	public static final String KEY_CARD_QQ = "card_qq";
	public static final String KEY_CARD_IM = "card_im";
	public static final String KEY_CARD_BIRTH = "card_birth";
	public static final String KEY_CARD_ADDRESS = "card_address";

	private static final String DB_NAME = "cgallery.db";// 数据库名称
	private static final int DB_VERSION = 1;// 数据库版本号

	private static String DB_TABLE_LNAME = "lname";// 百家姓表名
	private static String DB_TABLE_MSG = "message";// 短信表名
	private static String DB_TABLE_MSG_TYPE = "message_type";// 短信类别表名
	private static String DB_TABLE_CARD = "card";// 名片表名
	private static String DB_TABLE_CNAME = "cname";// 称谓表名
	private static String TABLEMARKED = "";

	/**
	 * These start empty and are filled by open(). DatabaseHelper.onCreate reads them, so onCreate
	 * must only run after open() has assigned them.
	 */
	private static String DB_CREATE_LNAME = "";// 创建百家姓表语句
	private static String DB_CREATE_MSG = "";//创建短信表语句
	private static String DB_CREATE_MSG_TYPE = "";//创建短信类型表语句
	private static String DB_CREATE_CNAME = "";//创建称谓表语句
	private static String DB_CREATE_CARD = "";//创建名片语句

	private static final String TAG = "SQLiteHelper";
	public static volatile SQLiteHelper instance = null;
	private Context mContext = null;
	/**
	 * The connection used by every data method. It is null until open() runs, and it keeps its
	 * reference after close(); close() clears only the singleton.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;
	public static int Concurrent = 0;
	/**
	 * Value getCnameByContactId returns when a contact has no call-name row, so callers can tell
	 * "not set" apart from a stored name.
	 */
	public static final String UNSET_ALIAS = "----1";//未设置

	public SQLiteHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * 返回数据库单例模式
	 */
	public static SQLiteHelper getInstance(Context context) {
		// Double-checked locking: instance is volatile, so a thread that sees it non-null also
		// sees a fully built, opened helper. Only the first call runs open(), so any number of
		// getInstance calls together add 1 to Concurrent.
		if (instance == null) {
			synchronized (SQLiteHelper.class) {
				if (instance == null) {
					instance = new SQLiteHelper(context);
					instance.open();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启数据库
	 */
	public void open() throws SQLException {// 开启数据库
		// The statements are assigned before getWritableDatabase below, because that call runs
		// DatabaseHelper.onCreate when the file does not exist yet. Without these assignments
		// onCreate would execute empty strings.
		DB_CREATE_LNAME = "CREATE TABLE " + DB_TABLE_LNAME
				+ " (_id INTEGER PRIMARY KEY, name TEXT)";
		DB_CREATE_MSG = "CREATE TABLE " + DB_TABLE_MSG
				+ " (_id INTEGER PRIMARY KEY, catid INTEGER,content TEXT)";
		DB_CREATE_MSG_TYPE = "CREATE TABLE " + DB_TABLE_MSG_TYPE
				+ " (_id INTEGER PRIMARY KEY, catid INTEGER,catName text,sort INTEGER)";
		DB_CREATE_CARD = "CREATE TABLE " + DB_TABLE_CARD
				+" (_id INTEGER PRIMARY KEY,card_type TEXT,card_name TEXT,card_phone_number TEXT,card_email TEXT,card_family_number TEXT,card_office_number TEXT,card_qq TEXT,card_im TEXT,card_birth TEXT,card_address TEXT)";
		DB_CREATE_CNAME = "CREATE TABLE " + DB_TABLE_CNAME
				+ " (_id INTEGER PRIMARY KEY, contactid INTEGER,callname text)";

		// Concurrent counts open() calls across the process; each open() must be paired with one
		// close(), since close() only releases the database when the count reaches zero or below.
		// open() and close() hold the class lock, as getInstance() does, so threads see one count.
		synchronized (SQLiteHelper.class) {
			Concurrent++;
			/** 此处判断是否已经存在数据库且已开启 */
			if (mSQLiteDatabase != null) {
				// A database closed by an earlier close() is reopened through the existing
				// DatabaseHelper, not a new one.
				if (!mSQLiteDatabase.isOpen()) {
					mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
				}
			} else {
				mDatabaseHelper = new DatabaseHelper(mContext);
				mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		synchronized (SQLiteHelper.class) {
			Concurrent--;
			if (Concurrent <= 0) {
				// Closing the SQLiteOpenHelper also closes the database it handed out. Setting
				// instance to null makes the next getInstance build a new helper, and with it a
				// new DatabaseHelper.
				mDatabaseHelper.close();
				instance = null;
			}
		}
	}

	/**
	 * 删除短信表中的所有数据
	 */
	public boolean deleteDatabase(Context ctx) {
		Log.info("tag", "删除短信表");
		// delete() with a null where clause removes every row and returns the number removed, so
		// an already empty table gives false.
		return mSQLiteDatabase.delete(DB_TABLE_MSG, null, null) > 0;
	}

	/**
	 * 删除短信类型表中的所有数据
	 */
	public boolean deleteSMSType(Context ctx) {
		Log.info("tag", "删除删除短信类型表");
		return mSQLiteDatabase.delete(DB_TABLE_MSG_TYPE, null, null) > 0;
	}

	/**
	 * 向百家姓表中增加数据参数为对象
	 * 
	 * @param lnameResult
	 * @return 最后插入行的行号
	 */
	public long BatchInsertLname(LnameResult lnameResult) {
		// Stays 0 if the list is empty. Otherwise it holds the row id of the last insert, or -1 if
		// that last insert failed.
		long RecNo = 0;
		ArrayList<Lname> llistLnames = lnameResult.getLname();
		// One ContentValues is reused for every row; clear() after each insert stops one row's
		// values from carrying into the next.
		ContentValues initialValues = new ContentValues();
		// 打开事务
		mSQLiteDatabase.beginTransaction();
		// All inserts run inside one transaction. setTransactionSuccessful must come before
		// endTransaction, or endTransaction rolls the whole batch back.
		for (int i = 0; i < llistLnames.size(); i++) {

			initialValues.put("name", llistLnames.get(i).getName());

			RecNo = mSQLiteDatabase
					.insert(DB_TABLE_LNAME, KEY_ID, initialValues);
			initialValues.clear();
		}

		// 提交事务
		mSQLiteDatabase.setTransactionSuccessful();
		// 关闭事务
		mSQLiteDatabase.endTransaction();
		return RecNo;

	}

	/**
	 * 使用Cursor查询出百家姓的所有数据
	 * 
	 * @return (Cursor)
	 */
	public Cursor fetchAllLname() {
		// The caller owns the returned cursor and must close it, as findLname does.
		return mSQLiteDatabase.query(DB_TABLE_LNAME, new String[] { "_id",
				"name" }, null, null, null, null, null);

	}

	/**
	 * 使用ArrayList查询出百家姓的所有数据
	 * 
	 * @return
	 */
	public ArrayList<Lname> findLname() {
		ArrayList<Lname> Surnames = new ArrayList<Lname>();
		Cursor cur = null;
		try {
			cur = fetchAllLname();

			if (cur != null) {
				// Each row becomes one Lname with only its name set. The finally block closes the
				// cursor even if reading a row throws.
				while (cur.moveToNext()) {
					Lname lname = new Lname();
					lname.setName(cur.getString(cur.getColumnIndex(("name"))));
					Log.info(TAG, "查询百家姓="
							+ cur.getString(cur.getColumnIndex(("name"))));
					Surnames.add(lname);
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return Surnames;
	}

	/**
	 * 插入短信列表，全部归入指定的类别
	 * 
	 * @param messageResult
	 * @param catid
	 * @return 最后插入行的行号
	 */
	public long BatchInsertMsg(MessageResult messageResult, int catid) {
		long RecNo = 0;
		ArrayList<com.weldabex.gallery.json.bean.Message> llistMsg = messageResult
				.getBody();
		ContentValues initialValues = new ContentValues();
		// 打开事务
		mSQLiteDatabase.beginTransaction();
		for (int i = 0; i < llistMsg.size(); i++) {
			com.weldabex.gallery.json.bean.Message mag = llistMsg.get(i);
			// Every row gets the catid passed in, not the message's own catid, which is only
			// logged. For example, catid 3 with two messages stores two rows with catid 3.
			initialValues.put("catid", catid);
			Log.info(TAG, "catid" + mag.getCatid());
			initialValues.put("content", mag.getContent());
			// Returns the last row id, as in BatchInsertLname: 0 for an empty body, -1 if the last
			// insert failed.
			RecNo = mSQLiteDatabase
					.insert(DB_TABLE_MSG, KEY_ID, initialValues);
			initialValues.clear();
		}

		// 提交事务
		mSQLiteDatabase.setTransactionSuccessful();
		// 关闭事务
		mSQLiteDatabase.endTransaction();
		return RecNo;
	}

	/**
	 * 向称谓表中插入一条呼称
	 */
	public long InsertCallName(int ContactId, String CallName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("contactid", ContactId);
		initialValues.put("callname", CallName);
		// insert() returns the new row id, or -1 if the row could not be written.
		long RecNo = mSQLiteDatabase.insert(DB_TABLE_CNAME, KEY_ID,
				initialValues);
		initialValues.clear();
		return RecNo;
	}

	/**
	 * 插入短信类别列表
	 * 
	 * @param lMsgType
	 * @return 最后插入行的行号
	 */
	public long BatchInsertMsgType(MsgTypeResult lMsgType) {
		long RecNo = 0;
		ArrayList<com.weldabex.gallery.json.bean.MsgType> llistMsg = lMsgType
				.getBody();
		ContentValues initialValues = new ContentValues();
		// 打开事务
		mSQLiteDatabase.beginTransaction();
		for (int i = 0; i < llistMsg.size(); i++) {
			com.weldabex.gallery.json.bean.MsgType mType = llistMsg.get(i);
			initialValues.put("catid", mType.getCatid());
			initialValues.put("catName", mType.getCatName());
			// The sort value is what getMsgType orders the categories by.
			initialValues.put("sort", mType.getSort());
			RecNo = mSQLiteDatabase.insert(DB_TABLE_MSG_TYPE, KEY_ID,
					initialValues);
			initialValues.clear();
		}

		// 提交事务
		mSQLiteDatabase.setTransactionSuccessful();
		// 关闭事务
		mSQLiteDatabase.endTransaction();
		return RecNo;
	}

	/**
	 * 向名片表中插入一个联系人，插入成功返回true
	 */
	public boolean BatchInsertContact(String cardType, String cardName, String cardPhoneNumber, String cardEmail,String cardFamilyNumber,	String cardOfficeNumber,String cardQQ, String cardIM,String cardBirth,String cardAddress) {
		// A single insert is wrapped in its own transaction. The result is true for any row id of
		// 0 or more, and false only when insert() reports -1.
		mSQLiteDatabase.beginTransaction();
		ContentValues initialValues = new ContentValues();
		initialValues.put("card_type", cardType);
		initialValues.put("card_name", cardName);
		initialValues.put("card_phone_number",cardPhoneNumber);
		initialValues.put("card_email", cardEmail);
		initialValues.put("card_family_number", cardFamilyNumber);
		initialValues.put("card_office_number", cardOfficeNumber);
		initialValues.put("card_qq", cardQQ);
		initialValues.put("card_im", cardIM);
		initialValues.put("card_birth", cardBirth);
		initialValues.put("card_address", cardAddress);
		long RecNo = mSQLiteDatabase.insert(DB_TABLE_CARD, KEY_ID,
				initialValues);
		// 提交事务
		mSQLiteDatabase.setTransactionSuccessful();
		// 关闭事务
		mSQLiteDatabase.endTransaction();
		return RecNo>=0;
	}
	
	
	
	/**
	 * 删除数据库中的contact表
	 */
	public void deleteContactTable(){
		mSQLiteDatabase.delete(
				DB_TABLE_CARD, null ,
				null);
	}
	
	/**
	 * 根据姓名和联系人类型删除联系人
	 */
	public void deleteContact(String name,String type){
		// String.valueOf on a null name or type gives the text "null", so a null argument matches
		// only rows that store that literal text.
		mSQLiteDatabase.delete(
				DB_TABLE_CARD, "card_name=? and card_type=?" ,
				new String[] { String.valueOf(name), String.valueOf(type) });
	}
	
	/**
	 * 根据联系人类型删除联系人
	 */
	public void deleteContact(String type){
		mSQLiteDatabase.delete(
				DB_TABLE_CARD, "card_type=?" ,
				new String[] { String.valueOf(type) });
	}

	
	/**
	 * 按联系人类型更新DB_TABLE_CARD中的数据
	 */
	public int updateContact(String cardType, String cardName, String cardPhoneNumber, String cardEmail,String cardFamilyNumber,	String cardOfficeNumber,String cardQQ, String cardIM,String cardBirth,String cardAddress) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("card_type", cardType);
		initialValues.put("card_name", cardName);
		initialValues.put("card_phone_number",cardPhoneNumber);
		initialValues.put("card_email", cardEmail);
		initialValues.put("card_family_number", cardFamilyNumber);
		initialValues.put("card_office_number", cardOfficeNumber);
		initialValues.put("card_qq", cardQQ);
		initialValues.put("card_im", cardIM);
		initialValues.put("card_birth", cardBirth);
		initialValues.put("card_address", cardAddress);
		// Rows are matched only by card_type, so every card of that type is overwritten with the
		// same ten values. The return value is the number of rows changed; it is 0 when no card
		// has that type, and no row is inserted in that case.
		return mSQLiteDatabase.update(DB_TABLE_CARD, initialValues, "card_type"
				+ "=?", new String[] { String.valueOf(cardType) });
	}

	/**
	 * 查询名片表中的所有联系人
	 */
	public Cursor fetchAllContact() {
		// Returns all columns of every card. The caller must close the cursor.
		return mSQLiteDatabase.query(DB_TABLE_CARD, new String[] { KEY_ID,
				KEY_CARD_TYPE,KEY_CARD_NAME, KEY_CARD_PHONE_NUMBER,KEY_CARD_EMAIL,	KEY_CARD_FAMILY_NUMBER,KEY_CARD_OFFICE_NUMBER, KEY_CARD_QQ,KEY_CARD_IM, KEY_CARD_BIRTH,KEY_CARD_ADDRESS}, null, null, null, null, null);

	}
	
	/**
	 * 依据联系人类型查询
	 */
	public Cursor fetchWhichContact(String type) {
		return mSQLiteDatabase.query(DB_TABLE_CARD, new String[] { KEY_ID,
				KEY_CARD_TYPE,KEY_CARD_NAME, KEY_CARD_PHONE_NUMBER,KEY_CARD_EMAIL,	KEY_CARD_FAMILY_NUMBER,KEY_CARD_OFFICE_NUMBER, KEY_CARD_QQ,KEY_CARD_IM, KEY_CARD_BIRTH,KEY_CARD_ADDRESS}, "card_type=?", new String[] { String.valueOf(type) }, null, null, null);

	}
	
	/**
	 * 根据联系人姓名查询联系人类型
	 */
	public Cursor queryCardType(String name) {
		// Matches on card_name and returns full rows, including card_type. Several cards with the
		// same name give several rows.
		return mSQLiteDatabase.query(DB_TABLE_CARD, new String[] { KEY_ID,
				KEY_CARD_TYPE,KEY_CARD_NAME, KEY_CARD_PHONE_NUMBER,KEY_CARD_EMAIL,	KEY_CARD_FAMILY_NUMBER,KEY_CARD_OFFICE_NUMBER, KEY_CARD_QQ,KEY_CARD_IM, KEY_CARD_BIRTH, KEY_CARD_ADDRESS}, "card_name=?", new String[] { String.valueOf(name) }, null, null, null);

	}

	/**
	 * 使用Cursor查询出短信的所有数据
	 * 
	 * @return
	 */
	public Cursor fetchAllMsg() {
		return mSQLiteDatabase.query(DB_TABLE_MSG, new String[] { "_id",
				"catid", "content" }, null, null, null, null, null);

	}


	/**
	 * 根据联系人id查询呼称，没有记录时返回UNSET_ALIAS
	 */
	public String getCnameByContactId(String contactId) {
		String cname = "";
		// contactid is an INTEGER column, so SQLite applies numeric affinity to the bound text and
		// "12" matches a stored 12.
		Cursor cur = mSQLiteDatabase.query(DB_TABLE_CNAME, new String[] {
				"_id", "contactid", "callname" }, "contactid = ?",
				new String[] { String.valueOf(contactId) }, null, null, null);
		if (cur != null) {

			// An empty result gives UNSET_ALIAS. If the cursor itself is null, the initial empty
			// string is returned instead.
			if (cur.getCount() == 0) {
				cname = UNSET_ALIAS;
			}
			try {
				// If several rows share the contact id, the last row read wins. For example, rows
				// "A" then "B" return "B".
				while (cur.moveToNext()) {
					cname = cur.getString(cur.getColumnIndex(("callname")));

				}
			} finally {
				cur.close();
			}
		}
		return cname;
	}

	/**
	 * 按条件查询称谓表中的数据
	 */
	public Cursor getCnames(String whereText) {
		// whereText is passed as a raw selection with no arguments. A null whereText returns every
		// call-name row. The caller closes the cursor.
		return mSQLiteDatabase.query(DB_TABLE_CNAME, new String[] { "_id",
				"contactid", "callname" }, whereText, null, null, null,
				null);
	}

	/**
	 * 添加呼称到名片呼称表中
	 */
	public long insertCname(String contact_id, String callname) {
		ContentValues values = new ContentValues();
		values.put("contactid", contact_id);
		values.put("callname", callname);
		// A null nullColumnHack is enough here because values always holds two columns. The result
		// is the new row id, or -1 on failure.
		return mSQLiteDatabase.insert(DB_TABLE_CNAME, null, values);
	}

	/**
	 * 修改名片表中的呼称信息
	 */
	public int updateCname(String contact_id, String calllname) {
		ContentValues values = new ContentValues();
		values.put("callname", calllname);
		String whereClause = "contactid=?";
		// Changes every row with that contact id and returns how many there were. It returns 0
		// when none exist and adds no row.
		return mSQLiteDatabase.update(DB_TABLE_CNAME, values, whereClause, new String[] { String.valueOf(contact_id) });

	}

	/**
	 * 获取SMS类别
	 */
	public ArrayList<ScrollTabItemGroup.TabObject> getMsgType() {
		ArrayList<ScrollTabItemGroup.TabObject> Types = new ArrayList<ScrollTabItemGroup.TabObject>();
		Cursor cur = null;
		try {
			// Ordering by sort ascending sets the order of the returned tab objects. The integer
			// catid is turned into a string for TabObject.
			cur = mSQLiteDatabase.query(DB_TABLE_MSG_TYPE, new String[] {
					"_id", "catid", "catName", "sort" }, null, null, null,
					null, "sort");
			if (cur != null) {
				while (cur.moveToNext()) {
					String catid = cur.getInt(cur.getColumnIndex("catid"))
							+ "";
					String name = cur.getString(cur.getColumnIndex("catName"));
					Log.info(TAG,
							"类型id"
									+ cur.getInt(cur.getColumnIndex("catid")));
					Log.info(TAG, "类型名字"
							+ cur.getString(cur.getColumnIndex("catName")));
					Types.add(new ScrollTabItemGroup.TabObject(catid, name,false));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return Types;
	}

	/**
	 * 使用ArrayList查询出指定类别的短信
	 * 
	 * @return
	 */
	public ArrayList<com.weldabex.gallery.json.bean.Message> findMsgById(String Catid) {
		ArrayList<com.weldabex.gallery.json.bean.Message> msgs = new ArrayList<com.weldabex.gallery.json.bean.Message>();
		Cursor cur = null;
		try {
			// The string Catid is compared against the INTEGER catid column, and numeric affinity
			// lets "3" match 3. Only catid and content are copied into each Message.
			cur = mSQLiteDatabase.query(DB_TABLE_MSG, new String[] { "_id",
					"catid", "content" }, "catid=?",
					new String[] { String.valueOf(Catid) }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					com.weldabex.gallery.json.bean.Message msg = new com.weldabex.gallery.json.bean.Message();
					msg.setCatid(cur.getInt(cur.getColumnIndex(("catid"))));
					msg.setContent(cur.getString(cur.getColumnIndex(("content"))));
					msgs.add(msg);
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return msgs;
	}

	/**
	 * 使用ArrayList查询出短信的所有数据
	 * 
	 * @return
	 */
	public ArrayList<com.weldabex.gallery.json.bean.Message> findAllMsg() {
		ArrayList<com.weldabex.gallery.json.bean.Message> msgs = new ArrayList<com.weldabex.gallery.json.bean.Message>();
		Cursor cur = null;
		try {
			// Same row mapping as findMsgById, but with no filter, so every stored message is
			// returned in the order the query yields them.
			cur = fetchAllMsg();

			if (cur != null) {
				while (cur.moveToNext()) {
					com.weldabex.gallery.json.bean.Message msg = new com.weldabex.gallery.json.bean.Message();
					msg.setCatid(cur.getInt(cur.getColumnIndex(("catid"))));
					msg.setContent(cur.getString(cur.getColumnIndex(("content"))));
					msgs.add(msg);
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return msgs;
	}

	// 使用内部类
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * All helpers share the file name and version, so a second DatabaseHelper opens the same
		 * file the first one created.
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {// 创建数据库
			// Runs only when the database file is first created, inside getWritableDatabase. It
			// creates all five tables from the statements open() prepared.
			db.execSQL(DB_CREATE_LNAME);
			db.execSQL(DB_CREATE_MSG);
			db.execSQL(DB_CREATE_MSG_TYPE);
			db.execSQL(DB_CREATE_CARD);
			db.execSQL(DB_CREATE_CNAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}


}
