/*
 * Mission row that inflates the download-mission layout into itself from each of its constructors,
 * adding nothing else to BaseMissionBlock.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tencent.belnonor.R;

public class DownloadMissionBlock extends BaseMissionBlock {
    public DownloadMissionBlock(Context context) {
        super(context);
        inflateLayout();
    }

    public DownloadMissionBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public DownloadMissionBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        // With this view as parent, inflate attaches the layout's views directly to this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_health_mission_download, this);
    }



}
