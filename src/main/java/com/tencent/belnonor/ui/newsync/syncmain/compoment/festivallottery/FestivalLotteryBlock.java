/*
 * Inflates a fixed layout into this frame and shows a lottery drawable in its icon view; each of
 * the three constructors ends in the three-argument one, so the inflation runs once per instance
 * whichever constructor is called.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class FestivalLotteryBlock extends FrameLayout {


    private ImageView iconView;

    public FestivalLotteryBlock(@NonNull Context context) {
        this(context, null);
    }

    public FestivalLotteryBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FestivalLotteryBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the layout to this frame, so the returned view is the frame itself
        // and the icon lookup searches its newly inflated children.
        View view = inflater.inflate(R.layout.festival_icon_block, this, true);
        iconView = (ImageView) view.findViewById(R.id.festival_icon);
        iconView.setImageResource(R.drawable.icon_lottery);
    }





}
