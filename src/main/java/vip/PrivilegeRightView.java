/*
 * Card for one PrivilegeRight: an image 120dp wide above a title and a subtitle, stacked in a
 * vertical container. bind shows or hides the card and starts exposure detection, which reports
 * the right once it counts as exposed. It then loads the image and sets the texts, hiding either
 * text line when its field is empty.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import service.ServiceLocator;
import imageapi.ImageLoader;
import com.tencent.wscl.wslib.platform.Logger;
import util.DensityUtil;
import common.display.ScreenUtil;
import app.vip.VipStatReporter;

import java.util.ArrayList;

public class PrivilegeRightView extends ExposureDetectView {
    public static final String logTag = "VIP-" + PrivilegeRightView.class.getSimpleName();

    private Context context;
    /**
     * The only direct child of this view; every other view is placed inside it.
     */
    protected LinearLayout container;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public PrivilegeRightView(Context context) {
        super(context);
        init(context);
    }

    public PrivilegeRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegeRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        // image
        iconView = new ImageView(this.context);
        // The screen-size maxima bound the image, while adjustViewBounds lets its height follow
        // the drawable's aspect ratio within the fixed 120dp width.
        iconView.setMaxHeight(ScreenUtil.getScreenHeight());
        iconView.setMaxWidth(ScreenUtil.getScreenWidth());
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 120), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(iconView, iParams);

        titleView = new TextView(this.context);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#FF141414"));
        // 10dp of padding above and 6dp below the title separate it from the image and the
        // subtitle.
        titleView.setPadding(0,
                DensityUtil.dip2px(this.context, 10),
                0,
                DensityUtil.dip2px(this.context, 6));
        container.addView(titleView);
        subtitleView = new TextView(this.context);
        subtitleView.setSingleLine();
        subtitleView.setTextSize(12);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Same RGB as the title, but with alpha 0x80 (128 of 255), so the subtitle draws at about
        // half opacity.
        subtitleView.setTextColor(Color.parseColor("#80141414"));
        container.addView(subtitleView);
    }

    /**
     * A null right hides the whole card with GONE and returns. Otherwise the card is made visible
     * first, so a card hidden by an earlier null bind comes back.
     */
    public void bind(final PrivilegeRight right) {
        if (right == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // The exposure callback reports 277966 with the right's title and its id as text, for
        // example [title, "7"] for id 7. onShown does nothing, and right is captured final so the
        // callback reads this bind's values.
        startDetect(new ExposureCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onExposed() {
                Logger.i(logTag, "曝光" + right.title);
                ArrayList<String> func = new ArrayList<>();
                func.add(right.title);
                func.add(right.id + "");
                VipStatReporter.reportEventWithList(277966, func);
            }
        }, 200);

        // Unlike the text lines, an empty imageUrl does not hide iconView and leaves the
        // previously loaded image in place.
        if (!TextUtils.isEmpty(right.imageUrl)) {
            ImageLoader loader = ServiceLocator.get(ImageLoader.class);
            loader.load(Uri.parse(right.imageUrl)).resize(-1, -1).into(iconView);
        }
        if (!TextUtils.isEmpty(right.title)) {
            titleView.setText(right.title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(right.subTitle)) {
            subtitleView.setText(right.subTitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }
}
