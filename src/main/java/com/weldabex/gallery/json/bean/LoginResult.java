package com.weldabex.gallery.json.bean;

import java.util.ArrayList;

public class LoginResult extends Base{
	
	/**
	 * 登录返回体
	 *{
	 * 		"code":"0000",
	 * 		"msg":"OK", 
	 * 		"body":[
	 * 		{
	 * 			"tokenid":"...",
	 * 		 	"mobile":"..."
	 * 		}
	 * 		]
	 * }
	 *
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<Token> body;
	
	public ArrayList<Token> getBody(){
		return body;
	}
	
	public void setBody(ArrayList<Token> body){
		this.body=body;
	}

}
