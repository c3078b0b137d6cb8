/*
 * Builds a card with a header row above a two-by-two grid of items, each item holding an animated
 * icon and a title. initViews, run from the constructor, looks up the header parts and the four
 * items, stores the clickable views in fields, registers this object as their click listener, and
 * adds the layout as a child. onClick compares the clicked view against those stored references,
 * header views first and then the grid, and reports a code or a position to mCardClickListener.
 * While that listener is null, every tap is dropped.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc4WithTitleCard extends LinearLayout implements View.OnClickListener {
    private static final String TAG = XFunc4WithTitleCard.class.getSimpleName();
    private final Context mContext;
    private TextView mHeaderTitle;
    private TextView mHeaderAction;
    private DoraemonAnimationView mTopLeftAniAnimationView;
    private TextView mTopLeftTxtTitle;
    private DoraemonAnimationView mTopRightAniAnimationView;
    private TextView mTopRightTxtTitle;
    private DoraemonAnimationView mBottomLeftAniAnimationView;
    private TextView mBottomLeftTxtTitle;
    private DoraemonAnimationView mBottomRightAniAnimationView;
    private TextView mBottomRightTxtTitle;

    private CardClickListener mCardClickListener;
    private View mHeaderView;
    private View mTopLeftCard;
    private View mTopRightCard;
    private View mBottomLeftCard;
    private View mBottomRightCard;

    public XFunc4WithTitleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before initViews, which reads mContext for the minimum height.
        mContext = context;
        initViews();
    }


    private void initViews() {
        // The root of this layout must be a RelativeLayout, or the cast throws.
        RelativeLayout view = (RelativeLayout)ResourceHelper.inflate(R.layout.card_func4_with_title, null);
        view.setMinimumHeight(DensityUtils.dip2px(mContext, 122.0f));
        View header = view.findViewById(R.id.header);
        mHeaderTitle = (TextView) header.findViewById(R.id.header_title);
        mHeaderAction = (TextView) header.findViewById(R.id.header_action);
        mHeaderAction.setOnClickListener(this);
        // The header view and the header action text are separate click targets that report alike.
        mHeaderView = header.findViewById(R.id.headerView);
        mHeaderView.setOnClickListener(this);


        // The four items share the child ids of their icon and title, so those lookups are scoped
        // to each item; the items themselves have distinct ids.
        mTopLeftCard = view.findViewById(R.id.topLeftCard);
        mTopLeftAniAnimationView = (DoraemonAnimationView)mTopLeftCard.findViewById(R.id.func4AniAnimationView);
        mTopLeftTxtTitle = (TextView)mTopLeftCard.findViewById(R.id.func4TxtTitle);
        mTopLeftCard.setOnClickListener(this);
        mTopRightCard = view.findViewById(R.id.topRightCard);
        mTopRightAniAnimationView = (DoraemonAnimationView)mTopRightCard.findViewById(R.id.func4AniAnimationView);
        mTopRightTxtTitle = (TextView)mTopRightCard.findViewById(R.id.func4TxtTitle);
        mTopRightCard.setOnClickListener(this);
        mBottomLeftCard = view.findViewById(R.id.bottomLeftCard);
        mBottomLeftAniAnimationView = (DoraemonAnimationView)mBottomLeftCard.findViewById(R.id.func4AniAnimationView);
        mBottomLeftTxtTitle = (TextView)mBottomLeftCard.findViewById(R.id.func4TxtTitle);
        mBottomLeftCard.setOnClickListener(this);
        mBottomRightCard = view.findViewById(R.id.bottomRightCard);
        mBottomRightAniAnimationView = (DoraemonAnimationView)mBottomRightCard.findViewById(R.id.func4AniAnimationView);
        mBottomRightTxtTitle = (TextView)mBottomRightCard.findViewById(R.id.func4TxtTitle);
        mBottomRightCard.setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    @Override
    public void onClick(View v) {
        if (mCardClickListener == null) {
            return;
        }


        // 1000: header, otherwise the index of the tapped item
        if (v == mHeaderView
                || v == mHeaderAction ) {
            mCardClickListener.onCardClick(1000, this);
            return;
        }

        // Positions go row by row, from top-left 0 to bottom-right 3; a view matching none of the
        // six checks is ignored.
        if (v == mTopLeftCard) {
            mCardClickListener.onCardClick(0, this);
        } else if (v == mTopRightCard) {
            mCardClickListener.onCardClick(1, this);
        } else if (v == mBottomLeftCard) {
            mCardClickListener.onCardClick(2, this);
        } else if (v == mBottomRightCard) {
            mCardClickListener.onCardClick(3, this);
        }
    }
}
