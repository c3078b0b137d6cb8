/*
 * Draws a page indicator of up to five dots, one of them blue. curPos tracks the page in the range
 * 0 to pageNum - 1, and blueIndex tracks the blue dot in the range 0 to 4. A step first tries to
 * move the blue dot. Once the dot sits on an edge, the whole row plays a one-dot slide instead.
 * setPageNum must run before any step to set the page bound and the visible dots. The slide
 * animations exist only after the first layout pass.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件推荐列表底部圆点
 */
public class SyncinitSoftFooterDotsView extends RelativeLayout {
    public static final String TAG = "SyncinitSoftFooterDotsView";

    /**
     * 蓝点index
     */
    private int blueIndex = 0;

    /**
     * 当前页码
     */
    int curPos = 0;

    private int softwareCnt;

    /**
     * 推荐软件组页数
     */
    private int pageNum = 6;

    public void setSoftwareCnt(int softwareCnt) {
        this.softwareCnt = softwareCnt;
    }

    {
        // An instance initializer runs inside every constructor right after super(), so all three
        // constructors inflate the dots. Inflation is skipped in the layout editor preview.
        if (!isInEditMode()) {
            initViews();
        }
    }

    // dot:
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    /**
     * Caps the number of shown dots no matter how many pages there are.
     */
    private final int maxDots = 5;
    /**
     * Ordered left to right, so blueIndex indexes it directly.
     */
    private List<ImageView> dots;


    private void initViews() {
        FileLog.logInfo("fvck", "init");
        LayoutInflater.from(getContext()).inflate(R.layout.syncinit_footer_dots_layout, this, true);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        dot5 = findViewById(R.id.dot5);
        dots = new ArrayList<>();
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
        dots.add(dot5);

        // Dot widths are known only after layout; before that getWidth returns 0. The listener
        // removes itself first so the animations are built once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = dot1.getWidth();
                FileLog.logInfo("wtf", "width=" + width);
                // The slide distance is one dot width, for example 24 px over 200 ms. Because
                // fillAfter is not set, the dots snap back afterwards, so the row only appears to
                // scroll.
                moveRightAnim = new TranslateAnimation(0, width, 0, 0);
                moveRightAnim.setDuration(200);
                moveLeftAnim = new TranslateAnimation(0, -width, 0, 0);
                moveLeftAnim.setDuration(200);

            }
        });

    }

    public SyncinitSoftFooterDotsView(Context context) {
        super(context);
    }

    public SyncinitSoftFooterDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncinitSoftFooterDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        int displayCount = pageNum;
        // For example, 8 pages show 5 dots, while 3 pages show dots 1 to 3.
        if (pageNum > maxDots) {
            displayCount = maxDots;
        }
        // Each case falls through on purpose, so choosing case n shows dot n and every dot below
        // it.
        switch (displayCount) {
            case 5:
                dot5.setVisibility(VISIBLE);
            case 4:
                dot4.setVisibility(VISIBLE);
            case 3:
                dot3.setVisibility(VISIBLE);
            case 2:
                dot2.setVisibility(VISIBLE);
            case 1:
                dot1.setVisibility(VISIBLE);
            default:
                break;
        }
        // Hides the dots past the page count. A pageNum of 0 matches no case and hides all five.
        if (displayCount < maxDots) {
            for (int i = displayCount; i < maxDots; i++) {
                dots.get(i).setVisibility(GONE);
            }
        }
    }

    Animation moveRightAnim;
    Animation moveLeftAnim;

    /**
     * 向指定页码方向翻一页
     */
    public void moveTo(int position) {
        // Moves a single page toward the target whatever the distance: with curPos 1, moveTo(4)
        // leaves curPos at 2. An equal position does nothing.
        if (position > curPos) {
            moveNext();
        } else if (position < curPos) {
            movePrev();
        }
    }

    public void movePrev() {
        // 翻一页
        int last = curPos;
        --curPos;
        // Clamps at the first page, so the equality check below catches a step past the start.
        if (curPos < 0) {
            curPos = 0;
        }

        // 已经到了尽头
        if (last == curPos) {
            return;
        }

        // With the blue dot already leftmost, the row slides right instead and the highlight stays
        // put.
        if (isAtEdge(false)) {
            // 5个以外的时候，动画右滑
            if (last != curPos) // 已经到了尽头，不需要再动
            {
                for (int i = 0; i < dots.size(); i++) {
                    ImageView imageView = dots.get(i);
                    imageView.startAnimation(moveRightAnim);
                }
            }
        } else {
            FileLog.logInfo(TAG, "lastBlue=" + blueIndex);
            // The old blue dot turns gray before the index moves, then the new one turns blue.
            dots.get(blueIndex).setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_dot_gray));
            --blueIndex;
            dots.get(blueIndex).setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_dot_blue));

        }
    }

    public void moveNext() {
        // 翻一页
        int last = curPos;
        ++curPos;
        // With 6 pages, a step from page 5 clamps back to 5 and returns without any visual change.
        if (curPos > (pageNum - 1)) {
            curPos = pageNum - 1;
        }

        // 已经到了尽头
        if (last == curPos) {
            FileLog.logInfo(TAG, "last==mCurPos=" + last);
            return;
        }
        // Example with 8 pages: steps to pages 1 through 4 move the blue dot to index 4, and steps
        // to pages 5 through 7 slide the row left instead.
        if (isAtEdge(true)) {
            // 5个以外的时候，动画左滑
            if (last != curPos) // 已经到了尽头，不需要再动
            {
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).startAnimation(moveLeftAnim);
                }
            }
        } else {
            dots.get(blueIndex).setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_dot_gray));
            ++blueIndex;
            dots.get(blueIndex).setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_dot_blue));
        }

    }

    /**
     * isNext selects which edge to test: index 4 for forward steps, index 0 for backward ones.
     */
    private boolean isAtEdge(boolean isNext) {
        if (isNext) {
            return blueIndex >= (maxDots - 1);
        } else {
            return blueIndex <= 0;
        }
    }
}
