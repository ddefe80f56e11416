package com.weldabex.gallery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldabex.gallery.R;

/**
 * 可拖到标签指示上的项，放下后指示显示它的图标和名称（子控件 icon、title）
 */
public class GragGroup extends RelativeLayout implements DragSource {

	public GragGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable getIconDrawable() {
		// The item's layout must contain children with ids icon and title, or these getters throw.
		return ((ImageView) findViewById(R.id.icon)).getDrawable();
	}

	public CharSequence getTitleLabel() {
		return ((TextView) findViewById(R.id.title)).getText();
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		// The drop target is made visible again whether or not the drop succeeded.
		if (target.getVisibility() != View.VISIBLE) {
			target.setVisibility(View.VISIBLE);
		}
	}
}
