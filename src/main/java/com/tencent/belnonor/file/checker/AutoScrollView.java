/*
 * A ViewFlipper that cycles through a caller-supplied list of views every 2000 ms, sliding them
 * with the scroll_in and scroll_out animations. setView replaces all children, runs flipping only
 * when there is more than one view and stops it otherwise.
 */
package com.tencent.belnonor.file.checker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.tencent.belnonor.file.R;

import java.util.List;

public class AutoScrollView extends ViewFlipper {
    private Context context;
    private int flipInterval = 2000;
    private ItemClickListener itemClickListener;

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        setFlipInterval(flipInterval);
        setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.scroll_in));
        setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.scroll_out));
    }

    /**
     * 设置view
     */
    public void setView(List<View> list) {
        // A null or empty list leaves the current children and the flipping state unchanged.
        if (list == null || list.size() == 0)
            return;

        this.removeAllViews();
        // Views are added from last to first. After removeAllViews child 0 is displayed, and
        // showPrevious wraps to the last child, which is list.get(0). For [a, b, c] the children
        // are c, b, a, and a shows first.
        for (int i = list.size() - 1; i >= 0; i--) {
            //移除View，避免重复添加
            View view = list.get(i);
            // A view that still has a parent cannot be added elsewhere; this clears every child of
            // that old parent, not only this view.
            ViewGroup vp = (ViewGroup) view.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
            addView(list.get(i));
        }
        showPrevious();

        if (list.size() > 1) {
            if (!isFlipping()) {
                startFlipping();
            }
        } else {
            if (isFlipping()) {
                stopFlipping();
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
    }
}
