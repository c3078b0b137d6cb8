/*
 * Text view that starts with a fixed two-line caption whose fifth and sixth characters are bold
 * and 1.5 times larger. Each constructor applies this styling, and setCaption replaces the whole
 * text with the caller's own spans.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

public class CaptionTextView extends PatchedTextView {

    private String text = "已备份的软件存放在这里，\n可随时在这里取哦";

    public CaptionTextView(final Context context) {
        super(context);
        applyStyle();
    }

    public CaptionTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public CaptionTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public void setCaption(final SpannableString str) {
        setText(str);
    }

    private void applyStyle() {
        final SpannableString str = new SpannableString(text);
        //设置字体样式为粗体。
        str.setSpan(new StyleSpan(1), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体缩放，将字体设置为1.5倍大小
        str.setSpan(new RelativeSizeSpan(1.5f), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(str);
    }
}
