package com.weldabex.gallery.utils;

import java.util.HashMap;

/** 还原时备份分组编号到新建分组编号的对应 */
public class GroupIdMapping {

	/**
	 * Shared by the whole process; entries stay until it ends, and a repeated old id replaces the
	 * earlier entry.
	 */
	private static HashMap<String, String> idMap = new HashMap<String, String>();

	public static synchronized void putIdMap(String oldId, String newId) {
		idMap.put(oldId, newId);
	}

	/**
	 * Null when the old id was never mapped.
	 */
	public static synchronized String getNewId(String oldId) {
		return idMap.get(oldId);
	}
}
