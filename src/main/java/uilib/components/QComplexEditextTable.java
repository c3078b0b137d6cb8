/*
 * Builds a titled input row: it inflates an inner layout holding a title label and an edit field,
 * fills both from resource references in the XML attributes, and styles the row by a background
 * type. The constructor runs initViews before bindFocusListener because the listener is attached
 * to the edit field found during inflation.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import helper.ResourceHelper;

public class QComplexEditextTable extends QLinearLayout {

	private QEditText mEditText;
	private QTextView mTextView;
	private QLinearLayout mLinearLayout;
	
	public QComplexEditextTable(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		
		initViews(context, attrSet);
		bindFocusListener();
	}
	
	private void initViews(Context context, AttributeSet attrSet) 
	{
		mLinearLayout = (QLinearLayout) ResourceHelper
				.inflate(
						com.tencent.belnonor.R.layout.complexEditTable,
						null);
		
		mTextView = (QTextView) mLinearLayout.findViewById(com.tencent.belnonor.R.id.title);
		mEditText = (QEditText) mLinearLayout.findViewById(com.tencent.belnonor.R.id.editText);
		
		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The inflated layout spans the full width and is as tall as its content; all later
		// background changes target this inner layout, not the outer view.
		addView(mLinearLayout, editTextParams);
		
		// Without attributes nothing is read and no background type is applied, so the row keeps
		// its inflated defaults.
		if (attrSet != null) 
		{
			int textId = resolveResourceId(attrSet, "text");
			int hintId = resolveResourceId(attrSet, "hint");

			if (textId > 0)
				mTextView
						.setText(ResourceHelper.getText(context,
								textId));
			if (hintId > 0)
				mEditText.setHint(ResourceHelper.getText(context,
						hintId));

			int bgtype = attrSet.getAttributeIntValue(
					"com.tencent.qqpimsecure", "bgtype", 0);
			setBackgroundType(bgtype);
		}
	}
	
	private int resolveResourceId(AttributeSet attrs, String id) 
	{
		String textValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", id);

		if (textValue != null && textValue.startsWith("@")) 
		{
			try 
			{
				return Integer.valueOf((String) textValue.subSequence(1,
						textValue.length()));
			} 
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
		}

		return 0;
	}
	
	public void setBackgroundType(int type) 
	{
		switch (type) 
		{
		case 0: 
		{
			// 无点击按钮，可编辑状态
			mEditText.setFocusable(true);
			mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
			break;
		case 1: 
		{
			// 点击按钮, 不可编辑状态
			mEditText.setFocusable(false);
			mLinearLayout
					.setBackgroundDrawable(ResourceHelper
							.getDrawable(context,
									com.tencent.belnonor.R.drawable.editTableClickableBg));
			Drawable d = ResourceHelper
					.getDrawable(context,
							com.tencent.belnonor.R.drawable.editTableClickIndicator);
			mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
			break;
		// Any other type leaves focusability, drawables and background unchanged.
		default:
			break;
		}
	}

	private void bindFocusListener() 
	{
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				// Because of the isFocusable check, a type 1 row with an unfocusable field takes
				// the normal background in this listener.
				if (hasFocus && view.isFocusable()) 
				{
					mLinearLayout
							.setBackgroundDrawable(ResourceHelper
									.getDrawable(context,
											com.tencent.belnonor.R.drawable.editTableFocusedBg));
				} 
				else 
				{
					mLinearLayout
							.setBackgroundDrawable(ResourceHelper
									.getDrawable(context,
											com.tencent.belnonor.R.drawable.editTableNormalBg));
				}
			}
		});
	}
}
