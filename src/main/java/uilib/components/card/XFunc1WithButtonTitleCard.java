/*
 * Builds a card with a header row above a one-function body and a large button, all from one
 * inflated layout. The constructor calls initViews, which looks up the views, makes this object
 * the click listener of the body, the button, the header action text and the header view, and adds
 * the layout as a child. onClick maps taps to codes for the listener stored by
 * setCardClickListener; nothing is reported until one is set.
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

public class XFunc1WithButtonTitleCard extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private DoraemonAnimationView mAniAnimationView;
    private TextView mTxtTitle;
    private TextView mTxtDesc;
    private QButton mBtn;
    private TextView mHeaderTitle;
    private TextView mHeaderAction;
    private View mHeaderView;
    private CardClickListener mCardClickListener;


    public XFunc1WithButtonTitleCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initViews because that method reads mContext to size the layout.
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func1_with_button_title, null);
        view.setMinimumHeight(DensityUtils.dip2px(this.mContext, 186.0f));
        View card = view.findViewById(R.id.card);
        mAniAnimationView = (DoraemonAnimationView) card.findViewById(R.id.aniAnimationView);
        mTxtTitle = (TextView) card.findViewById(R.id.txtTitle);
        mTxtDesc = (TextView) card.findViewById(R.id.txtDesc);
        card.setOnClickListener(this);
        mBtn = (QButton) view.findViewById(R.id.big_btn);
        mBtn.setOnClickListener(this);

        View header = view.findViewById(R.id.header);
        mHeaderTitle = (TextView) header.findViewById(R.id.header_title);
        mHeaderAction = (TextView) header.findViewById(R.id.header_action);
        mHeaderAction.setOnClickListener(this);
        mHeaderView = header.findViewById(R.id.headerView);
        mHeaderView.setOnClickListener(this);

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any earlier listener; passing null makes onClick return early, so no taps are
     * reported.
     */
    public void setCardClickListener(CardClickListener listener) {
        this.mCardClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.mCardClickListener == null) {
            return;
        }
        // 1006: button, 1000: header
        if (v == this.mBtn) {
            this.mCardClickListener.onCardClick(1006, this);
        } else if (v == this.mHeaderAction || v == this.mHeaderView) {
            this.mCardClickListener.onCardClick(1000, this);
        }
    }
}
