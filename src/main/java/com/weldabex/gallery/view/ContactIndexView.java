package com.weldabex.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldabex.gallery.R;

/**
 * 联系人列表右侧的字母索引条，字母来自 fast_scroll_alphabet
 */
public class ContactIndexView extends View {
	private String mAlphabet;
	private Paint mPaint;
	private OnTouchIndexListener mListener;
	private int mCurrentIndex = -1;

	public interface OnTouchIndexListener {
		void onTouchingIndexChanged(String letter);

		void onDismissOverlay();
	}

	public ContactIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlphabet = context.getString(R.string.fast_scroll_alphabet);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.sgc_index_textsize));
	}

	public void setOnTouchIndexChangedListener(OnTouchIndexListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal share of the height. With height 270 and 27 letters a cell is
		// 10 px, and letter i is drawn at baseline 10*i + (10 + textSize)/2.
		float cell = (float) getHeight() / mAlphabet.length();
		for (int i = 0; i < mAlphabet.length(); i++) {
			canvas.drawText(mAlphabet.substring(i, i + 1), getWidth() / 2f,
					cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	/**
	 * 手指所在的字母变化时通知一次，抬起时通知隐藏浮层
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Touch height is scaled to a letter index; in that example y = 95 gives 9.5,
			// truncated to 9.
			int index = (int) (event.getY() * mAlphabet.length() / getHeight());
			// A drag can leave the view above or below, so the index is clamped to the first or
			// last letter.
			index = Math.max(0, Math.min(index, mAlphabet.length() - 1));
			// Moves within the same letter do not notify again.
			if (index != mCurrentIndex) {
				mCurrentIndex = index;
				// A listener must be set before the first touch; it is not checked for null.
				mListener.onTouchingIndexChanged(mAlphabet.substring(index, index + 1));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to -1 lets the next touch on the same letter notify again.
			mCurrentIndex = -1;
			mListener.onDismissOverlay();
			break;
		}
		// Returning true for every event keeps MOVE and UP coming after DOWN.
		return true;
	}
}
