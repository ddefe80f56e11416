package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class BackBody implements Serializable {

	/**
	 * 加载备份数据记录体
	 * {
	 * 		"backid": 1234,
	 * 		"backDate": "2015年10月12日",
	 * 		"count": 60,
	 * 		"phonebook":{
	 * 
	 * 		}
	 * }
	 */
	private static final long serialVersionUID = 1L;
	private String backid; // 备份编号
	private String backDate; // 备份时间
	private String count; // 备份联系人
	private GroupContact phonebook;
	
	public String getBackid() {
		return backid;
	}
	public void setBackid(String backid) {
		this.backid = backid;
	}
	public String getBackDate() {
		return backDate;
	}
	public void setBackDate(String backDate) {
		this.backDate = backDate;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public GroupContact getPhonebook() {
		return phonebook;
	}
	public void setPhonebook(GroupContact phonebook) {
		this.phonebook = phonebook;
	}
	
	
}
