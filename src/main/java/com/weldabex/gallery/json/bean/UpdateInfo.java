package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

	/**
	 * 版本更新信息
	 * {
	 * 		"vid":"2",
	 * 		"version":"1.1",
	 * 		"url":"http://.../phonebook.apk"
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A numeric version code sent as a string, so compare it only after parsing; as text "10"
	 * sorts before "2".
	 */
	private String vid; // 版本号(versionCode)
	private String version; // 版本名称
	private String url; // 下载地址

	public String getVid() {
		return vid;
	}
	public String getVersion() {
		return version;
	}
	public String getUrl() {
		return url;
	}
}
