/*
 * Single-line row without an icon. The title, placed as the accessory view, aligns to the row's
 * left edge with the horizontal padding, followed by a summary as the trailing view and an arrow
 * in the right-aligned container. With no icon column, the base gives the row the plain item
 * background, and bindData sets only the two texts.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import model.TextArrowItemData;
import com.tencent.belnonor.R;
import helper.ResourceHelper;

public class QSLTextArrowItemView extends QAbsListRelativeItem<TextArrowItemData> {

    private TextView titleView;
    private TextView subtitleView;

    public QSLTextArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void bindData(TextArrowItemData data) {
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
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
}
