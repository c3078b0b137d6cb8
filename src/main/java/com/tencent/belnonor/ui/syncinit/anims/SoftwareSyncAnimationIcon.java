/*
 * Shows one centered app icon that replays a resource animation in a loop and switches to the next
 * URL from a supplied list at the start of each run. startLoop begins the cycle. At the end of
 * each run the icon is hidden and the next run is posted 200 milliseconds later through the view's
 * handler. stopLoop detaches the listener and clears the animation. Icons load through ImageLoader
 * at a fixed 65 dp square.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import common.display.ScreenUtil;
import app.ui.util.ImageLoader;

import java.util.List;

public class SoftwareSyncAnimationIcon extends RelativeLayout{
    /**
     * 飞出的应用 Icon
     * 
     */
    class IconView extends ImageView {
        
        Animation animation;
        int urlIndex = 0;
        
        public IconView(Context context) {
            super(context);
            
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(CENTER_VERTICAL);
            this.setLayoutParams(layoutParams);
            Drawable icon = context.getResources().getDrawable(R.drawable.icon);
            this.setImageDrawable(icon);
            
            initAnimation();
        }

        private void initAnimation() { 
            animation = AnimationUtils. loadAnimation(getContext(), R.anim.anim_soft_download);
            animation.setRepeatCount(Integer.MAX_VALUE); 
        }

        int measuredWidth, measuredHeight;
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(130 , 130);
            measuredWidth = widthMeasureSpec;
            measuredHeight = heightMeasureSpec;
        }
        
        
        void loopAnimation(){
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // iconView here is the outer field, which is the same IconView instance this
                    // listener belongs to.
                    iconView.setVisibility(View.VISIBLE);
                    // With no URLs set, the default drawable from the constructor stays visible.
                    if (null == iconUrls || iconUrls.size() == 0) {
                        return;
                    }
                    // Wrapping before use keeps the index valid even if the list has shrunk; with
                    // 3 URLs the picks run 0, 1, 2, 0.
                    urlIndex = urlIndex % iconUrls.size();
                    ImageLoader.getInstance(getContext()).display(iconView, iconUrls.get(urlIndex++), iconSize.x, iconSize.y);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    iconView.setVisibility(View.GONE);
                    // getHandler returns null while the view is detached; in that case no next run
                    // is posted and the loop ends.
                    Handler handler = getHandler();
                    if(handler != null){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loopAnimation();
                            }
                        }, 200);
                    }
                }
            });
            startAnimation(animation);
        }
        
        void stopAnimation(){
            // The listener is removed first so that an end callback raised by clearAnimation
            // cannot post another loop.
            animation.setAnimationListener(null);
            this.clearAnimation();
        }
    }

    private IconView iconView;
    private List<String> iconUrls;
    private Point iconSize;    

    
    public SoftwareSyncAnimationIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new IconView(context);
        addView(iconView);
        
        iconSize = new Point();
        // This width and height are passed to ImageLoader for every icon load.
        iconSize.x = ScreenUtil.dpToPx(65.0F);
        iconSize.y = ScreenUtil.dpToPx(65.0F);
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Unregisters itself after the first global layout and does nothing else.
				SoftwareSyncAnimationIcon.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
    }
    
    public void startLoop(){
        if(null != iconView){
            iconView.loopAnimation();
        }
    }
    
    public void stopLoop(){
        if(null != iconView){
            iconView.stopAnimation();
        }
    }
    
    public void setIconUrls(List<String> iconUrls){
        // The list is kept by reference and read at the start of each animation run, so a new list
        // takes effect on the next run.
        FileLog.logInfo(toString(), "bugfix setIconUrls="+iconUrls);
        this.iconUrls = iconUrls;
    }


}
