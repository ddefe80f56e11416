package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Message implements Serializable {

	/**
	 * 短信内容
	 * {
	 * 		"catid":1,
	 * 		"content":"..."
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Refers to the catid of the MsgType this template belongs to.
	 */
	private int catid; // 类型编号
	private String content; // 短信内容

	public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
