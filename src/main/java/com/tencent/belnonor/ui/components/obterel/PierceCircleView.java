/*
 * Draws an opaque black rectangle with a transparent circular hole in the middle, sized to the
 * view once it is laid out. setColor only controls the view's overall alpha. Until setColor is
 * called the fill colour is fully transparent, so nothing shows.
 */
package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开孔的圆形View，默认尺寸为55。
 *
 */
public class PierceCircleView extends View {
    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width = 55;
    private int height = 55;
    private int radius = 25;
    private int color = 0x00000000;

    public PierceCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PierceCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PierceCircleView(Context context) {
        super(context);
    }

    /**
     * 填充色固定为黑色，只取传入颜色的alpha作为视图透明度
     * @param color
     */
    public void setColor(int color) {
        this.color = 0xff000000;

        float alpha = alphaFromColor(color);
        if (alpha < 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 11)
        {
            this.setAlpha(alpha);
        }

        this.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            this.height = bottom - top;
            this.width = right - left;
            // Holds the smaller side, which is the circle's diameter; onDraw halves it, so a 55 by
            // 55 view gets a circle of radius 27.
            this.radius = this.width > this.height ? this.height : this.width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing goes to an offscreen layer so that XOR combines only with the circle. Where the
        // black rectangle overlaps the black circle both are cleared, leaving black outside and a
        // hole inside. restoreToCount then composites the result onto the view.
        int sc = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        this.paint.setColor(this.color);
        canvas.drawCircle(this.width >> 1, this.height >> 1, this.radius >> 1, paint);
        this.paint.setXfermode(xfermode);
        canvas.drawRect(0, 0, this.width, this.height, this.paint);
        // Clearing the mode matters because the same paint draws the circle on the next frame.
        this.paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    private float alphaFromColor(int color) {
        // Takes the top byte of the colour and maps 0–255 to 0–1, so 0x80 gives about 0.5.
        return ((color >> 24) & 255) / 255f;
    }
}
