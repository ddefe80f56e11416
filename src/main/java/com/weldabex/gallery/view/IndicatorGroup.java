/*
 * A tab indicator that is both a drop target and a drag source, drawing its icon and title from
 * the TabHost.TabSpec passed to setTabSpec. The child views are looked up when the view is
 * attached, and setView reads the spec right then, so setTabSpec must come before attach. While a
 * drag hovers, the highlight drawable replaces the background, and leaving restores mBackground or
 * clears it. A drop copies the source's icon and label into this indicator's views but not into
 * its spec. When a drag from this indicator ends, it redraws itself from its own spec.
 */
package com.weldabex.gallery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldabex.gallery.R;

public class IndicatorGroup extends RelativeLayout implements DropTarget, DragSource {
    private static final String TAG = "IndicatorGroup";
    private TextView mTitle;
    private ImageView mIconView;
    /**
     * Set to R.drawable.high_light in init, and setDragHighLight replaces it.
     */
    private Drawable mDragHighLight;
    /**
     * Restored on drag exit, and null there leaves no background at all.
     */
    private Drawable mBackground;
    private TabHost.TabSpec mSpec;
    
    public void setBg(Drawable drawable) {
        this.mBackground = drawable;
    }
    
    public void setDragHighLight(Drawable drawable) {
        this.mDragHighLight = drawable;
    }
    
    public IndicatorGroup(Context context) {
        this(context, null);
    }
    public IndicatorGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public IndicatorGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        this.mDragHighLight = getContext().getResources().getDrawable(R.drawable.high_light);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // Children are looked up after attach because the inflated layout adds them only after
        // construction.
        super.onAttachedToWindow();
        mIconView = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        setView();
    }
    
    /**
     * Fills the icon and title from the tab spec.
     */
    private void setView() {
        // A null icon or an empty label leaves the current content in place rather than clearing
        // it.
        if(mIconView != null && mSpec.getIcon() != null) {
            mIconView.setImageDrawable(mSpec.getIcon());
        }
        if(mTitle != null && !TextUtils.isEmpty(mSpec.getLabel())) {
            mTitle.setText(mSpec.getLabel());
        }
    }
    
    public ImageView getIconView() {
        return this.mIconView;
    }
    
    public TextView getTitleView() {
        return this.mTitle;
    }
    
    public void setIconView(Drawable drawable) {
        // The spec is updated as well, so a later setView keeps the new icon. This requires the
        // view to be attached and a spec to be set.
        this.mIconView.setImageDrawable(drawable);
        this.mSpec.setIcon(drawable);
    }
    
    public Drawable getIconDrawable() {
        return this.mSpec.getIcon();
    }
    
    public CharSequence getTitleLabel() {
        return this.mSpec.getLabel();
    }
    
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        // Only the displayed views change and the spec stays as it was. Sources of any other type
        // are ignored.
        if(source instanceof GragGroup) {
            GragGroup gragGroup = (GragGroup) source;
            mIconView.setImageDrawable(gragGroup.getIconDrawable());
            mTitle.setText(gragGroup.getTitleLabel());
        } else if(source instanceof IndicatorGroup) {
            IndicatorGroup indicatorGroup = (IndicatorGroup) source;
            mIconView.setImageDrawable(indicatorGroup.getIconDrawable());
            mTitle.setText(indicatorGroup.getTitleLabel());
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        setBackgroundDrawable(mDragHighLight);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        if(mBackground != null) {
            setBackgroundDrawable(mBackground);
        } else {
            setBackgroundDrawable(null);
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        // Any source and payload is accepted, whatever the position.
        return true;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // The target is the view dropped on, and it is made visible again whether the drop
        // succeeded or not.
        if(target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
        }
        // Redraws this indicator from its own spec, so its display again matches the spec.
        setView();
    }

    @Override
    public TabHost.TabSpec getTabSpec() {
        return this.mSpec;
    }

    @Override
    public void setTabSpec(TabHost.TabSpec spec) {
        this.mSpec = spec;
    }

}
