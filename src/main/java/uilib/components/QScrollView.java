/*
 * A ScrollView that swaps its vertical scrollbar thumb for an app drawable at construction, and
 * that keeps exceptions thrown by the base touch handling from propagating.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import java.lang.reflect.Field;

public class QScrollView extends ScrollView {
	protected Context context;
	public QScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		replaceScrollThumb();
	}
    
	//deal ScrollBar
	private void replaceScrollThumb() {
        try {
            // Walks the private platform fields View.mScrollCache, then its scrollBar, then that
            // bar's mVerticalThumb; if any step is missing or inaccessible, the exception is
            // printed and the default thumb stays.
            Field f_scroll_cache = View.class.getDeclaredField("mScrollCache");
            f_scroll_cache.setAccessible(true);
            Object scroll_cache = f_scroll_cache.get(this);

            Field f_scroll_bar = f_scroll_cache.getType().getDeclaredField("scrollBar");
            f_scroll_bar.setAccessible(true);
            Object scroll_bar = f_scroll_bar.get(scroll_cache);

            Field f_vertical_thumb = f_scroll_bar.getType().getDeclaredField("mVerticalThumb");
            f_vertical_thumb.setAccessible(true);
            Drawable vertical_thumb = (Drawable) f_vertical_thumb.get(scroll_bar);

            vertical_thumb = ResourceHelper.getDrawable(context, R.drawable.SCROLL_THUMB);
            f_vertical_thumb.set(scroll_bar, vertical_thumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On an exception the gesture is reported as intercepted, so children get a cancel and
		// later events go to this view's onTouchEvent.
		try{
			return super.onInterceptTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
			return super.onTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
		}
		// An event whose handling failed is still reported as consumed.
		return true;
	}
}
