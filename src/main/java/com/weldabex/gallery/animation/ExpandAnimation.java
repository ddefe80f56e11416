package com.weldabex.gallery.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.weldabex.gallery.R;

/**
 * Toggles a view between GONE and VISIBLE using the slide-up in/out animations loaded from the
 * given context.
 */
public class ExpandAnimation {

	private Context mContext;

	public ExpandAnimation(Context context) {
		this.mContext = context;
	}

	/**
	 * Shows the view with a slide-up animation if it is gone, otherwise hides it.
	 */
	public void startAnim(View view) {
		int inAnimId = R.anim.more_slide_up_in;
		int outAnimId = R.anim.more_slide_up_out;
		if (view != null && view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext,
					inAnimId);
			// Cancels any animation still running on the view, so the slide-in starts cleanly even
			// if a slide-out is in progress.
			view.clearAnimation();
			view.startAnimation(animation);
		} else {
			// A null, INVISIBLE or already VISIBLE view goes here; hideView acts only on a VISIBLE
			// one.
			hideView(view, outAnimId);
		}

	}

	/**
	 * Plays the given animation on a visible view and sets it to GONE when finished.
	 */
	public void hideView(final View view, final int outAnimId) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(mContext,
					outAnimId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is set to GONE only after the out animation ends, so it stays drawn
					// while sliding out.
					view.setVisibility(View.GONE);
				}
			});

			// Dropping a pending in-animation keeps its end state from fighting this one.
			view.clearAnimation();
			view.startAnimation(animation);
		}
	}
}
