/*
 * Builds an arrow card with a subtitle row beneath it and reports taps to a CardClickListener by
 * source. The subtitle body or button sends 1000, the content area sends 1005 and the arrow sends
 * 1004. The outer layout registers no listener, so only these child views produce codes.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;
import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithArrowTitleCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;
	private DoraemonAnimationView animationView;
	private TextView titleView;
	private TextView descriptionView;
	private View arrowClickView;
	private View cardClickView;

	private TextView subtitleView;
	private TextView subtitleButton;
	private View subtitleClickView;

	private CardClickListener listener;

	public XFunc1WithArrowTitleCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		RelativeLayout v = (RelativeLayout) ResourceHelper.inflate(R.layout.layout_x_func1_with_arrow_title_card, null);
		// Minimum height is 122 dp in pixels.
		v.setMinimumHeight(DensityUtils.dip2px(context, 122));
		// Content and arrow sit inside func_card_layout, while the subtitle row is looked up from
		// the root layout.
		View ll = v.findViewById(R.id.func_card_layout);
		View card = ll.findViewById(R.id.func_content);
		animationView = (DoraemonAnimationView) card.findViewById(R.id.func_animation);
		titleView = (TextView) card.findViewById(R.id.func_title);
		descriptionView = (TextView) card.findViewById(R.id.func_desc);
		card.setOnClickListener(this);

		cardClickView = card;
		arrowClickView = ll.findViewById(R.id.func_arrow);
		arrowClickView.setOnClickListener(this);

		View bottom = v.findViewById(R.id.sub_title_layout);
		subtitleView = (TextView) bottom.findViewById(R.id.sub_title_text);
		subtitleButton = (TextView) bottom.findViewById(R.id.sub_title_button);
		subtitleButton.setOnClickListener(this);
		subtitleClickView = bottom.findViewById(R.id.sub_title_body);
		subtitleClickView.setOnClickListener(this);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}

		// Checked in the order subtitle, content, arrow; each view matches at most one branch, so
		// a tap yields one code.
		if (v == subtitleClickView || v == subtitleButton)
		{
			listener.onCardClick(1000, this);
		}
		else if (v == cardClickView)
		{
			listener.onCardClick(1005, this);
		}
		else if (v == arrowClickView)
		{
			listener.onCardClick(1004, this);
		}
	}
}
