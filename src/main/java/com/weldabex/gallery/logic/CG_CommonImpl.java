package com.weldabex.gallery.logic;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.JsonData;
import com.weldabex.gallery.json.JsonParser;
import com.weldabex.gallery.json.bean.BackListResult;
import com.weldabex.gallery.json.bean.Base;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.json.bean.LoginResult;
import com.weldabex.gallery.json.bean.MessageResult;
import com.weldabex.gallery.json.bean.MsgTypeResult;
import com.weldabex.gallery.json.bean.RevertResult;
import com.weldabex.gallery.json.bean.SendSmsResult;
import com.weldabex.gallery.json.bean.Token;
import com.weldabex.gallery.json.bean.UpdateInfo;
import com.weldabex.gallery.setting.activity.SettingActivity;
import com.weldabex.gallery.utils.HttpUtil;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

/** 通用业务逻辑 */
public class CG_CommonImpl {

	/** 单实例 */
	public static CG_CommonImpl instance;
	private static String TAG = CG_CommonImpl.class.getSimpleName();
	/** 服务器地址，可由系统属性 phonebook.server 指定 */
	private static final String SERVER = System.getProperty("phonebook.server", "http://203.0.113.10:8804");

	private CG_CommonImpl() {
	}

	public static CG_CommonImpl getInstance() {
		if (instance == null) {
			synchronized (CG_CommonImpl.class) {
				if (instance == null) {
					instance = new CG_CommonImpl();
				}
			}
		}
		return instance;
	}

