package ui.guide;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.TypedValue;

import com.tencent.belnonor.R;

/**
 * Draws the text it covers filled and stroked, so titles look bolder than the font's own weight.
 * The stroke width is the same dimen resource the file pages use for their stroked titles.
 */
public class StrokeSpan extends CharacterStyle implements UpdateAppearance {

    private final float strokeWidth;

    public StrokeSpan(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Wraps the whole text in one StrokeSpan, for a TextView's setText.
     */
    public static SpannableString createSpannable(Context context, String text) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(R.dimen.text_stroke_width, typedValue, true);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrokeSpan(typedValue.getFloat()), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Only the paint used for the spanned characters is changed, not the TextView's own paint.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(strokeWidth);
    }
}
