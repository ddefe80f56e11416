/*
 * Android screen for composing a text message and sending it to several recipients through the
 * app's service layer. Recipients can come from intent extras, from SelectContactActivity, or from
 * an 11-digit number typed into the receiver field. All of them collect in the static contactList,
 * and the ContactSequenceGroup shows them as chips. On send, either one asynchronous request goes
 * out carrying every number, or, once the salutation marker has been inserted, a worker thread
 * sends one personalised request per recipient. The screen also handles a schedule time built by a
 * date picker followed by a time picker, a template picker whose categories are downloaded and
 * cached, and first-run seeding that initServer waits on before it loads the surname table.
 */
package com.weldabex.gallery.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.ActivityManagerCommon;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.json.bean.Lname;
import com.weldabex.gallery.json.bean.MsgTypeResult;
import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.logic.InitDataThread;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.utils.StringUtil;
import com.weldabex.gallery.view.CustomDialog;
import com.weldabex.gallery.view.contactsequence.ContactSequenceGroup;
import com.weldabex.gallery.view.contactsequence.OnRemoveListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;

/**
 * The activity is its own listener for most callbacks: clicks, message-text changes, the mars
 * checkbox, loader results, chip removal, custom dialog buttons and the contact query.
 */
public class SendSmsActivity extends CG_BaseActivity implements View.OnClickListener,AsyncDataLoader.ICallBackData,
		CompoundButton.OnCheckedChangeListener,TextWatcher,DialogBtnInterface,OnRemoveListener,
		ContactSequenceGroup.ContactAddCallBackData,ContactHandler.ContactCallBackData{
	
	private static final String TAG=SendSmsActivity.class.getSimpleName();
	private Button mRightButton;
	private TextView mTitleText;
	/**
	 * Static, so every instance of the activity shares this list and it outlives any one of them;
	 * onDestroy and a successful send clear it. It is the single source of recipients, and chip
	 * removal indexes into it.
	 */
	private  static List<Contact> contactList=new ArrayList<Contact>();
	/**
	 * Rebuilt from contactList on each send press, so index i in both lists matches contactList
	 * index i; defaultSend depends on that alignment.
	 */
	private List<String> nameList=new ArrayList<String>();
	private List<String> phoneNumberList=new ArrayList<String>();
	private RelativeLayout RLSendSms;		//短信输入框
	private EditText mSMS;
	private TextView countTextView,totalTextView;		//发送限制长度
	private ImageView mSendSmsContact;	//联系人按钮
	private ImageButton mSendSmsInput;
	private TextView mTextSetDate;
	private TextView mTextSetTime;
	private LinearLayout setTimeLayout;	//定时布局结构
	/**
	 * Holds "date hour" and is passed to the service as the schedule; it is empty when no schedule
	 * is set.
	 */
	private String time="";
	private String tomobiles;
	private String content;
	private CheckBox checkBox;		//火星文开关
	private EditText mEditContact,mInputContent;	//输入框
	/**
	 * Request codes for onActivityResult; SMS_TYPE and SMS_CHECK are used as message arg1 tags.
	 */
	private static final int RQ_CONTACT = 1;//请求码
	private static final int RQ_SMS = 2;
	private static final int SMS_TYPE = 3;
	private static final int SMS_CHECK = 4;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int Time_PICKER_ID=1;
	private static final int Date_PICKER_ID=2;
	private boolean isMars=false;
	private String date="";
	private String hour="";
	private SQLiteHelper mSqLiteHelper;
	/**
	 * Counts successful sends in the current per-recipient run. The worker thread writes it and UI
	 * runnables read it.
	 */
	private int pageCount=0;
	private CustomDialog progress;
	private ImageButton mBtnSetTime,mBtnInsertAppell,mSetAppellation;
	private PreferencesHelper mHelper;
	private boolean BoolSetName,isInsertAppell=false,BoolFirstName,BoolLastName;
	/**
	 * Device contacts filled by handleContactData. The typed-number watcher searches it for a
	 * display name.
	 */
	private List<Contact> mContactList;		//联系人列表
	private ContactHandler mContactHandler;		//异步联系人
	private PreferencesHelper preferencesHelper;
	private CheckBox checkBox2;		//定时开关
	private ContactSequenceGroup csg_sg_contact;
	private CG_CommonImpl instance;
	
	private ImageButton mBtnDate;
	private boolean isPhoneNumber=true;

	//联系人拆分
	private ArrayList<Lname> lNameList;		//姓氏列表

	//首次使用标记
	private PreferencesHelper pHelper;
	private String FisrtLogin;
	private InitDataThread initDataThread;
	
	 
	/**
	 * Written by the download thread and read by the handler after the SMS_TYPE message arrives.
	 */
	private MsgTypeResult result;	//分类集合
	private String insertContent;	//插入称谓	
	private ProgressDialog progressDialog;
	
	private DialogCommon dialogCommon,dialogCommon2;	//自定义对话框
	private ActivityManagerCommon managerCommon;	//一键退出
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms);
		//初始化数据库
		mSqLiteHelper=SQLiteHelper.getInstance(this);
		//一键退出
		managerCommon=ActivityManagerCommon.getScreenManager();
		// Registers the screen with the shared manager used for exiting every screen at once.
		managerCommon.pushActivity(this);
		// Must run before the extras block, because pushData needs csg_sg_contact to be bound.
		initWidget();
		Bundle bundle=getIntent().getExtras();		//获取联系人详情数据
		
		if(bundle!=null){
			
			String contactId=bundle.getString("contactId");
			String number=bundle.getString("contactNumber");
			String name=bundle.getString("contactName");
			Log.debug("aa", "contactId= "+contactId);
			Log.debug("aa", "number= "+number);
			Log.debug("aa", "name= "+name);
			// A comma-separated number becomes one Contact per number, all sharing the same id and
			// name; for example "a,b" gives two chips. The number extra must be non-null when a
			// bundle is present.
			if(number.contains(",")){
				String[] array = number.split(",");
				for (int i = 0; i < array.length; i++) {
					Contact contact=new Contact();
					contact.setContactId(contactId);
					contact.setMobile(array[i]);
					contact.setDisplayName(name);
					contactList.add(contact);
				}
			}
			else{
				Contact contact=new Contact();
				contact.setContactId(contactId);
				contact.setMobile(number);
				contact.setDisplayName(name);
				contactList.add(contact);				
			}
			
			csg_sg_contact.pushData(contactList);
			// These raw values are replaced when send is pressed, which rebuilds both lists from
			// contactList.
			nameList.add(name);
			phoneNumberList.add(number);
		}
		
		pHelper=new PreferencesHelper(this, "");		
		// Publishes the stored token through the global StaticData.TOKENID.
		StaticData.TOKENID=pHelper.getString("token", "");			//token
		// Must come before the first-run block, which writes through the preferencesHelper created
		// in initData.
		initData();
		//首次使用时初始化数据
		FisrtLogin=pHelper.getString("alreadyLogin", "");
		// On first run this seeds the stored date that onClick later compares with today, and
		// starts InitDataThread. initServer joins on that thread.
		if(FisrtLogin==null||"".equals(FisrtLogin)){
			preferencesHelper.setInt("year", 2012);
			preferencesHelper.setInt("month", 5);
			preferencesHelper.setInt("day", 21);
			initDataThread=new InitDataThread(this);
			initDataThread.start();
			pHelper.setString("alreadyLogin", "alreadyLogin");
		}
		//加载姓氏数据
		initServer();
		//联系人输入框输入号码后添加联系人
		mEditContact.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher acts only when the text is exactly 11 characters long. Clearing the
				// field fires it again with empty text, which does nothing.
				String mEditContent=mEditContact.getText().toString();
				if(mEditContent.length()==11){					
					if(StringUtil.isPhoneNum(mEditContent)){
						Contact contact=new Contact();
						// The display name comes from the first stored contact with the same
						// mobile. Otherwise it is the typed number itself.
						contact.setDisplayName(mEditContent);
						// If the contact query has not returned yet, mContactList is empty and the
						// number stays as its own name.
						for(int i=0;i<mContactList.size();i++){
							if(mEditContent.equals(mContactList.get(i).getMobile())){
								contact.setDisplayName(mContactList.get(i).getDisplayName());
								Log.info("tag", "setDisplayName");
								break;
							}
							Log.info("tag", "setDisplayName++");
						}						
						contact.setMobile(mEditContent);
						mEditContact.setText("");
						if(contactList.size()==0){
							contactList.add(contact);
							csg_sg_contact.addOneItem(contact);
						}
						else{
							//号码已存在时不重复添加
							boolean exists=false;
							// Duplicates are matched on mobile string equality and dropped without
							// any message.
							for(int i=0;i<contactList.size();i++){
								if(contact.getMobile().equals(contactList.get(i).getMobile())){
									exists=true;
									break;
								}
							}
							if(!exists){
								contactList.add(contact);
								csg_sg_contact.addOneItem(contact);
							}
						}						
					}
					else{
						// An invalid 11-character entry is discarded and a toast reports the wrong
						// number.
						mEditContact.setText("");
						Toast.makeText(SendSmsActivity.this, "您输入的电话号码有误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}	
	/**
	 * 子线程加载姓氏列表
	 */
	private void initServer(){
		new Thread(){
			@Override
			public void run() {
				try {
					// When this is not the first run, initDataThread is null and loading starts at
					// once.
					if(initDataThread!=null)	//首次使用时等姓氏写入数据库
						initDataThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mSqLiteHelper.open();
				// The database is opened and closed around a single query, all on this thread.
				lNameList=mSqLiteHelper.findLname();
				
				mSqLiteHelper.close();
			}
		}.start();
	}
	
	private void initData() {
		// smstable holds the template cache date and flags; set_appellation holds the three
		// salutation mode flags.
		preferencesHelper=new PreferencesHelper(this, "smstable");
		mHelper=new PreferencesHelper(this, "set_appellation");
		instance=CG_CommonImpl.getInstance();
		progress=new CustomDialog(this, R.style.MyDialog);
		mContactList=new ArrayList<Contact>();
		mContactHandler=new ContactHandler(getContentResolver());
		mContactHandler.setCallBack(this);
		// Both queries report back through handleContactData with TOKEN_CONTACT.
		if(Build.VERSION.SDK_INT<8){
			mContactHandler.getSDkLowContactDatas(ContactHandler.TOKEN_CONTACT, StaticData.ContactSQL.GROUP_BY);
		}else{
			mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT, StaticData.ContactSQL.GROUP_BY);
		}
	}
	private void initWidget() {
		mTitleText=(TextView)findViewById(R.id.top_title_tv);
		mSendSmsInput=(ImageButton)findViewById(R.id.send_sms_input);
		countTextView=(TextView)findViewById(R.id.count);
		totalTextView=(TextView)findViewById(R.id.total);
		mTextSetDate=(TextView)findViewById(R.id.text_date);
		mSetAppellation=(ImageButton)findViewById(R.id.set_appellation);
		checkBox=(CheckBox)findViewById(R.id.send_mars);
		checkBox2=(CheckBox)findViewById(R.id.set_time_checkbox);
		mEditContact=(EditText)findViewById(R.id.input_receiver);
		// mSMS and mInputContent are both bound to R.id.input_content, so they are the same
		// EditText, and length checks and content reads use one view.
		mSMS=(EditText)findViewById(R.id.input_content);
		mSendSmsContact=(ImageView)findViewById(R.id.send_sms_choose_contact);
		RLSendSms=(RelativeLayout)findViewById(R.id.send_sms_layout);
		mTextSetTime=(TextView)findViewById(R.id.text_time);
		mInputContent=(EditText)findViewById(R.id.input_content);
		mBtnInsertAppell=(ImageButton)findViewById(R.id.insert_appellation);
		setTimeLayout=(LinearLayout)findViewById(R.id.set_time_layout);
		mBtnDate=(ImageButton)findViewById(R.id.set_date);
		csg_sg_contact=(ContactSequenceGroup)findViewById(R.id.csg_sg_contact);
		// The chip group reports a removal to remove() and an addition to handleContactAddData.
		csg_sg_contact.setOnRemoveListener(SendSmsActivity.this);
		csg_sg_contact.setAddCallBack(SendSmsActivity.this);
		
		mTitleText.setText("发短信");
		mRightButton=(Button)findViewById(R.id.top_btn_right);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText("发送");
		mRightButton.setOnClickListener(this);
		// The message box drives the character counter in this activity's afterTextChanged.
		mSMS.addTextChangedListener(this);
		mSendSmsContact.setOnClickListener(this);
		mSendSmsInput.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setLayout(isChecked);
			}
		});
		RLSendSms.setOnClickListener(this);
		mSetAppellation.setOnClickListener(this);
		mBtnInsertAppell.setOnClickListener(this);
		mBtnDate.setOnClickListener(this);
	}
	
	//定时
	private void setLayout(boolean IsCheck){
		// Hiding the panel clears time, so a later send carries no schedule; date and hour keep
		// their values.
		if(IsCheck){
			setTimeLayout.setVisibility(View.VISIBLE);
		}else{
			setTimeLayout.setVisibility(View.GONE);
			time="";
		}
	}
	private void cancelTime(View v) {
		// Clears every schedule part, hides the label and restores the icon of the date button
		// passed as v.
		time="";
		date="";
		hour="";
		mTextSetDate.setVisibility(View.GONE);
		v.setBackgroundResource(R.drawable.sms_icon_06);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//点击联系人
		case R.id.send_sms_choose_contact:
			Intent intent = new Intent(this, SelectContactActivity.class);
			startActivityForResult(intent, RQ_CONTACT);
			break;
			
		//点击选择短信条例	
		case R.id.send_sms_input:
			
			// The month is made 1-based to match the month values stored at the setInt calls
			// below.
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);//获取当前年份
			int mMonth = c.get(Calendar.MONTH)+1;//获取当前月份   
			int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
			int his_year= preferencesHelper.getInt("year", 0);;
			int his_month= preferencesHelper.getInt("month", 0);;
			int his_day= preferencesHelper.getInt("day", 0);;
			Calendar current = new GregorianCalendar(mYear,mMonth,mDay); 
			Calendar history = new GregorianCalendar(his_year,his_month,his_day); 
			
			// Integer division by 86400000 ms truncates partial days. For example, a stored day 1
			// and a current day 8 in the same month give 604800000 / 86400000 = 7, which is more
			// than 5.
			long days=(current.getTimeInMillis() - history.getTimeInMillis())/86400000L;
			Log.info("tag", "相隔时间天数："+days);
			//间隔超过5天删除短信数据
			if(days>5){
				// Stores today, so the next interval is measured from this click.
				preferencesHelper.setInt("year", mYear);
				preferencesHelper.setInt("month", mMonth);
				preferencesHelper.setInt("day", mDay);
				
				// The tables are deleted only while is_update is false. Setting sms_type false
				// sends this click into the download branch below.
				if(!preferencesHelper.getBoolean("is_update", false)){
					preferencesHelper.setBoolean("is_update", true);		//标记已更新
					preferencesHelper.setBoolean("sms_content", false);
					preferencesHelper.setBoolean("sms_type", false);		//重新下载短信数据
					//删除短信内容
					mSqLiteHelper.open();
					mSqLiteHelper.deleteDatabase(this);
					mSqLiteHelper.deleteSMSType(this);
					mSqLiteHelper.close();
				}

			}else{
				preferencesHelper.setBoolean("is_update", false);
			}
			// When categories are cached, the picker opens directly; otherwise they are downloaded
			// first.
			if(preferencesHelper.getBoolean("sms_type", false)){
				Intent intent2=new Intent(this, SelectSmsActivity.class);
				startActivityForResult(intent2, RQ_SMS);
			}
			else{

				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("初始化数据.....");
				// Alpha 0.8 and dimAmount 0 make the dialog translucent without dimming the screen
				// behind it.
				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.8f;
				lp.dimAmount=0f;
				window.setAttributes(lp);
				progressDialog.show();
				
				// The catalog query runs off the main thread. Its result goes into the result
				// field, then a message tagged SMS_TYPE reaches the handler.
				new Thread(){
					public void run() {
					
						result=CG_CommonImpl.getInstance().queryRSmsCatalog();
						   Message message = handler.obtainMessage();
						   message.arg1=SMS_TYPE;				   
						   message.sendToTarget();
						
					};
				}.start();
				
			}
			
			break;
			//点击插入称谓
		case R.id.insert_appellation:
			// The flags are reread on each click, so changes made in SetAppeActivity take effect.
			BoolSetName=mHelper.getBoolean("BoolSetName", false);
			BoolFirstName=mHelper.getBoolean("BoolFirstName", false) ;
			BoolLastName=mHelper.getBoolean("BoolLastName", false);
			
			if(mContactList!=null&&isPhoneNumber){
				// At least one salutation mode must be set; otherwise a toast asks for setup and
				// nothing is inserted.
				if(!BoolSetName&&!BoolFirstName&&!BoolLastName){
					Toast.makeText(SendSmsActivity.this, "您还没有进行称谓设置，请设置！！！", Toast.LENGTH_LONG).show();
					break;
				}
				isInsertAppell=true;
				Editable eb=mInputContent.getEditableText();
				int startPosition=mInputContent.getSelectionStart();
				// Inserts a coloured "#称谓" marker at the cursor and sets isInsertAppell, which
				// routes sending through defaultSend. There StringUtil.replaceCallName fills in
				// each recipient's name.
				eb.insert(startPosition, Html.fromHtml("<font color=#E61A6B>"+"#称谓"+"</font>"));
			}
			break;
		case R.id.set_appellation:
			Intent intent3=new Intent(this, SetAppeActivity.class);
			startActivity(intent3);
			break;
		case R.id.set_date:
		    // A visible label means a schedule exists, so the button clears it; otherwise it opens
		    // the date picker, and the time picker follows.
		    if(mTextSetDate.getVisibility()==View.VISIBLE){
		    	cancelTime(v);
		    }
		    else{
		    	showDialog(Date_PICKER_ID);
		    }
			break;
		case R.id.top_btn_right:
			BoolSetName=mHelper.getBoolean("BoolSetName", false);
			BoolFirstName=mHelper.getBoolean("BoolFirstName", false) ;
			BoolLastName=mHelper.getBoolean("BoolLastName", false);
			insertContent=mInputContent.getText().toString();
			//判断是否选择了联系人
			phoneNumberList.clear();
			nameList.clear();
			if(contactList.size()!=0){
				for(int i=0;i<contactList.size();i++){
					nameList.add(contactList.get(i).getDisplayName());
					phoneNumberList.add(contactList.get(i).getMobile());
				}
			}
			
			// A JSONException from the send path is only logged.
			try {
				doSendSms();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		}
	}
	/**
	 * 异步更新
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==SMS_TYPE){
				// The dialog closes whatever the outcome. On a null or non-"0000" result the
				// sms_type flag stays false, so the next click downloads again.
				progressDialog.cancel();
					if(result!=null&&result.getCode().equals("0000")){			//判断返回码
						mSqLiteHelper.open();
						mSqLiteHelper.BatchInsertMsgType(result);				//更新短信分类内容				
						preferencesHelper.setBoolean("sms_type", true);				//标记已下载分类内容
						Intent intent2=new Intent(SendSmsActivity.this, SelectSmsActivity.class);
						startActivityForResult(intent2, RQ_SMS);
						mSqLiteHelper.close();
					}
			}else{	
				String smsTotal=msg.arg2+"";
			}		
		}
	};
	
	DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, hence the +1. There is no zero padding: monthOfYear 2 and
			// dayOfMonth 5 give the suffix "-3-5".
			date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
			// time is built only in onTimeSet, so a date without a chosen time sets no schedule.
			showDialog(Time_PICKER_ID);
			
		}
	};
	
	TimePickerDialog.OnTimeSetListener onTimeSetListener=new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar c = Calendar.getInstance();
			// Seconds are not picked; they come from the current clock.
			int mSecond = c.get(Calendar.SECOND);
			hour=StringUtil.numberAdd(hourOfDay)+":"+StringUtil.numberAdd(minute)+":"+StringUtil.numberAdd(mSecond);
			time=date+" "+hour;
			mTextSetDate.setText("已设置于"+date+" "+hour+"定时发送");
			mTextSetDate.setVisibility(View.VISIBLE);
			mBtnDate.setBackgroundResource(R.drawable.sms_icon_06_checked);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case Time_PICKER_ID:
			// Opens in 24-hour mode at 00:00. showDialog caches each dialog by id, so this runs
			// once per id and later openings keep the previous values.
			dialog=new TimePickerDialog(this, onTimeSetListener, 0, 0, true);
			break;
		case Date_PICKER_ID:
			Calendar c = Calendar.getInstance();
			// Starts at today. Calendar.MONTH is 0-based like the picker's month.
			dialog=new DatePickerDialog(this,
				    onDateSetListener,
				    c.get(Calendar.YEAR),
				    c.get(Calendar.MONTH),
				    c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 回调返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results that are not RESULT_OK, such as a cancelled picker, change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RQ_CONTACT:
				// Chips are cleared here and the whole merged list is pushed again afterwards.
				csg_sg_contact.removeAllViews();
				if(SelectContactActivity.contactsModesList.size()!=0){
					for(int i=0;i<SelectContactActivity.contactsModesList.size();i++){
						Log.info(TAG, "mobiles= "+SelectContactActivity.contactsModesList.get(i).getMobile());
						// Only numbers that pass isPhoneNum after trimming are appended, and
						// existing recipients stay.
						if(StringUtil.isPhoneNum(SelectContactActivity.contactsModesList.get(i).getMobile().trim())){
							contactList.add(SelectContactActivity.contactsModesList.get(i));
						}
					}
					
					//去除重复号码
					for(int i=contactList.size()-1;i>=0;i--){	//外层循环
						for(int j=i-1;j>=0;j--){				
							if(contactList.get(i).getMobile().equals(contactList.get(j).getMobile())){
								contactList.remove(i);
								break;
							}							
						}
					}
					
					csg_sg_contact.pushData(contactList);
				}
				
				break;

			case RQ_SMS:
				// The template text arrives under the "Content" extra and replaces the message
				// box.
				Bundle bundle = data.getExtras();
				String str = bundle.getString("Content");
				mSMS.setText(str);
				break;
			}

		}
	}
	
	@Override
	public void handleData(Message msg, Object result, int type) {
		switch(type){
		case R.id.send_sms_input:
			if(((String)result).equals("0000")){
				checkBox.setChecked(false);
				checkBox2.setChecked(false);
				setLayout(false);
				mEditContact.setText("");
				mInputContent.setText("");
				csg_sg_contact.removeAllViews();
				contactList.clear();
				SelectContactActivity.contactsModesList.clear();
				Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
				cancelTime(mBtnDate);
			}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			isMars=true;
		}
		else{
			isMars=false;
		}
	}

	/**
	 * 发送短信请求
	 * @throws JSONException 
	 */
	private void  doSendSms() throws JSONException{
		//判断联系人列表
		Log.info(TAG, "contactList size= "+contactList.size());
		// With no recipients the press returns without any message.
		if(contactList.size()!=0){
			if(!isInsertAppell){
				// Every number is joined into one string and sent in a single request.
				tomobiles=StringUtil.listToString(phoneNumberList);
				content = mInputContent.getText().toString();
				// 201 matches the counter label. Longer text shows a toast and stops; empty text
				// shows a toast and sends nothing.
				if(mSMS.getText().length()>201){
					Toast.makeText(SendSmsActivity.this, "您发送的信息过多", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mSMS.getText().length()==0){
					Toast.makeText(SendSmsActivity.this, "你还没有编辑内容，请输入内容...",Toast.LENGTH_SHORT).show();
				}
				else{
					Log.info(TAG, "tomobiles= "+tomobiles);
					Log.info(TAG, "content= "+content);
					Log.info(TAG, "scheduleTime= "+time);
					Log.info(TAG, "isHwx= "+isMars);
					doAsyncData(tomobiles, content, time, isMars);
				}
			}
			
			else{
				// The salutation path does its length check per recipient inside the worker loop.
				defaultSend();
			}
		}
		//联系人列表为空什么都不做
		else{
			return;
		}
	}
	private void defaultSend() {
		
		//查找数据库获取nickName
		final List<String> nickNameList=new ArrayList<String>();
		// The nickname lookups run on the calling UI thread before the worker starts.
		mSqLiteHelper.open();
		pageCount=0;
		for(int i=0;i<contactList.size();i++){
			Log.info(TAG, "id= "+contactList.get(i).getContactId());
			if(contactList.get(i).getContactId()==null){
				nickNameList.add("----2");
				continue;
			}
			String nickName=mSqLiteHelper.getCnameByContactId(contactList.get(i).getContactId());
			nickNameList.add(nickName);
		}
		mSqLiteHelper.close();
		
		progress.show();
		Log.info(TAG, "size= "+contactList.size());
		// The dialog shows the total as "/N", and each success updates the count beside it.
		CustomDialog.mCountTextView.setText("/"+contactList.size());
		new Thread(){
			String code;
			public void run() {
				// Sends one blocking request per recipient, setting tomobiles to that recipient's
				// number alone.
				for(int i=0;i<nameList.size();i++){
					tomobiles=phoneNumberList.get(i);
					// The surname split result is split again on commas. With two parts, the
					// first-name mode uses the second part and the last-name mode uses the first;
					// with one part, both modes fall back to the full name.
					String lName=StringUtil.splitString(nameList.get(i), lNameList);
					String[] lNameArray=lName.split(",");
					Log.info(TAG, "nickName= "+nickNameList.get(i));
					Log.info(TAG, "phoneNumber= "+phoneNumberList.get(i));
					Log.info(TAG, "insertContent= "+insertContent);
					// A stored nickname wins only when it is set (not UNSET_ALIAS), differs from
					// the display name and is not the placeholder.
					if((!nickNameList.get(i).equals(SQLiteHelper.UNSET_ALIAS))&&(!nickNameList.get(i).equals(nameList.get(i)))&&(!nickNameList.get(i).equals("----2")))
					{
						content=StringUtil.replaceCallName(nickNameList.get(i),insertContent);
					}
					else{
						//联系人名称为手机号码时不插入称谓
						if(StringUtil.isPhoneNum(lName)){
							 content=StringUtil.replaceCallName("",insertContent);
						}
						else if(BoolSetName){
							content=StringUtil.replaceCallName(nameList.get(i),insertContent);
						}
						else if(BoolFirstName){
							if(lNameArray.length==1){
								content=StringUtil.replaceCallName(nameList.get(i),insertContent);
							}
							else{
								content=StringUtil.replaceCallName(lNameArray[1],insertContent);
							}
						}
						else if(BoolLastName){
							if(lNameArray.length==1){
								content=StringUtil.replaceCallName(nameList.get(i),insertContent);
							}
							else{
								content=StringUtil.replaceCallName(lNameArray[0],insertContent);
							}
						}
					}
					// Too-long text shows a toast for each recipient and sends nothing.
					if(mSMS.getText().length()>201){
						SendSmsActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SendSmsActivity.this, "您发送的信息过多", Toast.LENGTH_SHORT).show();
							}
						});
					}
					else{
						Log.info(TAG, "tomobiles= "+tomobiles);
						Log.info(TAG, "content= "+content);
						Log.info(TAG, "scheduleTime= "+time);
						Log.info(TAG, "isHwx= "+isMars);
						try {
						    code = instance.sendSms(tomobiles, content, time, isMars);
						} catch (JSONException e) {
							e.printStackTrace();
							code="";
						}
						// A send that throws counts as not sent.
						if(code.equals("0000")){
							// Only a "0000" code counts. The form is cleared on the UI thread
							// after a success.
							pageCount++;
							SendSmsActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CustomDialog.mSignTextView.setText(""+pageCount+"");
									mEditContact.setText("");
									mInputContent.setText("");
									checkBox.setChecked(false);
									checkBox2.setChecked(false);
									setLayout(false);
									csg_sg_contact.removeAllViews();
								}
							});
							
							Log.info(TAG, "size= "+contactList.size());
							Log.info(TAG,	"pageCount= "+pageCount);
						}
					}
				}
				// The dialog closes once every recipient has been tried. The list is cleared, as
				// the chips are, when any message went out.
				progress.dismiss();
				if(pageCount>0){
					contactList.clear();
				}
			}
		}.start();
	}
	
	/**
	 * 
	 * @param mobiles		//发送号码
	 * @param content		//发送内容
	 * @param scheduleTime	//定时发送
	 * @param isHwx			//火星文标记
	 */
	private void  doAsyncData(String mobiles,String content,String scheduleTime,boolean isHwx){
		// The parameters must stay in the order mobiles, content, scheduleTime, isHwx for the
		// "send_sms" action. The result returns to handleData with type R.id.send_sms_input.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(mobiles);
		paramList.add(content);
		paramList.add(scheduleTime);
		paramList.add(isHwx);
		
		AsyncDataLoader async = new AsyncDataLoader();
		async.setShowMessage("发送中...");
		async.execute(this, "send_sms", paramList, R.id.send_sms_input);
		async.setCallBack(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter shows the text length; for example, 12 characters show "12" beside "/201字)".
		if (mSMS.getText().length() == 0) {
			countTextView.setText("0");
			totalTextView.setText("/201字)");
		} else {
			int total = mSMS.getText().length();
			countTextView.setText("" + total);
			totalTextView.setText("/201字)");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while there is text or at least one recipient. Returning true
		// consumes the key until the user confirms.
		if(keyCode==KeyEvent.KEYCODE_BACK&&(mSMS.getText().length()!=0||contactList.size()>0)){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("短信编辑中，退出后所编辑的内容将清空  ，是否退出？")		
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void confirmText(DialogInterface dialog, String text) {
		
	}

	@Override
	public void cancelBtn(DialogCommon dialogCommon) {
		// Custom dialog id 1: cancel finishes the screen, and OK in okBtn opens the wireless
		// settings screen.
		switch (dialogCommon.getId()) {
			case 1:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void okBtn(DialogCommon dialogCommon) {
		switch (dialogCommon.getId()) {
		case 1:
			startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			break;
		default:
			break;
		}
	}

	@Override
	public void handleContactAddData(Contact contactInfo) {
	}
	@Override
	public void remove(View view) {
		// The button tag must hold the chip's index in contactList, so chip order has to match the
		// list order.
		Button btn=(Button)view;
		int position=(Integer) btn.getTag();
		contactList.remove(position);
	}
	
	@Override
	public void handleContactData(Object result, int token) {
		switch(token){
		case ContactHandler.TOKEN_CONTACT:
			Cursor cursor=(Cursor)result;
			// A null cursor is ignored. Each row becomes a Contact in mContactList, and the cursor
			// is closed afterwards.
			if(cursor!=null){
				 cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						Contact vu = new Contact();
						String id = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
						vu.setContactId(id);
						vu.setDisplayName(cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX));
						String number = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
						vu.setMobile(number);
						mContactList.add(vu);
						cursor.moveToNext();
					}
				cursor.close();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static lists shared with later instances and with SelectContactActivity, so
		// the next opening starts with no recipients.
		csg_sg_contact.removeAllViews();
		contactList.clear();
		if(SelectContactActivity.contactsModesList!=null){
			SelectContactActivity.contactsModesList.clear();
		}
		mSMS.setText("");
		super.onDestroy();
	}
	
	
}
