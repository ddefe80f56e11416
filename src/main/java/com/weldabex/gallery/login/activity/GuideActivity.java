package com.weldabex.gallery.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;

/**
 * 第一次运行时的引导页
 */
public class GuideActivity extends CG_BaseActivity implements OnViewChangeListener {
	private static final int[] PAGES = { R.drawable.guide_bj_1, R.drawable.guide_bj_2,
			R.drawable.guide_bj_3, R.drawable.guide_bj_4 };
	private LinearLayout mMarkLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ScrollLayout scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mMarkLayout = (LinearLayout) findViewById(R.id.llayout);
		// 每页一张图，每页在底部对应一个圆点
		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(page);
			scrollLayout.addView(image);
			ImageView mark = new ImageView(this);
			// Padding is in raw pixels, not dp.
			mark.setPadding(8, 0, 8, 0);
			mMarkLayout.addView(mark);
		}
		scrollLayout.setOnViewChangeListener(this);
		// The layout only reports a page after a swipe ends, so the first dot is lit by hand.
		OnViewChange(0);
		findViewById(R.id.rl_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Finishing keeps the back key from returning to the guide.
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int view) {
		// An index outside the dots leaves every dot unfocused.
		for (int i = 0; i < mMarkLayout.getChildCount(); i++) {
			((ImageView) mMarkLayout.getChildAt(i)).setImageResource(i == view
					? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
		}
	}
}
