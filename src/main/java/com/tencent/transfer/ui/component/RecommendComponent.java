/*
 * A card-style RelativeLayout that inflates its own layout when it is built, keeps references to
 * its title, description, icon and button views, and lets callers change the description text.
 * Each constructor calls initViews right after the superclass constructor, so the child references
 * exist before any caller can use them; if inflation fails they stay null and setDescription does
 * nothing.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 推荐卡片
 * 
 */
public class RecommendComponent extends RelativeLayout {

    /**
     * log tag
     */
    private final String TAG = "RecommendComponent";

    /**
     * 标题描述
     */
    private TextView titleView;

    /**
     * 内容描述
     */
    private TextView descriptionView;

    /**
     * 图标
     */
    private ImageView iconView;

    /**
     * 按钮操作
     */
    private Button actionButton;

    /**
     * 根视图
     */
    private View contentView;

    public RecommendComponent(Context context) {
        super(context);
        initViews();
    }

    public RecommendComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecommendComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            // With attachToRoot set to true, the layout's views are added to this component and
            // the returned view is this component itself, so the lookups below search its new
            // children.
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_component, this, true);
            if (contentView != null) {
                titleView = (TextView) contentView.findViewById(R.id.recommend_title);
                descriptionView = (TextView) contentView.findViewById(R.id.recommend_description);
                iconView = (ImageView) contentView.findViewById(R.id.recommend_icon);
                actionButton = (Button) contentView.findViewById(R.id.recommend_button);
            }
        } catch (Exception e) {
            // A failure is logged rather than thrown, which leaves the component empty instead of
            // failing the layout that contains it.
            Log.e(TAG, "initViews failed", e);
        }

    }

    /**
     * 设置描述
     *
     * @param text 文本
     */
    public void setDescription(String text) {
        // Null text is ignored rather than clearing the view, and the view check covers the case
        // where initViews failed.
        if (text != null && descriptionView != null) {
            descriptionView.setText(text);
        }
    }

}
