/*
 * Builds a card with a header row above one large image. Both constructors run initViews, which
 * looks up the header title, the header action, the header view and the image, registers this
 * object as the click listener of the last three, and adds the layout as a child. onClick reports
 * a header tap or an image tap to mCardClickListener under separate codes.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

public class XImgBigWithTitleCard extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mHeaderTitle;
    private TextView mHeaderAction;
    private ImageView mImgImage;
    private View mHeaderView;
    private  CardClickListener mCardClickListener;

    public XImgBigWithTitleCard(Context context, AttributeSet attrs) {
        // Passes a default style of 0, so both constructors end in the same setup.
        this(context, attrs, 0);
    }

    public XImgBigWithTitleCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout mainView = (LinearLayout) ResourceHelper.inflate(R.layout.card_img_big_with_title, null);
        mainView.setMinimumHeight(DensityUtils.dip2px(getContext(), 156.0f));
        View headerView = mainView.findViewById(R.id.header);
        mHeaderTitle = (TextView) headerView.findViewById(R.id.header_title);
        mHeaderAction = (TextView) headerView.findViewById(R.id.header_action);
        mHeaderAction.setOnClickListener(this);
        mHeaderView = headerView.findViewById(R.id.headerView);
        mHeaderView.setOnClickListener(this);
        mImgImage = (ImageView) mainView.findViewById(R.id.imgImage);
        // The image itself is the click target for the body code; nothing else in the body is
        // registered.
        mImgImage.setOnClickListener(this);

        addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        if (this.mCardClickListener == null) {
            return;
        }

        // 1000: header, 1005: image
        if (view == this.mHeaderView || view == this.mHeaderAction) {
            mCardClickListener.onCardClick(1000, this);
        } else if (view == mImgImage) {
            mCardClickListener.onCardClick(1005, this);
        }
    }
}
