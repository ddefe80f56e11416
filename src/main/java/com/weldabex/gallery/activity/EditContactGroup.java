/*
 * Lets the user choose which contact groups one raw contact belongs to and writes the choice to
 * the Contacts provider. The caller passes the current group names as a comma-separated extra
 * along with the raw contact id. Visible groups are then loaded asynchronously through
 * ContactHandler, whose callback builds the list and pre-checks the groups already named. Taps
 * toggle positions in mSelected, and Confirm removes all of the contact's group memberships before
 * inserting one per checked group, returning the comma-joined names as updateName with RESULT_OK.
 */
package com.weldabex.gallery.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.ScrollTabItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditContactGroup extends CG_BaseActivity implements View.OnClickListener,
    ContactHandler.ContactCallBackData, AdapterView.OnItemClickListener
{
    private static final String TAG = "EditContactGroup";

    private Button mCancel;

    private Button mConfirm;

    private ListView mList;

    private LayoutInflater mInflater;

    private GroupAdapter mGroupAdapter;

    /**
     * Group names in the iteration order of mGroupMap; list positions and the strings in mSelected
     * index into this list.
     */
    private List<String> mGroupName;

    /**
     * Checked rows as position strings. Strings make List.remove(Object) remove by value, whereas
     * a plain int would select remove(int) and remove by index.
     */
    private List<String> mSelected = new ArrayList<String>();

    /**
     * Maps each group name to its tab object; set by the callback, its keys fill mGroupName and
     * its ids are used on Confirm.
     */
    private Map<String, ScrollTabItemGroup.TabObject> mGroupMap;

    private String mSelectName[];

    private ContactHandler mContactHandler;

    private String mRawContactId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_group);
        // Both extras are required. The names are split on commas, so "A,B" gives two names, and
        // an empty string gives a single empty entry.
        mSelectName = getIntent().getStringExtra("groupName").split(",");
        mRawContactId = getIntent().getStringExtra("rawContactId");
        Log.debug("EditContactGroup", "onCreate mSelectName = " + getIntent().getStringExtra("groupName") + " mRawContactId= "
            + mRawContactId);
        mList = (ListView) findViewById(R.id.list);
        mConfirm = (Button) findViewById(R.id.comfirn);
        mConfirm.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.canel);
        mCancel.setOnClickListener(this);
        mInflater = getLayoutInflater();
        mContactHandler = new ContactHandler(getContentResolver());
        mContactHandler.setCallBack(this);
        // The list is filled later, in handleContactData, once the query finishes.
        mContactHandler.getContactGroupDatas(ContactHandler.TOKEN_CONTACT_GROUP, StaticData.GroupSQL.getVisibleGroup());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.canel:
                finish();
                break;
            case R.id.comfirn:
                String updateName = "";
                // All existing memberships are removed first, so unchecked groups drop out and
                // each checked group is inserted exactly once.
                cleanGroup(mRawContactId);
                for (String value : mSelected)
                {
                    String name = mGroupName.get(Integer.parseInt(value));
                    if (!TextUtils.isEmpty(name))
                    {
                        updateName = updateName + name + ",";
                        ScrollTabItemGroup.TabObject tabObject = mGroupMap.get(name);
                        String groupId = tabObject.getId();
                        // A tab object may carry several ids joined by commas; only the first goes
                        // into the membership row, so "4,9" becomes "4".
                        if (groupId.contains(","))
                        {
                            groupId = groupId.split(",")[0];
                        }
                        updateGroup(mRawContactId, groupId);
                    }
                }
                if (!TextUtils.isEmpty(updateName))
                {
                    // Drops the trailing comma, so "A,B," becomes "A,B"; an empty result stays
                    // empty.
                    updateName = updateName.substring(0, updateName.length() - 1);
                }
                Log.debug(TAG, "onClick updateName = " + updateName);
                Intent intent = new Intent();
                intent.putExtra("updateName", updateName);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes every group-membership data row of the raw contact and leaves its other data rows
     * intact; the mimetype is written inline, while the id is bound as an argument.
     */
    private void cleanGroup(String rawContactId)
    {
        String where = "raw_contact_id=? and " + ContactsContract.Data.MIMETYPE + "='"
            + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
        String[] whereArgs = {String.valueOf(rawContactId)};
        int result = getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, whereArgs);
        Log.debug(TAG, "cleanGroup result " + result);
    }

    /**
     * Inserts one membership data row that links the raw contact to the given group row id.
     */
    private void updateGroup(String rawContactId, String groupId)
    {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Runs when ContactHandler delivers its result; only TOKEN_CONTACT_GROUP is handled, and the
     * result is cast to the name-to-tab map. Incoming names that exist among the groups are
     * pre-selected by their position, and names with no matching group are skipped.
     */
    @Override
    public void handleContactData(Object result, int token)
    {
        switch (token)
        {
            case ContactHandler.TOKEN_CONTACT_GROUP:
                mGroupMap = (Map<String, ScrollTabItemGroup.TabObject>) result;
                mGroupName = new ArrayList<String>();
                Set<Map.Entry<String, ScrollTabItemGroup.TabObject>> entrySet = mGroupMap.entrySet();
                for (Map.Entry<String, ScrollTabItemGroup.TabObject> entity : entrySet)
                {
                    Log.debug("EditContactGroup", "entity.getKey() = " + entity.getKey());
                    mGroupName.add(entity.getKey());
                }

                if (mSelectName != null && mSelectName.length > 0)
                {
                    for (int i = 0; i < mSelectName.length; i++)
                    {
                        if (mGroupName.contains(mSelectName[i]))
                        {
                            Log.debug("EditContactGroup", "handleContactData mSelectName" + mSelectName[i] + " i = " + i);
                            mSelected.add(mGroupName.indexOf(mSelectName[i]) + "");
                        }
                    }
                }
                mGroupAdapter = new GroupAdapter(mGroupName);
                // The click listener and adapter are attached only here, once mGroupName exists.
                mList.setOnItemClickListener(this);
                mList.setAdapter(mGroupAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the tapped position and redraws the rows so that each checkbox follows mSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Log.debug(TAG, "onItemClick mSelected.size() " + mSelected.size());
        if (mSelected.contains(position + ""))
        {
            mSelected.remove(position + "");
        }
        else
        {
            mSelected.add(position + "");
        }

        mGroupAdapter.notifyDataSetChanged();
    }

    private class GroupAdapter extends BaseAdapter
    {
        private List<String> mGroupName;

        public GroupAdapter(List<String> groupName)
        {
            mGroupName = groupName;
        }

        @Override
        public int getCount()
        {
            return mGroupName.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mGroupName.get(position);
        }

        @Override
        public long getItemId(int postition)
        {
            return postition;
        }

        @Override
        public View getView(int position, View content, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (content == null)
            {
                content = mInflater.inflate(R.layout.edit_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) content.findViewById(R.id.group_name);
                viewHolder.checkbox = (CheckBox) content.findViewById(R.id.check);
                content.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) content.getTag();
            }
            // Rows are recycled, so the checkbox is reset before being set from mSelected; without
            // the reset, a reused row could keep an earlier check.
            viewHolder.checkbox.setChecked(false);
            viewHolder.name.setText(mGroupName.get(position));
            if (mSelected.contains(position + ""))
            {
                viewHolder.checkbox.setChecked(true);
            }
            return content;
        }
    }

    /**
     * Keeps a row's views in its tag so getView can skip the lookups when a row is reused.
     */
    private class ViewHolder
    {
        TextView name;

        CheckBox checkbox;
    }
}
