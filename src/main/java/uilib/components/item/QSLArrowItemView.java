/*
 * Single-line row: a small icon, then the title as the accessory view, a summary as the trailing
 * view, and an arrow in the right-aligned container. With no title view the base builds no text
 * column, so the title sits directly right of the icon column and is limited by the summary on its
 * right.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.IconArrowItemData;
import com.tencent.belnonor.R;
import helper.ResourceHelper;

public class QSLArrowItemView extends QAbsListRelativeItem<IconArrowItemData> {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public QSLArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected View init() {
        iconView = new ImageView(getContext());
        return iconView;
    }


    @Override
    public ImageView getIconView() {
        return iconView;
    }


    @Override
    protected View createAccessoryView() {
        titleView = CornerAdView.getInstance().createTitleTextView();
        return titleView;
    }


    @Override
    protected View createTrailingView() {
        subtitleView = CornerAdView.getInstance().createSummaryTextView();
        return subtitleView;
    }


    @Override
    protected View createLeadingView() {
        ImageView arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(ResourceHelper.getDrawable(getContext(), R.drawable.item_arrow));
        return arrowView;
    }


    @Override
    protected RelativeLayout.LayoutParams createIconLayoutParams() {
        return new RelativeLayout.LayoutParams(
                CornerAdView.getInstance().getSmallIconSize(),
                CornerAdView.getInstance().getSmallIconSize());
    }


    /**
     * The title goes into the accessory view and the subtitle into the summary-style trailing view
     * beside the arrow.
     */
    @Override
    protected void bindData(IconArrowItemData data) {
        bindIcon(iconView, data.getIconDrawable(), data.getIconBitmap(), data.getIconStyle());
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
    }

}
