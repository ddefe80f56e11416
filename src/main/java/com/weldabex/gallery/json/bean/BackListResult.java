package com.weldabex.gallery.json.bean;

import java.util.ArrayList;

public class BackListResult extends Base {

	/**
	 * 备份列表返回体
	 * {
	 * 		"code":"0000",
	 * 		"msg":"OK",
	 * 		"body":[{BackList},{BackList}]
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The list of backups; each row of RestoreListAdapter shows one.
	 */
	private ArrayList<BackList> body;

	public ArrayList<BackList> getBody() {
		return body;
	}
}
