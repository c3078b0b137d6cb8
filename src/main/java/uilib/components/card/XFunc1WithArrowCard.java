/*
 * Builds a card with an animation, title and description beside an arrow. A tap on the arrow
 * reports 1004 to a CardClickListener; a tap on the card reports 1005.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;
import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithArrowCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;
	private DoraemonAnimationView animationView;
	private TextView titleView;
	private TextView descriptionView;
	private View arrowClickView;
	private View cardView;

	private CardClickListener listener;

	public XFunc1WithArrowCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		LinearLayout v = (LinearLayout) ResourceHelper.inflate(R.layout.layout_x_func1_with_arrow_card, null);
		// Minimum height is 100 dp in pixels.
		v.setMinimumHeight(DensityUtils.dip2px(context, 100));
		View ll = v.findViewById(R.id.func_content);
		animationView = (DoraemonAnimationView) ll.findViewById(R.id.func_animation);
		titleView = (TextView) ll.findViewById(R.id.func_title);
		descriptionView = (TextView) ll.findViewById(R.id.func_desc);

		// The content view is kept so onClick can identify it by reference.
		cardView = ll;
		arrowClickView = v.findViewById(R.id.func_arrow);
		arrowClickView.setOnClickListener(this);
		setOnClickListener(this);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}

		// Arrow taps send 1004, the content view and the outer card both send 1005, and other
		// views are ignored.
		if (v == arrowClickView)
		{
			listener.onCardClick(1004, this);
		}
		else if (v == cardView)
		{
			listener.onCardClick(1005, this);
		}
		else if (v == this)
		{
			listener.onCardClick(1005, this);
		}
	}
}
