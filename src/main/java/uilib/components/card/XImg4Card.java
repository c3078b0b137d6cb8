/*
 * Builds a two-by-two grid of image items, each with an image and a title. Both constructors lead
 * to initViews, which inflates the layout, finds each item by its own id, looks up the item's
 * image and title by ids the four items share, registers this object as each item's click
 * listener, and adds the layout as a child. onClick reports the tapped item's position to
 * mCardClickListener, or nothing while it is null.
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

public class XImg4Card extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private ImageView mTopLeftImg;
    private TextView mTopLeftTxtTitle;
    private View mTopLeftCard;
    private ImageView mTopRightImg;
    private TextView mTopRightTxtTitle;
    private View mTopRightCard;
    private ImageView mBottomRightImg;
    private TextView mBottomRightTxtTitle;
    private View mBottomRightCard;
    private ImageView mBottomLeftImg;
    private TextView mBottomLeftTxtTitle;
    private View mBottomLeftCard;
    private CardClickListener mCardClickListener;


    public XImg4Card(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so both constructors share one setup path.
        this(context, attrs, 0);
    }

    public XImg4Card(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LinearLayout view = (LinearLayout)ResourceHelper.inflate(R.layout.card_img4, null);
        view.setMinimumHeight(DensityUtils.dip2px(getContext(), 100.0f));
        mTopLeftCard = view.findViewById(R.id.img4TopLeftCard);
        // The lookup is scoped to this item because all four items reuse the img4ImgImage and
        // img4TxtTitle ids; a search of the whole layout would return the first match for each
        // item.
        mTopLeftImg = (ImageView) mTopLeftCard.findViewById(R.id.img4ImgImage);
        mTopLeftTxtTitle = (TextView) mTopLeftCard.findViewById(R.id.img4TxtTitle);
        mTopLeftCard.setOnClickListener(this);

        mTopRightCard = view.findViewById(R.id.img4TopRightCard);
        mTopRightImg = (ImageView) mTopRightCard.findViewById(R.id.img4ImgImage);
        mTopRightTxtTitle = (TextView) mTopRightCard.findViewById(R.id.img4TxtTitle);
        mTopRightCard.setOnClickListener(this);

        mBottomLeftCard = view.findViewById(R.id.img4BottomLeftCard);
        mBottomLeftImg = (ImageView)mBottomLeftCard.findViewById(R.id.img4ImgImage);
        mBottomLeftTxtTitle = (TextView)mBottomLeftCard.findViewById(R.id.img4TxtTitle);
        mBottomLeftCard.setOnClickListener(this);

        mBottomRightCard = view.findViewById(R.id.img4BottomRightCard);
        mBottomRightImg = (ImageView)mBottomRightCard.findViewById(R.id.img4ImgImage);
        mBottomRightTxtTitle = (TextView)mBottomRightCard.findViewById(R.id.img4TxtTitle);
        mBottomRightCard.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
