/*
 * Shows how many contacts the phone holds and how many are backed up in the cloud, and runs backup
 * and restore. The cloud count is cached under "cloud_count" in the "smstable" preferences.
 * Backing up goes in steps: a confirm dialog, a loading dialog, then a worker thread that loads
 * groups and then contacts through ContactHandler. When the contacts arrive, they and the groups
 * gathered in tabObjects are handed to AsyncDataLoader. The view id passed to each loader comes
 * back as the type in handleData and picks the branch there. Restoring opens RestoreActivity, and
 * its result updates the local count.
 */
package com.weldabex.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.common.AsyncDataLoader.ICallBackData;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.dao.ContactHandler.ContactCallBackData;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.bean.BackList;
import com.weldabex.gallery.json.bean.BackListResult;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.ScrollTabItemGroup.TabObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录同步
 */
public class SynchronizeActivity extends CG_BaseActivity implements
		OnClickListener,ContactCallBackData,ICallBackData {
	private static final String TAG=SynchronizeActivity.class.getSimpleName();
	private TextView mTitle;
	private RelativeLayout backupLayout;
	private RelativeLayout restoreLayout;
	private TextView local_counts;
	private TextView cloud_counts;
	private ContactHandler mGroupHandler;
	private ArrayList<Contact> contactList;
	private Map<String, TabObject> groupMap;
	private List<TabObject> tabObjects;
	private PreferencesHelper preferencesHelper;
	private int count=0;
	private BackListResult backResult;
	private ArrayList<BackList> backLists;
	private String cloud_count;
	private Dialog loadingDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_synchro);
		contactList=new ArrayList<Contact>();
		tabObjects=new ArrayList<TabObject>();
		preferencesHelper=new PreferencesHelper(this, "smstable");
		initWidget();
		// A cached 0 can't be told apart from no cache, so zero triggers a fetch on every start; a
		// cached 25 shows "25个" at once.
		if(preferencesHelper.getInt("cloud_count", 0)==0){
			getCloundInfo();
		}else{
			int cloudCount = preferencesHelper.getInt("cloud_count", 0);
			cloud_count=String.valueOf(cloudCount);
			cloud_counts.setText(cloud_count+"个");
		}
		
	}
	/**
	 * 获取联系人信息
	 */
	private void getContactInfo(){
		// ContactHandler delivers its results through callbacks, so this worker thread gets its
		// own Looper. The contacts callback (token 4) quits it, so the thread ends once the
		// queries finish.
		new Thread(){
			public void run(){
				Looper.prepare();
				mGroupHandler = new ContactHandler(getContentResolver());
				mGroupHandler.setCallBack(SynchronizeActivity.this);
				mGroupHandler.getContactGroupDatas(ContactHandler.TOKEN_CONTACT_GROUP,
						StaticData.GroupSQL.getVisibleGroup());
				mGroupHandler.getContacts();
				Looper.loop();
			}
		}.start();
		
	}
	/**初始化控件*/
	private void initWidget() {
		mTitle = (TextView) findViewById(R.id.top_title_tv);
		backupLayout = (RelativeLayout) findViewById(R.id.backup_relative);
		restoreLayout = (RelativeLayout) findViewById(R.id.restore_relative);
		local_counts = (TextView) findViewById(R.id.local_counts);
		cloud_counts = (TextView) findViewById(R.id.cloud_counts);
		// Must run before the next line, which shows the count it sets.
		getContactCount();
		local_counts.setText(count+"个");
		mTitle.setText("通讯录同步");
		backupLayout.setOnClickListener(this);
		restoreLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_relative:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("把手机通讯录备份至云端服务器？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The null check stops a second loading dialog if the user confirms again
					// before the contacts callback clears it.
					if(loadingDialog==null)
					{
						Log.info(TAG, "show dialog!!!!");
						loadingDialog=getDialog(SynchronizeActivity.this, "获取备份信息，请稍等...");
						loadingDialog.show();
					}
					getContactInfo();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			builder.create().show();
			break;
		case R.id.restore_relative:
			Intent intent = new Intent(this, RestoreActivity.class);
			// cloud_count stays null until the cache or a fetch sets it.
			intent.putExtra("extra", cloud_count);
			// onActivityResult checks only resultCode, not this request code 1.
			startActivityForResult(intent, 1);
			break;

		}
	}
	/**
	 * 加载Dialog
	 * @param act
	 * @param message
	 * @return
	 */
	private ProgressDialog getDialog(Activity act,String message){
		ProgressDialog dialog=new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);				
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			// The "local" extra falls back to count, and a returned 0 also keeps count. If 40
			// contacts were counted and RestoreActivity sends 0, the label stays "40个".
			int reback_counts=data.getIntExtra("local", count);
			Log.info("tag", "count="+reback_counts);
			if(reback_counts==0)
			{
				local_counts.setText(count+"个");
			}else{
				local_counts.setText(reback_counts+"个");
			}
			
		}
	}
	/**
	 * 异步备份
	 * @param tabObjects 组信息
	 * @param contacts 联系人信息
	 */
	private void doAsyncBackUp(List<TabObject> tabObjects,List<Contact> contacts){
		// Groups go in first and contacts second.
		List<Object> list = new ArrayList<Object>();
		list.add(tabObjects);
		list.add(contacts);
		AsyncDataLoader async = new AsyncDataLoader();
		// R.id.backup_relative comes back as the type in handleData and selects the backup branch.
		async.execute(SynchronizeActivity.this, "synchronize", list, R.id.backup_relative);
		async.setShowMessage("正在备份....");
		async.setCallBack(SynchronizeActivity.this);
	}
	/**
	 * 异步获取云端数据
	 */
	private void getCloundInfo(){		
		AsyncDataLoader async = new AsyncDataLoader();
		// No payload is needed; R.id.restore_relative routes the result to the restore branch of
		// handleData.
		async.execute(SynchronizeActivity.this, "getcontactinfo", null, R.id.restore_relative);
		async.setShowMessage("正在获取云端通讯录信息.....");
		async.setCallBack(SynchronizeActivity.this);
	}
	
	public void getContactCount(){
		ContentResolver cr=getContentResolver();
		// count is the number of rows in the Contacts table, not in any one group.
		Cursor cursor=cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null); 
		count=cursor.getCount();
		cursor.close();
	}
	@Override
	public void handleContactData(Object result, int token) {
		switch(token){
		case ContactHandler.TOKEN_CONTACT_GROUP:
			groupMap = (Map<String, TabObject>) result;
			if (groupMap != null) {
				// Clearing first keeps groups from an earlier backup from being added twice.
				tabObjects.clear();
				for (Map.Entry<String, TabObject> entry : groupMap.entrySet()) {
					tabObjects.add(entry.getValue());
				}
			}
		break;
		case ContactHandler.TOKEN_ALL_CONTACT:
			// The backup uses whatever tabObjects holds at this point, so the group result has to
			// arrive before the contacts.
			contactList=(ArrayList<Contact>)result;
			if(loadingDialog!=null)
			{
				loadingDialog.dismiss();		
				loadingDialog=null;
			}
			Log.info(TAG, "开始备份...");
			doAsyncBackUp(tabObjects,contactList);
			// Must follow doAsyncBackUp, because quitting the looper ends the worker thread that
			// is running this callback.
			Looper.myLooper().quit();
			break;
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {	
		switch(type){
			case R.id.backup_relative:
				String	code = (String) result;
				// "0000" takes the local count as the new cloud count, so 120 local contacts show
				// "120个" and cache 120. "4001" only shows a failure toast, and any other code is
				// ignored.
				if (code.equals("0000")) {
					Toast.makeText(SynchronizeActivity.this, "备份联系人成功！",
							Toast.LENGTH_LONG).show();
					preferencesHelper.setInt("cloud_count", count);
					cloud_count=String.valueOf(count);
					Log.info("tag", "备份联系人成功count"+count);
					cloud_counts.setText(count+"个");
				}else if(code.equals("4001")){
					Toast.makeText(SynchronizeActivity.this, "备份联系人失败！",
							Toast.LENGTH_LONG).show();
				} 
				break;
			case R.id.restore_relative:
				backResult=(BackListResult)result;
				// A null result leaves the cloud count unchanged.
				if(backResult!=null){
					Log.info(TAG, "backResult="+backResult);
					backLists=backResult.getBody();
					Log.info(TAG, "backLists="+backLists);
					if(backLists!=null){
						// Each entry overwrites the label and the cache, so the last entry's count
						// wins. A non-null empty list changes nothing.
						for(int i=0;i<backLists.size();i++){
							BackList backinfo=backLists.get(i);
							cloud_count=backinfo.getCount();
							cloud_counts.setText(cloud_count+"个");
							Log.info("tag", "云端联系人个数 cloud_count="+cloud_count);
							int cloud=Integer.valueOf(cloud_count);
							preferencesHelper.setInt("cloud_count", cloud);
						}
					}else{
						Toast.makeText(SynchronizeActivity.this, "暂无备份信息!",
								Toast.LENGTH_LONG).show();							
						cloud_count="0";
						// With no body, "0" is shown without the "个" suffix and the cache is left
						// as it was.
						cloud_counts.setText(cloud_count+"");
					}
				}
				break;
		}
		
	}

}
