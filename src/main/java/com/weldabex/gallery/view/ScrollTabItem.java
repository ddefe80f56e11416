/*
 * Builds one tab for a tab strip: a narrow, wrapping text label with a small count badge laid over
 * its top-right corner. The checked state switches the label between a selected background with
 * white text and an unselected background with dark gray text. A click on an unchecked tab is only
 * reported to the single registered listener, and the tab does not change its own state, so the
 * listener must call setItemChecked. onMeasure caches both children's sizes in fields that
 * onLayout reads, so layout depends on a measure pass having run first.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldabex.gallery.R;

public class ScrollTabItem extends ViewGroup {

    private final String TAG = "ScrollTabItem";

    private final boolean DEBUG = false;

    /**
     * Label backgrounds for the checked and unchecked states, loaded once in initView and swapped
     * by setItemChecked.
     */
    private Drawable mMainPressOn;

    private Drawable mMainPressOff;

    private Drawable mCountBg;

    private TextView mMainTextView;

    private TextView mCountTextView;

    /**
     * Only stored and returned here; nothing in this view reads it for drawing or input.
     */
    private boolean mSystemGroup;

    /**
     * Child sizes cached by onMeasure for onLayout.
     */
    private int mMainMeasuredWidth;

    private int mMainMeasuredHeight;

    private int mCountMeasuredWidth;

    private int mCountMeasuredHeight;

    /**
     * Starts false to match the unselected background set in initView; setItemChecked skips work
     * when the state is unchanged, so the two must agree.
     */
    private boolean mIsChecked = false;

    private String mGroupName;

    private OnTabViewChangeListener mOnTabViewChangeListener;

    /**
     * Called with the clicked tab and its checked flag at click time.
     */
    public interface OnTabViewChangeListener {
        public void onTabViewChange(ScrollTabItem view, boolean isOn);
    }
    public ScrollTabItem(Context context) {
        super(context);
        initView(context);
    }

    public ScrollTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ScrollTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadPressDrawables(Context context) {
        mMainPressOn = context.getResources().getDrawable(R.drawable.tabbar_select);

        mMainPressOff = context.getResources().getDrawable(R.drawable.tabbar_unselect);
    }

    private void initView(Context context) {

        mCountBg = context.getResources().getDrawable(R.drawable.ic_launcher);

        loadPressDrawables(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mMainTextView = new TextView(context);
        mMainTextView.setLayoutParams(layoutParams);
        // setEms runs after setWidth and replaces its limits, so the label is one em wide and,
        // with multi-line text, wraps to about one character per line.
        mMainTextView.setWidth(1);
        mMainTextView.setTextSize(16);
        mMainTextView.setEms(1);
        mMainTextView.setSingleLine(false);
        mMainTextView.setPadding(15, 4, 15, 4);

        mMainTextView.setGravity(Gravity.CENTER);
        mMainTextView.setTextColor(Color.DKGRAY);

        // Unselected look at start, consistent with mIsChecked being false.
        mMainTextView.setBackgroundDrawable(mMainPressOff);
        mMainTextView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mCountTextView = new TextView(context);
        mCountTextView.setLayoutParams(layoutParams2);
        mCountTextView.setGravity(Gravity.CENTER);
        mCountTextView.setTextColor(Color.WHITE);
        mCountTextView.setTextSize(12);
        // The badge stays hidden until setCountTextVisibility shows it; setCountText can hide it
        // but never shows it.
        mCountTextView.setVisibility(View.INVISIBLE);

        // Children are drawn in the order added, so adding the badge second puts it on top of the
        // label.
        addView(mMainTextView);
        addView(mCountTextView);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a tab that is already checked does nothing; for an unchecked tab
                // mIsChecked is false when passed on.
                if (!isChecked()) {
                    if (mOnTabViewChangeListener != null) {
                        mOnTabViewChangeListener.onTabViewChange(ScrollTabItem.this,
                                mIsChecked);
                    }
                }
            }
        });
    }

    public void setOnTabViewChangeListener(OnTabViewChangeListener listener) {
        mOnTabViewChangeListener = listener;
    }

    public void setItemChecked(boolean isChecked) {
        // When the state is unchanged, any color set by setItemTextColor is kept.
        if (mIsChecked != isChecked) {
            this.mIsChecked = isChecked;
            if (isChecked) {
                mMainTextView.setBackgroundDrawable(mMainPressOn);
                mMainTextView.setTextColor(Color.WHITE);
            } else {
                mMainTextView.setBackgroundDrawable(mMainPressOff);
                mMainTextView.setTextColor(Color.DKGRAY);
            }
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setSystemGroup(boolean mSystemGroup) {
        this.mSystemGroup = mSystemGroup;
    }

    public boolean isSystemGroup() {
        return mSystemGroup;
    }

    public void setItemText(String text) {
        if (text == null) {
            text = "";
        }
        // A longer text is cut to its first five characters plus a newline; for example,
        // "Favorites" (9 characters) becomes "Favor\n".
        if (text.length() > 5) {
            text = text.substring(0, 5) + "\n";
        }
        mMainTextView.setText(text);
    }

    public void setGroupId(String id) {
        // The group id is held as the label's tag, and getGroupId casts it back, so it must be a
        // String or null.
        mMainTextView.setTag(id);
    }

    public String getGroupId() {
        return (String) mMainTextView.getTag();
    }

    public void setItemTextColor(int color) {
        mMainTextView.setTextColor(color);
    }

    public void setItemTextSize(int size) {
        mMainTextView.setTextSize(size);
    }

    public String getItemText() {
        // Returns the shown, possibly truncated text, which can differ from the full name kept by
        // getGroupName.
        return (String) mMainTextView.getText();
    }

    public String getCountText() {
        return (String) mCountTextView.getText();
    }

    public void setCountTextVisibility(int visibility) {
        mCountTextView.setVisibility(visibility);
    }

    public int getCountTextVisibility() {
        return mCountTextView.getVisibility();
    }

    public void setCountText(int count) {
        mCountTextView.setText(String.valueOf(count));

        // Zero or a negative count hides the badge, but a positive count leaves visibility as it
        // was.
        if (count <= 0) {
            mCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The children are measured first within the parent's specs, then the tab takes the main
     * label's size as far as the specs allow, and the badge must fit inside it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are measured against this view's incoming specs, with measureChild
        // subtracting this view's padding.
        measureChild(mMainTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mCountTextView, widthMeasureSpec, heightMeasureSpec);

        mMainMeasuredWidth = mMainTextView.getMeasuredWidth();
        mMainMeasuredHeight = mMainTextView.getMeasuredHeight();

        mCountMeasuredWidth = mCountTextView.getMeasuredWidth();
        mCountMeasuredHeight = mCountTextView.getMeasuredHeight();

        // Only the label's size counts here; for example, a label 60 px wide under an AT_MOST 40
        // spec gives a tab 40 px wide, and under an EXACTLY 100 spec gives 100 px.
        this.setMeasuredDimension(resolveSize(mMainMeasuredWidth, widthMeasureSpec),
                resolveSize(mMainMeasuredHeight, heightMeasureSpec));
    }

    /**
     * The badge keeps its own size in the label's top-right corner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The label uses its own measured size, not r - l and b - t, so it can be smaller or
        // larger than the tab's resolved size.
        mMainTextView.layout(0, 0, mMainMeasuredWidth, mMainMeasuredHeight);
        // Example: label 48 px wide, badge 20×16 gives badge bounds left 28, top 0, right 48,
        // bottom 16; a badge wider than the label gets a negative left edge.
        mCountTextView.layout(mMainMeasuredWidth - mCountMeasuredWidth, 0,
                mMainMeasuredWidth, mCountMeasuredHeight);
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }
}
