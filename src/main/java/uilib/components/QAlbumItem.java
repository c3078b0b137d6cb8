/*
 * Album grid cell built in code: a centre-cropped cover fills the cell, and overlays stack in the
 * order they are added, so later children draw on top. Corner images, a 24dp bottom shadow bar, a
 * bottom-right checkbox, a centred selection mark and a bottom-left play icon with time text sit
 * over the cover, and a transparent overlay added last catches taps in the lower-right quarter.
 * mode decides whether the mark and time text show, and taps and check changes are passed on to
 * the optional listeners.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

import com.tencent.belnonor.R;

import com.tencent.wscl.wslib.platform.Logger;

public class QAlbumItem extends QRelativeLayout {

    private QCheckBox checkBox;
    /**
     * Only the value 1 is tested: it shows the selection mark and time text, and any other value,
     * including the default 0, hides both.
     */
    private int mode = 0;

    private QImageView coverView;
    private View maskView;
    private QImageView topLeftView;
    private QImageView topRightView;
    private View bottomBar;
    private QImageView playIcon;
    private QTextView timeText;
    private QImageView selectedIcon;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View clickOverlay;

    public QAlbumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public QAlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Any failure while building children is logged and swallowed, leaving the cell with the
        // children added up to that point.
        try {
            // cover image
            coverView = new QImageView(getContext());
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(coverView, lp1);

            // mask view
            maskView = new View(getContext());
            // Semi-transparent black, hidden until something makes it visible.
            maskView.setBackgroundColor(Color.parseColor("#66000000"));
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            maskView.setVisibility(View.GONE);
            addView(maskView, lp2);

            // top left
            topLeftView = new QImageView(getContext());
            LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.topMargin = DensityUtils.dip2px(getContext(), 2);
            lp3.leftMargin = DensityUtils.dip2px(getContext(), 4);
            addView(topLeftView, lp3);

            // top right
            topRightView = new QImageView(getContext());
            LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp4.topMargin = DensityUtils.dip2px(getContext(), 2);
            lp4.rightMargin = DensityUtils.dip2px(getContext(), 4);
            addView(topRightView, lp4);

            // bottom
            bottomBar = new View(getContext());
            bottomBar.setBackground(ResourceHelper.getDrawable(context, R.drawable.albumBottomShadow));
            LayoutParams lp5 = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 24));
            lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(bottomBar, lp5);

            // check box
            checkBox = new QCheckBox(getContext());
            checkBox.setSizeType(4);
            LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp6.bottomMargin = DensityUtils.dip2px(getContext(), 6);
            lp6.rightMargin = DensityUtils.dip2px(getContext(), 6);
            addView(checkBox, lp6);
            // Fires for every change of the checkbox, including those made by the overlay's tap
            // handler, and forwards it to checkedListener when one is set.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.i("QAlbumItem", "rightBottomView onCheckedChanged");
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(buttonView, isChecked);

                    }
                }
            });

            // picked icon
            selectedIcon = new QImageView(getContext());
            selectedIcon.setImageDrawable(ResourceHelper.getDrawable(context, R.drawable.albumSelected));
            LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp7.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(selectedIcon, lp7);

            // Groups the play icon and time text into one bottom-left row so the text can be
            // placed right of the icon.
            RelativeLayout bottomLayout = new RelativeLayout(getContext());
            LayoutParams lp9 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp9.bottomMargin = DensityUtils.dip2px(getContext(), 6);
            lp9.leftMargin = DensityUtils.dip2px(getContext(), 6);
            addView(bottomLayout, lp9);

            // play flag
            playIcon = new QImageView(getContext());
            playIcon.setVisibility(View.GONE);
            // Id 2 is the anchor that the time text's RIGHT_OF rule names; both views live in
            // bottomLayout, where that rule is resolved.
            playIcon.setId(2);
            playIcon.setImageDrawable(ResourceHelper.getDrawable(context, R.drawable.albumPlay));
            LayoutParams lp10 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp10.addRule(RelativeLayout.CENTER_VERTICAL);
            bottomLayout.addView(playIcon, lp10);

            // time
            timeText = new QTextView(getContext());
            timeText.applyStyle("e_white");
            timeText.setTextSize(10);
            LayoutParams lp11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp11.addRule(RelativeLayout.CENTER_VERTICAL);
            lp11.addRule(RelativeLayout.RIGHT_OF, 2);
            lp11.leftMargin = DensityUtils.dip2px(getContext(), 2);
            bottomLayout.addView(timeText, lp11);

            // Added after every other child, so the overlay sits on top and receives taps first.
            initClickOverlay();

            // Applies the current mode, so with the default the mark and time text start hidden.
            updateVisibility();
        } catch (Throwable e) {
            Logger.e("QAlbumItem", "init (Throwable)", e);

        }

    }

    private void initClickOverlay() {
        View view = new View(getContext());
        view.setId(1);
        // A 1×1 anchor with id 1 is centred; the overlay is pinned below and right of it and to
        // the bottom and right edges, so it covers the lower-right quarter, for example 100×100 of
        // a 200×200 cell.
        LayoutParams lp = new LayoutParams(1, 1);
        lp.addRule(CENTER_IN_PARENT);
        addView(view, lp);

        clickOverlay = new View(getContext());
        clickOverlay.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.RIGHT_OF, view.getId());
        lp2.addRule(RelativeLayout.BELOW, view.getId());
        addView(clickOverlay, lp2);
        clickOverlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.i("QAlbumItem", "rightBottomTransView onClick");
                // A tap toggles the checkbox only while it is visible, then reports the tap to
                // clickListener with the overlay as the view; with the checkbox hidden the tap is
                // taken by the overlay and nothing happens.
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                    boolean isChecked = checkBox.isChecked();

                    checkBox.setChecked(!isChecked);

                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }

                }
            }
        });
    }

    private void updateVisibility() {
        selectedIcon.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        timeText.setVisibility(mode != 1 ? View.GONE : View.VISIBLE);
    }

}
