/*
 * Full-screen overlay offering an open-VIP action, faded in and out by animating its own alpha
 * over 200 ms each way. showAt() records a position supplied by the caller and shows the overlay.
 * The open-VIP button passes that position back through OnOpenVipClickListener and then hides the
 * overlay. The close and dismiss buttons only hide it. Showing and hiding skip calls made while
 * their own fade runs or when the view already has the target visibility.
 */
package com.tencent.ep.dococr.impl.page.ocrdetail.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;

/**
 * OCR open vip 提示对话框。
 *
 * <p>提供开启Vip入口和关闭功能。
 */
public class OcrOpenVipDialog extends FrameLayout {

    /**
     * 显示动画
     */
    private final ObjectAnimator showAnimator;

    /**
     * 隐藏动画
     */
    private final ObjectAnimator hideAnimator;

    /**
     * Optional; when it is null the open-VIP button only hides the overlay.
     */
    private OnOpenVipClickListener openVipClickListener;

    /**
     * Last value passed to showAt(); it stays 0 until the first call.
     */
    private int position;

    public void setOnOpenVipClickListener(final OnOpenVipClickListener openVipClickListener) {
        this.openVipClickListener = openVipClickListener;
    }

    public OcrOpenVipDialog(Context context) {
        this(context, null);
    }

    public OcrOpenVipDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrOpenVipDialog(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both animators target this view's alpha and are reused for every show and hide.
        showAnimator = ObjectAnimator.ofFloat(OcrOpenVipDialog.this, "alpha", 0f, 1f);
        showAnimator.setDuration(200);
        showAnimator.setInterpolator(new DecelerateInterpolator());

        hideAnimator = ObjectAnimator.ofFloat(OcrOpenVipDialog.this, "alpha", 1f, 0f);
        hideAnimator.setDuration(200);
        hideAnimator.setInterpolator(new DecelerateInterpolator());

        initViews(context);
    }

    /**
     * 显示对话框，并记录点击开通VIP时回传的位置
     */
    public void showAt(int position) {
        // Stored before the early returns, so a call made while the overlay is already visible or
        // fading in still updates the position. For example, showAt(2) followed by showAt(5) makes
        // the next open-VIP tap report 5.
        this.position = position;

        if (showAnimator.isRunning()) {
            return;
        }

        // While a hide fade runs the view is still VISIBLE, so a call in that window returns here
        // after storing the position.
        if (getVisibility() == VISIBLE) {
            return;
        }

        setVisibility(VISIBLE);
        showAnimator.start();

    }

    /**
     * 隐藏对话框
     */
    public void hide() {
        if (hideAnimator.isRunning()) {
            return;
        }

        if (getVisibility() == GONE) {
            return;
        }

        // Removes the end listener left by earlier hides so only one runs per fade.
        hideAnimator.removeAllListeners();
        hideAnimator.start();
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is applied after the fade, and alpha is reset to 1 so the view is not left
                // transparent while hidden.
                setVisibility(GONE);
                setAlpha(1f);
            }
        });
    }

    /**
     * 取消所有动画
     */
    public void cancelAnimations() {
        showAnimator.cancel();
        // Cancelling the hide fade fires its end callback, so the view still ends up GONE at full
        // opacity.
        hideAnimator.cancel();
    }

    /**
     * 初始化视图
     */
    private void initViews(Context context) {
        final View view = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.ocrOpenVipDialog, this, true);

        final LinearLayout root = (LinearLayout) view.findViewById(R.id.dialogContent);
        FrameLayout.LayoutParams params = (LayoutParams) root.getLayoutParams();
        // The multiplication runs first, so a 1080 px screen gives 1080 * 5 / 6 = 900 px rather
        // than truncating 5 / 6 to 0. The cast needs dialogContent's parent to supply FrameLayout
        // params.
        params.width = ScreenUtil.getScreenWidth() * 5 / 6;
        root.setLayoutParams(params);
        final TextView title = (TextView) view.findViewById(R.id.dialogTitle);
        final TextView content = (TextView) view.findViewById(R.id.dialogMessage);
        final ImageView image = (ImageView) view.findViewById(R.id.dialogImage);
        image.setImageResource(R.color.openVipImage);
        content.setText(context.getString(R.string.openVipContent));
        title.setText(context.getString(R.string.openVipTitle));

        findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        findViewById(R.id.openVipButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openVipClickListener != null) {
                    // The listener gets the position captured by the latest showAt() before the
                    // fade-out starts.
                    openVipClickListener.onOpenVipClick(position);
                }
                hide();
            }
        });

        findViewById(R.id.dismissButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Callback for the open-VIP button; it receives the position passed to the most recent
     * showAt() call.
     */
    public interface OnOpenVipClickListener {
        void onOpenVipClick(int position);
    }
}
