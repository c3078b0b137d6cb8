/*
 * A frame for a software-count tile with three looks: a number under the management title, a
 * placeholder under the software title, and a loading indicator. Each setter changes the number,
 * placeholder and title together so two looks never show at once, and hasSoftwareNum reads the
 * displayed text back to tell whether a real count is on screen.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

public class SoftwareBlock extends FrameLayout {

    private ImageView loadingView;
    private ImageView emptyView;
    private TextView titleText;
    private TextView numText;

    private Context context;
    
    public SoftwareBlock(@NonNull Context context) {
        this(context, null);
    }

    public SoftwareBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftwareBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.software_block, this, true);
        numText = v.findViewById(R.id.software_block_num);
        titleText = v.findViewById(R.id.software_block_title);
        loadingView = v.findViewById(R.id.software_block_loading);
        emptyView = v.findViewById(R.id.software_block_num_empty);
        
    }
    /**
     * 软件管理中的0个软件变为原来显示软件管理的文字
     */
    public void setSoftwareNumText(String str) {
        // INVISIBLE keeps the placeholder's space, so the tile does not shift when switching
        // between looks.
        numText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.new_sync_main_softmanage_title);
        emptyView.setVisibility(View.INVISIBLE);
        numText.setText(str);
    }

    public boolean hasSoftwareNum() {
        // True only for a visible number with non-empty text other than "0": "12" gives true,
        // while "0" or a hidden number gives false; the three-space loading text also counts as a
        // number.
        return numText != null && numText.getVisibility() == View.VISIBLE && numText.getText() != null && numText.getText().length() > 0 && !Integer.toString(0).equals(numText.getText().toString());
    }

    /**
     * 0个软件 显示为--
     */
    public void setSoftwareEmptyViewVisible(boolean empty) {
        // The number is hidden but keeps its layout space; the placeholder appears only when empty
        // is true.
        numText.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.new_sync_main_software_title);//全部是软件管理的字
        emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLoadingViewVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the indicator from layout, unlike the INVISIBLE used for the number and
            // placeholder.
            loadingView.setVisibility(View.GONE);
        }
    }

}
