/*
 * Full-screen overlay that fades a dialog in and out by animating its own alpha over 200 ms each
 * way. show() and hide() ignore a call while their own animation runs or when the view already has
 * the target visibility. hide() sets GONE only when its fade ends. The close and cancel buttons
 * only hide the overlay. The feedback button asks the host to open its feedback page and then
 * hides.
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
import android.widget.LinearLayout;

import appcontext.AppContextHolder;

import common.display.ScreenUtil;

import com.tencent.belnonor.R;

/**
 * OCR 次数耗尽提示对话框。
 *
 * <p>当用户 OCR 次数耗尽时显示，提供反馈入口和关闭功能。
 */
public class OcrExhaustedDialog extends FrameLayout {

    /**
     * 显示动画
     */
    private final ObjectAnimator showAnimator;

    /**
     * 隐藏动画
     */
    private final ObjectAnimator hideAnimator;

    public OcrExhaustedDialog(Context context) {
        this(context, null);
    }

    public OcrExhaustedDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrExhaustedDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both animators target this view's alpha property; they are built once and reused for
        // every show and hide.
        showAnimator = ObjectAnimator.ofFloat(OcrExhaustedDialog.this, "alpha", 0f, 1f);
        showAnimator.setDuration(200);
        showAnimator.setInterpolator(new DecelerateInterpolator());

        hideAnimator = ObjectAnimator.ofFloat(OcrExhaustedDialog.this, "alpha", 1f, 0f);
        hideAnimator.setDuration(200);
        hideAnimator.setInterpolator(new DecelerateInterpolator());

        initViews();
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (showAnimator.isRunning()) {
            return;
        }

        // While a hide fade is running the view is still VISIBLE, so a show() call in that window
        // returns here.
        if (getVisibility() == VISIBLE) {
            return;
        }

        // Visibility is set before the fade starts, so the view is present at alpha 0 and becomes
        // opaque over the animation.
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

        // Clears the end listener from any earlier hide so listeners do not pile up across calls.
        hideAnimator.removeAllListeners();
        hideAnimator.start();
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view becomes GONE only after the fade. Alpha is then reset to 1 so the view
                // is not left fully transparent while hidden.
                setVisibility(GONE);
                setAlpha(1f);
            }
        });
    }

    /**
     * 取消所有动画
     */
    public void cancelAnimations() {
        // Cancelling an animator also fires its end callback, so cancelling a running hide still
        // leaves the view GONE at full opacity.
        showAnimator.cancel();
        hideAnimator.cancel();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 获取布局文件并添加到当前视图
        final View view = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.ocrExhaustedDialog, this, true);

        // 内容区域宽度为屏幕宽度的 6/8
        final LinearLayout root = (LinearLayout) view.findViewById(R.id.dialogContent);
        FrameLayout.LayoutParams params = (LayoutParams) root.getLayoutParams();
        // The multiplication runs first in integer math, so a 1080 px screen gives 1080 * 6 / 8 =
        // 810 px. The cast requires dialogContent's parent to supply FrameLayout params.
        params.width = ScreenUtil.getScreenWidth() * 6 / 8;
        root.setLayoutParams(params);

        // 设置关闭按钮点击事件
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // 设置取消按钮点击事件
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // 设置提交反馈按钮点击事件
        findViewById(R.id.feedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host jump is requested first, then the overlay starts fading out.
                AppContextHolder.getInstance().getHostApi().jumpToFeedback();
                hide();
            }
        });

    }
}
