/*
 * Thickens a TextView's glyphs by drawing an outline with its Paint.
 */
package file;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.belnonor.file.R;

import app.AppContext;

public class TextStyler {

    /**
     * 为文本控件添加描边效果
     */
    public static void applyStroke(TextView textView) {
        TypedValue typedValue = new TypedValue();
        // Resolves references and uses the value's float data as the stroke width; FILL_AND_STROKE
        // then draws both the fill and the outline.
        AppContext.context.getResources().getValue(R.dimen.text_stroke_width, typedValue, true);
        textView.getPaint().setStrokeWidth(typedValue.getFloat());
        textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }
}
