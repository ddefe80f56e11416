package com.weldabex.gallery.json.bean;

import java.io.Serializable;

public class Token implements Serializable {

	/**
	 * 登录令牌
	 * {
	 * 		"tokenid":"...",
	 * 		"mobile":"..."
	 * }
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only tokenid is kept; mobile from the reply has no field.
	 */
	private String tokenid;

	public String getTokenid() {
		return tokenid;
	}
}
