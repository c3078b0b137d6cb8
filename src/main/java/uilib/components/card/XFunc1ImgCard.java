/*
 * Inflates a single-image card with icon, title, description, action and close views, and forwards
 * taps on the action or close view to a CardClickListener.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1ImgCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;

	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView actionButton;
	private ImageView closeButton;

	private CardClickListener listener;

	/**
	 * Until a listener is set, onClick returns without reporting anything.
	 */
	public void setCardClickListener(CardClickListener listener)
	{
		this.listener = listener;
	}

	public XFunc1ImgCard(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public XFunc1ImgCard(Context context, AttributeSet attrs, int defStyleAttr)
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

		// Close and action both report 1004, so the listener cannot tell them apart by code.
		if (v == closeButton || v == actionButton)
		{
			listener.onCardClick(1004, this);
		}
	}

	private void initView()
	{
		LinearLayout v = (LinearLayout) ResourceHelper.inflate(R.layout.layout_x_func1_img_card, null);
		// Minimum height is 105 dp converted to pixels for the current screen.
		v.setMinimumHeight(DensityUtils.dip2px(context, 105));
		iconView = (ImageView) v.findViewById(R.id.card_icon);
		titleView = (TextView) v.findViewById(R.id.card_title);
		descriptionView = (TextView) v.findViewById(R.id.card_desc);
		actionButton = (TextView) v.findViewById(R.id.card_button);
		closeButton = (ImageView) v.findViewById(R.id.card_close);

		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
