/*
 * A closable tip bubble that inflates a layout with a bubble frame, a content text and a close
 * button. Callers set the text and the bubble position. A tap on close runs a 200 ms alpha fade,
 * then calls the OnHideListener and sets the view to GONE. Setting the view VISIBLE again resets
 * alpha to 1, so a faded tip can be shown again.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class TipsView extends FrameLayout {

    private final Context context;

    private BubbleFrameLayout bubbleFrame;

    private LinearLayout contentLayout;

    private TextView contentText;


    /**
     * Animates this view's alpha from 1 to 0. It is created once and reused for every close.
     */
    private final ObjectAnimator fadeAnimator;
    private OnHideListener onHideListener;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);

        initViews();
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    public void setContent(String content) {
        this.contentText.setText(content);
    }

    /**
     * position must not be null, since a switch on a null String throws. "top" gives a 6 dp top
     * margin and "bottom" a 6 dp bottom margin. Any other value sets both margins to 0.
     */
    public void setBubblePosition(String position) {
        this.bubbleFrame.setBubblePosition(position);
        int topMargin = 0;
        int bottomMargin = 0;
        switch (position) {
            case "top": {
                topMargin = DisplayUtil.dpToPx(context, 6.0f);
                break;
            }
            case "bottom": {
                bottomMargin = DisplayUtil.dpToPx(context, 6.0f);
                break;
            }
        }

        // Assumes content_layout's params support margins. Setting them back applies the new
        // margins on the next layout.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) this.contentLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        this.contentLayout.setLayoutParams(layoutParams);
    }


    private void initViews() {
        // Inflates with the inflater from AppContextHolder and attaches the layout directly under
        // this view.
        LayoutInflater layoutInflater = AppContextHolder.getInstance().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.tips_view, this, true);

        this.bubbleFrame = view.findViewById(R.id.bubble_frame);
        this.contentLayout = view.findViewById(R.id.content_layout);
        this.contentText = view.findViewById(R.id.content_text);
        view.findViewById(R.id.tips_close).setOnClickListener(v -> hideWithFade());
    }

    private void hideWithFade() {
        // Taps during a running fade are ignored, so the hide callback fires once per close.
        if (fadeAnimator.isRunning()) {
            return;
        }
        fadeAnimator.setDuration(200);
        fadeAnimator.start();
        // 每次只保留一个结束监听，避免重复回调
        fadeAnimator.removeAllListeners();
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener runs before the view becomes GONE.
                if (onHideListener != null) {
                    onHideListener.onHide();
                }
                TipsView.this.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A previous fade leaves alpha at 0, so showing the view again must restore it.
        if (visibility == View.VISIBLE) {
            setAlpha(1.0f);
        }
    }

    public interface OnHideListener {
        void onHide();
    }
}
