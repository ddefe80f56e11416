package com.weldabex.gallery.json;

import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
	
	private static final String TAG = JsonData.class.getSimpleName();
	
	/** 单实例 */
	public static JsonData instance;
	
	private JSONObject jsonData;
	
	private JsonData() { }
	
	public static JsonData getInstance() {		
		if (instance == null) {
			synchronized (JsonData.class) {
				if (instance == null) {
					instance = new JsonData();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 组json
	 * @Title: groupJson
	 * @param @param groupList
	 * @param @return
	 * @param @throws JSONException 
	 * @return 格式： [{"gid":"p1","name":"同事"},{"gid":"p2","name":"父母"}]
	*/
	private String groupJson(List<ScrollTabItemGroup.TabObject> groupList) throws JSONException {
		String gJson="";
		for(ScrollTabItemGroup.TabObject group:groupList) {
			JSONObject jsonData = new JSONObject();
			Log.info(TAG,"gid= "+group.getId());
			Log.info(TAG,"name= "+group.getTitle());
			jsonData.put("gid", group.getId());
			jsonData.put("name", group.getTitle());
			gJson=gJson+jsonData.toString()+",";
		}
		Log.info(TAG,"组json= "+gJson);
		if(gJson.length()>0) {
			gJson=gJson.substring(0,gJson.length()-1);
			gJson="["+gJson+"]";
		}else {
			gJson="[]";
		}
		
		return gJson;
	}
	
	/**
	 * 联系人json
	 * @Title: contactJson
	 * @param @param contactList
	 * @param @return
	 * @param @throws JSONException 
	 * @return 格式：[{"familyName":"...","firstName":"...","mobile":"...","wordPhone":"","homePhone":"","email":"","nickname":"...","pinyin":"X","gid":"p1"},...]
	*/
	private String contactJson(List<Contact> contactList) throws JSONException {
		String cJSON="";
		for(Contact contact:contactList) {
			JSONObject jsonData = new JSONObject();
			jsonData.put("familyName", contact.getFamilyName());
			jsonData.put("firstName", contact.getFirstName());
			jsonData.put("mobile", contact.getMobile());
			jsonData.put("wordPhone", contact.getWordPhone());
			jsonData.put("homePhone", contact.getHomePhone());
			jsonData.put("email", contact.getEmail());
			jsonData.put("nickname", contact.getNickname());
			jsonData.put("pinyin", contact.getPinyin());
			jsonData.put("gid", contact.getGid());
			cJSON=cJSON+jsonData.toString()+",";
		}
		Log.info(TAG,"联系人json= "+cJSON);
		if(cJSON.length()>0) {
			cJSON=cJSON.substring(0, cJSON.length()-1);
			cJSON="["+cJSON+"]";
		}else {
			cJSON="[]";
		}
		
		return cJSON;
	}
	
	/**
	 * 备份返回json
	 * @Title: backJson
	 * @param @param group
	 * @param @param contact
	 * @param @throws JSONException 
	 * @return 格式：[{"group":[组json],"card":[联系人json]}]
	*/
	public String backJson(List<ScrollTabItemGroup.TabObject> group, List<Contact> contact) throws JSONException {
		String back_json="{\"group\":"+groupJson(group)+",\"card\":"+contactJson(contact)+"}";
		Log.info(TAG,"group= "+back_json);
		back_json="["+back_json+"]";
		
		return back_json;
	}
	
	/**
	 * 发送短消息json
	 * @Title: sendSmsJson
	 * @param @param tomobiles
	 * @param @param content
	 * @param @param scheduleTime
	 * @param @return
	 * @param @throws JSONException 
	 * @return 格式：[{"tomobiles":"...","content":"...","scheduleTime":"...","isHwx":"true"}]
	*/
	public String sendSmsJson(String tomobiles,String content,String scheduleTime,String isHwx) throws JSONException {
		
		JSONObject jsonData = new JSONObject();
		jsonData.put("tomobiles", tomobiles);
		jsonData.put("content", content);
		jsonData.put("scheduleTime", scheduleTime);
		jsonData.put("isHwx", isHwx);
		
		String json_string="["+jsonData.toString()+"]";
		return json_string;
	}
	
	public String feedBackJson(String content) throws JSONException {
		
		JSONObject jsonData = new JSONObject();
		jsonData.put("content", content);
		
		String json_string="["+jsonData.toString()+"]";
		return json_string;
	}
	
	public String loginJson(String username,String password) throws JSONException {
		
		JSONObject jsonData = new JSONObject();
		jsonData.put("username", username);
		jsonData.put("password", password);
		
		String json_string="["+jsonData.toString()+"]";
		return json_string;
	}
	
	public String AccountCheckJson(String mobile,int smsCheck) throws JSONException {
		
		JSONObject jsonData = new JSONObject();
		jsonData.put("mobile", mobile);
		jsonData.put("smsCheck", String.valueOf(smsCheck));
		
		String json_string="["+jsonData.toString()+"]";
		return json_string;
	}
	
	public String checkCodeJson(String mobile,String code) throws JSONException {
		
		JSONObject jsonData = new JSONObject();
		jsonData.put("mobile", mobile);
		jsonData.put("code", code);
		
		String json_string="["+jsonData.toString()+"]";
		return json_string;
	}
	
}
