/*
 * Shows available space for phone storage and the SD card as two progress bars with text labels.
 * initViews, run by both constructors, inflates the layout, binds the bars and labels, and gives
 * both bars a 0–100 range starting empty. refreshVolumes reads current usage into two
 * LocalSyncSettings holders through DeviceProps. It then shows each available size as formatted
 * text and passes each holder's progress to its bar. The SD card section is hidden when no card is
 * present, but its values are still read and set.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.text.format.SizeFormatter;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.qqpim.sdk.utils.LocalSyncSettings;
import com.tencent.qqpim.sdk.utils.StorageUtil;

/**
 * 容量进度条
 */
public class VolumeBarView extends LinearLayout {
    // 手机容量信息
    private LocalSyncSettings phoneVolume = new LocalSyncSettings();
    // SDCARD容量信息
    private LocalSyncSettings sdcardVolume = new LocalSyncSettings();
    // SDCARD布局
    private LinearLayout sdcardVolumeLayout = null;
    // 手机容量、手机可用进度
    private ProgressBarView phoneVolumeBar = null;
    // SDCARD容量、SDCARD可用进度
    private ProgressBarView sdcardVolumeBar = null;
    // 手机容量、手机可用进度文字
    private TextView phoneVolumeText = null;
    // SDCARD容量、可用进度文字
    private TextView sdcardVolumeText = null;
    // 上下文
    private Context context = null;

    /**
     * 创建一个容量进度条
     */
    public VolumeBarView(Context cntxt) {
        super(cntxt);
        context = cntxt;
        // 初始化控件
        initViews();
    }

    /**
     * 创建一个容量进度条
     */
    public VolumeBarView(Context cntxt, AttributeSet attrs) {
        super(cntxt, attrs);
        context = cntxt;
        // 初始化控件
        initViews();
    }

    /**
     * 更新容量
     */
    public void refreshVolumes() {
        // The card is checked on every refresh, so the section's visibility follows a card being
        // inserted or removed between calls.
        boolean isSdcard = StorageUtil.hasSdcard();
        if (null != sdcardVolumeLayout) {
            if (!isSdcard) {
                setViewVisibility(sdcardVolumeLayout, View.GONE);
            } else {
                setViewVisibility(sdcardVolumeLayout, View.VISIBLE);
            }
        }
        // Both holders are filled in place, and the SD card figures are read even when its section
        // is hidden.
        DeviceProps.fillRomUsage(phoneVolume);
        DeviceProps.fillExternalUsage(sdcardVolume);

        // These locals shadow the TextView fields of the same names, which is why the fields are
        // reached through VolumeBarView.this below.
        String sdcardVolumeText = SizeFormatter.formatSize(sdcardVolume.availableSize);
        String phoneVolumeText = SizeFormatter.formatSize(phoneVolume.availableSize);

        VolumeBarView.this.phoneVolumeText.setText(phoneVolumeText);
        VolumeBarView.this.sdcardVolumeText.setText(sdcardVolumeText);

        // Each bar takes its holder's progress on the 0–100 scale set in initViews, with the same
        // availability label string.
        phoneVolumeBar.setProgress(phoneVolume.getProgress(), R.string.str_soft_volume_available);
        sdcardVolumeBar.setProgress(sdcardVolume.getProgress(), R.string.str_soft_volume_available);
    }

    /**
     * 初始化控件
     */
    private final void initViews() {
        // This must complete before refreshVolumes, which uses every field assigned here without
        // null checks.
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.bar_volume_layout, null);
        this.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        sdcardVolumeLayout = (LinearLayout) findViewById(R.id.bar_sdcard_volume_layout);
        phoneVolumeBar = (ProgressBarView) findViewById(R.id.progress_bar_phone_volume);
        sdcardVolumeBar = (ProgressBarView) findViewById(R.id.progress_bar_sdcard_volume);
        // Both bars get their inner layout before range and progress are set. Each then starts at
        // 0 of 100 until the first refresh.
        phoneVolumeBar.setContentLayout(R.layout.layout_progressbar_volume);
        sdcardVolumeBar.setContentLayout(R.layout.layout_progressbar_volume);
        phoneVolumeBar.setMax(100);
        phoneVolumeBar.setProgress(0);
        sdcardVolumeBar.setMax(100);
        sdcardVolumeBar.setProgress(0);
        phoneVolumeText = (TextView) findViewById(R.id.tv_phone_volume);
        sdcardVolumeText = (TextView) findViewById(R.id.tv_sdcard_volume);
    }

    /**
     * 设置view显示状态
     */
    private void setViewVisibility(View view, int visibility) {
        if (null == view) {
            return;
        }

        // setVisibility is called only when the state differs, so refreshes with an unchanged card
        // state skip the call.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
