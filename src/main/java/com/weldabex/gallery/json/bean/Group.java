package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Group implements Serializable {

	/**
	 * 备份分组
	 * {
	 * 		"gid":"p1",
	 * 		"name":"同事"
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Contacts refer to this id in their gid lists; on restore GroupIdMapping maps it to the new
	 * group id.
	 */
	private String gid; // 分组编号
	private String name; // 分组名称

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
