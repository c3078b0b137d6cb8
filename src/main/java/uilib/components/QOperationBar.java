/*
 * Lays out a horizontal row of buttons, one per data item, over a themed background with a 75 dp
 * minimum height, and the buttons share the width by each item's weight. setItems stores the list
 * and rebuilds every child. The buttons list is kept in the same order as the views. Until a
 * non-null list arrives, the row stays empty.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import model.DataBindable;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class QOperationBar extends QLinearLayout
{
	private ArrayList<QButton> buttons = new ArrayList<QButton>();
	private List<DataBindable> items;

	public QOperationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Assigned before initView because populateButtons hands barContext to every QButton it
		// builds.
		this.barContext = context;
		this.initView(context, null);
	}

	private void initView(Context context, List<DataBindable> items)
	{
		int bkColor = ResourceHelper.getColor(context, R.color.operation_bar_background);
		this.setBackgroundColor(bkColor);
		int padding = DensityUtils.dip2px(context, 10F);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setPadding(padding, 0, padding, 0);
		int minHeight = DensityUtils.dip2px(context, 75F);
		this.setMinimumHeight(minHeight);
		this.setItems(items);
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		// Resolves the resource id through ResourceHelper with the bar's own context instead of
		// the platform lookup.
		this.setBackgroundDrawable(ResourceHelper.getDrawable(barContext, resid));
	}

	public void setItems(List<DataBindable> items)
	{
		this.items = items;
		this.populateButtons(this);
	}

	protected void populateButtons(LinearLayout view)
	{
		// A null list leaves the existing children as they are. An empty list clears them and
		// leaves an empty row.
		if (this.items == null)
			return;
		view.removeAllViews();
		view.setOrientation(LinearLayout.HORIZONTAL);
		this.buttons.clear();
		for (int i = 0, N = this.items.size(); i < N; i++)
		{
			QButton button = new QButton(this.barContext, this.items.get(i));
			int margin = DensityUtils.dip2px(this.barContext, 5F);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Width is 0 plus the item's weight, so buttons share the row by weight.
			// Neighbours sit 10 dp apart (5 dp each side).
			lp.weight = this.items.get(i).getWeight();
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			view.addView(button, lp);
			this.buttons.add(button);
		}
	}

	private Context barContext;
}
