/*
 * Two-line row with an icon at the large icon size, a title with a subtitle below it, and an arrow
 * image in the right-aligned container. The base constructor calls the create hooks, which store
 * the views in these fields, and bindData later fills them from an IconTextItemData.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.IconTextItemData;
import com.tencent.belnonor.R;
import helper.ResourceHelper;

public class QDLArrowItemView extends QAbsListRelativeItem<IconTextItemData> {
    /**
     * Assigned by the hooks while the base constructor runs; an initializer on these fields would
     * reset them afterwards.
     */
    private ImageView iconView;
    private TextView titleView;
    protected TextView subtitleView;

    public QDLArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void bindData(IconTextItemData data) {
        bindIcon(iconView, data.getIconDrawable(), data.getIconBitmap(), data.getIconStyle());
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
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
     * The arrow is fixed: it is created once here, and bindData never changes it.
     */
    @Override
    protected View createLeadingView() {
        ImageView arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(ResourceHelper.getDrawable(getContext(), R.drawable.item_arrow));
        return arrowView;
    }

}
