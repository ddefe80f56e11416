package com.weldabex.gallery.json.bean;

import java.util.ArrayList;

public class MsgTypeResult extends Base {
	/**
	 * 短信类型返回
	 * {
	 *  “code”：“0000”，
	 *  “msg”：“请求成功”，
	 *  “body”:[{body},{body}]
	 * }
	 */
	
	private static final long serialVersionUID = 1L;
	private  ArrayList<MsgType> body;
	
	public ArrayList<MsgType> getBody(){
		return body;
	}
	public void setBody(ArrayList<MsgType> body){
		this.body=body;
	}
	
}
