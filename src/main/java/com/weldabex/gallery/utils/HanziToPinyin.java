package com.weldabex.gallery.utils;

import android.icu.text.Transliterator;

/** 汉字转拼音 */
public class HanziToPinyin {

	private static HanziToPinyin instance;
	/**
	 * Chinese characters become Latin, accents are stripped to ASCII, then all is upper-cased;
	 * other text only changes case, e.g. "Li" gives "LI".
	 */
	private Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");

	private HanziToPinyin() {
	}

	public static HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/** 拼音排序键，如 张三 为 ZHANG SAN */
	public String getSortKey(String name) {
		return mTransliterator.transliterate(name);
	}
}
