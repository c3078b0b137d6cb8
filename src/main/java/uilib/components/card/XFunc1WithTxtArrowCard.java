/*
 * Builds a one-function card with an animated icon, a title and a description, plus an arrow made
 * of a text and an image. initViews, run from the constructor, looks up the views, makes this
 * object the click listener of both arrow views and of the card container itself, then adds the
 * layout as a child. onClick reports arrow taps and taps on the rest of the card under different
 * codes to the listener from setCardClickListener.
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

import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithTxtArrowCard extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private DoraemonAnimationView mAniAnimationView;
    private TextView mTxtTitle;
    private TextView mTxtDesc;
    private TextView mTxtArrowText;
    private ImageView mImgArrowImage;
    private View mCard;
    private CardClickListener mCardClickListener;


    public XFunc1WithTxtArrowCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public void setCardClickListener(CardClickListener listener) {
        // Passing null disables reporting, since onClick returns early when no listener is set.
        mCardClickListener = listener;
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func1_with_txt_arrow, null);
        view.setMinimumHeight(DensityUtils.dip2px(mContext, 100.0f));
        View card = view.findViewById(R.id.card);
        mAniAnimationView = (DoraemonAnimationView) card.findViewById(R.id.aniAnimationView);
        mTxtTitle = (TextView) card.findViewById(R.id.txtTitle);
        mTxtDesc = (TextView) card.findViewById(R.id.txtDesc);
        mCard = card;
        mImgArrowImage = (ImageView) view.findViewById(R.id.imgArrow);
        mImgArrowImage.setOnClickListener(this);
        mTxtArrowText = (TextView) view.findViewById(R.id.txtArrow);
        mTxtArrowText.setOnClickListener(this);
        // The container, not the inner body, is registered here, so a tap that no clickable child
        // takes is delivered with v equal to this and is reported under the body code.
        setOnClickListener(this);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (this.mCardClickListener == null) {
            return;
        }
        // 1004: arrow text or image, 1005: card body
        if (v == this.mTxtArrowText || v == this.mImgArrowImage) {
            this.mCardClickListener.onCardClick(1004, this);
        } else {
            if (v == this.mCard) {
                this.mCardClickListener.onCardClick(1005, this);
            } else {
                if (v == this) {
                    this.mCardClickListener.onCardClick(1005, this);
                }
            }
        }
    }
}
