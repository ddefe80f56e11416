package com.weldabex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.json.JsonData;
import com.weldabex.gallery.json.JsonParser;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.json.bean.GroupContact;
import com.weldabex.gallery.json.bean.Lname;
import com.weldabex.gallery.json.bean.RevertResult;
import com.weldabex.gallery.logic.InitDataThread;
import com.weldabex.gallery.utils.HanziToPinyin;
import com.weldabex.gallery.utils.StringUtil;
import com.weldabex.gallery.view.JPSectionIndexer;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests the backup JSON, string helpers, local tables and the pinyin section indexer without any
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void backupJsonReadsBackIntoBeans() throws Exception {
		Contact c = new Contact();
		c.setFamilyName("张");
		c.setFirstName("三");
		// Several mobiles are kept as one comma-joined string.
		c.setMobile("13700000001,13700000002");
		c.setEmail("z@example.com");
		c.setPinyin("ZHANG SAN");
		c.setGid("7");
		String back = JsonData.getInstance().backJson(
				Arrays.asList(new ScrollTabItemGroup.TabObject("7", "同事", false)), Arrays.asList(c));
		// Wraps the backup's first phonebook in a reply shaped like a restore: code, msg and
		// body[{backid, count, phonebook}].
		JSONObject body = new JSONObject().put("backid", "1").put("count", "1")
				.put("phonebook", new JSONArray(back).getJSONObject(0));
		String reply = new JSONObject().put("code", "0000").put("msg", "ok").put("body", new JSONArray().put(body)).toString();

		RevertResult result = JsonParser.getInstance().getRevert(reply);
		GroupContact book = result.getBody().get(0).getPhonebook();
		assertEquals("7", book.getGroup().get(0).getGid());
		assertEquals("同事", book.getGroup().get(0).getName());
		Contact read = book.getCard().get(0);
		assertEquals("张", read.getFamilyName());
		assertEquals("三", read.getFirstName());
		assertEquals("ZHANG SAN", read.getPinyin());
		assertEquals("7", read.getGid());
		assertEquals(2, StringUtil.getPhones(read.getMobile()).length);
		assertEquals("z@example.com", read.getEmail());
	}

	@Test
	public void stringRules() {
		// Drops the shared helper so this test gets a fresh database. The surname table is filled
		// synchronously on the test thread.
		SQLiteHelper.instance = null;
		new InitDataThread(app).run();
		ArrayList<Lname> surnames = SQLiteHelper.getInstance(app).findLname();
		SQLiteHelper.getInstance(app).close();
		// The two-character surname 夏侯 wins over 夏 when it matches. Latin names stay whole.
		assertEquals("夏侯,惇", StringUtil.splitString("夏侯惇", surnames));
		assertEquals("夏,雨", StringUtil.splitString("夏雨", surnames));
		assertEquals("Tom", StringUtil.splitString("Tom", surnames));

		// A valid number is 11 digits starting with 1, with no separators.
		assertTrue(StringUtil.isPhoneNum("13800138000"));
		assertFalse(StringUtil.isPhoneNum("1380013800"));
		assertFalse(StringUtil.isPhoneNum("23800138000"));
		assertFalse(StringUtil.isPhoneNum("138-0013-8000"));

		// "#称谓" is replaced with the call name.
		assertEquals("王老师，节日快乐", StringUtil.replaceCallName("王老师", "#称谓，节日快乐"));
		assertEquals("13800138000,13900139000", StringUtil.listToString(Arrays.asList("13800138000", "13900139000")));
	}

	@Test
	public void cardAndCallNameTables() {
		SQLiteHelper.instance = null;
		SQLiteHelper db = SQLiteHelper.getInstance(app);
		assertTrue(db.BatchInsertContact("0", "张三", "13700000001", "", "", "", "", "", "", ""));
		assertTrue(db.BatchInsertContact("1", "李四", "13700000002", "", "", "", "", "", "", ""));
		// Update returns the rows changed and replaces the row in place, so the count stays 1.
		assertEquals(1, db.updateContact("0", "张三丰", "13700000003", "", "", "", "", "", "", ""));
		Cursor mine = db.fetchWhichContact("0");
		assertTrue(mine.moveToFirst());
		assertEquals("张三丰", mine.getString(mine.getColumnIndex(SQLiteHelper.KEY_CARD_NAME)));
		assertEquals(1, mine.getCount());
		mine.close();
		db.deleteContact("李四", "1");
		Cursor theirs = db.fetchWhichContact("1");
		assertEquals(0, theirs.getCount());
		theirs.close();

		// UNSET_ALIAS means no call name is stored.
		assertEquals(SQLiteHelper.UNSET_ALIAS, db.getCnameByContactId("5"));
		db.insertCname("5", "老师");
		assertEquals(1, db.updateCname("5", "王老师"));
		// An id with no row changes nothing.
		assertEquals(0, db.updateCname("6", "张总"));
		assertEquals("王老师", db.getCnameByContactId("5"));
		db.close();
	}

	@Test
	public void pinyinSectionsPutNamesUnderTheirLetters() {
		List<String> names = Arrays.asList("123", "Anna", "bob", "李四", "刘备", "张三");
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "contact_id" });
		Map<String, Contact> contacts = new HashMap<String, Contact>();
		for (int i = 0; i < names.size(); i++) {
			Contact c = new Contact();
			c.setPinyin(HanziToPinyin.getInstance().getSortKey(names.get(i)));
			contacts.put(String.valueOf(i), c);
			cursor.addRow(new Object[] { i, String.valueOf(i) });
		}
		String alphabet = app.getString(R.string.fast_scroll_alphabet);
		// Column 1 (contact_id) keys into the map for each row's pinyin sort key.
		JPSectionIndexer indexer = new JPSectionIndexer(cursor, 1, alphabet, contacts);

		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			letters.append(indexer.getSections()[indexer.getSectionForPosition(i)]);
		}
		cursor.close();
		// "123" falls under "#". 李四 and 刘备 share L.
		assertEquals("#ABLLZ", letters.toString());
		int l = indexer.getSectionIndex("L");
		assertEquals(3, indexer.getPositionForSection(l));
		assertEquals(4, indexer.getLastPositionForSection(l));
		// Empty C points at the row after B's, which is 3, while its last position is -1.
		assertEquals(3, indexer.getPositionForSection(indexer.getSectionIndex("C")));
		assertEquals(-1, indexer.getLastPositionForSection(indexer.getSectionIndex("C")));
	}
}
