/*
 * Builds a card of two side-by-side rectangular items, each with an image, a title and a subtitle.
 * Either constructor leads to initViews, which inflates the layout, gives it minimum dimensions,
 * looks up the items and their parts by distinct ids, and registers this object as the click
 * listener of the container and both items. onClick reports the tapped item's position to the
 * listener from setCardClickListener.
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

public class XFunc2RectCard extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private ImageView mLeftImg;
    private TextView mLeftTxtTitle;
    private TextView mLeftTxtSubTitle;
    private View mLeftCard;
    private ImageView mRightImg;
    private TextView mRightTxtTitle;
    private TextView mRightTxtSubTitle;
    private View mRightCard;
    private CardClickListener mCardClickListener;


    public XFunc2RectCard(Context context, AttributeSet attrs) {
        // The two-argument form passes a default style of 0 to the three-argument one, so both run
        // the same setup.
        this(context, attrs, 0);
    }

    public XFunc2RectCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    /**
     * Public, but each call inflates and adds another copy of the layout and repoints every field
     * at the newest one.
     */
    public void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_func2_rect, null);
        view.setMinimumHeight(DensityUtils.dip2px(getContext(), 112.0f));
        view.setMinimumWidth(DensityUtils.dip2px(getContext(), 312.0f));
        // The container itself also receives clicks, but onClick matches neither item for it, so
        // those taps are ignored.
        setOnClickListener(this);
        mLeftCard = view.findViewById(R.id.left_card);
        mRightCard = view.findViewById(R.id.right_card);
        mLeftImg = (ImageView) view.findViewById(R.id.left_img);
        mLeftTxtTitle = (TextView) view.findViewById(R.id.left_title);
        mLeftTxtSubTitle = (TextView) view.findViewById(R.id.left_subtitle);
        mRightImg = (ImageView) view.findViewById(R.id.right_img);
        mRightTxtTitle = (TextView) view.findViewById(R.id.right_title);
        mRightTxtSubTitle = (TextView) view.findViewById(R.id.right_subtitle);


        mLeftCard.setOnClickListener(this);
        mRightCard.setOnClickListener(this);
        // Wraps content in both directions, so the size comes from the inflated layout with its
        // minimum width and height.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCardClickListener(CardClickListener listener) {
        mCardClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mCardClickListener == null) {
            return;
        }
        // Reports the index of the tapped item
        if (view == mLeftCard) {
            this.mCardClickListener.onCardClick(0, this);
        } else if (view == mRightCard) {
            this.mCardClickListener.onCardClick(1, this);
        }
    }
}
