/*
 * Draws either an image or a single line of text centered in the view. Text, size and color come
 * from custom layout attributes or from setIconFont, and updatePaint builds the one Paint used for
 * them. Setting any non-null image clears the text, so onDraw then shows only the image. onMeasure
 * sizes the view to the text when the view has no size of its own, scales the text to the shorter
 * side when no size was given, and stores the drawing origin that onDraw uses.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import uilib.xComponents.xDialog.DensityUtils;

public class QIconFontView extends QImageView{
    
    private Context context7;
    private Paint paint;
    /**
     * textSize defaults to 58 pixels; textColor stays 0 unless an attribute or setIconFont sets
     * it.
     */
    private int textSize = 58, textColor;
    private String text;
    private float textX, textY;
    /**
     * Becomes true once textSize came from an attribute, which stops onMeasure from scaling the
     * text to the view.
     */
    private boolean textSizeSet = false;
    
    public QIconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context7 = context;
        int resId = attrs.getAttributeResourceValue("com.tencent.qqpimsecure", "text", 0);
        if(resId > 0){
            text = context7.getString(resId);
        }
        String textSizeValue = attrs.getAttributeValue("com.tencent.qqpimsecure", "textSize");
        if(!TextUtils.isEmpty(textSizeValue)){
            int index = -1;
            // Only an integer prefix is accepted: "24dp", "24dip" and "24sp" all yield dip2px(24),
            // while "14.5dp" makes parseInt throw. Any other form keeps 58 but still marks the
            // size as set.
            if((index = textSizeValue.indexOf("dip")) >= 0 || (index = textSizeValue.indexOf("dp")) >= 0 || (index = textSizeValue.indexOf("sp")) >= 0){
                textSize = DensityUtils.dip2px(context, Integer.parseInt(textSizeValue.substring(0, index)));
            }else if((index = textSizeValue.indexOf("@")) >= 0){
                resId = attrs.getAttributeResourceValue("com.tencent.qqpimsecure", "textSize", 0);
                textSize = context.getResources().getDimensionPixelSize(resId);
            }
            textSizeSet = true;
        }
        String textColorValue = attrs.getAttributeValue("com.tencent.qqpimsecure", "textColor");
        if(!TextUtils.isEmpty(textColorValue)){
            int index = -1;
            // A "#" value is parsed whole by Color.parseColor; an "@" value is read as a color
            // resource.
            if((index = textColorValue.indexOf("#")) >= 0){
                textColor = Color.parseColor(textColorValue);
            } else if((index = textColorValue.indexOf("@")) >= 0){
                resId = attrs.getAttributeResourceValue("com.tencent.qqpimsecure", "textColor", 0);
                textColor = context.getResources().getColor(resId);
            }
        }
        // The Paint is created only once text is present, so a view built without text has a null
        // paint until setIconFont.
        if(text != null)
            updatePaint(null);
    }
    
    public QIconFontView(Context context) {
        super(context);
        this.context7 = context;
    }
    
    private void updatePaint(Typeface typeFont){
        long start = System.currentTimeMillis();
        if(paint == null)
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        if(typeFont != null){
            paint.setTypeface(typeFont);
        }
    }
    
    /**
     * 配置icofont
     * @param iconfontTypeface 
     */
    public void setIconFont(Typeface iconfontTypeface, int color, String textContent, int textSize){
        this.textColor = color;
        this.text = textContent;
        this.textSize = textSize;
        updatePaint(iconfontTypeface);
        requestLayout();
    }
    
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(drawable != null){
            text = null;
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if(bm != null){
            text = null;
        }
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (resId > 0){
            text = null;
        }
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is drawn only while no drawable is set, at the origin computed in onMeasure.
        if(getDrawable() == null && !TextUtils.isEmpty(text)){
            canvas.drawText(text, textX, textY, paint);
        }
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //没有宽高定义，则自动计算文本和图标的大小
        Paint.FontMetrics fontMetrics = null;
        // When either measured side is zero, the view is re-measured exactly to the text plus 1
        // dip each way; without text it keeps the zero size.
        if(getMeasuredWidth() == 0 || getMeasuredHeight() == 0){
            if(!TextUtils.isEmpty(text)){
                fontMetrics = paint.getFontMetrics();
                int contentWidth = (int) paint.measureText(text) + DensityUtils.dip2px(
                        context7, 1);
                int contentHeight = (int) Math.ceil(fontMetrics.bottom
                        - fontMetrics.top) + DensityUtils.dip2px(context7, 1);

                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(contentWidth,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight,
                                MeasureSpec.EXACTLY));
            }
        }else{
            //如果当前的控件的尺寸改变了，而没有字体大小没有设置，则应该适应尺寸大小（较小的边）
            if(!TextUtils.isEmpty(text) && !textSizeSet){
                // For example, a 120 by 80 view with no size attribute gets 80-pixel text.
                int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
                if(paint != null)
                    paint.setTextSize(size);
            }
        }
        
        //计算文本坐标
        if(paint != null && !TextUtils.isEmpty(text)){
            if(fontMetrics == null){
                fontMetrics = paint.getFontMetrics();
            }
            textX = (getMeasuredWidth() - paint.measureText(text)) /2.0f;
            //底部的坐标
            textY = (getMeasuredHeight() * 0.5f + (fontMetrics.descent - fontMetrics.ascent) * 0.5f) - fontMetrics.bottom ;
        }
    }
    

}
