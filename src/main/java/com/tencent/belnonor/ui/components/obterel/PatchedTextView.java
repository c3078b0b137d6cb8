package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PatchedTextView extends TextView
{

	public PatchedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public PatchedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PatchedTextView(Context context)
	{
		super(context);
	}
	
	
    // If measuring the styled text fails, retry with its plain text.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		catch (Exception e)
		{
			// The second measure is not guarded, so a failure on the plain text propagates.
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	// If applying the gravity fails, retry with the plain text.
	@Override
	public void setGravity(int gravity)
	{
		try
		{
			super.setGravity(gravity);
		}
		catch (Exception e)
		{
			// The second call is not guarded, so a failure on the plain text propagates.
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}
	
	// If setting spanned text fails, drop the first style span and retry.
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		try
		{
			super.setText(text, type);
		}
		catch (Exception e)
		{
			// Only SpannedString input gets a retry; for any other text the failed call is left as
			// is.
			if(text instanceof SpannedString){
				SpannedString sString = (SpannedString)text;
				SpannableStringBuilder builder = new SpannableStringBuilder(sString); 
				StyleSpan[] styleSpan = sString.getSpans(0, sString.length(), StyleSpan.class);
				// With a single StyleSpan nothing is removed and the retry uses an unchanged copy.
				if(styleSpan.length > 1){
					builder.removeSpan(styleSpan[0]);
				}
				super.setText(builder, type);
			}
		}
	}
}
