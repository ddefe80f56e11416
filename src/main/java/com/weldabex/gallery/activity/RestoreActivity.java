/*
 * Lets the user pick a cloud backup of the phone's contacts and restore it over the local address
 * book. On creation it counts local contacts, requests the backup list through AsyncDataLoader,
 * and fills the list view when handleData receives that reply. Tapping a backup asks for
 * confirmation and then requests that backup's data. When the data arrives, local groups and
 * contacts are deleted through ContactHandler, and its completion tokens in handleContactData
 * trigger writing the backed-up groups, then the contacts, while a progress dialog shows. The
 * static counters and views let incrementProgressBy update that dialog through the main-thread
 * handler.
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
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.adapter.RestoreListAdapter;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.json.bean.BackBody;
import com.weldabex.gallery.json.bean.BackList;
import com.weldabex.gallery.json.bean.BackListResult;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.json.bean.Group;
import com.weldabex.gallery.json.bean.GroupContact;
import com.weldabex.gallery.json.bean.RevertResult;
import com.weldabex.gallery.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class RestoreActivity extends CG_BaseActivity implements AdapterView.OnItemClickListener,
        ContactHandler.ContactCallBackData, AsyncDataLoader.ICallBackData {
    
    private ListView mListView;// 选择需要还原的时间list

    /**
     * Spinner for a pending restore; it is reset to null whenever dismissed, so doReatore creates
     * one only when none is open.
     */
    private Dialog loadingDialog = null;
    
    /**
     * Local contact total set by getContactCount; static, so its value is shared by every
     * instance.
     */
    private static int count = 0;

    private ArrayList<Contact> contacts;
    private ArrayList<Group> groups;
    private BackListResult backResult; // 备份返回json对象
    private RevertResult restroeResult; // 还原返回json对象
    private ArrayList<BackBody> body;
	private TextView hintTextView;
	private RestoreListAdapter mAdapter;
	private ArrayList<BackList> backLists;

	
	public static ProgressDialog progress;
	private TextView mTitle;
	private TextView local_counts;
	private TextView cloud_counts;

	/**
	 * Created on the main thread in onCreate; incrementProgressBy posts runnableUi through it so
	 * the views are updated on that thread.
	 */
	private static Handler handler = null;
	private View convertView;

	/**
	 * Static so the static incrementProgressBy and runnableUi can reach them. mNum and mCount
	 * belong to the progress dialog built in the TOKEN_DELETE_CONTACT branch, counts is the total
	 * parsed from the restore reply, and currentCount is the number written so far.
	 */
	public static TextView mNum;
	public static TextView mCount;
	public static int counts;
	public static int currentCount;
	
	/**
	 * With currentCount 3 and counts 10 this shows "3" and "3/10"; mNum and mCount must already be
	 * set.
	 */
	static Runnable runnableUi = new Runnable() {
		public void run() {
			mNum.setText("" + currentCount);
			mCount.setText(currentCount + "/" +  counts);
		}
	};
	
	
	private ContactHandler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_restore);
        // 初始化控件
        initWidget();
        // The ContactHandler reports finished operations back to handleContactData by token.
        mHandler = new ContactHandler(getContentResolver());
		mHandler.setCallBack(this);
		handler = new Handler();
	}

	private void initWidget() {
		// The reply arrives in handleData under type R.id.top_title_tv.
		getBackList();
		mTitle = (TextView) this.findViewById(R.id.top_title_tv);
		mTitle.setText("通讯录还原");
		// Cloud-side count passed by the caller; null or empty shows "0个".
		String cloud_num = getIntent().getStringExtra("extra");	
		local_counts = (TextView) this.findViewById(R.id.local_counts);
		cloud_counts = (TextView) findViewById(R.id.cloud_counts);
		hintTextView = (TextView) findViewById(R.id.hint);
		getContactCount();//获取本地通讯录数量
	    // getContactCount has just set count, so this shows the current local total.
	    local_counts.setText(count+"个");
	    
		if (cloud_num != null && !"".equals(cloud_num)) {
			cloud_counts.setText(cloud_num+"个");
		}else{
			cloud_counts.setText("0个");
		}
		mListView = (ListView) this.findViewById(R.id.listview);
	    mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 清空本地分组和联系人
	 */
	private void initData(){
			
		// Groups are deleted first. handleContactData writes the backed-up groups when
		// TOKEN_DELETE_GROUP comes back, and the contacts when TOKEN_DELETE_CONTACT does.
		mHandler.deleteGroups();
		mHandler.deleteContacts();
			
	}
	
	/**
	 * 统计本地通讯录联系人数量
	 */
	public void getContactCount() {
		count = 0;
		ContentResolver cr = getContentResolver();
		// Every row of the Contacts table is counted by stepping the cursor, so an empty table
		// leaves count at 0.
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		
		while (cursor.moveToNext()) {
			count++;
		}
		
		cursor.close();
	}
	
	/**
	 * 加载数据
	 */
	private void getBackList() {
		AsyncDataLoader async = new AsyncDataLoader();
		// R.id.top_title_tv is only a tag here: handleData uses it to tell the backup-list reply
		// from a restore reply.
		async.execute(this, "getbackup", null, R.id.top_title_tv);
		async.setShowMessage("正在获取云端通讯录信息.....");
		async.setCallBack(this);
	}

	/**
	 * 还原指定备份
	 */
	private void doReatore(String backID) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(backID);
		// Reuses an open spinner instead of stacking a second one.
		if (loadingDialog == null) {
			loadingDialog = getDialog(this, "请等待...");
			loadingDialog.show();
		}
		AsyncDataLoader async = new AsyncDataLoader();
		// Tagged R.id.listview so handleData treats the reply as restore data; the loader's own
		// waiting display is turned off because loadingDialog already shows.
		async.execute(this, "rstore", paramList, R.id.listview);
		async.setCallBack(this);
		async.setShowWaitingFlag(false);		
	}

	private ProgressDialog getDialog(Activity act, String message) {
		ProgressDialog dialog = new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		// Not cancelable, so the back key can't close it while a restore is pending.
		dialog.setCancelable(false);
		return dialog;
	}

	
	/**
	 * 监听listview
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
		long id) {
	
		// An empty backup id shows no dialog, so that row does nothing.
		final String whichChose = backLists.get(position).getBackid();
		
		if (!"".equals(whichChose)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("将此时间点备份的通讯录还原至手机上？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Runs only after confirmation, since a restore deletes the local groups and
					// contacts before writing.
					doReatore(whichChose);
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	public void handleContactData(Object result, int token) {
		switch(token) { 
			case ContactHandler.TOKEN_DELETE_GROUP: // 写入分组
				// Each group is copied with only its gid and name, then the list is cleared so a
				// repeated token writes nothing twice.
				if (groups != null) {
					for(int i=0; i<groups.size(); i++) {
						Group groupCopy = new Group();
						String title = groups.get(i).getName();
						String group_id = groups.get(i).getGid();
						groupCopy.setGid(group_id);
						groupCopy.setName(title);
						mHandler.newGroup(groupCopy);	
					}
					groups.clear();
				}
				break;
			case ContactHandler.TOKEN_DELETE_CONTACT: // 写入联系人
				if(contacts != null) {
					// Builds the counter view, resets it to 0 of counts, and swaps the restore
					// spinner for a progress dialog showing that view.
					convertView = LayoutInflater.from(this).inflate(R.layout.progress_style, null);
					mNum = (TextView)convertView.findViewById(R.id.num_id);
					currentCount = 0;
					mNum.setText("" + currentCount);

					mCount = (TextView)convertView.findViewById(R.id.count_id);
					mCount.setText("0" + "/" +  counts);

					if (loadingDialog != null && loadingDialog.isShowing()) {   
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					progress = new ProgressDialog(this);
					progress.setCancelable(false);
					progress.show();
					progress.setContentView(convertView);
					for (int i = 0; i < contacts.size(); i++) {
						// Only these nine fields are copied into the new Contact; any other field
						// of the backup record is not written.
						Contact contact = new Contact();
						contact.setFamilyName(contacts.get(i).getFamilyName());
						contact.setFirstName(contacts.get(i).getFirstName());
						contact.setNickname(contacts.get(i).getNickname());
						contact.setMobile(contacts.get(i).getMobile());
						contact.setWordPhone(contacts.get(i).getWordPhone());
						contact.setHomePhone(contacts.get(i).getHomePhone());
						contact.setGid(contacts.get(i).getGid());
						contact.setPinyin(contacts.get(i).getPinyin());
						contact.setEmail(contacts.get(i).getEmail());
						mHandler.newContacts(contact);
					}			
					contacts.clear();
				}
				break;
			case ContactHandler.TOKEN_NEW_CONTACTS: // 更新本地数量
				// counts is the total from the restore reply, so this shows that total rather than
				// a fresh query.
				local_counts.setText(counts+"个");
				break;
		}	
	}
	
	public static void incrementProgressBy(int inc) {
		// The increment happens at once on the caller's thread, while the view update is posted to
		// handler and so runs on the main thread.
		currentCount = currentCount + inc;
		new Thread() {
			public void run() {
				handler.post(runnableUi);
			}
		}.start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent = new Intent();
    		// Hands the restored total back under result code 1; counts is static, so it keeps the
    		// last restore's value, or 0 if none ran.
    		intent.putExtra("local", counts);
    		setResult(1, intent);
    		finish();	
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void handleData(Message msg, Object result, int type) {
		switch (type) {
			case R.id.listview:		// 通讯录还原	
				restroeResult = (RevertResult)result;			
				if (restroeResult != null && restroeResult.getBody() != null && !restroeResult.getBody().isEmpty()) {					
					// The writes happen later in handleContactData, which reads the groups and
					// contacts fields set below.
					initData();
					GroupContact group = null;
					body = restroeResult.getBody();
					
					// Each entry overwrites group and counts, so only the last entry is used: with
					// counts "5" then "8", counts becomes 8 and that entry's phonebook supplies
					// groups and contacts. A non-numeric count makes parseInt throw
					// NumberFormatException.
					for(int i=0; i<body.size(); i++) {
						group = body.get(i).getPhonebook();
						counts = Integer.parseInt((body.get(i).getCount())) ;
						Log.info("tag", "counts=" + counts);
					}				
					groups = group.getGroup();					
					contacts = group.getCard();						
					// The reply references are dropped once its groups and contacts are kept.
					restroeResult = null;
					body = null;	
				} else {
					Toast.makeText(this, "获取数据失败，请重新获取！",Toast.LENGTH_LONG).show();
					// Closes the spinner so the user can pick a backup again.
					if (loadingDialog != null && loadingDialog.isShowing()) {   
		    			loadingDialog.dismiss();
		    			loadingDialog = null;
			    	}
				}
				break;
			case R.id.top_title_tv:	// 备份列表
				backResult = (BackListResult)result;				
				if(backResult != null){	
					backLists = backResult.getBody();
					Log.info("tag", "Restore backLists=" + backLists);
					// A null body hides the list and shows the hint instead.
					if(backLists != null){
						mAdapter = new RestoreListAdapter(this, backLists);
						mListView.setAdapter(mAdapter);
					} else {
							hintTextView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);	
					}
				} else {
					Toast.makeText(this, "获取信息失败，请重新加载！",Toast.LENGTH_LONG).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {   
		    			loadingDialog.dismiss();
		    			loadingDialog = null;
			    	}
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}
	
}
