/*
 * A chip with a single-line button showing the contact text, followed by an empty white TextView.
 * ContactSequenceGroup sets the button's text, pixel size, color and index tag after construction.
 * A click hands the button itself, not this layout, to the remove listener, which reads the
 * button's tag as the child index.
 */
package com.weldabex.gallery.view.contactsequence;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldabex.gallery.R;

public class ContactSequenceItem extends LinearLayout implements OnClickListener{

	private static final String TAG = "ContactSequenceItem";
	private static final boolean DEBUG = false;
	/**
	 * Created in initView, so it is set before any setter runs. Its tag holds the chip's index in
	 * the group.
	 */
	private Button mContentView;
	private OnRemoveListener mlistener;
	
	public void setOnRemoveListener(OnRemoveListener listener){
		mlistener = listener;
	}

	public ContactSequenceItem(Context context) {
		this(context, null);
	}

	public ContactSequenceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context){
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		mContentView = new Button(context);
		mContentView.setLayoutParams(lp1);
		mContentView.setOnClickListener(this);
		// Equals TruncateAt.MIDDLE, so long text is cut in the middle with an ellipsis.
		mContentView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		mContentView.setSingleLine(true);
		mContentView.setBackgroundResource(R.drawable.shape_block_3);
		addView(mContentView);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// Second child with no text, placed after the button with right and centered-vertical
		// gravity.
		TextView x = new TextView(context);
		x.setLayoutParams(lp3);
		x.setText("");
		x.setPadding(1, 0, 0, 1);
		x.setTextColor(Color.WHITE);
		addView(x);
	}

	public Button getContentView() {
		return mContentView;
	}

	public void setContentViewText(String text) {
		if (mContentView != null) {
			mContentView.setText(text);
		}
	}

	public String getContentViewText() {
		return mContentView == null ? null : (String) mContentView.getText();
	}

	public void setContentTextColor(int color){
		mContentView.setTextColor(color);
	}
	
	public void setContentTextSize(int size){
		// Size is in pixels, as the group passes it.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * The group's remove reads this tag back as the child index, and its refreshView rewrites it
	 * after a removal.
	 */
	public void setContentViewPosition(int pos){
		mContentView.setTag(pos);
	}
	
	@Override
	public void onClick(View v) {
		if (mlistener != null) {
			// Passes v, the button, because the group reads the index from the button's tag.
			mlistener.remove(v);
		}
	}
}
