/*
 * Displays one tips card: the constructors inflate the layout and make this view the click handler
 * for five children, then bindTips maps bit flags of a TipsInfo onto the visibility and content of
 * each child. Images come from two paths: the avatar goes through a GlideImageLoader, and the
 * action icon is loaded directly with Glide using a round-corner transform, both sized with the
 * shared cornerRadius. Clicks are handed to AbsTipsView.onClick, and the bound TipsInfo and click
 * listener are exposed through overridden getters. bindTips must run after construction, since
 * every view field is assigned in initViews.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.base.AbsTipsView;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.GlideImageLoader;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.RoundCornerTransform;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsInfo;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsClickListener;

import com.tencent.belnonor.R;

import util.DensityUtil;

public class TipsViewS3 extends AbsTipsView {
    private static final String TAG = "TipsViewS3";
    private View actionLayout;
    private View contentLayout;

    /**
     * Set in initViews to 4dp in pixels, and passed to both the avatar load and the action icon
     * transform.
     */
    private int cornerRadius;

    private ImageView avatarImage;
    private TextView titleText, messageText;
    private ImageView actionIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private GlideImageLoader imageLoader;
    private TipsInfo tipsInfo;
    private TipsClickListener tipsPushBridge;
    /**
     * Starts false and is only read and written through its accessors. Nothing in this class
     * changes visibility based on it.
     */
    private boolean tempVisibleState = false;

    public TipsViewS3(Context context) {
        super(context);
        initViews();
    }

    public TipsViewS3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsViewS3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.i(TAG, "setVisibility visibility:" + visibility);
    }

    @Override
    protected void initViews() {
        // Runs from every constructor after super, so imageLoader and the child views exist before
        // any bindTips call.
        imageLoader = new GlideImageLoader<>(getContext());
        // With attachToRoot true, the layout's children become children of this view, which is why
        // findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.tips_view_s3, this, true);
        cornerRadius = DensityUtil.dip2px(4.0F);
        actionLayout = findViewById(R.id.tips_action_layout);
        avatarImage = (ImageView) findViewById(R.id.tips_avatar_image);
        contentLayout = findViewById(R.id.tips_content_layout);
        actionIcon = (ImageView) findViewById(R.id.tips_action_icon);
        messageText = (TextView) findViewById(R.id.tips_message_text);
        leftIcon = (ImageView) findViewById(R.id.tips_left_icon);
        rightIcon = (ImageView) findViewById(R.id.tips_right_icon);
        titleText = (TextView) findViewById(R.id.tips_title_text);

        // The title, avatar and content layout get no listener, so only these five children reach
        // onClick.
        actionIcon.setOnClickListener(this);
        messageText.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    /**
     * A null argument returns early and keeps the previously bound tips. Each flag branch sets
     * both the shown and hidden state, so rebinding a recycled view resets what the last tips
     * showed.
     */
    public void bindTips(TipsInfo tipsInfo) {
        if (tipsInfo == null)
            return;
        this.tipsInfo = tipsInfo;
        // The content area shows if any of flags 2, 4 or 4096 is set. For example, tips with only
        // flag 16 get a title but a GONE content layout.
        if (tipsInfo.hasFlag(2) || tipsInfo.hasFlag(4) || tipsInfo.hasFlag(4096)) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        // 设置头像
        if (this.tipsInfo.avatarUrl != null && tipsInfo.hasFlag(4096)) {
            avatarImage.setVisibility(View.VISIBLE);
            imageLoader.loadImage(avatarImage, this.tipsInfo.avatarUrl, DensityUtil.dip2px(61.0F), DensityUtil.dip2px(61.0F), false, cornerRadius, cornerRadius, 0, 0);
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout. The avatar is
            // shown only when a URL exists and flag 4096 is set.
            avatarImage.setVisibility(View.INVISIBLE);
        }

        if (tipsInfo.hasFlag(16)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(tipsInfo.title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (tipsInfo.hasFlag(4)) {
            actionIcon.setVisibility(View.VISIBLE);
            int resId = tipsInfo.iconResId;
            // 替换为对应的图标资源
            if (resId == R.drawable.tips_icon_first) {
                resId = R.drawable.tips_icon_first_alt;
            } else if (resId == R.drawable.tips_icon_second) {
                resId = R.drawable.tips_icon_second_alt;
            } else if (resId == R.drawable.tips_icon_third) {
                resId = R.drawable.tips_icon_third_alt;
            }

            // Glide.with rejects a destroyed Activity, so the load is skipped in that case. Below
            // API 17 isDestroyed is unavailable, and for a non-Activity context the check is not
            // made at all; in both cases destroyed stays false.
            boolean destroyed = false;
            if (getContext() instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    destroyed = ((Activity) getContext()).isDestroyed();
                }
            }

            //图片加载完后，进行圆角处理
            if (!destroyed) {
                // The icon is already set VISIBLE even when this load is skipped. The override
                // makes Glide decode at 51dp square, and DATA caches only the source data on disk.
                Glide.with(getContext()).asDrawable()
                        .load(Integer.valueOf(resId))
                        .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(getContext(), cornerRadius, cornerRadius, 0, 0)))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).override(DensityUtil.dip2px(51.0F)))
                        .into(actionIcon);
            }
        } else {
            actionIcon.setVisibility(View.GONE);
        }

        if (tipsInfo.hasFlag(8)) {
            messageText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tipsInfo.message)) {
                // The message is parsed as HTML, so tags in it render as styled text.
                messageText.setText(Html.fromHtml(tipsInfo.message));
            }
        } else {
            messageText.setVisibility(View.GONE);
        }

        if (tipsInfo.hasFlag(8192)) {
            leftIcon.setVisibility(View.VISIBLE);
        } else {
            leftIcon.setVisibility(View.GONE);
        }

        if (tipsInfo.hasFlag(16384)) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only delegates, so click behaviour lives in AbsTipsView.
        super.onClick(v);
    }

    @Override
    public void setTipsPushBridge(TipsClickListener tipsPushBridge) {
        // Returned by getTipsClickListener; it is null until set.
        this.tipsPushBridge = tipsPushBridge;
    }

    @Override
    public TipsClickListener getTipsClickListener() {
        return tipsPushBridge;
    }

    public boolean isTempVisible() {
        return tempVisibleState;
    }

    public void setTempVisibleState(boolean tempVisibleState) {
        this.tempVisibleState = tempVisibleState;
    }

    @Override
    public TipsInfo getTipsInfo() {
        return this.tipsInfo;
    }

}
