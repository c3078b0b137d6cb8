/*
 * Compound view that inflates the same fileProgressBar layout that FileDownloadProgressBar uses,
 * and copies one integer progress value into its bar and its percent label.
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

public class FileUpDownloadProgressBar extends RelativeLayout {

    private static final String TAG = "FileUpDownloadProgressBar";

    private ProgressBar progressBar = null;

    private TextView percentText = null;

    /**
     * All three constructors lead into initView, so the child views exist whichever constructor
     * the layout inflater picks.
     */
    public FileUpDownloadProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public FileUpDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileUpDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The null parent means the layout root's own params are ignored and addView applies the
        // default WRAP_CONTENT size.
        View view = LayoutInflater.from(context).inflate(R.layout.fileProgressBar, null);
        progressBar = view.findViewById(R.id.progressBar);
        percentText = view.findViewById(R.id.progressText);
        addView(view);
    }

    public void setProgress(int progress) {
        // Below 100, the label's unchanged params are set again, which requests a relayout. At 100
        // or more that step is skipped, so setProgress(100) only updates the bar and shows "100%".
        if (progress < 100) {
            LayoutParams layoutParams = (LayoutParams) percentText.getLayoutParams();
            percentText.setLayoutParams(layoutParams);
        }
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

}
