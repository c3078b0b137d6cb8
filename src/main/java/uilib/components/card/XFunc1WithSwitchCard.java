/*
 * Builds a one-function card whose body holds an animated icon, a title and a description, with a
 * switch beside it. initViews, called from the constructor, looks up the views, registers this
 * object as the click listener of the body and the switch, and adds the layout as a child. onClick
 * forwards either tap to the listener set through setCardClickListener as a numeric code.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

import uilib.components.QSwitchCheckBox;
import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithSwitchCard extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private DoraemonAnimationView mAniAnimationView;
    private TextView mTxtTitle;
    private TextView mTxtDesc;
    private QSwitchCheckBox mCb;
    private View mCard;
    private CardClickListener mCardClickListener;


    public XFunc1WithSwitchCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func1_with_switch,null);
        view.setMinimumHeight(DensityUtils.dip2px(mContext, 100.0f));
        View card = view.findViewById(R.id.card);
        mAniAnimationView = (DoraemonAnimationView) card.findViewById(R.id.aniAnimationView);
        mTxtTitle = (TextView) card.findViewById(R.id.txtTitle);
        mTxtDesc = (TextView) card.findViewById(R.id.txtDesc);
        card.setOnClickListener(this);
        // Stored so onClick can match the body by reference.
        mCard = card;
        mCb = (QSwitchCheckBox) view.findViewById(R.id.cbSwitch);
        mCb.setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setCardClickListener(CardClickListener listener) {
        // A null listener silences onClick, and each call replaces the previous listener.
        this.mCardClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.mCardClickListener == null) {
            return;
        }
        // 1005: card body, 1006: switch
        if (v == this.mCard) {
            this.mCardClickListener.onCardClick(1005, this);
        } else {
            if (v == this.mCb) {
                // Only the click is reported; the switch's checked state is not passed to the
                // listener.
                this.mCardClickListener.onCardClick(1006, this);
            }
        }
    }
}
