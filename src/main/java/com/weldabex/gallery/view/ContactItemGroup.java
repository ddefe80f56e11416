/*
 * A LinearLayout of inflated contact rows, one per addItemByType call, inserted at a caller-given
 * position with a fixed 430-pixel width. Each row's type is stored as its view tag. setContent
 * fills whichever title, value, select and add views the inflated layout holds, styling them by
 * the edit flag and the two click listeners. setContent reads those fields only when a row is
 * added, so setIsEdit, setIncreaseClick and setSelectClick must come before the rows they should
 * affect. The getters read rows back by child index and expect each row to be a ViewGroup whose
 * second child holds the value.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldabex.gallery.R;
import com.weldabex.gallery.utils.Log;

public class ContactItemGroup extends LinearLayout {
    /**
     * TYPE_INCREASE and TYPE_EDITTEXT inflate the same layout, and only TYPE_INCREASE shows the
     * add button. getChildType returns these values from the tag.
     */
    public static final int TYPE_INCREASE = 0;
    public static final int TYPE_EDITTEXT = 1;
    public static final int TYPE_SELECT = 2;
    
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams mLayoutParams;
    private View.OnClickListener mIncreaseClick;
    private View.OnClickListener mSelectClick;
    
    /**
     * Changing this later does not restyle rows already added.
     */
    private boolean mIsEdit;
    
    public ContactItemGroup(Context context) {
        this(context, null);
    }
    
    public ContactItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // items use a fixed width
        mLayoutParams = new LinearLayout.LayoutParams(430, LayoutParams.WRAP_CONTENT);
    }
    
    public void setIsEdit(boolean value) {
        this.mIsEdit = value;
    }
    
    /**
     * Types other than the three constants are silently ignored. The index goes straight to
     * ViewGroup.addView, where -1 appends at the end.
     */
    public void addItemByType(int type, String title, String value, int id, int index) {
        switch (type) {
        case TYPE_INCREASE:
        case TYPE_EDITTEXT:
            this.addIncreaseView(type, title, value, id, index);
            break;
        case TYPE_SELECT:
            this.addSelectView(type, title, value, id, index);
            break;
        default:
            break;
        }
    }
    
    private View addSelectView(int type, String title, String value, int id, int index) {
        View view = mInflater.inflate(R.layout.item_type_selection, null);
        setContent(type, view, title, id, value);
        this.addView(view, index, mLayoutParams);
        return view;
    }
    
    
    private View addIncreaseView(int type, String title, String value, int id, int index) {
        View view = mInflater.inflate(R.layout.item_type_increase, null);
        setContent(type, view, title, id, value);
        this.addView(view, index, mLayoutParams);
        return view;
    }
    
    /**
     * Each lookup can return null because the two layouts hold different children, so only the
     * views that are present get filled. The caller's id replaces the EditText's own id, which is
     * what getChildId later reads when the EditText is the row's second child.
     */
    private void setContent(int type, View view, String title, int id, String value) {
        view.setTag(type);
        TextView titleView = (TextView)view.findViewById(R.id.itemTitle);
        EditText editView = (EditText)view.findViewById(R.id.itemValue);
        Button selectView = (Button)view.findViewById(R.id.itemSelect);
        if(type == TYPE_INCREASE) {
            final Button addView = (Button)view.findViewById(R.id.itemAdd);
            if(addView != null) {
                // INVISIBLE keeps the button's space, so rows line up the same in both modes.
                addView.setVisibility(mIsEdit ? View.VISIBLE : View.INVISIBLE);
                if(mIsEdit && mIncreaseClick != null) {
                    addView.setOnClickListener(mIncreaseClick);
                }
            }
        }
        
        if(titleView != null) {
            titleView.setText(title);
        }
        
        if(editView != null) {
            editView.setId(id);
            editView.setText(value);
            editView.setFocusable(mIsEdit);
            editView.setFocusableInTouchMode(mIsEdit);
            editView.setClickable(mIsEdit);
            Drawable background = null;
            // A null background in view mode removes the input frame, so the field reads as plain
            // text.
            background = (mIsEdit) ? getResources().getDrawable(R.drawable.sms_input_01) : null;
            editView.setBackgroundDrawable(background);
        }
        
        if(selectView != null) {
            selectView.setText(value);
            if(mIsEdit && mSelectClick != null) {
                Log.debug("ContactDetailActivity", "selectView.setOnClickListener(mSelectClick)");
                selectView.setOnClickListener(mSelectClick);
            }
            Drawable background = null;
            background = (mIsEdit) ? getResources().getDrawable(R.drawable.sms_input_01) : null;
            selectView.setBackgroundDrawable(background);
        }
    }
    
    /**
     * Returns the text of the row's second child when it is a TextView (Button included) and null
     * otherwise. The index must name an existing child that is a ViewGroup.
     */
    public String getChildValue(int index) {
        ViewGroup itemView =  (ViewGroup) this.getChildAt(index);
        View desView = itemView.getChildAt(1);
        if(desView instanceof TextView) {
            return ((TextView)desView).getText().toString();
        } else if(desView instanceof Button) {
            return ((Button)desView).getText().toString();
        } else {
            return null;
        }
    }
    
    public String getChildTitle(int index) {
        View item = this.getChildAt(index);
        TextView title = (TextView)item.findViewById(R.id.itemTitle);
        if(title != null) {
            return title.getText().toString();
        } else {
            return null;
        }
    }
    
    /**
     * findViewById returns the first match in the tree, so only the first select row's button is
     * relabelled.
     */
    public void updateGroupName(String name) {
        Button selectView = (Button)this.findViewById(R.id.itemSelect);
        if(selectView != null) {
            selectView.setText(name);
        }
    }
    
    public int getChildType(int index) {
        View item = this.getChildAt(index);
        // -1 marks a child that carries no tag, such as one added other than through
        // addItemByType.
        return item.getTag() != null ? (Integer) item.getTag() : -1;
    }
    
    public int getChildId(int index) {
        // Reads the id of the row's second child. For rows built here, that is the id given to
        // addItemByType when the EditText sits in that slot.
        ViewGroup itemView = (ViewGroup)this.getChildAt(index);
        View item = itemView.getChildAt(1);
        return item.getId();
    }
    
    /**
     * Only the first row is checked, so add buttons in later rows keep their visibility.
     */
    public void hideIncreaseBtn() {
        View itemView = this.getChildAt(0);
        final Button view = (Button)itemView.findViewById(R.id.itemAdd);
        if(view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Applied only to TYPE_INCREASE rows added afterwards, and only in edit mode.
     */
    public void  setIncreaseClick(View.OnClickListener click) {
        this.mIncreaseClick = click;
    }
    
    public void  setSelectClick(View.OnClickListener click) {
        this.mSelectClick = click;
    }
    
}
