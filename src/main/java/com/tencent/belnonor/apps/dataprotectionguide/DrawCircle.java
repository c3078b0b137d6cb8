/*
 * Draws one filled, anti-aliased circle inside its own bounds. Every constructor ends in the
 * three-argument one, which sets the radius to 20dp and stores the colour that onDraw applies on
 * each pass.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import common.display.ScreenUtil;

public class DrawCircle extends View {
    private int radius = 40;
    private Context context;
    private Paint paint;
	private int color;
    public DrawCircle(Context context) {
        this(context,null);
    }

    public DrawCircle(Context context, AttributeSet attrs) {
        // Views created from XML get translucent white with alpha 0x66, because no colour
        // attribute is read.
        this(context, attrs, 0x66FFFFFF);
    }

	/**
	 * @param color  指定颜色
	 */
	public DrawCircle(Context context,int color){
		this(context,null,color);
	}

	public DrawCircle(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
		this.radius = ScreenUtil.dpToPx(20.0F);
		this.color = color;
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Width is used for both coordinates, so the circle is centred only in a square view; a
        // 250dp box puts the centre at 125dp, 125dp.
        int center = getWidth() / 2;


        paint.setColor(color);
        canvas.drawCircle(center, center, radius, paint);
        super.onDraw(canvas);
    }

	/**
	 * The new colour applies on the next draw, since no redraw is requested here.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
