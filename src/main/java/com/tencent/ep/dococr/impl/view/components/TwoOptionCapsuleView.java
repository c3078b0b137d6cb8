/*
 * A two-option capsule switch: two text labels sit over a sliding indicator, the selected label
 * turns black and the other white, and the indicator moves under the selection either at once or
 * with a 150 ms slide. selectedIndex is shared by the tap handlers, setSelectedIndex and
 * onMeasure. laidOut records whether measured sizes can be used: moves asked for before then are
 * reposted, and onMeasure places the indicator once sizes exist. Changing a label's text clears
 * laidOut, so the indicator is resized on the next measure.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * description:  两个选项的胶囊切换控件
 */
public class TwoOptionCapsuleView extends FrameLayout {

    private TextView option1View;
    private TextView option2View;
    private View indicatorView;
    private final Context context;
    private OnOptionClickListener onOptionClickListener;
    /**
     * Kept at 0 or 1, where 0 means option1.
     */
    private int selectedIndex = 0;
    private ObjectAnimator indicatorAnimator;
    /**
     * False until onMeasure has run since the last label change. selectOption checks it to choose
     * between moving now and posting a retry.
     */
    private boolean laidOut = false;

    public TwoOptionCapsuleView(Context context) {
        this(context, null);
    }

    public TwoOptionCapsuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoOptionCapsuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setOnClickOptionListener(OnOptionClickListener listener) {
        this.onOptionClickListener = listener;
    }

    public void setOption1(String option) {
        // Only a real text change resets laidOut, so setting the same label again causes no extra
        // resize.
        if (!option1View.getText().equals(option)) {
            option1View.setText(option);
            laidOut = false;
        }
    }

    public void setOption2(String option) {
        if (!option2View.getText().equals(option)) {
            option2View.setText(option);
            laidOut = false;
        }
    }

    public void setSelectedIndex(int index, boolean animationEnabled) {
        // Out-of-range values are clamped, so -3 becomes 0 and 5 becomes 1. The click listener is
        // not called from here.
        this.selectedIndex = Math.min(Math.max(index, 0), 1);
        updateTextColors(this.selectedIndex);
        selectOption(this.selectedIndex, animationEnabled);
    }


    private void initViews() {
        LayoutInflater layoutInflater = AppContextHolder.getInstance().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.two_option_capsule_view, this, true);
        option1View = view.findViewById(R.id.option1);
        option2View = view.findViewById(R.id.option2);
        indicatorView = view.findViewById(R.id.indicator);

        updateTextColors(this.selectedIndex);

        option1View.setOnClickListener(v -> {
            // Taps do nothing if no listener is set or the tapped option is already selected.
            if (onOptionClickListener == null || this.selectedIndex == 0) {
                return;
            }
            this.selectedIndex = 0;
            // The listener is told before the colours and the indicator change.
            onOptionClickListener.onOptionClick(this.selectedIndex);
            updateTextColors(this.selectedIndex);
            selectOption(this.selectedIndex, true);
        });

        option2View.setOnClickListener(v -> {
            if (onOptionClickListener == null || this.selectedIndex == 1) {
                return;
            }
            this.selectedIndex = 1;
            onOptionClickListener.onOptionClick(this.selectedIndex);
            updateTextColors(this.selectedIndex);
            selectOption(this.selectedIndex, true);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure after a label change places the indicator for the current selection
        // without animation.
        if (!laidOut) {
            selectOption(selectedIndex, false);
            laidOut = true;
        }
    }

    private void selectOption(int index, boolean animationEnabled) {
        // 尚未完成测量时，延后到下一次消息循环再移动指示器
        if (!laidOut) {
            // Reposts itself on the view's message queue until laidOut is true, so a call made
            // before measuring takes effect once sizes exist.
            post(() -> selectOption(index, animationEnabled));
        } else {
            moveIndicator(index, animationEnabled);
        }
    }


    private void moveIndicator(int index, boolean animationEnabled) {
        View option = index == 0 ? option1View : option2View;
        if (option == null) {
            return;
        }

        int indicatorHorizontalMargin = DisplayUtil.dpToPx(context, 3.0f);
        int indicatorVerticalMargin = DisplayUtil.dpToPx(context, 2.0f);

        // The indicator is the option's size minus 3 dp on each side and 2 dp above and below. For
        // example, at 2 px per dp a 100×40 option gives an 88×32 indicator.
        int indicatorWidth = option.getMeasuredWidth() - indicatorHorizontalMargin * 2;
        int indicatorHeight = option.getMeasuredHeight() - indicatorVerticalMargin * 2;
        // Returns without moving when the option is unmeasured or too small to hold the insets.
        if (indicatorWidth <= 0 || indicatorHeight <= 0) {
            return;
        }
        LayoutParams layoutParams = new LayoutParams(indicatorWidth, indicatorHeight);
        layoutParams.setMargins(
                indicatorHorizontalMargin, indicatorVerticalMargin,
                indicatorHorizontalMargin, indicatorVerticalMargin);
        indicatorView.setLayoutParams(layoutParams);

        // Option 0 sits at translation 0. Option 1 is shifted to the right end: container width
        // minus indicator width minus both side insets, for example 200 − 88 − 12 = 100, with the
        // 6 px left margin added on top.
        int targetPosition = index == 0 ? 0 :
                getMeasuredWidth() - indicatorWidth - indicatorHorizontalMargin * 2;
        if (animationEnabled) {
            // An unfinished slide is cancelled, and the new one starts from the indicator's
            // current translationX.
            if (indicatorAnimator != null) {
                indicatorAnimator.cancel();
            }
            indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, "translationX",
                    indicatorView.getTranslationX(), targetPosition);
            indicatorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            indicatorAnimator.setDuration(150L);
            indicatorAnimator.start();
        } else {
            indicatorView.setTranslationX(targetPosition);
        }
    }

    private void updateTextColors(int selectedIndex) {
        // Any index above 0 counts as option2 here.
        option1View.setTextColor((selectedIndex == 0) ? Color.BLACK : Color.WHITE);
        option2View.setTextColor((selectedIndex > 0) ? Color.BLACK : Color.WHITE);
    }

    public interface OnOptionClickListener {
        void onOptionClick(int optionIndex);
    }
}
