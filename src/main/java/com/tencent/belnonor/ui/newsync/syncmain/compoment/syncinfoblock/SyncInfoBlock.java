/*
 * Inflates the sync info layout into this frame and exposes its two text lines, time and change,
 * along with a clickable area for preview. The text setters ignore blank input, so the previous
 * text stays on screen. getChangeInfoText returns an empty string instead of null, so callers can
 * compare the shown text with a string resource without a null check.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

public class SyncInfoBlock extends FrameLayout {
    private TextView timeInfoView;
    private TextView changeInfoView;
    private ImageButton previewBtn;
    private Context context;
    private LinearLayout clickBlock;


    public SyncInfoBlock(@NonNull Context context) {
        this(context, null);
    }

    public SyncInfoBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncInfoBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, the returned view is this block, and the lookups search the
        // children just inflated.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.sync_info_block, this, true);
        timeInfoView = v.findViewById(R.id.sync_info_block_time_info);
        changeInfoView = v.findViewById(R.id.sync_info_block_change_info);
        previewBtn = v.findViewById(R.id.sync_info_block_preview_btn);
        clickBlock = v.findViewById(R.id.click_block);
    }

    public void setPreBtnClickListener(final SyncInfoController.PreviewClickListener listener) {
        if (previewBtn == null) {
            return;
        }

        // The listener goes on clickBlock, so a tap anywhere in that view reaches it; previewBtn
        // is only checked for presence.
        clickBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });


    }

    /**
     * Input that StringUtil.isBlank rejects is ignored rather than clearing the line; the change
     * setter below follows the same rule.
     */
    public void setTimeInfoText(String timeInfo) {
        if (StringUtil.isBlank(timeInfo)) {
            return;
        }
        timeInfoView.setText(timeInfo);
    }

    public void setChangeInfoText(String changeInfo) {
        if (StringUtil.isBlank(changeInfo)) {
            return;
        }
        changeInfoView.setText(changeInfo);
    }

    public String getChangeInfoText() {
        return changeInfoView.getText() == null ? "" : changeInfoView.getText().toString();
    }


}
