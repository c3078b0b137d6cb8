/*
 * Builds a card from one inflated layout: an animated icon, a title and a description inside a
 * clickable body, plus a separate button. The constructor runs initViews, which looks up the child
 * views, registers this object as the click listener of the body and the button, and adds the
 * layout as a child. onClick turns either tap into a numeric code for mCardClickListener and does
 * nothing while that listener is null.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

import uilib.components.QButton;
import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithButtonCard extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private DoraemonAnimationView mAniAnimationView;
    private TextView mTxtTitle;
    private TextView mTxtDesc;
    private QButton mBtn;
    private View mCard;
    private CardClickListener mCardClickListener;


    public XFunc1WithButtonCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initViews, because that method reads mContext to compute the
        // minimum height.
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func1_with_button, null);
        view.setMinimumHeight(DensityUtils.dip2px(this.mContext, 100.0f));
        View card = view.findViewById(R.id.card);
        mAniAnimationView = (DoraemonAnimationView) card.findViewById(R.id.aniAnimationView);
        mTxtTitle = (TextView) card.findViewById(R.id.txtTitle);
        mTxtDesc = (TextView) card.findViewById(R.id.txtDesc);
        card.setOnClickListener(this);
        // Kept in a field so onClick can tell a body tap from a button tap by comparing
        // references.
        mCard = card;
        mBtn = (QButton) view.findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (this.mCardClickListener == null) {
            return;
        }
        // 1005: card body, 1006: button
        if (v == this.mCard) {
            this.mCardClickListener.onCardClick(1005, this);
        } else {
            if (v == this.mBtn) {
                this.mCardClickListener.onCardClick(1006, this);
            }
        }
    }
}