	// 登录
	public LoginResult login(String userName, String password,Context context) throws JSONException {
		String url_login = SERVER + "/phonebook/service/user/auth";
		String logJson = JsonData.getInstance().loginJson(userName, password);
		String result = HttpUtil.sendRequest(url_login, "POST", logJson, "");
		LoginResult base = null;
		Log.info(TAG, "登录返回码= " + result);
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getloginResult(result);
			Log.info("tag", result + "==" + userName);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					ArrayList<Token> body = base.getBody();
					for (Token token : body) {
						StaticData.TOKENID = token.getTokenid();
						PreferencesHelper helper=new PreferencesHelper(context,"");
						helper.setString("token", token.getTokenid());
					}
				}
			}
		}
		return base;
	}
	
	// 判断注册用户是否存在
	public boolean isSysUser(String mobile){
		String url_isSysUser = SERVER + "/phonebook/service/user/isSysUser/" + mobile;
		String result = HttpUtil.sendRequest(url_isSysUser, "GET", "", "");
		Log.info("tag",result+"="+mobile);
		if(result!=null&&!"".equals(result)){
			Base base=JsonParser.getInstance().getBase(result);
			if(base!=null){
				String code=base.getCode();
				if(code.equals("0000")||code.equals("2003")){
					return true;
				}
			}
		}
		return false;
	}
	
	//找回密码
	public Base forgetPassword(String mobile){
		String url_FP = SERVER + "/phonebook/service/user/forgetPassword/" + mobile;
		String result = HttpUtil.sendRequest(url_FP, "GET", "", "");
		Base base = null;
		Log.info("tag",result+"=="+mobile);
		if(result!=null&&!"".equals(result)){
			base=JsonParser.getInstance().getBase(result);
			if(base!=null){
				String code=base.getCode();
				if(code.equals("0000")){
					return base;
				}
			}
		}
		return base;
	}
	
	// 注册
	public void register(Context mContext) {
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent("SMS_SENT");
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
		Intent deliverIntent = new Intent("SMS_DELIVERED");
		PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0, deliverIntent, 0);
		smsManager.sendTextMessage("10655883", null, "KT", sentPI, deliverPI);
		Log.info("CG_CommonImpl", "发送KT到10655883");
	}

	/**
	 * 发送短信
	 * 
	 * @Title: sendSms
	 * @param @param tomobiles
	 * @param @param content
	 * @param @param scheduleTime
	 * @param @param isHwx
	 * @param @throws JSONException
	 * @return String
	 */
	public String sendSms(String tomobiles, String content, String scheduleTime, boolean isHwx) throws JSONException {
		Log.info(TAG, "tomobiles= " + tomobiles);
		Log.info(TAG, "content= " + content);
		Log.info(TAG, "scheduleTime= " + scheduleTime);
		Log.info(TAG, "isHwx= " + isHwx);

		String url_sendSms = SERVER + "/phonebook/service/sms/sendSms";
		String smsJson = JsonData.getInstance().sendSmsJson(tomobiles, content, scheduleTime, String.valueOf(isHwx));
		String result = HttpUtil.sendRequest(url_sendSms, "POST", smsJson, StaticData.TOKENID);
		Log.info(TAG, "发送信息返回码= " + result);
		String code = "";
		if (result != null && !"".equals(result)) {
			SendSmsResult base = JsonParser.getInstance().getSmsResult(result);
			if (base != null) {
				code = base.getCode();
				if (code.equals("0000")) { // 发送成功
					return code;
				} else {
					return code;
				}
			} else {
				return code;
			}
		}
		return code;
	}

	/**
	 * 得到短信类型
	 * 
	 * @Title: queryRSmsCatalog
	 * @param @return
	 * @return MsgTypeResult
	 */
	public MsgTypeResult queryRSmsCatalog() {
		String url_queryRCatalog = SERVER + "/phonebook/service/sms/queryRSmsCatalog";
		String result = HttpUtil.sendRequest(url_queryRCatalog, "GET", "", "");
		MsgTypeResult base = null;
		Log.info("json", "result=" + result);
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getMsgType(result);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					return base;
				}
			}
		}
		return base;
	}

	/**
	 * 根据所选信息类型进入短信列表
	 * 
	 * @Title: queryRSms
	 * @param @param catid
	 * @param @return
	 * @return MessageResult
	 */
	public MessageResult queryRSms(int catid) {
		String url_queryRSms = SERVER + "/phonebook/service/sms/queryRSms/" + catid;
		String result = HttpUtil.sendRequest(url_queryRSms, "GET", "", "");
		MessageResult base = null;
		Log.info("json", "my result=" + result);
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getMsg(result);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					return base;
				} else {
					return base;
				}
			} else {
				return base;
			}
		}
		return base;
	}

	/**
	 * 组 联系人备份
	 * 
	 * @Title: backContact
	 * @param @param group
	 * @param @param contact
	 * @param @return 入参：List<TabObject> group,List<Contact> contact
	 * @return String
	 */
	public String backContact(List<ScrollTabItemGroup.TabObject> group, List<Contact> contact) {
		String url_back = SERVER + "/phonebook/service/phonebook/back";
		String result;
		String code = "";
		try {
			result = HttpUtil.sendRequest(url_back, "POST", JsonData.getInstance().backJson(group, contact), StaticData.TOKENID);
			Log.info(TAG, "result= " + result);
			if (!"".equals(result)) {
				Base base = JsonParser.getInstance().getBase(result);
				if (base != null) {
					code = base.getCode();
					if (code.equals("0000")) { // 备份成功
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.info(TAG, "code= " + code);
		return code;
	}

	/**
	 * 获取备份列表
	 * 
	 * @Title: getBackList
	 * @param @return
	 * @return BackListResult
	 */
	public BackListResult getBackList() {
		String url_getBackList = SERVER + "/phonebook/service/phonebook/querybacklist";
		String result = HttpUtil.sendRequest(url_getBackList, "GET", "", StaticData.TOKENID);
		BackListResult base = null;
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getBLR(result);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					return base;
				} else {
					return base;
				}
			} else {
				return base;
			}
		}
		return base;
	}

	/**
	 * 获取最后一次备份记录
	 * 
	 * @Title: getQueryBack
	 * @param @return
	 * @return BackListResult
	 */
	public BackListResult getQueryBack() {
		String url_getQueryback = SERVER + "/phonebook/service/phonebook/queryback";
		String result = HttpUtil.sendRequest(url_getQueryback, "GET", "", StaticData.TOKENID);
		Log.info(TAG, "获取最后一次备份信息="+result);
		BackListResult base = null;
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getBLR(result);
			Log.info(TAG, ""+base);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					return base;
				} else {
					return base;
				}
			} else {
				return base;
			}
		}
		return base;
	}

	/**
	 * 还原联系人
	 * 
	 * @Title: revertContact
	 * @param @param backid
	 * @param @return
	 * @return RevertResult
	 */
	public RevertResult revertContact(String backid) {
		String url_revert = SERVER + "/phonebook/service/phonebook/querydetail/" + backid;
		RevertResult base = null;
		Log.info(TAG, "还原url=" + url_revert);
		String result = HttpUtil.sendRequest(url_revert, "GET", "", StaticData.TOKENID);
		Log.info(TAG, "还原json串=" + result);
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getRevert(result);
			Log.info(TAG, "code revert=" + base);
			if (base != null) {
				if (base.getCode().equals("0000")) {
					return base;
				} else {
					return base;
				}
			} else {
				return base;
			}
		}
		return base;
	}
	
	/** 检测版本更新 */
	public UpdateInfo checkUpdate() {
		String url_update = SERVER + "/phonebook/update/version.json";

		String result = HttpUtil.sendRequest(url_update, "GET", "", "");
		UpdateInfo base = null;
		if (result != null && !"".equals(result)) {
			base = JsonParser.getInstance().getUpdate(result);
			if (base != null) {
				return base;
			}
		}
		return base;
	}
	
	/** 下载新版本 */
	public static void downLoadApk(String urlStr, String path, SettingActivity.NotifyProgress np) throws Exception {
		np.notifyProgress(0);
		HttpGet httpGet = new HttpGet(urlStr);
		np.notifyProgress(1);
		HttpClient httpClient = HttpUtil.getDefaultHttpClient(7 * 1000);
		HttpResponse httpResponse;
		httpResponse = httpClient.execute(httpGet);
		np.notifyProgress(5);

		if (httpResponse != null) {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				File file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				
				Runtime runtime = Runtime.getRuntime();
				Process pro;
				try {
					pro = runtime.exec(new String[] { "chmod", "644", file.getAbsolutePath() });
					pro.waitFor();
				} catch (Exception e) {
				}
				np.notifyProgress(6);
				FileOutputStream fos = new FileOutputStream(file);

				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				byte[] tmp = new byte[1024];
				int len = -1;
				np.notifyProgress(7);
				while ((len = is.read(tmp)) != -1) {
					fos.write(tmp, 0, len);
					np.notifyProgress(8);
				}
				np.notifyProgress(9);

				fos.flush();
				np.notifyProgress(10);
				try {
					fos.close();
				} catch (Exception e) {
				}
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			throw new UnsupportedOperationException();
		}

	}
	
	public Base feedBack(String content){
		String url_feedBack = SERVER + "/phonebook/service/user/feedback";
		Base base = null;
		try {
			String result = HttpUtil.sendRequest(url_feedBack, "POST", JsonData.getInstance().feedBackJson(content), StaticData.TOKENID);
			Log.info("tag", result);
			if(result!=null&&!"".equals(result)){
				base = JsonParser.getInstance().getBase(result);
				if(base!=null){
					return base;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}
	
	public boolean isAccountCheck(String mobile){
		String url_isAC = SERVER + "/phonebook/service/user/isAccountCheck/" + mobile;
		String result = HttpUtil.sendRequest(url_isAC, "GET", "", "");
		Base base = null;
		Log.info("tag","" + result);
		if(result!=null&&!"".equals(result)){
			base = JsonParser.getInstance().getBase(result);
			if(base!=null){
				if(base.getCode().equals("2007")){
					return true;
				}
			}
		}
		return false;
	}
	
	public Base updateAccountCheck(String mobile,int smsCheck){
		String url_uAC = SERVER + "/phonebook/service/user/updateAccountCheck";
		Base base = null;
		try {
			String result = HttpUtil.sendRequest(url_uAC, "POST", JsonData.getInstance().AccountCheckJson(mobile, smsCheck), "");
			Log.info("tag", result);
			if(result!=null&&!"".equals(result)){
				base = JsonParser.getInstance().getBase(result);
				if(base!=null){
					return base;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}
	
	public Base getCode(String mobile){
		String url_gC = SERVER + "/phonebook/service/user/getCode/" + mobile;
		String result = HttpUtil.sendRequest(url_gC, "GET", "", "");
		Base base = null;
		Log.info("tag", result);
		if(result!=null&&!"".equals(result)){
			base = JsonParser.getInstance().getBase(result);
			if(base!=null){
				return base;
			}
		}
		return base;
	}
	
	public Base checkCode(String mobile,String code){
		String url_check = SERVER + "/phonebook/service/user/checkCode";
		Base base = null;
		try {
			String result = HttpUtil.sendRequest(url_check, "POST", JsonData.getInstance().checkCodeJson(mobile,code), "");
			Log.info("tag", result);
			if(result!=null&&!"".equals(result)){
				base = JsonParser.getInstance().getBase(result);
				if(base!=null){
					return base;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}
}
