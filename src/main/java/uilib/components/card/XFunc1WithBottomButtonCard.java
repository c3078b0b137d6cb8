/*
 * Builds a card with an animation, title and description above a bottom button. The button reports
 * 1006 and the content area 1005 to a CardClickListener.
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
import uilib.components.QButton;
import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

public class XFunc1WithBottomButtonCard extends LinearLayout implements View.OnClickListener
{
	private final Context context;
	private DoraemonAnimationView animationView;
	private TextView titleView;
	private TextView descriptionView;
	private QButton bottomButton;
	private View cardClickView;
	private CardClickListener listener;

	public XFunc1WithBottomButtonCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		RelativeLayout v = (RelativeLayout) ResourceHelper.inflate(R.layout.layout_x_func1_with_bottom_button_card, null);
		// Minimum height is 166 dp in pixels.
		v.setMinimumHeight(DensityUtils.dip2px(context, 166));
		View ll = v.findViewById(R.id.func_content);
		animationView = (DoraemonAnimationView) ll.findViewById(R.id.func_animation);
		titleView = (TextView) ll.findViewById(R.id.func_title);
		descriptionView = (TextView) ll.findViewById(R.id.func_desc);
		// Only the content area and the bottom button get listeners; the outer layout has none.
		ll.setOnClickListener(this);
		cardClickView = ll;
		bottomButton = (QButton) v.findViewById(R.id.func_bottom_button);
		bottomButton.setOnClickListener(this);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}

		// The button is checked first; views other than these two produce no code.
		if (v == bottomButton)
		{
			listener.onCardClick(1006, this);
		}
		else if (v == cardClickView)
		{
			listener.onCardClick(1005, this);
		}
	}
}
