package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Base implements Serializable {

	/**
	 * 返回体公共部分
	 * {
	 * 		"code":"0000",
	 * 		"msg":"OK"
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only code is mapped; the sample success value is "0000", and msg has no field.
	 */
	private String code;

	public String getCode() {
		return code;
	}
}
