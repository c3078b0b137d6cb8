/*
 * Builds a card with a header row above a left and a right item, each item holding an animated
 * icon, a title and a description. initViews, run from the constructor, looks up the header parts
 * and both items, registers this object as the click listener of the header action, the header
 * view and each item, and adds the layout as a child. onClick tells views apart by resource id
 * rather than by stored references, so the item views need not be kept in fields.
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

public class XFunc2WithTitleCard extends LinearLayout implements View.OnClickListener {
    private static final String TAG = XFunc2WithTitleCard.class.getSimpleName();
    private Context mContext;
    private TextView mHeaderTitle;
    private TextView mHeaderAction;
    private DoraemonAnimationView mLeftAniAnimationView;
    private TextView mLeftTxtTitle;
    private TextView mLeftTxtDesc;
    private DoraemonAnimationView mRightAniAnimationView;
    private TextView mRightTxtTitle;
    private TextView mRightTxtDesc;
    private CardClickListener mCardClickListener;

    public XFunc2WithTitleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (mCardClickListener == null) {
            return;
        }

        // 1000: header, otherwise the index of the tapped item
        int id = v.getId();
        // The header check runs first and returns, so a header tap never reaches the item checks.
        if (R.id.headerView == id || R.id.header_action == id) {
            mCardClickListener.onCardClick(1000, this);
            return;
        }

        // Example: a tap on the left item gives v.getId() equal to R.id.leftCard, which fails the
        // header test and is reported as position 0.
        if (v.getId() == R.id.leftCard) {
            mCardClickListener.onCardClick(0, this);
        } else if (v.getId() == R.id.rightCard) {
            mCardClickListener.onCardClick(1, this);
        }
    }

    private void initViews() {
        // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout view = (RelativeLayout)ResourceHelper.inflate(R.layout.card_func2_with_title, null);
        view.setMinimumHeight(DensityUtils.dip2px(getContext(), 122.0f));
        View header = view.findViewById(R.id.header);
        mHeaderTitle = (TextView) header.findViewById(R.id.header_title);
        mHeaderAction = (TextView) header.findViewById(R.id.header_action);
        mHeaderAction.setOnClickListener(this);
        View headerView = header.findViewById(R.id.headerView);
        headerView.setOnClickListener(this);

        View card = view.findViewById(R.id.cardContainer);
        // The items share child ids, so each lookup is scoped to its own item view.
        View leftCard = card.findViewById(R.id.leftCard);
        mLeftAniAnimationView = (DoraemonAnimationView)leftCard.findViewById(R.id.func2AniAnimationView);
        mLeftTxtTitle = (TextView)leftCard.findViewById(R.id.func2TxtTitle);
        mLeftTxtDesc = (TextView)leftCard.findViewById(R.id.func2TxtDesc);
        leftCard.setOnClickListener(this);
        View rightCard = card.findViewById(R.id.rightCard);
        mRightAniAnimationView = (DoraemonAnimationView)rightCard.findViewById(R.id.func2AniAnimationView);
        mRightTxtTitle = (TextView)rightCard.findViewById(R.id.func2TxtTitle);
        mRightTxtDesc = (TextView)rightCard.findViewById(R.id.func2TxtDesc);
        rightCard.setOnClickListener(this);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
