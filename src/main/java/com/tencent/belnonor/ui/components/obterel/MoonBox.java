/*
 * Plays an opening effect in which two blue panels split from the horizontal centre line, one
 * moving up and one down. Four stacked characters ride with the panels and fade out. onLayout
 * sizes everything from the right and bottom values and rescales the text. Each onDraw draws one
 * frame, invalidates, and advances offset by step until offset passes half the height; after that
 * nothing is drawn.
 */
package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MoonBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private int offset;
    private int step;
    private float textX;
    private float textY;
    private float charWidth;
    private float textHeight;
    private int width;
    private int height;
    private float scale = 1f;

    private float fontTop;
    private float fontAscent;
    private float fontDescent;

    public MoonBox(Context context) {
        super(context);
        this.initPaint();
    }

    public MoonBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaint();
    }

    public MoonBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    /**
     * Runs in the constructor with scale 1 and again from onLayout once scale is set. Text size,
     * font metrics and charWidth therefore match the latest scale, with a text size of 80 at a
     * 720-pixel side.
     */
    private void initPaint() {
        this.setBackgroundColor(0x00000000);
        paint.setTextSize(80f * scale);

        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        this.fontTop = fontMetrics.top;
        this.fontAscent = fontMetrics.ascent;
        this.fontDescent = fontMetrics.descent;
        this.charWidth = this.paint.measureText("月");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            this.width = right;
            this.height = bottom;

            this.textX = (this.width >> 1) - this.charWidth / 2;//居中
            this.textY = (this.width >> 1) - this.textHeight / 2;

            /* 每帧上下两部分各移动 step */
            this.step = (((this.height >> 1) * 16) / 500);

            if (right < bottom) {
                this.scale = right / 720f;
            } else {
                this.scale = bottom / 720f;
            }
            // initPaint must run before textX is recomputed on the next line, because charWidth
            // only changes inside it.
            initPaint();
            this.textX = (this.width >> 1) - this.charWidth / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (offset > (this.height >> 1)) {
            return;
        }

        // The colour is reset to blue each frame because the text drawn below leaves the paint
        // white.
        this.paint.setColor(0xff3f89e1);
        /* top part */
        this.rect.set(0, 0, this.width, (this.height >> 1) - offset);
        canvas.drawRect(rect, paint);
        /* bottom part */
        this.rect.set(0, (this.height >> 1) + offset, this.width, this.height);
        canvas.drawRect(rect, this.paint);

        // offset equals frames times step, so alpha drops 8 per frame whatever the height. With
        // height 1280, step is 640*16/500 = 20 and offset runs 0, 20 … 640 over 33 frames. Alpha
        // is clamped to 0 on the last of them.
        int alpha = Math.max(0, 255 - (this.offset * 8 / this.step));
        this.paint.setColor((alpha << 24) | (0x00ffffff));

        // Baselines come from the font metrics, where ascent and top are negative. 光 sits with its
        // descent on the centre line and 月 one line-height above it. 宝 has its top on the centre
        // line and 盒 sits one line below it. The upper pair moves up by offset and the lower pair
        // moves down by offset.
        canvas.drawText("月", this.textX, this.height / 2 - this.fontDescent + this.fontAscent - this.fontDescent - offset,
                this.paint);
        canvas.drawText("光", this.textX, this.height / 2 - this.fontDescent - offset, this.paint);
        canvas.drawText("宝", this.textX, this.height / 2 - this.fontTop + offset, this.paint);
        canvas.drawText("盒", this.textX, this.height / 2 - this.fontTop - this.fontAscent + this.fontDescent + offset,
                this.paint);

        this.invalidate();

        offset += step;
    }

}
