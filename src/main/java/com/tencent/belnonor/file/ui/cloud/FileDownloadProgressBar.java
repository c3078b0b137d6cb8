/*
 * Compound view that inflates the fileProgressBar layout into itself. setProgress shows one
 * integer as both a bar and a percentage label.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.file.R;

public class FileDownloadProgressBar extends RelativeLayout {

    private static final String TAG = "FileDownloadProgressBar";

    private ProgressBar progressBar = null;

    private TextView percentText = null;

    public FileDownloadProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public FileDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileDownloadProgressBar(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null parent drops the XML layout params of the layout root. addView
        // then gives it the RelativeLayout defaults of WRAP_CONTENT.
        View view = LayoutInflater.from(context).inflate(R.layout.fileProgressBar,null);
        progressBar = view.findViewById(R.id.progressBar);
        percentText = view.findViewById(R.id.progressText);
        addView(view);
    }

    public void setProgress(int progress) {
        if (progress < 100) {
            // The cast requires percentText's parent in that layout to be a RelativeLayout.
            // Setting the same params again only requests a new layout pass.
            LayoutParams layoutParams = (LayoutParams) percentText.getLayoutParams();
            percentText.setLayoutParams(layoutParams);
        }
        progressBar.setProgress(progress);
        // The value is not clamped here: 45 gives a bar at 45 and the label "45%", while 150 shows
        // "150%" and the bar stops at its maximum.
        percentText.setText(progress + "%");
    }

}
