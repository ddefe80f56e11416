/*
 * Shows SMS templates grouped by message type and hands the tapped template's text back to the
 * calling screen. On first launch only, a preferences flag gates a seeding pass that copies the
 * templates for every message type into the local database. After that, the tab group is bound to
 * the stored types and the list shows the messages of the first type. Checking another tab reloads
 * the list from the database. Every database read or write is wrapped in open()/close() on the
 * shared SQLiteHelper instance.
 */
package com.weldabex.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.adapter.SelectSmsListAdapter;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.json.bean.Message;
import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.view.AnimButton;
import com.weldabex.gallery.view.ScrollTabItem;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.ArrayList;

/**
 * 选择短信界面
 */
public class SelectSmsActivity extends CG_BaseActivity implements
        AdapterView.OnItemClickListener,ScrollTabItemGroup.OnItemCheckedListener{
    private ListView mListView;
    private TextView mTitleText;

    private LinearLayout mScrollLL;
    private ScrollTabItemGroup mScrollTabItemGroup;


    private PreferencesHelper preferencesHelper;
    private SelectSmsListAdapter mAdapter;
    private SQLiteHelper mSqLiteHelper;

    private static final int RQ_SMS = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sms_activity);

        // The "smstable" preferences file holds only the "sms_content" flag. That flag records
        // whether the seeding below has already run.
        preferencesHelper = new PreferencesHelper(this,"smstable");


        mSqLiteHelper = SQLiteHelper.getInstance(SelectSmsActivity.this);
        // 首次进入时把各类短信模版写入本地数据库
        if (!preferencesHelper.getBoolean("sms_content", false)) {
            mSqLiteHelper.open();
            ArrayList<ScrollTabItemGroup.TabObject> groupData;
            groupData=mSqLiteHelper.getMsgType();
            int msgTypeId;
            for (int i=0;i< groupData.size();i++)
            {
                // Type ids are carried as strings in TabObject, so they are parsed here. A
                // non-numeric id would throw NumberFormatException and abort onCreate before the
                // flag is set.
                msgTypeId=Integer.valueOf(groupData.get(i).id);
                mSqLiteHelper.BatchInsertMsg(CG_CommonImpl.getInstance().queryRSms(msgTypeId),msgTypeId);
            }
            // The flag is written only after every type has been inserted. If the loop throws, the
            // next launch repeats the whole seeding.
            preferencesHelper.setBoolean("sms_content",true);
            mSqLiteHelper.close();
        }

        // This must run after seeding, because getSms reads the rows inserted above.
        initWidget();
    }

    private void initWidget() {
        mTitleText = (TextView) findViewById(R.id.top_title_tv);
        mTitleText.setText("短信模版");
        mScrollLL=(LinearLayout)findViewById(R.id.scroll_ll);
        mScrollTabItemGroup = (ScrollTabItemGroup) findViewById(R.id.scrolltabitem_group);

        final AnimButton animBtn=(AnimButton)findViewById(R.id.btn_topbar_left);
        animBtn.setVisibility(View.VISIBLE);
        animBtn.setBackgroundResource(R.drawable.topbar_rbtn_bg);
        animBtn.setText("收起");
        animBtn.setAnimView(mScrollLL);

        mScrollLL.setVisibility(View.VISIBLE);
        mScrollTabItemGroup.setVisibility(View.VISIBLE);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);


        // getSms also binds the tab group, so mScrollTabItemGroup must already be looked up at
        // this point.
        mAdapter = new SelectSmsListAdapter(this,getSms());
        mListView.setAdapter(mAdapter);




    }

    /**
     * Besides returning the first type's messages, this binds the tab strip to the stored types,
     * checks tab 0 and registers this activity as the tab listener. The list therefore starts on
     * the type whose tab is checked.
     */
    private ArrayList<Message> getSms() {
        mSqLiteHelper.open();
        ArrayList<ScrollTabItemGroup.TabObject> groupData;
        groupData=mSqLiteHelper.getMsgType();
        mScrollTabItemGroup.bindView(ScrollTabItemGroup.GroupType.SELECTED_SMS, groupData);
        mScrollTabItemGroup.setCheckedItem(0);
        mScrollTabItemGroup.setOnItemCheckedListener(this);
        mScrollTabItemGroup.addBottomImage();
        // The key used here is the id of entry 0, which matches the tab checked just above.
        ArrayList<Message> arrayList = mSqLiteHelper.findMsgById(getFirstGroupKey(groupData));
        mSqLiteHelper.close();

        return arrayList;
    }

    /**
     * A null list yields the key "0". Otherwise the result is the id of the first type.
     */
    private String getFirstGroupKey(ArrayList<ScrollTabItemGroup.TabObject> groupdata) {
        return groupdata==null? "0" :groupdata.get(0).id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are Message objects taken from whichever adapter is current, so this still works
        // after onItemChecked swaps adapters.
        Message message = (Message) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("Content", message.getContent());
        intent.putExtras(b);
        Log.info("json",message.getContent());
        // The caller receives the text under the extra key "Content" with RESULT_OK. Leaving the
        // screen any other way returns no content.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemChecked(ScrollTabItem view) {
        mSqLiteHelper.open();
        // The group id is turned into a string because findMsgById is keyed by string, as in
        // getFirstGroupKey.
        ArrayList<Message> arrayList = mSqLiteHelper.findMsgById(view.getGroupId()+"");
        mSqLiteHelper.close();
        // A new adapter is built on each tab change rather than the old one being refilled.
        // mAdapter always points at the adapter the list currently shows.
        mAdapter = new SelectSmsListAdapter(this, arrayList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
