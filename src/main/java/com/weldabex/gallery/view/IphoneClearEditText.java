/*
 * A single-line text field with a delete image pinned to its right. Styled attributes are read in
 * init, and setupViews then builds the image and the EditText from them, so init has to run first.
 * onMeasure sizes both children at their natural size. onLayout right-aligns the image at its
 * background's intrinsic size and stretches the EditText from the left margin up to the image. A
 * text watcher shows the image only while there is text. Tapping the image deletes one character,
 * and a long press clears the field.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldabex.gallery.R;
import com.weldabex.gallery.utils.Log;

public class IphoneClearEditText extends ViewGroup {

    private final String TAG = "IphoneClearEditText";

    private EditText mEdt;
    private ImageView mImg;
    private boolean mShowCursor;
    private boolean mFocusable; 
    /**
     * Background for the whole group, drawn behind the transparent EditText.
     */
    private Drawable mbg;
    private Drawable mDelDrawable;
    /**
     * Already in pixels, which is why setupViews applies it with COMPLEX_UNIT_PX.
     */
    private int mEdtTextSize;
    /**
     * 0, the default, tells setupViews to keep the EditText's own color.
     */
    private int mEdtTextColor;
    private String mEdtHint;
    private int mEdtTextMarginLeft;
    private int mEdtTextMarginTop;
    private int mDeleteButtonMarginRight;
    private int mDeletebuttonMarginTop;
    
    private int mEdiTextWidth;

    public IphoneClearEditText(Context context) {
        this(context, null);
    }
    
    public IphoneClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        setupViews(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // Margins default to 0 and both flags to true. recycle returns the TypedArray once all
        // values are copied into fields.
        TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.iphoneContactEditText);
        mbg = typeArray.getDrawable(R.styleable.iphoneContactEditText_contactEdtBg);
        mDelDrawable = typeArray.getDrawable(R.styleable.iphoneContactEditText_deleteButton);
        // Default text size is 14 scaled pixels, converted to pixels as a size from the layout is.
        mEdtTextSize = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactEdtTextSize, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        mEdtTextColor = typeArray.getColor(R.styleable.iphoneContactEditText_contactEdtTextColor, 0);
        mEdtHint = typeArray.getString(R.styleable.iphoneContactEditText_contactEdtHint);
        mEdtTextMarginLeft = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactEdtTextMarginLeft, 0);
        mEdtTextMarginTop = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactEdtTextMarginTop, 0);
        
        mDeleteButtonMarginRight = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactDeleteButtonMarginRight, 0);
        mDeletebuttonMarginTop = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactDeleteButtonMarginTop, 0);
        mEdiTextWidth = typeArray.getDimensionPixelOffset(R.styleable.iphoneContactEditText_contactWidth, 0);
        
        mFocusable = typeArray.getBoolean(R.styleable.iphoneContactEditText_focusable, true);
        mShowCursor = typeArray.getBoolean(R.styleable.iphoneContactEditText_showCursor, true);
        typeArray.recycle();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The image size comes from its background's intrinsic size rather than its measured size.
        // Without a background it stays 0 by 0 and only an error is logged.
        int mImgWidth = 0;
        int mImgHeight = 0;
        if(mImg.getBackground() != null) {
            mImgWidth = mImg.getBackground().getIntrinsicWidth();
            mImgHeight = mImg.getBackground().getIntrinsicHeight();
        } else {
            Log.error(TAG, "you should set a delete button background");
        }
        
        // layout 设置edittext 和 删除ImageView 的位置
        int mEdtTextLayoutHeight = mEdt.getMeasuredHeight();
        
        int mMeasuredWidth = getMeasuredWidth();
        // Height comes from the layout bounds, while width comes from the measured width.
        int mMeasuredHeight = b - t;
        
        Log.debug(TAG, "mMeasuredWidth " + mMeasuredWidth);
        Log.debug(TAG, "mMeasuredHeight " + mMeasuredHeight);
        
        // Worked case: width 300, height 60, a 40 by 40 image, right margin 10, top margin 0 gives
        // an image box of 250,10 to 290,50. A 48-pixel EditText with left margin 8 then spans 8,6
        // to 250,54.
        int imageLayoutL = mMeasuredWidth - mImgWidth - mDeleteButtonMarginRight;
        int imageLayoutT = (mMeasuredHeight - mImgHeight) / 2 + mDeletebuttonMarginTop;
        int imageLayoutR = imageLayoutL + mImgWidth;
        int imageLayoutB = imageLayoutT + mImgHeight;
        
        int editTextLayoutL = mEdtTextMarginLeft;
        // The EditText ends at the image's left edge even while the image is GONE, so the image's
        // space is always reserved.
        int editTextLayoutR = imageLayoutL;
        int editTextLayoutT = (mMeasuredHeight - mEdtTextLayoutHeight) / 2 + mEdtTextMarginTop;
        int editTextLayoutB = editTextLayoutT + mEdtTextLayoutHeight;
        
        mImg.layout(imageLayoutL, imageLayoutT, imageLayoutR, imageLayoutB);
        mEdt.layout(editTextLayoutL, editTextLayoutT, editTextLayoutR, editTextLayoutB);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The group's own size comes from the default ViewGroup measuring, which uses the specs
        // and its background.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A spec of 0 is UNSPECIFIED, so each child reports its natural size regardless of the
        // group. onLayout uses only the EditText's measured height.
        mEdt.measure(0, 0);
        mImg.measure(0, 0);
        Log.debug(TAG, "mEdt.getMeasuredWidth() " + mEdt.getMeasuredWidth() + " mEdt.getMeasuredHeight() = " + mEdt.getMeasuredHeight());
        Log.debug(TAG, "mImg.getMeasuredWidth() " + mImg.getMeasuredWidth() + " mImg.getMeasuredHeight() = " + mImg.getMeasuredHeight());
    }
    
    private void setupViews(Context context, AttributeSet attrs) {
        
        // The image is added first, at child index 0, and starts GONE until the watcher sees text.
        mImg = new ImageView(context);
        ViewGroup.LayoutParams lp0 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(null != mDelDrawable) {
            mImg.setBackgroundDrawable(mDelDrawable);
        }
        mImg.setVisibility(View.GONE);
        addView(mImg, lp0);
        mImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one backspace to the EditText, which removes the character before the
                // cursor or the current selection.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                mEdt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        });
        
        mImg.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                mEdt.setText("");
                // Returning true consumes the long press, so the click that would otherwise follow
                // does not delete an extra character.
                return true;
            }
        });
        
        if(null != mbg) {
            setBackgroundDrawable(mbg);
        }
        
        mEdt = new EditText(context);
        if(mEdtTextColor != 0) {
            mEdt.setTextColor(mEdtTextColor);
        }
        // A transparent background lets the group's mbg show through.
        mEdt.setBackgroundResource(android.R.color.transparent);
        mEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEdtTextSize);
        mEdt.setMaxLines(1);
        mEdt.setGravity(Gravity.CENTER_VERTICAL);
        mEdt.setHint(mEdtHint);
        mEdt.setFreezesText(true);
        mEdt.setEnabled(true);
        mEdt.setSingleLine(true);
        // mFocusable controls only focus by touch, and the field stays enabled either way.
        mEdt.setFocusableInTouchMode(mFocusable);
        mEdt.setCursorVisible(mShowCursor);
        addView(mEdt);
        // The internal watcher is added before any listener added later through
        // addTextChangedListener.
        mEdt.addTextChangedListener(new EditTextWatcher());
    }
    
    public void addTextChangedListener(TextWatcher textwatcher) {
        mEdt.addTextChangedListener(textwatcher);
    }
    
    public int getImgClearVisible() {
        return mImg.getVisibility();
    }
    
    public EditText getEditText() {
        return mEdt;
    }
    
    public ImageView getCleanImageView() {
        return mImg;
    }
    
    public void setText(String str) {
        mEdt.setText(str);
    }
    
    public String getText() {
        return mEdt.getText().toString();
    }
    
    public void setHintTextColor(int color) {
        mEdt.setHintTextColor(color);
    }
    
    public void setTextSize(float size) {
        // TextView.setTextSize(float) takes scaled pixels, unlike the pixel size applied in
        // setupViews.
        mEdt.setTextSize(size);
    }
    
    public void setTextColor(int color) {
        mEdt.setTextColor(color);
    }
    
    public void setImgPaddingRight(int paddingRight) {
        // Replaces all padding, so left, top and bottom padding become 0.
        mImg.setPadding(0, 0, paddingRight, 0);
    }
    
    public void setHint(String str) {
        mEdt.setHint(str);
    }
    
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field hides the image, which then takes no space. onLayout still keeps its
            // slot free.
            if(s.length() == 0) {
                mImg.setVisibility(View.GONE);
            } else {
                mImg.setVisibility(View.VISIBLE);
            }
        }
    }
}
