/*
 * Builds a retention panel and forwards each of its abandon, buy and close buttons to a
 * DetentionListener. The panel holds a header image, a title, a subtitle, four icon-label rows and
 * a note. Both constructors run initView, which inflates the layout, rounds the header image's top
 * corners and wires the three clicks. bind then copies the non-empty texts from a DetentionConfig
 * and loads any icon URLs through the ImageLoader service. The listener is shared state read at
 * click time and set by bind or setSelectListener, so clicks before either call do nothing.
 */
package com.tencent.ep.vipui.api.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.detention.DetentionConfig;

import app.vip.VipManager;

import com.tencent.ep.vipui.impl.view.RoundImageView;

import service.ServiceLocator;

import imageapi.ImageLoader;

import util.DensityUtil;

import com.tencent.belnonor.R;

public class DetentionView extends LinearLayout {
    /**
     * The constructor's context, kept so bind can convert the 40dp icon size to pixels.
     */
    private Context context;
    private RoundImageView avatarImage;
    private Button abandonButton;
    private Button buyButton;

    private TextView titleText;
    private TextView subtitleText;

    private ImageView iconOne;
    private TextView labelOne;

    private ImageView iconTwo;
    private TextView labelTwo;

    private ImageView iconThree;
    private TextView labelThree;

    private ImageView iconFour;
    private TextView labelFour;

    private TextView noteText;

    /**
     * Public and read on each click, so replacing it takes effect at once for all three buttons,
     * and null turns them into no-ops.
     */
    public DetentionListener listener;

    public DetentionView(Context context) {
        super(context);
        initView(context);
    }

    public interface DetentionListener {
        public void onAbandon();
        public void onClose();
        public void onBuy();
    }

    private void initView(Context context) {
        // Resources are inflated through the context VipManager derives from the given one, while
        // dp conversions below use the given context itself.
        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(context));
        View view = inflater.inflate(R.layout.detentionView, null);
        addView(view);

        avatarImage = view.findViewById(R.id.headerImage);
        // Only the top corners get the 2dp radius.
        avatarImage.setCornerRadius(DensityUtil.dip2px(context, 2), RoundImageView.CornerType.TOP);
        this.context = context;

        abandonButton = view.findViewById(R.id.leftButton);
        abandonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAbandon();
                }
            }
        });

        buyButton = view.findViewById(R.id.rightButton);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBuy();
                }
            }
        });

        view.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClose();
                }
            }
        });

        // These lookups go through this view rather than the inflated root. They find the children
        // only because addView has already attached that root above.
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        iconOne = findViewById(R.id.icon1);
        labelOne = findViewById(R.id.text1);
        iconTwo = findViewById(R.id.icon2);
        labelTwo = findViewById(R.id.text2);
        iconThree = findViewById(R.id.icon3);
        labelThree = findViewById(R.id.text3);
        iconFour = findViewById(R.id.icon4);
        labelFour = findViewById(R.id.text4);
        noteText = findViewById(R.id.guideText);
    }

    public void bind(DetentionConfig config, DetentionListener listener) {
        // A null config or a null listener returns before anything changes, so any earlier
        // listener and texts stay in place.
        if (config == null || listener == null) {
            return;
        }
        this.listener = listener;

        // Each text is set only when it is non-empty, so an empty field keeps whatever the layout
        // or a previous bind put there.
        if (!TextUtils.isEmpty(config.title)) {
            titleText.setText(config.title);
        }
        if (!TextUtils.isEmpty(config.secTitle)) {
            subtitleText.setText(config.secTitle);
        }
        if (!TextUtils.isEmpty(config.doc1)) {
            labelOne.setText(config.doc1);
        }
        if (!TextUtils.isEmpty(config.doc2)) {
            labelTwo.setText(config.doc2);
        }
        if (!TextUtils.isEmpty(config.doc3)) {
            labelThree.setText(config.doc3);
        }
        if (!TextUtils.isEmpty(config.doc4)) {
            labelFour.setText(config.doc4);
        }
        if (!TextUtils.isEmpty(config.guide)) {
            noteText.setText(config.guide);
        }
        if (!TextUtils.isEmpty(config.rejectBtn)) {
            abandonButton.setText(config.rejectBtn);
        }
        if (!TextUtils.isEmpty(config.payBtn)) {
            buyButton.setText(config.payBtn);
        }

        // Each icon is fetched from its URI string and resized to a 40dp square in pixels. An
        // empty URL leaves the icon as it was.
        if (!TextUtils.isEmpty(config.icon1)) {
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(config.icon1))
                    .resize(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40))
                    .into(iconOne);
        }

        if (!TextUtils.isEmpty(config.icon2)) {
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(config.icon2))
                    .resize(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40))
                    .into(iconTwo);
        }

        if (!TextUtils.isEmpty(config.icon3)) {
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(config.icon3))
                    .resize(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40))
                    .into(iconThree);
        }

        if (!TextUtils.isEmpty(config.icon4)) {
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(config.icon4))
                    .resize(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40))
                    .into(iconFour);
        }
    }

    /**
     * Sets the listener without touching the displayed content, whereas bind also needs a non-null
     * config.
     */
    public void setSelectListener(DetentionListener listener){
        this.listener = listener;
    }

    public DetentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
