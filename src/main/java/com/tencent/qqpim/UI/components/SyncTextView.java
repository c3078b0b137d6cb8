/*
 * Shows two lines of sync status text, a title and a subtitle, both inflated from a layout. The
 * two-argument constructor computes a rescaled density and binds the text views. After that, each
 * show method rewrites both lines for one state: new user, last sync date, syncing progress, or
 * one of the empty-data results. While syncing, the title holds a percentage built by
 * updateProgressText, in which the digits and the percent sign get different pixel sizes. Callers
 * pick one show method per state change, and it replaces whatever text the previous state left.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 同步按钮上的提示文字组件中间的状态显示组件，用于表示一些关于当前状态的简单提示信息，如“上次同步”“正在同步”等。
 */
public class SyncTextView extends LinearLayout {
    /**
     * 调用它的上下文
     */
    private Context context = null;

    /**
     * 显示大信息的控件
     */
    private TextView titleView = null;

    /**
     * 显示小信息的控件
     */
    private TextView subtitleView = null;

    /**
     * Display density rescaled to a 240-dpi baseline by the two-argument constructor; it
     * multiplies the fixed 160 and 80 pixel sizes of the progress spans.
     */
    private float density = 0.0f;

    /**
     * 创建一个显示同步信息的自定义组件
     */
    public SyncTextView(Context cntxt) {
        // Only stores the context: it neither computes density nor inflates children, so titleView
        // and subtitleView stay null with this constructor.
        super(cntxt);
        context = cntxt;
    }

    /**
     * 创建一个显示同步信息的自定义组件
     */
    public SyncTextView(Context cntxt, AttributeSet attrs) {
        super(cntxt, attrs);
        context = cntxt;
        density = getResources().getDisplayMetrics().density;
        // Multiplying by 160/240 turns a density of 1.5 into 1.0 and 3.0 into 2.0, so 160 *
        // density is 160 px on a 240-dpi screen and 320 px on a 480-dpi one.
        density = density * 160 / 240;
        // Density is set first because updateProgressText reads it whenever a percentage is shown.
        initViews();
    }

    /**
     * Reused across progress updates and cleared each time, so one builder serves every percentage
     * shown.
     */
    private SpannableStringBuilder progressText = null;

    /**
     * 初始化页面控件
     */
    private void initViews() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout root's own params are replaced by the
            // fill-parent params given to addView.
            View contentView = inflater.inflate(R.layout.mainui_bg_text, null);
            this.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            if (null != contentView) {
                // findViewById searches this view's descendants, which now include the inflated
                // content.
                titleView = (TextView) findViewById(R.id.mainui_cloud_tv1);
                subtitleView = (TextView) findViewById(R.id.mainui_cloud_tv2);
            }
        } catch (Exception e) {
            // A failure is only logged, and the text views then remain null.
            Log.e("SyncTextView", "initUI:" + e.toString());
        }
    }

    /**
     * 显示新用户体验的提示
     */
    public void showNewUser() {
        titleView.setTextSize(15);
        titleView.setText(context.getString(R.string.mainui_new_experience));
        subtitleView.setTextSize(28);
        subtitleView.setText(context.getString(R.string.mainui_new_sync));
    }

    /**
     * 显示上次同步的提示
     */
    public void showLastSync(long lastSyncTime) {
        // Zero means no sync has happened: both lines are emptied, and their text sizes stay as
        // they were.
        if (0 == lastSyncTime) {
            titleView.setText(null);
            subtitleView.setText(null);
        } else {
            titleView.setTextSize(15);
            titleView.setText(R.string.mainui_last_sync);
            Date date = new Date(lastSyncTime);
            // The pattern gives a four-digit year, two-digit month and two-digit day separated by
            // slashes, in the default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String timeStr = format.format(date);
            subtitleView.setTextSize(28);
            subtitleView.setText(timeStr);
        }
    }

    /**
     * 显示正在同步和百分比进度提示
     */
    public void showSyncing(int percent) {
        updateProgressText(percent);
        // The subtitle drops to size 18 here, against 28 in the other states, while the title
        // carries the large percentage.
        subtitleView.setTextSize(18);
        subtitleView.setText(R.string.mainui_syncing);
    }

    /**
     * 显示正在同步和百分比进度提示 for 同步头像
     */
    public void showThumbnailSyncing(int percent) {
        updateProgressText(percent);
        // No text size is set, so the subtitle keeps whatever size the previous state left.
        subtitleView.setText(R.string.mainui_syncing_thumbnail);
    }

    /**
     * 更新进度文字
     */
    private void updateProgressText(int percent) {
        if (null == progressText) {
            progressText = new SpannableStringBuilder();
        }
        // 先清空内容，再添加
        progressText.clear();
        // The text is the number plus a percent sign, so its length is the digit count plus one;
        // for example, 42 gives "42%".
        progressText.append(percent + "%");

        // The branch is chosen by digit count: 100 gives "100%" with digits at 0–3 and the sign at
        // 3–4, 42 gives digits at 0–2 and the sign at 2–3, and 7 gives the digit at 0–1 and the
        // sign at 1–2.
        if (percent >= 100) {
            // Digits get 160 * density pixels and the percent sign half that, which is 160 px and
            // 80 px at density 1.0. These spans override the title's own text size within their
            // ranges.
            progressText.setSpan(new AbsoluteSizeSpan((int) (160 * density)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(new AbsoluteSizeSpan((int) (80 * density)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (percent >= 10) {
            progressText.setSpan(new AbsoluteSizeSpan((int) (160 * density)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(new AbsoluteSizeSpan((int) (80 * density)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            progressText.setSpan(new AbsoluteSizeSpan((int) (160 * density)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(new AbsoluteSizeSpan((int) (80 * density)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only the title is set here; each caller then sets the subtitle for its own state.
        titleView.setText(progressText);
    }

    /**
     * 显示同步完成，本地为空的提示
     */
    public void showLocalEmpty() {
        titleView.setTextSize(15);
        titleView.setText(R.string.mainui_local_empty);
        subtitleView.setTextSize(28);
        subtitleView.setText(R.string.mainui_sync_recovery);
    }

    /**
     * 显示同步完成，服务器为空的提示
     */
    public void showServerEmpty() {
        titleView.setTextSize(15);
        titleView.setText(R.string.mainui_server_empty);
        subtitleView.setTextSize(28);
        subtitleView.setText(R.string.mainui_sync_backup);
    }

    /**
     * 显示本地和服务器都为空的提示
     */
    public void showBothEmpty() {
        titleView.setTextSize(15);
        titleView.setText(R.string.mainui_both_empty);
        subtitleView.setTextSize(28);
        subtitleView.setText(R.string.mainui_add_contact_first);
    }
}
