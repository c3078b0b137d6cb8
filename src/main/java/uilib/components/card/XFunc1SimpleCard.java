/*
 * Builds a one-line card with an animation view, a title and an arrow, and reports taps on the
 * arrow or on the card itself to a CardClickListener as 1004.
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

public class XFunc1SimpleCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;
	private DoraemonAnimationView animationView;
	private TextView titleView;
	private View clickView;
	private CardClickListener listener;

	public XFunc1SimpleCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		LinearLayout v = (LinearLayout) ResourceHelper.inflate(R.layout.layout_x_func1_simple_card, null);
		v.setMinimumHeight(DensityUtils.dip2px(context, 70));
		animationView = (DoraemonAnimationView) v.findViewById(R.id.func_animation);
		titleView = (TextView) v.findViewById(R.id.func_title);
		clickView = v.findViewById(R.id.func_arrow);
		// The arrow and the outer card share this listener; onClick tells them apart by identity.
		clickView.setOnClickListener(this);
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

		// The two checks are separate ifs, but a click has a single source view, so each tap sends
		// 1004 once.
		if (v == clickView)
		{
			listener.onCardClick(1004, this);
		}

		if (v == this)
		{
			listener.onCardClick(1004, this);
		}
	}
}
