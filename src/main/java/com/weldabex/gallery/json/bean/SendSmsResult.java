package com.weldabex.gallery.json.bean;

/**
 * Only code matters for this reply; there is no body.
 */
public class SendSmsResult extends Base {

	/**
	 * 发送短信返回体
	 * {
	 * 		"code":"0000",
	 * 		"msg":"OK"
	 * }
	 */
	private static final long serialVersionUID = 1L;
}
