/*
 * Footer view for a list that loads more content on pull-up. It inflates a layout with a loading
 * row holding a label and a progress bar. A numeric state sets the label text and whether the
 * spinner shows, and the caller can resize the loading row. State updates are posted to the main
 * looper, so they may be requested from any thread. The size setters change layout params directly
 * on the caller's thread. getFooterHeight reports the height that was set, or 0 while the row is
 * not visible.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class PullUpLoadRecycleViewFooter extends LinearLayout  {
    
    private static final String TAG = PullUpLoadRecycleViewFooter.class.getSimpleName();
    
    private RelativeLayout loadingLayout;
    private TextView loadingLabel;
    private ProgressBar loadingProgress;
    private Context context;
    
    public PullUpLoadRecycleViewFooter(Context context) {
        this(context, null);
    }

    public PullUpLoadRecycleViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    private void initView() {
        // attachToRoot is true, so the returned view is this footer itself, and the lookups search
        // its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.pull_up_listview_footer, this, true);
        loadingLayout = view.findViewById(R.id.pull_up_listview_footer_loading);
        loadingLabel = view.findViewById(R.id.pull_up_listview_footer_loading_label);
        loadingProgress = view.findViewById(R.id.pull_up_listview_footer_loading_progress);
    }
    
    public void updateView(final int state) {
        FileLog.logInfo(TAG, "updateView : STATE : " + Integer.toString(state));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call creates a Handler on the main looper. Updates run later on the UI thread, in
        // the order they were posted.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Every state, including unknown ones, makes the loading row visible before the
                // switch sets the label.
                loadingLayout.setVisibility(View.VISIBLE);
                switch (state) {
                // State 0 is the only state that shows the progress bar.
                case 0:
                    loadingLabel.setText("正在加载");
                    loadingProgress.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    loadingLabel.setText("没有更多");
                    loadingProgress.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingLabel.setText("上拉加载");
                    loadingProgress.setVisibility(View.GONE);
                    break;
                case 3:
                    // The text is set and the spinner hidden only when the label does not already
                    // equal this text, so repeated state-3 calls leave the row unchanged once it
                    // is shown.
                    if (!"松开加载".equals(loadingLabel.getText())) {
                        loadingLabel.setText("松开加载");
                        loadingProgress.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    public void setFooterHeight(int height) {
        // Times the layout-param change and logs the elapsed milliseconds together with the new
        // height.
        long start = System.currentTimeMillis();
        ViewGroup.LayoutParams lp = loadingLayout.getLayoutParams();
        // Height is a raw layout-param value in pixels. Negative constants such as MATCH_PARENT
        // are also accepted.
        lp.height = height;
        loadingLayout.setLayoutParams(lp);
        long end = System.currentTimeMillis();
        FileLog.logInfo(TAG, "move" + " 耗时 " + "setFooterHeight " + (end - start) + " height=" + height);
    }
    
    public void setFooterWidth(int width) {
        ViewGroup.LayoutParams lp = loadingLayout.getLayoutParams();
        lp.width = width;
        loadingLayout.setLayoutParams(lp);
    }
    
    public int getFooterHeight() {
        int height = 0;
        // Returns the value last set, not the measured height. A MATCH_PARENT param would come
        // back as -1.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            height = loadingLayout.getLayoutParams().height;
        }
        return height;
    }
    
}
