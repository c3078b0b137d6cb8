/*
 * Notice bar for the OCR detail page that shows an icon, a quota message and, in one branch, an
 * entry for opening VIP. bind() turns the quota values and two flags into the icon, the text and
 * the visibility of that entry. The click handler set in initView forwards taps on the whole bar
 * to openVipListener when one is set.
 */
package com.tencent.ep.dococr.impl.page.ocrdetail.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.CornerAdView;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

/**
 * OCR详情顶部提示条（配额提示等）。
 *
 * <p>根据配额状态与主按钮类型展示不同文案。
 */
public class OcrDetailNotice extends LinearLayout {

    /**
     * 图标。
     */
    private ImageView icon;
    /**
     * 主要文案。
     */
    private TextView text;
    /**
     * 开通VIP入口。
     */
    private LinearLayout vipLayout;
    /**
     * 打开VIP回调。
     */
    private OnClickListener openVipListener;

    /**
     * Kept so bind() can format string resources with arguments.
     */
    private final Context context;

    public OcrDetailNotice(Context context) {
        this(context, null);
    }

    public OcrDetailNotice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrDetailNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 设置“打开VIP”点击回调（整条 notice 可点击）。
     */
    public void setOnOpenVipListener(OnClickListener listener) {
        openVipListener = listener;
    }

    /**
     * 绑定配额状态（根据状态渲染不同文案）。
     *
     * @param colorVlaue       OCR 配额与状态
     * @param imageTypeSupport 为 true 时隐藏开通VIP入口
     * @param actionType       当前底部主按钮类型
     */
    public void bind(CornerAdView.ButtonColor colorVlaue, boolean imageTypeSupport, OcrDetailBottomNavigation.ActionType actionType) {
        // Both counts are formatted as strings. When the remaining count is not known, the
        // remaining slot shows a dash; a total of 10 with an unknown remaining count gives the
        // arguments "-" and "10".
        final String countStr = colorVlaue.getTotalCount() + "";

        final String limitStr = colorVlaue.isRemainingKnown()
                ? colorVlaue.getRemainingCount() + "" : "-";

        // When imageTypeSupport is true, the normal icon and quota text show and the VIP entry is
        // hidden. Otherwise the limited icon shows and the VIP entry appears.
        if (imageTypeSupport) {
            icon.setImageResource(R.color.noticeIconNormal);
            text.setText(context.getString(R.string.noticeQuotaNormal, limitStr, countStr));
            vipLayout.setVisibility(GONE);
        } else {
            icon.setImageResource(R.color.noticeIconLimited);
            vipLayout.setVisibility(VISIBLE);

            // A remaining count of zero with the DELETE type always shows the exhausted text. With
            // any other type it shows that text only if isExhausted() is true. Otherwise it shows
            // the limited text; for example, 0 of 10 remaining but not exhausted shows the limited
            // text with "0" and "10".
            if (colorVlaue.getRemainingCount() == 0) {
                if (actionType == OcrDetailBottomNavigation.ActionType.DELETE) {
                    text.setText(context.getString(R.string.noticeQuotaExhausted));
                } else {
                    if (colorVlaue.isExhausted()) {
                        text.setText(context.getString(R.string.noticeQuotaExhausted));
                    } else {
                        text.setText(context.getString(R.string.noticeQuotaLimited, limitStr, countStr));
                    }
                }
            } else {
                text.setText(context.getString(R.string.noticeQuotaLimited, limitStr, countStr));
            }

        }
    }

    private void initView() {
        // Inflating with attach set to true returns this view itself, so the click listener below
        // covers the whole notice.
        final View view = AppContextHolder.getInstance().getLayoutInflater()
                .inflate(R.layout.ocrDetailNotice, this, true);

        // The layout's extra area is hidden on every construction.
        view.findViewById(R.id.noticeExtra).setVisibility(GONE);
        icon = view.findViewById(R.id.noticeIcon);
        text = view.findViewById(R.id.noticeText);
        vipLayout = view.findViewById(R.id.openVipLayout);

        final TextView open_vip = vipLayout.findViewById(R.id.openVipText);
        open_vip.setText(R.string.openVip);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openVipListener != null) {
                    openVipListener.onClick(v);
                }
            }
        });

    }
}
