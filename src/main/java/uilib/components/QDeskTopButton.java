/*
 * A desk button that lays a single-line, centered label over one of three background styles chosen
 * by a button type. The constructor resolves the label from android:text, then applies the
 * buttontype attribute (default 3); each applied type builds a fresh text view, which refreshText
 * swaps in for the previous one.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import helper.ResourceHelper;

import util.TextStyleHelper;

public class QDeskTopButton extends QRippleLayout
{
	public static float smallTextSize = 14;
	public static int largeTextSize = 16;
	private CharSequence text;
	private int buttonType;
	private TextView textView, currentView;
	
	private Context context5;
	
	public QDeskTopButton(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
		this.context5 = context;
		
		// "@" plus digits is read as a resource id, where an id of 0 or less gives an empty label;
		// an unparsable reference leaves text null; anything else is used literally. attrSet must
		// be non-null here.
		String textValue = attrSet.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if (textValue != null && textValue.startsWith("@"))
		{
			try
			{
				int id = Integer.valueOf((String) textValue.subSequence(1, textValue.length()));
				if (id > 0)
				{
					text = ResourceHelper.getText(context, id);
				}
				else
				{
					text = "";
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			text = textValue;
		}
		setButtonType(attrSet.getAttributeIntValue("com.tencent.qqpimsecure", "buttontype", 3));
	}
	
	private void applyButtonType(int type)
	{
		buttonType = type;
		
		switch (buttonType)
		{
		case 1:
			textView = TextStyleHelper.createTextView("c_black");
			setBackgroundDrawable(ResourceHelper.getDrawable(context5, R.drawable.deskButtonBgType1));
			break;
		case 2:
			setBackgroundDrawable(ResourceHelper.getDrawable(context5, R.drawable.deskButtonBgType2));
			textView = new QTextView(ResourceHelper.getAppContext());
			textView.setTextSize(16);
			textView.setTextColor(ResourceHelper.getColor(context5, R.color.deskButtonTextType2));
			break;
		case 3:
			setBackgroundDrawable(ResourceHelper.getDrawable(context5, R.drawable.deskButtonBgType3));
			textView = TextStyleHelper.createTextView("c_black");
			break;
		// An unknown type is recorded as 3, so asking again for the same unknown value rebuilds
		// the button.
		default:
			buttonType = 3;
			setBackgroundDrawable(ResourceHelper.getDrawable(context5, R.drawable.deskButtonBgType3));
			textView = TextStyleHelper.createTextView("c_black");
			break;
		}
		
		refreshText();
	}
	
	protected void refreshText()
	{
		if (textView == null)
		{
			return;
		}
		textView.setSingleLine(true);
		textView.setText(text);
		if (currentView != null)
		{
			// Removing the previous label keeps one label view in the layout across type changes.
			removeView(currentView);			
		}
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(textView, textParams);
		
		currentView = textView;
	}
	
	public void setButtonType(int newType)
	{
		// buttonType starts at 0, so requesting type 0 returns here before any label view exists.
		if (buttonType == newType)
		{
			return;
		}
		applyButtonType(newType);
	}
}
