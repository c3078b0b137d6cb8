/*
 * A card page that inflates its layout once and is filled through the ViewCallback methods.
 * onConfig sets icons, colors, grade, avatar, click handlers and visibility from a DialogConfig;
 * onText and onBitmap later replace the description and the avatar. A card is active when its
 * config has showBanner with style 1, showTitle with style 2, or showClose with style 3. An active
 * card shows the badge and the action button and starts the embedded ExposureDetectView with a 200
 * ms delay to send exposure statistics. A click on the action button runs the config's negative
 * listener and then reports a click event for the style.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.vip.VipManager;
import app.vip.VipStatReporter;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.api.view.DialogConfig;
import com.tencent.ep.vipui.api.view.ViewCallback;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VipCardView extends FrameLayout implements ViewCallback {
    public static final String TAG = "VIP-" + VipCardView.class.getSimpleName();

    private Activity activity;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleView;
    private TextView descView;
    private HexagonImageView avatarView;
    private ImageView gradeIcon;
    private ImageView badgeView;
    private Button actionButton;
    private ExposureDetectView exposureView;
    private View clickArea;

    /**
     * The last config given to onConfig; the exposure callback reads this field when it fires, not
     * the config in use when detection started.
     */
    private DialogConfig cardData;
    // report ids already sent by this card, so each exposure is reported once
    private Set<Integer> reportedIds = new HashSet<>();

    public VipCardView(Activity activity) {
        super(activity);
        initViews(activity);
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onConfig(final DialogConfig config) {
        // A null config is ignored and the previous state and cardData stay.
        if (config == null) {
            return;
        }
        cardData = config;

        // A resource id of 0 or less means no icon, and the current drawable is kept.
        if (config.pageConfig.getLeftIconRes() > 0) {
            leftIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(config.pageConfig.getLeftIconRes()));
        }

        if (config.pageConfig.getRightIconRes() > 0) {
            rightIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(config.pageConfig.getRightIconRes()));
        }

        titleView.setText(config.subtitle);
        // The highlight description color wins, then white for style 1, else the default. The
        // active branch below uses this value and the inactive branch uses subTitleColor. Both go
        // through Color.parseColor, which throws IllegalArgumentException on a string it cannot
        // parse.
        String descTextColor = "#FFFFE6A6";
        String subTitleColor = "#ffffff";
        if (!TextUtils.isEmpty(config.pageConfig.getHighlightDescColor())) {
            descTextColor = config.pageConfig.getHighlightDescColor();
        } else if (config.style == 1) {
            descTextColor = "#ffffff";
        }

        if (!TextUtils.isEmpty(config.pageConfig.getDescColor())) {
            subTitleColor = config.pageConfig.getDescColor();
        }

        if ((config.showBanner && config.style == 1) ||
                (config.showTitle && config.style == 2) ||
                (config.showClose && config.style ==3)) {
            if (config.pageConfig.getBadgeRes() != 0) {
                badgeView.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                        .getDrawable(config.pageConfig.getBadgeRes()));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            actionButton.setVisibility(View.VISIBLE);

            // Each startDetect resets the detector's done flags, so configuring the card again can
            // fire onExposed again; reportedIds still limits styles 1 and 3 to one report per card
            // view.
            exposureView.startDetect(new ExposureDetectView.ExposureCallback() {
                @Override
                public void onShown() {

                }

                @Override
                public void onExposed() {
                    if (cardData != null) {
                        if (cardData.style == 3) {
                            if (!reportedIds.contains(84692)) {
                                VipStatReporter.reportEvent(84692);
                                reportedIds.add(84692);
                                Logger.d(TAG, "曝光：" + cardData.style);
                            }
                        } else if (cardData.style == 1) {
                            if (!reportedIds.contains(84705)) {
                                VipStatReporter.reportEvent(84705);
                                reportedIds.add(84705);
                                Logger.d(TAG, "曝光：" + cardData.style);
                            }
                        } else if (cardData.style == 2) {
                            // Style 2 reports on every onExposed, without the reportedIds check.
                            // The pay listener's title is the only argument: 276291 is sent when
                            // showTitle is set and 276292 otherwise, 276293 always, and 276296
                            // also gets the page tag.
                            final ArrayList<String> args = new ArrayList<>();
                            args.add(cardData.payListener.getTitle());

                            if (cardData.showTitle) {
                                VipStatReporter.reportEventWithList(276291, args);
                            } else {
                                VipStatReporter.reportEventWithList(276292, args);
                            }
                            VipStatReporter.reportEventWithList(276293, args);

                            if (cardData.showTitle) {
                                final ArrayList<String> argsProxy = new ArrayList<>();
                                argsProxy.add(cardData.payListener.getTitle());
                                argsProxy.add(VipCenterPageView.TAG);
                                VipStatReporter.reportEventWithList(276296, argsProxy);
                            }
                        }
                    }
                }
            }, 200);
            descView.setTextColor(Color.parseColor(descTextColor));
        } else {
            badgeView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            descView.setTextColor(Color.parseColor(subTitleColor));
            gradeIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.gradeDefault));
        }

        // payType 1 and 2 each get their own grade icon; any other value gets the generic one.
        if (config.payType == 1) {
            gradeIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.gradeTypeOne));
        } else if (config.payType == 2) {
            gradeIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.gradeTypeTwo));
        } else {
            gradeIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.gradeOther));
        }

        // Without autoDismiss the card shows a login prompt and a placeholder avatar, and tapping
        // the avatar uses positiveClickListener, the same listener as clickArea. With autoDismiss,
        // the avatar uses pageConfig's listener.
        if (!config.autoDismiss) {
            descView.setText("点击登录");
            avatarView.setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.avatarNotLogin));
        }

        avatarView.setOnClickListener(config.autoDismiss ? config.pageConfig.getAvatarClickListener() : config.positiveClickListener);

        clickArea.setOnClickListener(config.positiveClickListener);

        // The handler captures this config and runs negativeClickListener before the click event
        // for the style is reported.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                config.negativeClickListener.onClick(v);

                Logger.d(TAG, "点击：" + cardData.style);
                if (config.style == 1) {
                    VipStatReporter.reportEvent(84706);
                } else if (config.style == 3) {
                    VipStatReporter.reportEvent(84693);
                } else if (config.style == 2) {
                    final ArrayList<String> args = new ArrayList<>();
                    args.add(config.payListener.getTitle());
                    args.add(VipCenterPageView.TAG);
                    VipStatReporter.reportEventWithList(276298, args);
                }
            }
        });

        // The button background, button text color and title color are set only when pageConfig
        // supplies them; otherwise the earlier values remain.
        if (config.pageConfig.getButtonBackgroundRes() > 0) {
            actionButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources()
                    .getDrawable(config.pageConfig.getButtonBackgroundRes()));
        }

        if (!TextUtils.isEmpty(config.pageConfig.getButtonTextColor())) {
            actionButton.setTextColor(Color.parseColor(config.pageConfig.getButtonTextColor()));
        }

        if (!TextUtils.isEmpty(config.pageConfig.getTitleTextColor())) {
            titleView.setTextColor(Color.parseColor(config.pageConfig.getTitleTextColor()));
        }
    }

    @Override
    public void onText(String text) {
        // Null or empty text clears the description.
        descView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    private void initViews(Activity activity) {
        this.activity = activity;

        // The layout is inflated with the Context that VipManager returns for the activity and
        // added as the only child. Every view field is looked up in it, so onConfig relies on
        // these ids being in the layout.
        View v = LayoutInflater.from(VipManager.getInstance().getContext(activity)).inflate(R.layout.vipCard, null);
        addView(v);
        leftIcon = (ImageView) v.findViewById(R.id.leftIcon);
        rightIcon = (ImageView) v.findViewById(R.id.rightIcon);
        titleView = (TextView) v.findViewById(R.id.titleView);
        descView = (TextView) v.findViewById(R.id.descView);
        avatarView = (HexagonImageView) v.findViewById(R.id.avatarView);
        gradeIcon = (ImageView) v.findViewById(R.id.gradeIcon);
        badgeView = (ImageView) v.findViewById(R.id.badgeView);
        actionButton = (Button) v.findViewById(R.id.actionButton);
        exposureView = (ExposureDetectView) v.findViewById(R.id.exposureView);
        clickArea = v.findViewById(R.id.clickArea);
    }

}
