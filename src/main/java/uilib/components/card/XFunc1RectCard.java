/*
 * Inflates a rectangular card with icon, title, description and tag, and reports taps on the card
 * to a CardClickListener as 1005.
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

public class XFunc1RectCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;
	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView tagView;

	private CardClickListener listener;

	public XFunc1RectCard(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public XFunc1RectCard(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public void initView()
	{
		RelativeLayout v = (RelativeLayout) ResourceHelper.inflate(R.layout.layout_x_func1_rect_card, null);
		// Minimum height is 155 dp in pixels.
		v.setMinimumHeight(DensityUtils.dip2px(context, 155));
		// The listener sits on this outer layout, so taps not handled by a child view reach
		// onClick.
		setOnClickListener(this);

		iconView = (ImageView) v.findViewById(R.id.rect_card_icon);
		titleView = (TextView) v.findViewById(R.id.rect_card_title);
		descriptionView = (TextView) v.findViewById(R.id.rect_card_desc);
		tagView = (TextView) v.findViewById(R.id.rect_card_tag);
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener the tap is dropped; otherwise every tap sends 1005, whichever view
		// was hit.
		if (listener == null)
		{
			return;
		}
		listener.onCardClick(1005, this);
	}
}
