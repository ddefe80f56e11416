package com.weldabex.gallery.json.bean;

import java.util.ArrayList;

public class RevertResult extends Base{

	/**
	 * 还原结果
	 * {
	 * 		"code":"0000",
	 *		"msg":"ok",
	 *		"body":[{BackBody},{BackBody}]
	 * }
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<BackBody> body;
	
	public ArrayList<BackBody> getBody(){
		return body;
	}
	public void setBody(ArrayList<BackBody> body){
		this.body=body;
	}

	
}
