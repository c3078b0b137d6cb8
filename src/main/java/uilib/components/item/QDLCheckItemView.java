/*
 * Checkable row with an icon, a title and a subtitle on the left, and a summary text to the left
 * of a check box in the right-aligned container. A tap toggles the box only for checkable items
 * and writes the new state back into the CheckItemData. It then runs the base click handling, so
 * the item's listener sees the updated value.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.CheckItemData;

import uilib.components.QCheckBox;

public class QDLCheckItemView extends QAbsListRelativeItem<CheckItemData> {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView trailingView2;
    private QCheckBox checkBox;


    public QDLCheckItemView(Context context, AttributeSet attrs) {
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
    protected View createTitleView() {
        titleView = CornerAdView.getInstance().createTitleTextView();
        return titleView;
    }


    @Override
    protected View createSubtitleView() {
        subtitleView = CornerAdView.getInstance().createSubtitleTextView();
        return subtitleView;
    }


    @Override
    protected View createTrailingView() {
        trailingView2 = CornerAdView.getInstance().createSummaryTextView();
        return trailingView2;
    }


    /**
     * The box is neither focusable nor clickable, so touches reach the row, whose onClick does the
     * toggling.
     */
    @Override
    protected View createLeadingView() {
        checkBox = new QCheckBox(getContext());
        checkBox.setId(5);
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        return checkBox;
    }

    @Override
    protected RelativeLayout.LayoutParams createIconLayoutParams() {
        return new RelativeLayout.LayoutParams(
                CornerAdView.getInstance().getLargeIconSize(),
                CornerAdView.getInstance().getLargeIconSize());
    }

    @Override
    protected void bindData(CheckItemData data) {
        bindIcon(iconView, data.getIconDrawable(), data.getIconBitmap(), data.getIconStyle());
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
        trailingView2.setText(data.getSummary());
        checkBox.setChecked(data.isChecked());
    }

    /**
     * Registers this handler on every bind after the base decision, so it stays registered even
     * where the base bind removed it.
     */
    @Override
    public void bind(CheckItemData data) {
        super.bind(data);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uses the item from the last bind. Toggling first means data.isChecked() already holds
        // the new state when the listener runs.
        CheckItemData data = item;
        if (data.isCheckable()) {
            checkBox.toggle();
            data.setChecked(checkBox.isChecked());
        }
        super.onClick(v);
    }
}
