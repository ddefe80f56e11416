package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class MsgType implements Serializable {

	/**
	 * 短信类型
	 * {
	 * 		"catid":1,
	 * 		"catName":"节日祝福",
	 * 		"sort":1
	 * }
	 */
	private static final long serialVersionUID = 1L;
	private int catid; // 类型编号
	private String catName; // 类型名称
	/**
	 * Ordering key for categories; catid is the identity.
	 */
	private int sort; // 排序

	public int getCatid() {
		return catid;
	}
	public String getCatName() {
		return catName;
	}
	public int getSort() {
		return sort;
	}
}
