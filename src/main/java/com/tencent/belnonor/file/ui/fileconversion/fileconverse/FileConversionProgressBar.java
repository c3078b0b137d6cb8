/*
 * Draws a horizontal progress bar between a start icon and an end icon, with a percentage label
 * that slides along under the fill. The layout is inflated once and added as this view's only
 * child. setUI sets the icons and bar drawable, and setProgress moves the start icon and label to
 * follow the fill. Positions come from measured widths, so calls made before layout see zero
 * widths.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileconverse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.file.R;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

public class FileConversionProgressBar extends RelativeLayout {
    private static final String logTag = FileConversionProgressBar.class.getSimpleName();
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    private ImageView startIcon = null;
    private ImageView endIcon = null;

    public FileConversionProgressBar(Context context) {
        super(context);
        initViews(context);
    }

    public FileConversionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FileConversionProgressBar(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The drawable is loaded through the application-wide context rather than this view's own
     * context.
     */
    public void setUI(int leftRes, int rightRes, int progressRes) {
        startIcon.setImageResource(leftRes);
        endIcon.setImageResource(rightRes);
        progressBar.setProgressDrawable(AppContext.context.getResources().getDrawable(progressRes));
    }

    private void initViews(Context context) {
        // Inflating with a null parent drops the root's own layout params, so addView applies this
        // RelativeLayout's default params to the child.
        View view = LayoutInflater.from(context).inflate(R.layout.fileConversionProgressBar, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressText = (TextView) view.findViewById(R.id.progressText);
        startIcon = (ImageView) view.findViewById(R.id.startIcon);
        endIcon = (ImageView) view.findViewById(R.id.endIcon);
        addView(view);
    }

    public void setProgress(int progress) {
        // Icon and label are moved only up to 100. Above 100 they stay where the last
        // smaller value left them.
        if (progress <= 100) {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) startIcon.getLayoutParams();
            // Example with bar width 400, bar left 20, icon widths 40, progress 50: icon left = 4
            // × 50 + 20 − 20 = 200, under the cap 400 + 20 − 40 = 380, so its margin is 200.
            // endIcon.getWidth() / 2 is integer division.
            float leftPosition = progressBar.getWidth() / 100.0f * progress + progressBar.getLeft() - endIcon.getWidth() / 2;
            float maxLeftPosition = progressBar.getWidth() + progressBar.getLeft() - startIcon.getWidth();
            if (leftPosition > maxLeftPosition) {
                leftPosition = maxLeftPosition;
            }
            if (leftPosition < 0) {
                leftPosition = 0;
            }
            FileLog.logInfo(logTag, "leftPosition:" + leftPosition + "Math.ceil(leftPosition):" + (int) Math.ceil(leftPosition) + "  progress:" + progress + "  mProgressTxt.getWidth():" + progressText.getWidth());
            lParams.leftMargin = (int) Math.ceil(leftPosition);
            startIcon.setLayoutParams(lParams);
            lParams = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
            // Same example with label width 60: 40 + (200 − 40) / 2 − 30 = 90, which is not above
            // the icon's 200, so the label margin is 90. Clamping keeps the label between 0 and
            // the icon's left edge.
            float progresstTvLeftPosition = endIcon.getWidth() + (leftPosition - endIcon.getWidth()) / 2.0f - progressText.getWidth() / 2;
            if (progresstTvLeftPosition > leftPosition) {
                progresstTvLeftPosition = leftPosition;
            }
            if (progresstTvLeftPosition < 0) {
                progresstTvLeftPosition = 0;
            }
            FileLog.logInfo(logTag, "leftPosition:" + leftPosition + " progresstTvLeftPosition:" + progresstTvLeftPosition);
            lParams.leftMargin = (int) Math.ceil(progresstTvLeftPosition);
            progressText.setLayoutParams(lParams);
        }
        // Values above 100 still reach the ProgressBar, which clamps them to its maximum, while
        // the label shows the raw number, for example "120%".
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

}
