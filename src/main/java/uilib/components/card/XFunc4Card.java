/*
 * Builds a two-by-two grid of items, each with an animated icon and a title. initViews, run from
 * the constructor, finds the four item views, looks up each item's children, registers this object
 * as the click listener of every item, and adds the layout as a child. onClick turns the tapped
 * item into a position for mCardClickListener and does nothing while that listener is null.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc4Card extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private DoraemonAnimationView mTopLeftAniAnimationView;
    private TextView mTopLeftTxtTitle;
    private View mTopLeftCard;
    private DoraemonAnimationView mTopRightAniAnimationView;
    private TextView mTopRightTxtTitle;
    private View mTopRightCard;
    private DoraemonAnimationView mBottomLeftAniAnimationView;
    private TextView mBottomLeftTxtTitle;
    private View mBottomLeftCard;
    private DoraemonAnimationView mBottomRightAniAnimationView;
    private TextView mBottomRightTxtTitle;
    private View mBottomRightCard;
    private CardClickListener mCardClickListener;


    public XFunc4Card(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func4, null);
        // The minimum height is 100.0f passed through DensityUtils.dip2px with this view's
        // context.
        view.setMinimumHeight(DensityUtils.dip2px(getContext(), 100.0f));
        // Each item is found on the whole layout by its own id, while its icon and title use ids
        // shared by all four items and so are looked up inside that item.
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
        // Width fills the parent and height wraps the content, held at or above the minimum height
        // set earlier.
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        if (mCardClickListener == null) {
            return;
        }
        // Reports the index of the tapped item
        if (view == mTopLeftCard) {
            mCardClickListener.onCardClick(0, this);
        } else if (view == mTopRightCard) {
            mCardClickListener.onCardClick(1, this);
        } else if (view == mBottomLeftCard) {
            mCardClickListener.onCardClick(2, this);
        } else if (view == mBottomRightCard) {
            mCardClickListener.onCardClick(3, this);
        }
    }
}
