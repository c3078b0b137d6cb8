/*
 * Builds a one-row tip layout in code, with every child vertically centred and 9dp of padding
 * above and below. On the left sit a start icon and a title beside it; on the right sit an end
 * icon and text placed before it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import uilib.xComponents.xDialog.DensityUtils;

public class QTipView extends QRelativeLayout {

	private QImageView iconStart;
	

	private QTextView titleText;

	private QTextView endText;

	private QImageView iconEnd;
	
	
	private void buildLayout() {
		this.setPadding(0, DensityUtils.dip2px(this.getContext(), 9F), 0,
				DensityUtils.dip2px(this.getContext(), 9F));

		{
			iconStart = new QImageView(this.getContext());
			// Fixed ids let the text views be placed with RIGHT_OF and LEFT_OF, which find their
			// sibling by id.
			int id = 0x0000001;
			iconStart.setId(id);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// -1 is RelativeLayout.TRUE, which turns the rule on.
			p.addRule(ALIGN_PARENT_LEFT, -1);
			p.leftMargin = DensityUtils.dip2px(this.getContext(), 8F);
			p.addRule(CENTER_VERTICAL, -1);
			addView(iconStart, p);
		}
		
		
		{
			titleText = new QTextView(this.getContext());
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			p.addRule(RIGHT_OF, iconStart.getId());
			p.leftMargin = DensityUtils.dip2px(this.getContext(), 6F);
			p.addRule(CENTER_VERTICAL, -1);
			addView(titleText, p);
		}
		
		{
			iconEnd = new QImageView(this.getContext());
			int id = 0x0000002;
			iconEnd.setId(id);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			p.addRule(ALIGN_PARENT_RIGHT, -1);
			p.rightMargin = DensityUtils.dip2px(this.getContext(), 12F);
			p.addRule(CENTER_VERTICAL, -1);
			addView(iconEnd, p);
		}
	
		{
			endText = new QTextView(this.getContext());
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// endText is placed so it ends at iconEnd's left edge.
			p.addRule(LEFT_OF, iconEnd.getId());
			p.leftMargin = DensityUtils.dip2px(this.getContext(), 4F);
			p.addRule(CENTER_VERTICAL, -1);
			addView(endText, p);
		}
	}

	public QTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.buildLayout();
	}

}
