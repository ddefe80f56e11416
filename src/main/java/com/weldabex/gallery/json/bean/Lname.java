package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Lname implements Serializable {

	/**
	 * 姓氏
	 * {
	 * 		"lname":"王"
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key is "lname" while the accessors are named getName and setName.
	 */
	private String lname;

	public String getName() {
		return lname;
	}
	public void setName(String name) {
		this.lname = name;
	}
}
