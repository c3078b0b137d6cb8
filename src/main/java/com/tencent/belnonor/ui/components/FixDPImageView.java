/*
 * An ImageView that rescales a fixed layout width and height by widthScale/density before
 * measuring, so pixel sizes from layout params follow a width-based scale.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.display.ScreenUtil;

public class FixDPImageView extends ImageView{

	public FixDPImageView(Context context) {
		super(context);
	}

	public FixDPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixDPImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        ViewGroup.LayoutParams p=getLayoutParams();
        int height = p.height;
        int width=p.width;
        // Only runs when the scale differs from density; with widthScale 3.0 and density 2.0, a
        // 100 px width becomes 150.
        if(ScreenUtil.getWidthScale() != ScreenUtil.getDensity()){
        	int wm = MeasureSpec.getMode(widthMeasureSpec);
        	int ht = MeasureSpec.getMode(heightMeasureSpec);
        	width = (int) (width * ScreenUtil.getWidthScale()/ScreenUtil.getDensity());
        	height = (int) (height * ScreenUtil.getWidthScale()/ScreenUtil.getDensity());
        	// Negative params such as MATCH_PARENT and WRAP_CONTENT keep the incoming spec; fixed
        	// sizes keep the parent's mode with the scaled size.
        	widthMeasureSpec = p.width >= 0 ? MeasureSpec.makeMeasureSpec(width, wm) : widthMeasureSpec;
        	heightMeasureSpec = p.height >= 0 ? MeasureSpec.makeMeasureSpec(height, ht) : heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } 

}
