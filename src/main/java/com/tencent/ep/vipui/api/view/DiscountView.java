/*
 * Shows a coupon-based discount offer and forwards its give-up and buy buttons to a
 * DiscountListener. The offer has a value, a threshold, a validity date and three promo lines.
 * Both constructors inflate the layout through initView and wire the clicks, which read the
 * listener at click time. bind formats the coupon's numbers, computes the expiry date and fills
 * every text. Each text uses the coupon's own copy where present and a built-in default otherwise,
 * so every successful bind overwrites all fields.
 */
package com.tencent.ep.vipui.api.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.coupon.ShowCoupon;

import app.vip.VipManager;

import com.tencent.belnonor.R;

import vip.DateFormatter;
import vip.FontUtil;

import java.text.DecimalFormat;

public class DiscountView extends FrameLayout {
    private TextView valueText;
    private TextView titleText;
    private TextView reduceText;
    private TextView validityText;

    private TextView text1;
    private TextView text2;
    private TextView text3;

    private Button giveUpButton;
    private Button buyButton;
    /**
     * Public and null until bind or direct assignment; the click handlers skip the call while it
     * is null.
     */
    public DiscountListener listener;

    public DiscountView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(context));
        View view = inflater.inflate(R.layout.discountView, null);
        addView(view);

        giveUpButton = view.findViewById(R.id.leftButton);
        giveUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiveUp();
                }
            }
        });

        buyButton = view.findViewById(R.id.rightButton);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuy();
                }
            }
        });

        valueText = view.findViewById(R.id.couponValue);
        titleText = view.findViewById(R.id.title);
        reduceText = view.findViewById(R.id.subtitle);
        validityText = view.findViewById(R.id.validity);

        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
    }

    public void bind(ShowCoupon coupon, DiscountListener listener) {
        // Returns before storing anything when either argument is null, so the view keeps its
        // previous content and listener.
        if (listener == null || coupon == null) {
            return;
        }

        this.listener = listener;

        // Formats without grouping or trailing zeros, up to eleven fraction digits: 30.0 becomes
        // "30" and 2.25 stays "2.25".
        DecimalFormat df = new DecimalFormat("###################.###########");
        String value = df.format(coupon.amount);
        valueText.setText(String.valueOf(value));
        valueText.setTypeface(FontUtil.getTypeface());
        titleText.setText(coupon.name);

        String reduce = df.format(coupon.discountOn);
        reduceText.setText("满" + reduce + "减" + value);

        // Expire type 2 counts days from now, otherwise a fixed expire time is used
        if (coupon.expireType == 2) {
            // Current seconds since the epoch plus the day count in seconds. For expireDay 7 this
            // adds 7 * 24 * 3600 = 604800, so the date shown is a week from now. Other types pass
            // the stored expireTime straight to the same formatter.
            long currentStamp = System.currentTimeMillis()/1000;
            validityText.setText(DateFormatter.formatDate(currentStamp + coupon.expireDay * 24 * 3600) + "前有效");
        } else {
            validityText.setText(DateFormatter.formatDate(coupon.expireTime) + "前有效");
        }

        if (!TextUtils.isEmpty(coupon.doc1)) {
            text1.setText(coupon.doc1);
        } else {
            // The default promo lines embed the same formatted value as the headline, so they
            // agree with it.
            text1.setText("赠送你一张会员" + value + "元抵扣券");
        }

        if (!TextUtils.isEmpty(coupon.doc2)) {
            text2.setText(coupon.doc2);
        } else {
            text2.setText("现在开通会员可立减" + value + "元");
        }

        if (!TextUtils.isEmpty(coupon.doc3)) {
            text3.setText(coupon.doc3);
        } else {
            // The default third line repeats the validity date from above, recomputed from the
            // current time.
            if (coupon.expireType == 2) {
                long currentStamp = System.currentTimeMillis()/1000;
                text3.setText("有效期至" + DateFormatter.formatDate(currentStamp + coupon.expireDay * 24 * 3600) );
            } else {
                text3.setText("有效期至" + DateFormatter.formatDate(coupon.expireTime));
            }
        }

        if (!TextUtils.isEmpty(coupon.leftBtnDoc)) {
            giveUpButton.setText(coupon.leftBtnDoc);
        } else {
            // Unlike the texts in DetentionView, both buttons always receive a label, either the
            // coupon's own or the default.
            giveUpButton.setText("忍痛放弃");
        }

        if (!TextUtils.isEmpty(coupon.rightBtnDoc)) {
            buyButton.setText(coupon.rightBtnDoc);
        } else {
            buyButton.setText("立即购买");
        }
    }

    public interface DiscountListener {
        public void onGiveUp();
        public void onBuy();
    }

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
