package com.weldabex.gallery.view.contactsequence;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 收件人列表外层的滚动框
 */
public class AutoScrollView extends ScrollView {

	/**
	 * Only the XML constructor exists, so it can be inflated but adds no behaviour.
	 */
	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
