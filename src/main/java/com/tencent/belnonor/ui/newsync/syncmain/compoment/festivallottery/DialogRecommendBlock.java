/*
 * A frame that inflates a one-icon layout into itself and loads a remote image into that icon; a
 * caller supplies the image address, while visibility and clicks are set on the frame from
 * outside.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

public class DialogRecommendBlock extends FrameLayout {

    private ImageView iconView;

    public DialogRecommendBlock(@NonNull Context context) {
        this(context, null);
    }

    public DialogRecommendBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogRecommendBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated layout to this frame, so the returned view is this
        // frame and the lookup searches this frame's own subtree.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.festival_icon_block, this, true);
        iconView = v.findViewById(R.id.festival_icon);
    }

    public void setIconUrl(String iconUrl) {
        // A blank address leaves whatever image the icon already shows; Glide is tied to this
        // view's lifecycle.
        if (!StringUtil.isBlank(iconUrl)) {
            Glide.with(this).load(iconUrl)
                    .into(iconView);
        }
    }
}
