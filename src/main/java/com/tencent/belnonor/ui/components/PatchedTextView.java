/*
 * A TextView that retries when the framework throws while measuring, setting gravity or setting
 * text. Measuring and gravity fall back to re-setting the text as a plain String and trying once
 * more. setText retries a SpannedString with one StyleSpan removed when it has several; failures
 * for other text types are caught and dropped.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PatchedTextView extends TextView {

	public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatchedTextView(Context context) {
		super(context);
	}
	
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)   
    {   
    	   
    	try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
    	}catch(Exception e){
    		//出错时以纯文本重新设置后再测量
    		setText(getText().toString());
            // The retry is not guarded, so a second failure propagates.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
         
    }  

    @Override
    public void setGravity(int gravity) {
    	try{
    		super.setGravity(gravity);
    	}catch(Exception e){
    		//出错时以纯文本重新设置后再设置对齐
    		setText(getText().toString());
            // As in onMeasure, only one retry is attempted and it is not caught.
            super.setGravity(gravity);
    	}
    }
	
    @Override
	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch (Exception e) {
			// Other CharSequence types end here with the exception swallowed and the previous text
			// kept.
			if (text instanceof SpannedString) {
				SpannedString spannedString = (SpannedString) text;
				SpannableStringBuilder builder = new SpannableStringBuilder(
						spannedString);
				StyleSpan[] styleSpans = spannedString.getSpans(0,
						text.length(), StyleSpan.class);
				// Only the first StyleSpan is removed, and only when there are at least two; a
				// single span is kept.
				if (styleSpans.length > 1) {
					builder.removeSpan(styleSpans[0]);
				}
				// This second attempt is not caught, so a repeated failure propagates.
				super.setText(builder, type);
			}
		}
	}
}
