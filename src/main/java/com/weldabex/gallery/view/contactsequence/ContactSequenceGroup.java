/*
 * Shows a list of contacts as a wrapping set of button chips and keeps that list in step with
 * removals and typed-in numbers. Each child is a ContactSequenceItem tagged with a copy of its
 * Contact, and its button is tagged with the child's index. Measuring also places the children, so
 * onLayout does nothing. A click on a chip reaches remove, which drops that child, renumbers the
 * rest and tells the outer listener. A Handler message holding typed text adds a new chip when the
 * text is a phone number.
 */
package com.weldabex.gallery.view.contactsequence;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.weldabex.gallery.R;
import com.weldabex.gallery.activity.SelectContactActivity;
import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactSequenceGroup extends ViewGroup implements OnRemoveListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "ContactSequenceGroup";
	private int mTextSize;
	private int mTextColor;
	
	/**
	 * Messages with what EDIT_MSG carry the typed text as a CharSequence in obj.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EDIT_MSG:
				CharSequence s = (CharSequence) msg.obj;
				String number = s.toString();
				// Only phone numbers are accepted. A number becomes a contact with id "-1" and an
				// empty name, so its chip shows the phone. It is then added to the chips, to the
				// activity's static list and to the add callback. setAddCallBack must be called
				// first, or this line throws a NullPointerException.
				if (StringUtil.isPhoneNum(number)) {
					Contact contactInfo = new Contact();
					contactInfo.setContactId("-1");
					contactInfo.setDisplayName("");
					contactInfo.setHomePhone(number);
					addOneItem(contactInfo);
					SelectContactActivity.contactsModesList.add(contactInfo);
					mAddCallBack.handleContactAddData(contactInfo);
				} else {
					// Tells the user the input is not a mobile phone number.
					Toast.makeText(getContext(), "您输入的不是手机号码!", 200).show();
				}
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * Outer listener, told only after a chip has been removed and the rest renumbered.
	 */
	private OnRemoveListener mlistener;
	private ContactAddCallBackData mAddCallBack;
	private static final int EDIT_MSG = 101;
	
	public void setOnRemoveListener(OnRemoveListener listener){
		mlistener = listener;
	}

	public ContactSequenceGroup(Context context) {
		this(context, null);
	}

	public ContactSequenceGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactSequenceGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.contactSequence);
		// Index 1 is the text size and index 0 the color; falls back to 14 scaled pixels and white.
		mTextSize = a.getDimensionPixelSize(R.styleable.contactSequence_contactSequenceTextSize, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mTextColor = a.getColor(R.styleable.contactSequence_contactSequenceTextColor, getResources().getColor(R.color.white));
		a.recycle();
	}

	/**
	 * Positions are numbered from 0, so they match child indexes only when the group starts empty,
	 * as after clearAll. remove relies on that match.
	 */
	public void pushData(List<Contact> list) {
		for (int i = 0, size = list.size(); i < size; i++) {
			addContactSequenceItem(i, list.get(i));
		}
	}

	/**
	 * Returns the Contact copies kept in the child tags, in display order. An empty group gives an
	 * empty list.
	 */
	public ArrayList<Contact> getAllContact() {
		ArrayList<Contact> arraylist = new ArrayList<Contact>();
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			ContactSequenceItem child = (ContactSequenceItem) getChildAt(i);
			Contact contactInfo = (Contact) child.getTag();
			arraylist.add(contactInfo);
		}
		return arraylist;
	}

	public void clearAll() {
		removeAllViews();
	}

	/**
	 * The position equals the current child count, so the new button's tag is the index the child
	 * gets.
	 */
	public void addOneItem(Contact contactInfo) {
		int childCount = getChildCount();
		addContactSequenceItem(childCount, contactInfo);
	}

	public int getItemCount() {
		return getChildCount();
	}

	/**
	 * super runs first because getParentHeight reads getMeasuredWidth to decide where rows wrap.
	 * The height is then replaced by what the rows need.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureHeight = getParentHeight();
		setMeasuredDimension(getMeasuredWidth(), measureHeight);
	}

	/**
	 * Left empty because getParentHeight already calls layout on every child during onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	// Places children left to right, wrapping to a new row when a child
	// overflows the width, and returns the height needed for all rows.
	private int getParentHeight() {
		int start = this.getPaddingLeft();
		int top = this.getPaddingTop();
		int right = this.getPaddingRight();
		int bottom = this.getPaddingBottom();
		int width = 0;
		int height = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			View childview = getChildAt(i);
			// Spec 0 means UNSPECIFIED, so each child takes its natural size.
			childview.measure(0, 0);
			int itemWidth = childview.getMeasuredWidth();
			int itemHeight = childview.getMeasuredHeight();
			width = start + itemWidth;
			height = top + itemHeight;
			childview.layout(start, top, width, height);
			// Wraps when the child reaches the right padding; an exact fit also wraps. Example:
			// width 300, padding 10, chips 120 wide. The first chip spans 10..130 and the second
			// 130..250. The third would end at 370, so it moves to 10..130 on the next row. That
			// row's top is the wrapped child's first bottom plus a tenth of its height: with
			// height 50 and top padding 10, the new top is 60+5=65. A chip that fits no row still
			// wraps, even as the first child.
			if (width + right >= getMeasuredWidth()) {
				start = this.getPaddingLeft();
				top = height + itemHeight / 10;
				width = start + itemWidth;
				height = top + itemHeight;
				childview.layout(start, top, width, height);
			}
			start = width;
		}
		// This is the last child's bottom plus bottom padding. With no children it is just the
		// bottom padding.
		return height + bottom;
	}

	/**
	 * view is the Button passed by ContactSequenceItem.onClick. Its Integer tag is the child
	 * index, so any other view type fails the casts.
	 */
	@Override
	public void remove(View view) {
		Button btn = (Button) view;
		int position = (Integer) btn.getTag();
		if (position >= 0) {
			removeViewAt(position);
			// Removal shifts later children down one index, so they are renumbered. Removing tag 1
			// of 0,1,2 leaves the old 2 at index 1, and its tag is reset to 1.
			refreshView();
			if (mlistener != null) {
				mlistener.remove(view);
			}
		}
	}

	private void refreshView() {
		for (int i = 0; i < getChildCount(); i++) {
			ContactSequenceItem contactSequenceItem = (ContactSequenceItem) getChildAt(i);
			Button contentView = contactSequenceItem.getContentView();
			contentView.setTag(i);
		}
		postInvalidate();
	}

	private void addContactSequenceItem(int position, Contact contactInfo) {
		Log.info(TAG, "tag= "+position);
		ContactSequenceItem text = new ContactSequenceItem(getContext());

		String name = contactInfo.getDisplayName();
		// With a null name the button gets no text. A blank name falls back to the home phone.
		if (name != null) {
			if (TextUtils.isEmpty(name.toString().trim())) {
				text.setContentViewText(contactInfo.getHomePhone());
			} else {
				text.setContentViewText(name);
			}
		}
		text.setContentViewPosition(position);

		text.setContentTextSize(mTextSize);
		text.setContentTextColor(mTextColor);
		text.setOnRemoveListener(this);
		text.setFocusable(false);
		text.clearFocus();
		text.setFocusableInTouchMode(false);

		// Only the id, display name and home phone are copied. The tag is independent of the
		// caller's object, and getAllContact returns these copies.
		Contact contactCopy = new Contact();
		contactCopy.setContactId(contactInfo.getContactId());
		contactCopy.setDisplayName(contactInfo.getDisplayName());
		contactCopy.setHomePhone(contactInfo.getHomePhone());

		text.setTag(contactCopy);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(text, layoutParams);
	}

	public void setAddCallBack(ContactAddCallBackData cb) {
		mAddCallBack = cb;
	}
	
	/**
	 * Receives each contact the Handler creates from a typed phone number.
	 */
	public interface ContactAddCallBackData{
		public void handleContactAddData(Contact contact);
	}
}
