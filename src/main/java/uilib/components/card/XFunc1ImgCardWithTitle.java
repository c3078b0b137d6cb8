/*
 * Builds the image card with a subtitle row beneath it and maps taps to CardClickListener codes.
 * The close or action view sends 1004; the subtitle body or its button sends 1000. Clicks do
 * nothing while no listener is held.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1ImgCardWithTitle extends LinearLayout implements View.OnClickListener
{
	private final Context context;

	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView actionButton;
	private ImageView closeButton;

	private TextView subtitleView;
	private TextView subtitleButton;
	private View subtitleClickView;

	private CardClickListener listener;

	public XFunc1ImgCardWithTitle(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public XFunc1ImgCardWithTitle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}

		// Close and action share 1004, the subtitle body and button share 1000, and any other view
		// is ignored.
		if (v == closeButton || v == actionButton)
		{
			listener.onCardClick(1004, this);
		}
		else if (v == subtitleClickView || v == subtitleButton)
		{
			listener.onCardClick(1000, this);
		}
	}

	private void initView()
	{
		RelativeLayout noCertainCard = (RelativeLayout) ResourceHelper.inflate(R.layout.layout_x_func1_img_card_with_title, null);
		// A minimum of 130 dp covers the card body plus the subtitle row.
		noCertainCard.setMinimumHeight(DensityUtils.dip2px(context, 130));
		View card = noCertainCard.findViewById(R.id.card_body);
		iconView = (ImageView) card.findViewById(R.id.card_icon);
		titleView = (TextView) card.findViewById(R.id.card_title);
		descriptionView = (TextView) card.findViewById(R.id.card_desc);
		actionButton = (TextView) card.findViewById(R.id.card_button);
		closeButton = (ImageView) card.findViewById(R.id.card_close);

		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// Subtitle views live in their own sub-layout, so they are looked up from it rather than
		// from the card body.
		View bottom = noCertainCard.findViewById(R.id.sub_title_layout);
		subtitleView = (TextView) bottom.findViewById(R.id.sub_title_text);
		subtitleButton = (TextView) bottom.findViewById(R.id.sub_title_button);
		subtitleButton.setOnClickListener(this);
		subtitleClickView = bottom.findViewById(R.id.sub_title_body);
		subtitleClickView.setOnClickListener(this);
		// Added as WRAP_CONTENT on both axes, unlike the plain image card, which fills its
		// parent's width.
		addView(noCertainCard, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
