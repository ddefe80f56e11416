package com.weldabex.gallery.json.bean;

import java.util.ArrayList;

public class MessageResult extends Base {

	/**
	 * 短信列表返回体
	 * {
	 * 		"code":"0000",
	 * 		"msg":"OK",
	 * 		"body":[{Message},{Message}]
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The templates shown by SelectSmsListAdapter.
	 */
	private ArrayList<Message> body;

	public ArrayList<Message> getBody() {
		return body;
	}
}
