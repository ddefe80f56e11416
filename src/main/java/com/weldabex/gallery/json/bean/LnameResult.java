package com.weldabex.gallery.json.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LnameResult implements Serializable{
	
	/**
	 * 获取标签列表返回体
	 * {
	 *      "result":"0000",
	 *      "lname":[
	 *          {
	 *              "lname":"同事"
	 *          },
	 *          {
	 *              "lname":"亲友"
	 *          }
	 *     ]
	 * }
	 */
	
	private static final long serialVersionUID = 1L;
	private String result;
	private ArrayList<Lname> lname;
	
	public LnameResult(){
		super();
	}
	
	public LnameResult(String result,ArrayList<Lname> lname){
		super();
		this.result=result;
		this.lname=lname;
	}
	
	public String getResult(){
		return result;
	}
	public void setResult(String result){
		this.result=result;
	}
	
	public ArrayList<Lname> getLname(){
		return lname;
	}
	public void setLname(ArrayList<Lname> lname){
		this.lname=lname;
	}
}
