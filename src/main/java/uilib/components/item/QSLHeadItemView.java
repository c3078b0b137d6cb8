/*
 * Section header row that does not use the list item base. It is a 60dp container with a header
 * background, the title at its left and an icon at its right, inside an outer LinearLayout padded
 * 10dp on the left, top and right. bind casts the ItemData to HeadItemData, so any other type
 * throws ClassCastException. bindData sets the icon and title, switches the bottom padding, and
 * resets the container's click handling on every call, so a reused header does not keep a previous
 * item's listener.
 */
package uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import model.HeadItemData;
import model.ItemData;
import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;
import helper.ResourceHelper;

import uilib.components.QImageView;
import uilib.components.QLinearLayout;
import uilib.components.QRelativeLayout;
import uilib.components.QTextView;

public class QSLHeadItemView extends QLinearLayout implements HeadBindable {

    private QRelativeLayout container;
    private QImageView iconView;
    private QTextView titleView;
    private Context viewContext;
    /**
     * 10dp in pixels, computed once in initViews and reused when bindData switches the bottom
     * padding.
     */
    private int padding;

    @Override
    public void bind(ItemData data) {
        bindData((HeadItemData) data);
    }

    public QSLHeadItemView(Context context) {
        super(context);
        this.viewContext = context;
        initViews();
    }

    public QSLHeadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewContext = context;
        initViews();
    }

    private void initViews() {

        padding = DensityUtils.dip2px(viewContext, 10.0F);

        container = new QRelativeLayout(viewContext);

        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(viewContext, 60.0F));
        container.setBackgroundDrawable(ResourceHelper.getDrawable(
                viewContext,
                R.drawable.head_item_bg));
        addView(container,vlp);

        iconView = new QImageView(viewContext);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.rightMargin = DensityUtils.dip2px(viewContext,6.5f);
        iconView.setLayoutParams(lp1);
        container.addView(iconView);

        titleView = new QTextView(viewContext);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp2.leftMargin = DensityUtils.dip2px(viewContext, 10.0F);
        ResourceHelper.setTextStyle(viewContext,titleView,R.anim.head_title);
        titleView.setLayoutParams(lp2);
        container.addView(titleView);

        // The bottom padding starts at 0; bindData adds it only for items that ask for bottom
        // spacing.
        setPadding(padding,padding,padding,0);
    }

    public void bindData(final HeadItemData data)  {
        iconView.setImageDrawable(data.getIcon());
        titleView.setText(data.getTitle());

        // setPadding is called only when the bottom value actually changes.
        if (data.hasBottomSpacing()) {
            if (padding != getPaddingBottom()) {
                setPadding(padding,padding,padding,padding);
            }
        } else {
            if (getPaddingBottom() != 0) {
                setPadding(padding,padding,padding,0);
            }
        }

        // Clearing the listener and then the clickable flag undoes a previous bind, since setting
        // a listener makes a view clickable.
        container.setOnClickListener(null);
        container.setClickable(false);
        // Only the outer view's listener is cleared here, and only for disabled items without a
        // listener. The action listener itself goes on the container and calls onItemAction with
        // code 0.
        if (data.getClickListener() == null && !data.isEnabled()) {
            setOnClickListener(null);
        } else if (data.getClickListener() != null) {
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.getClickListener().onItemAction(data, 0);
                }
            });
        }

    }

}
