package com.weldabex.gallery.json.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupContact implements Serializable {

	/**
	 * 备份的通讯录
	 * {
	 * 		"group":[{Group},{Group}],
	 * 		"card":[{Contact},{Contact}]
	 * }
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<Group> group;
	/**
	 * Each contact's gid entries refer to ids in the group list.
	 */
	private ArrayList<Contact> card;

	public ArrayList<Group> getGroup() {
		return group;
	}
	public ArrayList<Contact> getCard() {
		return card;
	}
}
