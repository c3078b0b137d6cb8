/*
 * Shows a fixed two-line hint with two words enlarged and bolded. After startFade, it fades the
 * text from transparent to opaque white, one alpha step per redraw.
 */
package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.tencent.belnonor.ui.components.PatchedTextView;

public class AlphaTextView extends PatchedTextView {
	
	private boolean animating = false;
	private int alpha;

	public AlphaTextView(Context context) {
		super(context);
		initText();
	}

	public AlphaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	public AlphaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}
	
	private void initText() {
		String hint = "点这里，\n保存通讯录和已安装的软件";
        SpannableString spannableString = new SpannableString(hint);
        // Offsets are UTF-16 indexes that count the newline at index 4. The ranges 7–10 and 15–17
        // each cover one word, and 17 is the string's length, so new hint text needs new offsets
        // or setSpan throws.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, 10,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
	}

	public void startFade() {
		this.animating = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Alpha starts at 0 and gains 8 per frame. Frames 1–31 draw alpha 8 up to 248, each
		// setting the colour and invalidating. The 32nd frame reaches 256, ends the fade and
		// leaves the text opaque white.
		if (this.animating) {
			this.alpha += 8;
			if (alpha < 255) {
				int argb = (alpha << 24) | (0xFFFFFF);
				int modifier = 0;
				argb = argb & (~modifier);
				this.setTextColor(argb);
				this.invalidate();
			} else {
				this.animating = false;
				this.setTextColor(0xFFFFFFFF);
			}
		}
	}
}
