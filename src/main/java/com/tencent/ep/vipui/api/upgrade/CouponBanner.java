/*
 * Renders one coupon as a banner whose obtain button requests that coupon and records a stat
 * event. Every constructor inflates the same layout through initView. bind then fills the value,
 * title and threshold texts from a ShowCoupon and wires the click. The click hands the coupon
 * request to the DataRefreshEvent service as a task named "obtain_upgrade", which picks a scene
 * from the presenter's index. It then reports the presenter title and the coupon group id right
 * away, without waiting for that task.
 */
package com.tencent.ep.vipui.api.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.view.Presenter;

import app.coupon.CouponApi;
import app.coupon.CouponErrorListener;
import app.coupon.ShowCoupon;

import app.vip.VipManager;
import app.vip.VipStatReporter;

import service.ServiceLocator;

import services.DataRefreshEvent;

import com.tencent.belnonor.R;

import vip.FontUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CouponBanner  extends FrameLayout {
    private TextView valueText;
    private TextView titleText;
    private TextView reduceText;
    private Button obtainButton;

    public CouponBanner(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null root drops the layout_* attributes of the layout's root element,
        // so addView gives that root FrameLayout's default match-parent parameters instead.
        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(context));
        View view = inflater.inflate(R.layout.couponBanner, null);
        addView(view);
        valueText = view.findViewById(R.id.couponValue);
        titleText = view.findViewById(R.id.title);
        reduceText = view.findViewById(R.id.subtitle);
        obtainButton = view.findViewById(R.id.obtainButton);
    }

    public void bind(final ShowCoupon coupon, final CouponErrorListener errorListener, final Presenter presenter) {
        // The pattern has no grouping and drops trailing zeros, keeping up to eleven fraction
        // digits: an amount of 20.0 shows as "20" and 7.50 as "7.5".
        DecimalFormat df = new DecimalFormat("###################.###########");
        String value = df.format(coupon.amount);
        valueText.setText(String.valueOf(value));
        valueText.setTypeface(FontUtil.getTypeface());
        titleText.setText(coupon.name);
        String reduce = df.format(coupon.discountOn);
        // The threshold and the amount go through the same formatter, so both numbers in this line
        // print in the same style.
        reduceText.setText("满" + reduce + "减" + value);
        obtainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                    @Override
                    public void run() {
                        // The scene depends on the presenter's index
                        int scene = VipManager.getInstance().config.getDefaultScene();
                        // Index 2 and index 3 pick their own scenes and any other index keeps the
                        // default. The index is read when the task runs, not when the button is
                        // pressed.
                        if (presenter.getIndex() == 2) {
                            scene = VipManager.getInstance().config.getSceneForType2();
                        } else if (presenter.getIndex() == 3) {
                            scene = VipManager.getInstance().config.getSceneForType3();
                        }
                        CouponApi.requestCouponsWithErrorCallback(String.valueOf(coupon.sceneId), scene, errorListener);
                    }
                }, "obtain_upgrade");

                ArrayList<String> paramsArray = new ArrayList<>();
                paramsArray.add(presenter.getTitle());
                paramsArray.add(coupon.groupId);

                // The parameter order is presenter title, then coupon group id.
                VipStatReporter.reportEventWithList(276356, paramsArray);
            }
        });
    }

    public CouponBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CouponBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

}
