package com.weldabex.gallery.view;

import android.database.Cursor;
import android.widget.SectionIndexer;

import com.weldabex.gallery.json.bean.Contact;

import java.util.Arrays;
import java.util.Map;

/**
 * 按联系人拼音首字母分段：游标某列是联系人id，由联系人表取到拼音；不是字母的归入第一段（#）
 */
public class JPSectionIndexer implements SectionIndexer {
	private int mColumnIndex;
	private String mAlphabet;
	private String[] mSections;
	private Map<String, Contact> mContactsMap;
	private int[] mRowSections;
	private int[] mFirstPositions;
	private int[] mLastPositions;

	public JPSectionIndexer(Cursor cursor, int columnIndex, String alphabet,
			Map<String, Contact> contactsMap) {
		mColumnIndex = columnIndex;
		mAlphabet = alphabet;
		mContactsMap = contactsMap;
		// There is one section per character of the alphabet.
		mSections = new String[alphabet.length()];
		for (int i = 0; i < mSections.length; i++) {
			mSections[i] = alphabet.substring(i, i + 1);
		}
		setCursor(cursor);
	}

	public void setCursor(Cursor cursor) {
		// All three arrays are rebuilt, so calling this again with a new cursor replaces the old
		// sections.
		mRowSections = new int[cursor.getCount()];
		mFirstPositions = new int[mSections.length];
		mLastPositions = new int[mSections.length];
		Arrays.fill(mFirstPositions, -1);
		Arrays.fill(mLastPositions, -1);
		// The cursor is moved to before the first row so every row is read, whatever its prior
		// position. It is left past the last row.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			int position = cursor.getPosition();
			// Every id in the column must be a key in the map, or this throws.
			String pinyin = mContactsMap.get(cursor.getString(mColumnIndex)).getPinyin();
			// An empty pinyin, or a first letter missing from the alphabet (the match is
			// case-sensitive), falls into section 0.
			int section = pinyin.length() > 0 ? Math.max(getSectionIndex(pinyin.substring(0, 1)), 0) : 0;
			mRowSections[position] = section;
			// The first row seen for a section is kept; later rows only move its last position.
			if (mFirstPositions[section] < 0) {
				mFirstPositions[section] = position;
			}
			mLastPositions[section] = position;
		}
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * 该段的第一行；该段没有联系人时取后面第一个有联系人的段，都没有时为行数
	 */
	@Override
	public int getPositionForSection(int section) {
		// For example, with first positions {0, -1, 5}, section 1 yields 5.
		for (int i = section; i < mSections.length; i++) {
			if (mFirstPositions[i] >= 0) {
				return mFirstPositions[i];
			}
		}
		// The row count is one past the last row.
		return mRowSections.length;
	}

	@Override
	public int getSectionForPosition(int position) {
		return mRowSections[position];
	}

	/**
	 * 该段的最后一行，没有时为-1
	 */
	public int getLastPositionForSection(int section) {
		return mLastPositions[section];
	}

	/**
	 * 字母在索引中的位置，不在其中时为-1
	 */
	public int getSectionIndex(String letter) {
		return mAlphabet.indexOf(letter);
	}
}
