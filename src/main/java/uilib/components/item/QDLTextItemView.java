/*
 * Two-line row like the arrow row, except that the right-aligned container holds a summary text
 * instead of an arrow. The hooks create the icon, title, subtitle and summary views during the
 * base constructor. bindData copies the IconTextItemData's icon, title, subtitle and summary into
 * them.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.IconTextItemData;

public class QDLTextItemView extends QAbsListRelativeItem<IconTextItemData> {

    private ImageView iconView;
    private TextView titleView;
    protected TextView subtitleView;
    private TextView descriptionView;

    public QDLTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void bindData(IconTextItemData data) {
        bindIcon(iconView, data.getIconDrawable(), data.getIconBitmap(), data.getIconStyle());
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
        descriptionView.setText(data.getSummary());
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
    protected RelativeLayout.LayoutParams createIconLayoutParams() {
        return new RelativeLayout.LayoutParams(
                CornerAdView.getInstance().getLargeIconSize(),
                CornerAdView.getInstance().getLargeIconSize());
    }


    @Override
    protected View createTitleView() {
        titleView = CornerAdView.getInstance().createTitleTextView();
        return titleView;
    }


    @Override
    protected View createSubtitleView() {
        subtitleView = CornerAdView.getInstance().createSubtitleTextView();
        return subtitleView;
    }


    /**
     * Puts the summary into the right container, so the text column ends to its left with the item
     * spacing between them.
     */
    @Override
    protected View createLeadingView() {
        descriptionView = CornerAdView.getInstance().createSummaryTextView();
        return descriptionView;
    }
}
