/*
 * A bottom bar for the document detail page with two rows: a normal row and a selection row, of
 * which setType shows one and hides the other. The constructor inflates the layout and starts in
 * NORMAL mode. Callers then attach a click listener to each action button through the setters,
 * which look the button up by id in the inflated tree. As a SelectableHost.SelectionListener, it
 * receives setSelectNavigationActive and restyles the three selection-row tabs as opaque or faded.
 */
package com.tencent.ep.dococr.impl.page.docdetail.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import appcontext.AppContextHolder;
import fo.SelectableHost;

/**
 * 文档目录底部操作项
 */
public class DocDetailBottomNavigation extends FrameLayout implements SelectableHost.SelectionListener {

    /**
     * Kept for resource lookups in applyTabStyle; the layout inflater comes from AppContextHolder
     * instead.
     */
    private final Context context;
    /**
     * Set from inflate with attachToRoot true, so it is this view itself; the listener setters
     * search from here.
     */
    private View rootView;
    private LinearLayout normalLayout;
    private LinearLayout selectLayout;

    /**
     * Icon and text of each selection-row tab are restyled together as a pair by
     * setSelectNavigationActive.
     */
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageView thirdTabIcon;

    private TextView firstTabText;
    private TextView secondTabText;
    private TextView thirdTabText;

    public DocDetailBottomNavigation(@NonNull Context context) {
        this(context, null);
    }

    public DocDetailBottomNavigation(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so the layout is inflated and NORMAL mode applied
     * whichever constructor runs.
     */
    public DocDetailBottomNavigation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 批量保存点击事件
     * @param listener OnClickListener
     */
    public void setOnSaveBatchesListener(OnClickListener listener) {
        // The button is looked up on every call, and a second call replaces the earlier listener.
        rootView.findViewById(R.id.saveBatches).setOnClickListener(listener);
    }

    /**
     * 转换成pdf点击事件
     * @param listener OnClickListener
     */
    public void setOnToPdfListener(OnClickListener listener) {
        rootView.findViewById(R.id.toPdf).setOnClickListener(listener);
    }

    /**
     * 转换成word点击事件
     * @param listener OnClickListener
     */
    public void setOnToWordListener(OnClickListener listener) {
        rootView.findViewById(R.id.toWord).setOnClickListener(listener);

    }

    /**
     * 分享全部点击事件
     * @param listener OnClickListener
     */
    public void setOnShareAllListener(OnClickListener listener) {
        rootView.findViewById(R.id.shareAll).setOnClickListener(listener);
    }

    /**
     * 编辑中底部"下载所选"点击事件
     * @param listener OnClickListener
     */
    public void setOnDownloadSelectedListener(OnClickListener listener) {
        rootView.findViewById(R.id.downloadSelected).setOnClickListener(listener);
    }

    /**
     * 编辑中底部"删除所选"点击事件
     * @param listener OnClickListener
     */
    public void setOnDeleteSelectedListener(OnClickListener listener) {
        rootView.findViewById(R.id.deleteSelected).setOnClickListener(listener);
    }

    /**
     * 编辑中底部"分享所选"点击事件
     * @param listener OnClickListener
     */

    public void setOnShareSelectedListener(OnClickListener listener) {
        rootView.findViewById(R.id.shareSelected).setOnClickListener(listener);
    }

    /**
     * A null mode throws NullPointerException in the switch; the null checks only guard against a
     * row id absent from the inflated layout.
     */
    public void setType(NavigationMode mode) {
        switch (mode) {
            case NORMAL:
                if (null != normalLayout) {
                    normalLayout.setVisibility(VISIBLE);
                }
                if (null != selectLayout) {
                    selectLayout.setVisibility(GONE);
                }
                break;
            case SELECT:
                if (null != normalLayout) {
                    normalLayout.setVisibility(GONE);
                }
                if (null != selectLayout) {
                    selectLayout.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setSelectNavigationActive(boolean active) {
        // Every tab gets the same active flag, so the three tabs always switch between opaque and
        // faded together.
        applyTabStyle(firstTabText, firstTabIcon, R.color.firstTabIcon, active);
        applyTabStyle(secondTabText, secondTabIcon, R.color.secondTabIcon, active);
        applyTabStyle(thirdTabText, thirdTabIcon, R.color.thirdTabIcon, active);
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout as a child of this FrameLayout, so
        // findViewById below searches that child tree.
        rootView = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.docDetailBottomNavigation, this, true);
        normalLayout = findViewById(R.id.normalNavigation);
        selectLayout = findViewById(R.id.selectNavigation);

        firstTabIcon = findViewById(R.id.selectFirstTabIcon);
        secondTabIcon = findViewById(R.id.selectSecondTabIcon);
        thirdTabIcon = findViewById(R.id.selectThirdTabIcon);

        firstTabText = findViewById(R.id.selectFirstTabText);
        secondTabText = findViewById(R.id.selectSecondTabText);
        thirdTabText = findViewById(R.id.selectThirdTabText);

        // Starting in NORMAL keeps the selection row hidden until a caller switches to SELECT.
        setType(NavigationMode.NORMAL);
    }

    /**
     * Active text is 0xFF444444, fully opaque; inactive keeps the same grey with alpha 0x4D, which
     * is 77 of 255, about 30 percent.
     */
    private void applyTabStyle(TextView textView, ImageView imageView, int resId, boolean rightNav) {
        textView.setTextColor(rightNav ? 0xFF444444 : 0x4D444444);

        // The color resource id is loaded as a drawable, so it can be faded with setAlpha before
        // being set on the icon.
        Drawable drawable = context.getResources().getDrawable(resId);
        // 未激活时图标半透明
        drawable.setAlpha(rightNav ? 0xFF : 0x4D);
        imageView.setImageDrawable(drawable);
    }

    /**
     * NORMAL shows the normal row and SELECT shows the selection row, as applied in setType.
     */
    public enum NavigationMode {
        NORMAL,
        SELECT
    }

}
