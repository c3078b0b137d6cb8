/*
 * Implements a banner row with an icon, a one-line description, a close control and a red dot,
 * inflated from a layout into this FrameLayout. All constructors chain to the three-argument one,
 * which inflates the layout, finds the child views and reads the miuiStyle attribute. When
 * miuiStyle is true, the text colour and drawables are swapped, and both setIcon overloads ignore
 * later calls, so the alternate icon stays in place. AnnouncementController fills the banner
 * through setDesc, setIcon and setReddotVisible, and the close container takes its listener
 * through setCloseClickListener.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

/**
 * 主界面滚动头部View
 */

public class AnnounceView extends FrameLayout {

    private ImageView iconView;
    private TextView descView;
    private ImageView closeIconView;
    private ViewGroup closeContainer;
    private View redDotView;
    private View backgroundView;
    /**
     * Read once from XML in initViews. When true, both setIcon overloads return early so the
     * drawable chosen there is kept.
     */
    private boolean miuiStyle = false;

    public AnnounceView(@NonNull Context context) {
        this(context, null);
    }

    public AnnounceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnounceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Passing this view with attach set to true makes inflate return this FrameLayout itself,
        // so the later findViewById calls on this find the same children as those on contentView.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sync_main_announcement_layout, this, true);
        iconView = (ImageView) contentView.findViewById(R.id.sync_main_icon);
        descView = (TextView) contentView.findViewById(R.id.sync_main_wording);
        closeIconView = (ImageView) contentView.findViewById(R.id.sync_main_x);
        closeContainer = (ViewGroup) contentView.findViewById(R.id.sync_main_x_fl);
        redDotView = findViewById(R.id.reddot);
        backgroundView = findViewById(R.id.sync_main_vg);
        // The attribute must be read before the styling branch below. After recycle the TypedArray
        // must not be touched again.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AnnounceView);
        miuiStyle = array.getBoolean(R.styleable.AnnounceView_miuiStyle, false);
        array.recycle();
        if (miuiStyle) {
            descView.setTextColor(getResources().getColor(R.color.black));
            closeIconView.setImageDrawable(getResources().getDrawable(R.drawable.syncinit_arrow));
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.miui_hint));
            backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_main_announce_drawable_miui));
        }
    }

    /**
     * Each call with true reports a count again. Hiding uses INVISIBLE, so the dot keeps its
     * layout space and the row does not shift.
     */
    public void setReddotVisible(boolean visible) {
        FileLog.logInfo(toString(), "setReddotVisible "+visible);
        if (visible) {
            SoftUseUploadController.reportCount(34844, false);
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(INVISIBLE);
        }
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeContainer.setOnClickListener(listener);
    }

    /**
     * Glide is bound to the application context rather than this view's host. Exceptions thrown
     * while starting the request are only logged, and the previous image stays.
     */
    public void setIcon(@NonNull String icon) {
        if (miuiStyle) {
            return;
        }
        try {
            Glide.with(AppContext.context).load(icon).into(iconView);
        } catch (Exception ex) {
            FileLog.logError(toString(), ex.toString());
        }
    }

    public void setIcon(@NonNull int icon) {
        if (miuiStyle) {
            return;
        }

        try {
            iconView.setImageResource(icon);
        } catch (Exception ex) {
            FileLog.logError(toString(), ex.toString());
        }
    }

    public void setDesc(@NonNull String desc) {
        descView.setText(desc);
    }

    /**
     * GONE takes the icon out of layout, unlike the red dot, which is only made INVISIBLE.
     */
    public void setCloseIconVisible(boolean isVisible) {
        closeIconView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public TextView getDescView() {
        return descView;
    }

    public ImageView getIconView() {
        return iconView;
    }
}
