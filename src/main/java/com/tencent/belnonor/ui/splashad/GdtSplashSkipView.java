/*
 * A splash-ad skip control with two layouts inflated from splash_skip_view: a single skip text, or
 * an info layout with a countdown text and an extra info text, plus an ad-info text. It starts in
 * the normal style; showWithInfo switches to the info layout. Because setSkipText picks its target
 * view from skipStyle, call showWithInfo before the countdown updates if the info style is wanted.
 * onClick routes taps to an optional OnSkipClickListener, and showWithInfo and setSkipListener
 * return this so calls can be chained.
 */
package com.tencent.belnonor.ui.splashad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class GdtSplashSkipView extends FrameLayout implements View.OnClickListener {


    private static final String TAG = "GdtSplashSkipView";
    /**
     * Values for skipStyle; setSkipText reads it to decide which TextView gets the countdown.
     */
    private final int STYLE_NORMAL = 0;
    private final int STYLE_WITH_INFO = 1;
    /**
     * 跳过按钮
     */
    private TextView normalSkipView;
    /**
     * Made visible by showWithInfo in place of normalSkipView.
     */
    private LinearLayout styleWithInfoLayout;
    private TextView timeChangeText; // 倒计时文字
    private TextView otherInfoText; // 广告附加文案
    private TextView adInfoText; // 广告信息文案
    /**
     * 当前使用哪种样式
     */
    private int skipStyle = STYLE_NORMAL;
    private OnSkipClickListener skipListener;
    private Context context;

    public GdtSplashSkipView(Context context) {
        this(context, null);
    }

    public GdtSplashSkipView(Context context, AttributeSet attrs) {
        // Both constructors end here, so the layout is always inflated whichever one is used.
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true the layout's children are added to this FrameLayout and the
        // returned view is this, so the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.splash_skip_view, this, true);
        normalSkipView = (TextView) view.findViewById(R.id.skip_style_normal);
        styleWithInfoLayout = (LinearLayout) view.findViewById(R.id.skip_style_with_info);
        timeChangeText = (TextView) view.findViewById(R.id.skip_time_change_tv);
        otherInfoText = (TextView) view.findViewById(R.id.skip_other_info_tv);
        adInfoText = (TextView) view.findViewById(R.id.tv_ad_info);
        // All four texts share this listener; onClick tells them apart by view id.
        otherInfoText.setOnClickListener(this);
        timeChangeText.setOnClickListener(this);
        adInfoText.setOnClickListener(this);
        normalSkipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The plain skip text and the countdown text both count as a close tap; ids that match
            // no case fall to default and fire no callback.
            case R.id.skip_style_normal:
            case R.id.skip_time_change_tv:
                // A listener is optional, so a tap before setSkipListener is ignored.
                if (skipListener != null) {
                    skipListener.onSkipCloseClick();
                }
                break;
            case R.id.skip_other_info_tv:
                if (skipListener != null) {
                    skipListener.onSkipInfoClick();
                }
                break;
            default:
                break;
        }
    }

    public GdtSplashSkipView showWithInfo(String otherInfo) {
        // Setting the style here changes where later setSkipText calls write, not just what is
        // visible.
        skipStyle = STYLE_WITH_INFO;
        normalSkipView.setVisibility(GONE);
        styleWithInfoLayout.setVisibility(VISIBLE);
        otherInfoText.setText(otherInfo);
        return this; // 链式调用
    }

    public void setOtherInfo(String otherInfo) {
        // Changes only the text; style and visibility stay as they are.
        otherInfoText.setText(otherInfo);
    }

    public void setAdInfo(String adInfo) {
        adInfoText.setText(adInfo);
        // Also makes the ad-info text visible; until this is called its visibility is whatever the
        // layout declares.
        adInfoText.setVisibility(View.VISIBLE);
    }

    public GdtSplashSkipView setSkipListener(OnSkipClickListener listener) {
        this.skipListener = listener;
        return this; // 链式调用
    }

    public void setSkipText(String timeLeftString) {
        if (skipStyle == STYLE_NORMAL) {
            // For example, "3s" becomes "跳过 3s" in the plain skip text in normal style, or in
            // timeChangeText after showWithInfo.
            normalSkipView.setText("跳过 " + timeLeftString);
        } else if (skipStyle == STYLE_WITH_INFO) {
            timeChangeText.setText("跳过 " + timeLeftString);
        }
    }

    /**
     * 跳过按钮和更多信息按钮点击
     */
    public interface OnSkipClickListener {

        void onSkipCloseClick();

        void onSkipInfoClick();
    }


}
