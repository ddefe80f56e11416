/*
 * Fills a LinearLayout with ScrollTabItem tabs and keeps track of one checked tab. Each data
 * source (a map, a TabObject list or a single TabObject) is turned into ContentValues with title,
 * id and systemGroup keys, and addScrollTabItem builds a tab from them. Each tab built here
 * reports clicks back to this group. onTabViewChange unchecks the previous tab, checks the clicked
 * one, stores it and its index, and notifies the OnItemCheckedListener. mCurrentItem and
 * mCurrentItemIndex hold the selection. After binding, checkCurrentItem applies the stored index,
 * and optional add and remove image buttons can be appended as ordinary children.
 */
package com.weldabex.gallery.view;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldabex.gallery.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ScrollTabItemGroup extends LinearLayout implements
        ScrollTabItem.OnTabViewChangeListener {

    private final static String TAG = "ScrollTabItemGroup";

    private final static boolean DEBUG = false;

    /**
     * Id given to the leading "all" tab built by addFirstItem.
     */
    public static final String GROUP_ALL = "1";;

    private Context mContext;

    /**
     * Index applied by checkCurrentItem. It can be preset through setCurrentItemIndex before
     * binding and is updated on each click.
     */
    private int mCurrentItemIndex = 0;

    private OnItemCheckedListener mOnItemCheckedListener;

    /**
     * Null until checkCurrentItem or a click picks a tab.
     */
    private ScrollTabItem mCurrentItem;

    private ImageView mAddGroupBtn;

    private ImageView mRemoveGroupBtn;

    private View.OnClickListener mAddGroupListener;

    private View.OnClickListener mRemoveGroupListener;

    public interface OnItemCheckedListener {
        public void onItemChecked(ScrollTabItem scrollTabItem);
    }

    public ScrollTabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ScrollTabItemGroup(Context context) {
        this(context, null);
    }

    public void setOnItemCheckedListener(
            OnItemCheckedListener onItemCheckedListener) {
        mOnItemCheckedListener = onItemCheckedListener;
    }

    public void setCurrentItemIndex(int index) {
        mCurrentItemIndex = index;
    }

    /**
     * Only CONTACT adds the leading "all" tab; the type is also passed to getItemCount.
     */
    public static enum GroupType {
        SELECTED_SMS, CONTACT
    }

    public static class TabObject {
        public String id;
        public String title;
        public boolean systemGroup;

        public TabObject(String id, String title, boolean isSystemGroup) {
            this.id = id;
            this.title = title;
            this.systemGroup = isSystemGroup;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTile(String tile) {
            this.title = tile;
        }
    }

    /**
     * Map keys become titles and values become ids, in the map's own iteration order, and every
     * tab from the map is non-system.
     */
    public void bindView(GroupType groupType, Map<String, String> dataMap) {
        if (groupType == GroupType.CONTACT) {
            addFirstItem(groupType);
        }
        Set<Map.Entry<String, String>> set = dataMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            ContentValues cv = new ContentValues();
            cv.put("title", entry.getKey());
            cv.put("id", entry.getValue());
            cv.put("systemGroup", false);
            addScrollTabItem(groupType, cv);
        }
        checkCurrentItem();
    }

    /**
     * Each tab from the list is marked non-system, whatever the object's systemGroup field holds.
     */
    public void bindView(GroupType groupType, ArrayList<TabObject> dataList) {
        if (groupType == GroupType.CONTACT) {
            addFirstItem(groupType);
        }
        for (int i = 0, size = dataList.size(); i < size; i++) {
            ContentValues cv = new ContentValues();
            cv.put("title", dataList.get(i).title);
            cv.put("id", dataList.get(i).id);
            cv.put("systemGroup", false);
            addScrollTabItem(groupType, cv);
        }
        checkCurrentItem();
    }

    /**
     * Adds one tab with the object's own system flag and a null group type. No "all" tab is added
     * and no tab is checked.
     */
    public void bindView(TabObject tabValues) {
        ContentValues cv = new ContentValues();
        cv.put("id", tabValues.id);
        cv.put("title", tabValues.title);
        cv.put("systemGroup", tabValues.systemGroup);
        addScrollTabItem(null, cv);
    }

    /**
     * Each call appends another "all" tab, titled from R.string.str_all and marked as a system
     * group.
     */
    public void addFirstItem(GroupType groupType) {
        ContentValues cv = new ContentValues();
        cv.put("title", getResources().getString(R.string.str_all));
        cv.put("id", GROUP_ALL);
        cv.put("systemGroup", true);
        addScrollTabItem(groupType, cv);
    }

    private void addScrollTabItem(GroupType groupType, ContentValues cv) {
        String groupName = cv.getAsString("title");
        String groupId = cv.getAsString("id");
        // Every caller in this class puts a boolean under this key, so the unboxing sees a value.
        boolean isSystemGroup = cv.getAsBoolean("systemGroup");
        
        ScrollTabItem scrollTabItem = new ScrollTabItem(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A zero left margin leaves no gap between neighbouring tabs.
        layoutParams.leftMargin = 0;
        scrollTabItem.setLayoutParams(layoutParams);
        scrollTabItem.setOnTabViewChangeListener(this);
        scrollTabItem.setGroupName(groupName);
        scrollTabItem.setItemText(groupName);
        scrollTabItem.setGroupId(groupId);
        scrollTabItem.setSystemGroup(isSystemGroup);
        // getItemCount returns 0, so the badge of every tab built here ends up hidden.
        scrollTabItem.setCountText(getItemCount(groupType, groupId));
        addView(scrollTabItem);
    }

    public void addBottomImage() {

    }

    /**
     * Listeners are copied when the buttons are created, so setAddGroupListener and
     * setRemoveGroupListener must be called first; later calls don't reach existing buttons.
     */
    public void addButtonView() {
        mAddGroupBtn = new ImageView(getContext());
        mAddGroupBtn.setBackgroundResource(R.drawable.add_group);
        if (mAddGroupListener != null) {
            mAddGroupBtn.setOnClickListener(mAddGroupListener);
        }

        mRemoveGroupBtn = new ImageView(getContext());
        if (mRemoveGroupListener != null) {
            mRemoveGroupBtn.setOnClickListener(mRemoveGroupListener);
        }
        mRemoveGroupBtn.setBackgroundResource(R.drawable.remove_group);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.topMargin = 0;

        // Buttons go after the existing children, so calling this before binding puts them ahead
        // of the tabs and shifts the tabs' child indexes.
        addView(mAddGroupBtn, params1);
        addView(mRemoveGroupBtn, params2);
    }

    /**
     * Does nothing for buttons that addButtonView has not created yet.
     */
    public void setButtonVisible(int visibility) {
        if (mAddGroupBtn != null) {
            mAddGroupBtn.setVisibility(visibility);
        }
        if (mRemoveGroupBtn != null) {
            mRemoveGroupBtn.setVisibility(visibility);
        }
    }

    public void setAddGroupListener(View.OnClickListener listener) {
        mAddGroupListener = listener;
    }

    public void setRemoveGroupListener(View.OnClickListener listener) {
        mRemoveGroupListener = listener;
    }

    /**
     * Returns 0 for any type and id.
     */
    private int getItemCount(GroupType groupType, String groupId) {
        return 0;
    }

    /**
     * Prebuilt tabs keep their own text, ids and badges. checkCurrentItem is not called, so no tab
     * is checked until a click or an explicit call.
     */
    public void bindView(ArrayList<ScrollTabItem> scrollTabItemList) {
        for (ScrollTabItem scrollTabItem : scrollTabItemList) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollTabItem.setLayoutParams(layoutParams);
            scrollTabItem.setOnTabViewChangeListener(this);
            addView(scrollTabItem);
        }
    }

    @Override
    public void onTabViewChange(ScrollTabItem view, boolean isOn) {

        // isOn is ignored. The previous tab is unchecked before the new one is checked, so only
        // one tab stays checked.
        if (view != null) {
            if (mCurrentItem != null) {
                mCurrentItem.setItemChecked(false);
            }

            mCurrentItem = view;
            // indexOfChild counts every child, including any buttons placed before the tab.
            mCurrentItemIndex = indexOfChild(mCurrentItem);
            mCurrentItem.setItemChecked(true);
            if (mOnItemCheckedListener != null) {
                mOnItemCheckedListener.onItemChecked(mCurrentItem);
            }
        }
    }

    public void setCheckedItem(int index) {
        // Does nothing until some tab is current. The index is not range-checked, and
        // mCurrentItemIndex is left unchanged, so a later checkCurrentItem still uses the earlier
        // index.
        if (mCurrentItem != null) {
            mCurrentItem.setItemChecked(false);
            mCurrentItem = (ScrollTabItem) getChildAt(index);
            mCurrentItem.setItemChecked(true);
            if (mOnItemCheckedListener != null) {
                mOnItemCheckedListener.onItemChecked(mCurrentItem);
            }
        }
    }

    public void checkCurrentItem() {
        if (getChildCount() > 0) {
            // A negative index matches neither branch, so no tab is checked; an index past the end
            // falls back to 0, for example index 5 with 3 children checks child 0.
            if (mCurrentItemIndex >= 0 && mCurrentItemIndex < getChildCount()) {
                mCurrentItem = (ScrollTabItem) getChildAt(mCurrentItemIndex);
                mCurrentItem.setItemChecked(true);
            } else if (mCurrentItemIndex >= getChildCount()) {
                mCurrentItemIndex = 0;
                mCurrentItem = (ScrollTabItem) getChildAt(mCurrentItemIndex);
                mCurrentItem.setItemChecked(true);
            }
        }
    }

    public ScrollTabItem getCurrentItem() {
        return mCurrentItem;
    }

}
