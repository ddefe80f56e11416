package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Contact implements Serializable {

	/**
	 * 联系人
	 * {
	 * 		"familyName":"...",
	 * 		"firstName":"...",
	 * 		"mobile":"...",
	 * 		"wordPhone":"",
	 * 		"homePhone":"",
	 * 		"email":"",
	 * 		"nickname":"...",
	 * 		"pinyin":"X",
	 * 		"gid":"p1"
	 * }
	 */
	private static final long serialVersionUID = 1L;
	private String contactId; // 联系人编号
	private String displayName; // 显示名
	private String pinyin; // 拼音排序键
	private String mobile; // 手机
	private String familyName; // 姓
	private String firstName; // 名
	private String wordPhone; // 工作电话
	private String homePhone; // 家庭电话
	private String email; // 邮箱
	private String nickname; // 昵称
	private String gid; // 分组编号,逗号分隔
	/**
	 * Not part of equals or hashCode, so toggling it keeps the contact's place in hash sets and
	 * maps.
	 */
	private boolean select; // 是否选中

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getWordPhone() {
		return wordPhone;
	}
	public void setWordPhone(String wordPhone) {
		this.wordPhone = wordPhone;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * 同一联系人编号即同一联系人（每次查询都会新建对象）；没有编号的（手输号码）只等于自己
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return contactId != null && o instanceof Contact && contactId.equals(((Contact) o).contactId);
	}

	/**
	 * Matches equals: contacts with an id hash by id, the rest by identity, so equal objects
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		return contactId != null ? contactId.hashCode() : System.identityHashCode(this);
	}
}
