/*
 * Builds a card split into a left and a right item, each with an animated icon, a title and a
 * description. initViews, run from the constructor, finds both item views, looks up their
 * children, registers this object as the click listener of each item, and adds the layout as a
 * child. onClick passes the position of the tapped item to the listener set through
 * setCardClickListener.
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

public class XFunc2Card extends LinearLayout implements View.OnClickListener {
    private DoraemonAnimationView mLeftAniAnimationView;
    private TextView mLeftTxtTitle;
    private TextView mLeftTxtDesc;
    private View mLeftCard;
    private DoraemonAnimationView mRightAniAnimationView;
    private TextView mRightTxtTitle;
    private TextView mRightTxtDesc;
    private View mRightCard;
    private CardClickListener mCardClickListener;


    public XFunc2Card(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func2, null);
        view.setMinimumHeight(DensityUtils.dip2px(getContext(), 100.0f));
        mLeftCard = view.findViewById(R.id.leftCard);
        // Both items use the same child ids, so each lookup is made on its own item view; a lookup
        // on the whole layout would return the first match for both items.
        mLeftAniAnimationView = (DoraemonAnimationView)mLeftCard.findViewById(R.id.func2AniAnimationView);
        mLeftTxtTitle = (TextView)mLeftCard.findViewById(R.id.func2TxtTitle);
        mLeftTxtDesc = (TextView)mLeftCard.findViewById(R.id.func2TxtDesc);
        mLeftCard.setOnClickListener(this);
        mRightCard = view.findViewById(R.id.rightCard);
        mRightAniAnimationView = (DoraemonAnimationView)mRightCard.findViewById(R.id.func2AniAnimationView);
        mRightTxtTitle = (TextView)mRightCard.findViewById(R.id.func2TxtTitle);
        mRightTxtDesc = (TextView)mRightCard.findViewById(R.id.func2TxtDesc);
        mRightCard.setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setCardClickListener(CardClickListener listener) {
        // A null listener turns off reporting, and each call replaces the previous listener.
        mCardClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mCardClickListener == null) {
            return;
        }
        // Reports the index of the tapped item
        if (view == mLeftCard) {
            mCardClickListener.onCardClick(0, this);
        } else if (view == mRightCard) {
            mCardClickListener.onCardClick(1, this);
        }
    }
}
