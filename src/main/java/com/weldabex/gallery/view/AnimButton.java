/*
 * A button that, once given a target view, hides it and then on each click swaps its own label and
 * background by the target's current visibility and starts an ExpandAnimation on the target.
 * Clicks do nothing until setAnimView has been called.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.weldabex.gallery.R;
import com.weldabex.gallery.animation.ExpandAnimation;

public class AnimButton extends Button implements View.OnClickListener {

	private Context mContext;
	
	private View mAnimView;
	
	public AnimButton(Context context) {
		super(context);
		init(context);
	}
	public AnimButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public AnimButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.mContext = context;
		this.setText("");
		this.setBackgroundResource(R.drawable.topbar_lbtn_bg);
		this.setOnClickListener(this);
	}
	
	/**
	 * A visible target is hidden at once, so the next click takes the hidden branch in switchView
	 * and shows the second label and background.
	 */
	public void setAnimView(View view) {
		this.mAnimView = view;
		if(mAnimView.getVisibility() == View.VISIBLE) {
			mAnimView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mAnimView != null) {
			switchView(v);
		}
	}
	
	private void switchView(View v) {
		// The visibility is read before the animation starts. A visible target gets the empty
		// label and the left background, and a hidden one gets the other pair.
		if(mAnimView.getVisibility() == View.VISIBLE) {
			setText("");
			setBackgroundResource(R.drawable.topbar_lbtn_bg);
		} else {
			setText("收起");
			setBackgroundResource(R.drawable.topbar_rbtn_bg);
		}
		if(mAnimView != null) {
			ExpandAnimation ani = new ExpandAnimation(mContext);
			ani.startAnim(mAnimView);
		}
	}
}
