package com.weldabex.gallery.json;

import com.weldabex.gallery.json.bean.BackListResult;
import com.weldabex.gallery.json.bean.Base;
import com.weldabex.gallery.json.bean.LnameResult;
import com.weldabex.gallery.json.bean.LoginResult;
import com.weldabex.gallery.json.bean.MessageResult;
import com.weldabex.gallery.json.bean.MsgTypeResult;
import com.weldabex.gallery.json.bean.RevertResult;
import com.weldabex.gallery.json.bean.SendSmsResult;
import com.weldabex.gallery.json.bean.UpdateInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * json解析
 */
public class JsonParser {
	
	/** 单实例 */
	public static JsonParser instance;
	
	private JsonParser() { }
	
	public static JsonParser getInstance() {		
		if (instance == null) {
			synchronized (JsonParser.class) {
				if (instance == null) {
					instance = new JsonParser();
				}
			}
		}
		return instance;
	}
	
	/**
	 * json解析查询备份信息
	 * @Title: getBLR
	 * @param @param json
	 * @param @return 
	 * @return BackListResult
	*/
	public BackListResult getBLR(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		BackListResult result=gson.fromJson(json, BackListResult.class);
		return result;
	}
	
	public Base getBase(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		Base result=gson.fromJson(json, Base.class);
		return result;
	}
	
	public UpdateInfo getUpdate(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		UpdateInfo result=gson.fromJson(json, UpdateInfo.class);
		return result;
	}
	
	/**
	 * json解析还原结果
	 * @Title: getRevert
	 * @param @param json
	 * @param @return 
	 * @return RevertResult
	*/
	public RevertResult getRevert(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		RevertResult result=gson.fromJson(json, RevertResult.class);
		return result;
	}
	
	/**
	 * 得到名称列表
	 * @Title: getLname
	 * @param @param json
	 * @param @return 
	 * @return LnameResult
	*/
	public LnameResult getLname(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		LnameResult result=gson.fromJson(json, LnameResult.class);
		return result;
	}
	
	/**
	 * 得到短信类型
	 * @Title: getMsgType
	 * @param @param json
	 * @param @return 
	 * @return MsgTypeResult
	*/
	public MsgTypeResult getMsgType(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		MsgTypeResult result=gson.fromJson(json, MsgTypeResult.class);
		return result;
	}
	
	/**
	 * 得到短信信息
	 * @Title: getMsg
	 * @param @param json
	 * @param @return 
	 * @return MessageResult
	*/
	public MessageResult getMsg(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		MessageResult result=gson.fromJson(json, MessageResult.class);
		return result;
	}
	
	/**
	 * 返回发送短信结果
	 * @Title: getSmsResult
	 * @param @param json
	 * @param @return 
	 * @return SendSmsResult
	*/
	public SendSmsResult getSmsResult(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		SendSmsResult result=gson.fromJson(json, SendSmsResult.class);
		return result;
	}
	
	public LoginResult getloginResult(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		LoginResult result=gson.fromJson(json, LoginResult.class);
		return result;
	}
	
}
