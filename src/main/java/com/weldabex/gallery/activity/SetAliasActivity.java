/*
 * Lists the device contacts with a letter index and lets the user give any contact a locally
 * stored alias. ContactHandler runs contact queries asynchronously and delivers each cursor to
 * handleContactData. changeCursor then passes that cursor to both the JPSectionIndexer and the
 * CursorAdapter. Typing in the filter box starts a new query that matches on name or number.
 * Tapping a row reads the existing alias, records the contact id and the insert-or-update choice
 * in fields, and opens an edit dialog. The dialog's confirmText callback saves the alias, updates
 * the alias cache and redraws the list.
 */
package com.weldabex.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.ContactHandler;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.utils.ContactAliasLoader;
import com.weldabex.gallery.utils.ContactPhotoLoader;
import com.weldabex.gallery.utils.StaticData;
import com.weldabex.gallery.view.ContactIndexView;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.JPSectionIndexer;

/**
 * 名字设置页
 * 
 */
public class SetAliasActivity extends CG_BaseActivity implements
        ContactHandler.ContactCallBackData, View.OnClickListener, AdapterView.OnItemClickListener,
        ContactIndexView.OnTouchIndexListener, DialogBtnInterface {
    private static final String TAG = "SetAliasActivity";

    private TextView mTitle;

    private FilterWatcher mFilterWatcher;
    private ContactHandler mContactHandler;
    private ContactAdapter mAdapter;
    private ContactPhotoLoader mPhotoLoader;
    private ContactAliasLoader mAliasLoader;

    // 联系人名称过滤中的输入UI
    private IphoneClearEditText mClearEditText;
    private InputMethodManager mInputManager;

    // 联系人ListView 已经索引UI
    private ListView mContactList;
    private JPSectionIndexer mSectionIndexer;
    private ContactIndexView mContactIndexView;
    private TextView overlay;
    private Button mTopBtnLeft;

    /**
     * The index alphabet comes from a string resource and is handed to JPSectionIndexer when the
     * first cursor arrives.
     */
    private String mAlphabet;

    private LayoutInflater mInflater;

    private SQLiteHelper mSqLiteHelper;
    /**
     * Each row keeps one holder as its view tag, holding its child views plus the ids read from
     * the cursor. onItemClick later reads contactId and the displayed name from it.
     */
    public class ViewHolder {
        TextView indexHead, name, number, alias;
        ImageView photo;
        String lookUpKey, contactId, rawContactId;
    }

    /** 判断是否插入, 还是更新昵称 */
    private boolean mInsertAlias;
    /**
     * The contact id of the row last tapped. confirmText receives only the entered text, so it
     * takes the id from here.
     */
    private String mCurrentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alias);

        mAlphabet = getResources().getString(R.string.fast_scroll_alphabet);
        mContactHandler = new ContactHandler(getContentResolver());
        mContactHandler.setCallBack(this);
        // The initial query returns asynchronously. The list stays empty until handleContactData
        // receives the cursor.
        mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT, StaticData.ContactSQL.GROUP_BY);
        mPhotoLoader = new ContactPhotoLoader(this,
                R.drawable.default_contact_photo);
        mAliasLoader = new ContactAliasLoader(this);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSqLiteHelper = SQLiteHelper.getInstance(SetAliasActivity.this);

        // The overlay is created here and removed in onDestroy. onTouchingIndexChanged writes to
        // it once the section indexer exists.
        initOverlay();
        initView();
    }

    private void initView() {
        mTopBtnLeft = (Button) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title_tv);
        mTopBtnLeft.setText(R.string.action_back);
        mTopBtnLeft.setVisibility(View.VISIBLE);
        mTopBtnLeft.setOnClickListener(this);

        mTitle.setText(R.string.set_contact_alias);
        mClearEditText = (IphoneClearEditText) findViewById(R.id.contact_filter);
        mFilterWatcher = new FilterWatcher();
        mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);

        mContactIndexView = (ContactIndexView) findViewById(R.id.sectionIndex);
        mContactIndexView.setOnTouchIndexChangedListener(this);

        mContactList = (ListView) findViewById(R.id.contact_list);
        // The adapter starts without a cursor and fills in once changeCursor runs. It also acts as
        // the scroll listener so it can pause the loaders while the list flings.
        mAdapter = new ContactAdapter(this, null);
        mContactList.setOnScrollListener(mAdapter);
        mContactList.setOnItemClickListener(this);
        mContactList.setAdapter(mAdapter);
    }

    @Override
    public void handleContactData(Object result, int token) {
        // Null results are ignored, and only TOKEN_CONTACT results are handled. A failed or
        // unknown query leaves the current list as it is.
        if (result != null) {
            switch (token) {
            case ContactHandler.TOKEN_CONTACT:
                Cursor c = (Cursor) result;
                changeCursor(c);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_btn_left:
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset on every tap so an insert state left over from an earlier row is not reused.
        mInsertAlias=false;
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            // 判断下，别名中是否已经有了数据
            mSqLiteHelper.open();
            String cName = mSqLiteHelper
                    .getCnameByContactId(holder.contactId);
            mSqLiteHelper.close();
            View contentView = mInflater.inflate(
                    R.layout.dialog_edittext_item, null);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            title.setText(holder.name.getText());
            EditText dialog_editText = (EditText) contentView
                    .findViewById(R.id.dialog_editText);
            // The helper returns the UNSET_ALIAS marker when no alias row exists. The edit field
            // is then shown empty and a later save takes the insert path.
            if (cName.equals(SQLiteHelper.UNSET_ALIAS)){
                // 别名表中不含该联系人, 则插入
                mInsertAlias=true;
                cName = "";
            }
            dialog_editText.setText(cName);
            // Stored for confirmText, which is called later by the dialog through the
            // DialogBtnInterface this activity implements.
            mCurrentId=holder.contactId;
            String title_dialog = getString(R.string.set_alias);
            String confirm_text = getString(R.string.contact_save);
            String cancel_text = getString(R.string.contact_canel);
            DialogCommon dialog = new DialogCommon(this,
                    this, title_dialog, contentView, confirm_text,
                    cancel_text);
            dialog.setType(DialogCommon.TYPE_EDITTEXT);
            dialog.show();
        }
    }

    @Override
    public void onTouchingIndexChanged(String s) {
        // The indexer exists only after the first cursor has arrived, so index touches before that
        // do nothing. Otherwise the touched letter is mapped to its section, then to the first row
        // of that section. The list jumps to that row while the overlay shows the letter.
        if (mSectionIndexer != null) {
            final int section = mSectionIndexer.getSectionIndex(s);
            final int position = mSectionIndexer.getPositionForSection(section);
            overlay.setVisibility(View.VISIBLE);
            overlay.setText(s);
            mContactList.setSelection(position);
        }
    }

    /**
     * Hides the letter overlay when the delayed message posted by onDismissOverlay arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDismissOverlay() {
        // The 500 ms delay keeps the letter visible briefly after the finger lifts. Each call
        // queues its own message, and each one only hides the overlay.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private class ContactAdapter extends CursorAdapter implements
            AbsListView.OnScrollListener {

        private LayoutInflater mInflater;
        public ContactAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is the one attached in newView. The null check skips binding for any view
            // that lacks it.
            final ViewHolder holder = (ViewHolder) view.getTag();

            final long photoId = cursor.getLong(ContactHandler.PHOTO_ID_COLUMN_INDEX);
            final String name = cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX);
            final String phonenumber = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
            final String contactId = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);
            final String rawContactId = cursor
                    .getString(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
            final String lookUpKey = cursor
                    .getString(ContactHandler.LOOKUP_KEY_COLUMN_INDEX);

            if (holder != null) {
                /**
                 * 给View绑定数据(索引填充,联系人名字填充,电话号码填充,头像填充)
                 */
                holder.indexHead.setVisibility(View.GONE);
                // Recycled rows still show the previous contact's alias and header. Both are
                // cleared before the alias loads asynchronously and bindSectionHeader decides
                // whether to show the header again.
                holder.alias.setText("");

                holder.contactId = contactId;
                holder.rawContactId = rawContactId;
                holder.lookUpKey = lookUpKey;
                holder.name.setText(name);
                holder.number.setText(phonenumber);
                // Photo and alias are loaded into the views by the loaders, which pause during a
                // fling.
                mPhotoLoader.loadPhoto(holder.photo, photoId);
                mAliasLoader.loaderAlias(holder.alias, contactId);
                bindSectionHeader(view, cursor.getPosition());
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the long stored at cursor column 5 for the row. Positions outside
            // 0..getCount()-1, or a failed move, give 0. This moves the adapter's cursor.
            return (position < 0 || position >= getCount() || !getCursor()
                    .moveToPosition(position)) ? 0 : getCursor().getLong(
                    5);
        }

        /**
         * A header letter is shown only on the first row of each section. For example, if section
         * 2 starts at row 7, row 7 shows the letter; row 8 also maps to section 2, but 7 ≠ 8, so
         * it stays hidden.
         */
        private void bindSectionHeader(View itemView, int position) {
            if (mSectionIndexer == null)
                return;

            final int section = mSectionIndexer.getSectionForPosition(position);
            if (mSectionIndexer.getPositionForSection(section) == position) {
                final ViewHolder holder = (ViewHolder) itemView.getTag();
                if (holder != null) {
                    String letter = (String) mSectionIndexer.getSections()[section];
                    holder.indexHead.setText(letter);
                    holder.indexHead.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The view is built once per recycled row. The holder lookups below avoid repeated
            // findViewById calls in bindView.
            final View view = mInflater.inflate(R.layout.contact_alias_item,
                    null);

            final ViewHolder holder = new ViewHolder();
            holder.indexHead = (TextView) view.findViewById(R.id.indexHead);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.alias = (TextView) view.findViewById(R.id.alias);

            // 设置联系人Item View tag
            view.setTag(holder);
            return view;
        }

        // 滚动时一些操作
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Photo and alias loading pause only while flinging and resume in the idle or
            // touch-scroll states. Any change of scroll state also hides the soft keyboard.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                mPhotoLoader.pause();
                mAliasLoader.pause();
            } else {
                mPhotoLoader.resume();
                mAliasLoader.resume();
            }

            if (mInputManager != null) {
                mInputManager.hideSoftInputFromWindow(
                        mContactList.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void confirmText(DialogInterface dialog, String contact) {
        mSqLiteHelper.open();
        if (mInsertAlias){
            if (TextUtils.isEmpty(contact)){
                Toast.makeText(this, getString(R.string.input_alias_prompt), Toast.LENGTH_SHORT).show();
            }else{
                //已经判断过，那么肯定没有插入
                mSqLiteHelper.insertCname(mCurrentId,contact);
            }
        }else {
            //update
            mSqLiteHelper.updateCname(mCurrentId,contact);
        }
        mSqLiteHelper.close();
        //无条件更新一下本地缓存数据
        mAliasLoader.insertCache(mCurrentId, contact);
        // Rebinding the rows makes each alias view reload through mAliasLoader, which now finds
        // the cached text.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelBtn(DialogCommon dialog) {
        dialog.dismiss();
    }

    @Override
    public void okBtn(DialogCommon dialog) {

    }

    // 索引浮层
    private void initOverlay() {
        // The overlay is added as its own window that can neither take focus nor receive touches,
        // so touches pass through to the list. It stays invisible until a letter is touched. Any
        // failure while adding it is only printed.
        try {
            overlay = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.smsgroupoverlay, null);
            overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FilterWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Every keystroke starts a new asynchronous query. Its cursor replaces the list's
            // cursor through handleContactData.
            String where = StaticData.ContactSQL.filterByNameOrNumber(s + "");
            mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT, where);
        }
    }

    private void changeCursor(Cursor c) {
        // The indexer is built once from the first cursor and then pointed at each new cursor. It
        // is updated before the adapter so that rows rebound for the new cursor read section
        // positions from that same cursor.
        if (mSectionIndexer == null) {
            mSectionIndexer = new JPSectionIndexer(c, ContactHandler.CONTACT_ID_COLUMN_INDEX, mAlphabet,
                    StaticData.getInstance().getContactsMap());
        } else {
            mSectionIndexer.setCursor(c);
        }

        mAdapter.changeCursor(c);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the loaders, which a fling may have paused before the activity went to the
        // background.
        mPhotoLoader.resume();
        mAliasLoader.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPhotoLoader.stop();
        mAliasLoader.stop();
        // Replacing the cursor with null makes CursorAdapter close the last cursor.
        mAdapter.changeCursor(null);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay window added in initOverlay has to be removed before the activity goes away,
        // or the window manager keeps a view tied to a destroyed activity.
        windowManager.removeView(overlay);
    }

}
