/*
 * Fixed-size view that plays a photo slideshow. Every 30 ms a posted frame zooms the current
 * bitmap, for 70 frames, then cross-fades the next bitmap in over 50 frames, after which
 * finishCycle swaps them and loads the following photo. Bitmaps arrive asynchronously from Glide
 * into slot 1 (current) or slot 2 (next), taken round robin from photoPaths. The frame chain stops
 * when the view is detached, when setPhotos switches it to a still photo, or when a new cycle
 * would start while the view is not fully visible; startSlideshow starts it again. animating,
 * frameIndex and detached are shared by these paths.
 */
package com.tencent.belnonor.apps.gallerymanager.storycardview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.io.File;
import java.util.List;

/**
 * 故事卡片动效实现部分
 */

public class StoryCardView extends View {

    private static String TAG = "StoryCardView";

    /**
     * 当前显示得图片bitmap
     */
    private Bitmap currentBitmap;

    /**
     * 下一张要显示的图片bitmap
     */
    private Bitmap nextBitmap;

    /**
     * Matrix 用来记录图片的缩放
     */
    private Matrix matrix = new Matrix();
    /**
     * Never changed in this class, so the incoming photo is drawn unscaled.
     */
    private Matrix matrix2 = new Matrix();

    /**
     * paint1 draws the current photo and paint2 the next one; over a full fade their alphas go
     * from 255 and 0 to 5 and 250.
     */
    private Paint paint1 = new Paint();
    private Paint paint2 = new Paint();

    /**
     * 是否开始显示下一张，默认是false。开始淡入下一张时为true
     */
    private boolean showingNext;

    /**
     * 是否执行动画
     */
    private boolean animating;

    /**
     * 当前动画帧序号
     */
    private int frameIndex;

    //照片路径列表
    private List<String> photoPaths;

    /**
     * Read from dimension resources; used as the measured size, the zoom pivot, the Glide target
     * size and the height for the full-visibility check.
     */
    private int cardWidth;

    private int cardHeight;

    public StoryCardView(Context context){
        super(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        paint1.setAntiAlias(true);
        paint2.setAntiAlias(true);

        cardWidth = getDimension(getContext(), R.dimen.storycardviewsdk_story_card_width);
        cardHeight = getDimension(getContext(), R.dimen.storycardviewsdk_story_card_height);
    }
	
	public StoryCardView(Context context, AttributeSet attrs) {
	    super(context, attrs);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        paint1.setAntiAlias(true);
        paint2.setAntiAlias(true);

        cardWidth = getDimension(getContext(), R.dimen.storycardviewsdk_story_card_width);
        cardHeight = getDimension(getContext(), R.dimen.storycardviewsdk_story_card_height);
	}

	/**
	 * 根据资源id获取View的宽高信息
	 */
	private int getDimension(Context cxt, int id){
		Resources res = cxt.getResources();
		if (res == null){
			return 0;
		}
		return res.getDimensionPixelSize(id);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the card size.
		setMeasuredDimension(cardWidth, cardHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(currentBitmap != null){
			canvas.drawBitmap(currentBitmap, matrix, paint1);
		}
		// The next photo is drawn over the current one only once fading has begun.
		if(nextBitmap != null && showingNext){
			canvas.drawBitmap(nextBitmap, matrix2, paint2);
		}
		// A flat colour fills the card until either bitmap has loaded.
		if(currentBitmap == null && nextBitmap == null) {
		    canvas.drawColor(0xFF98B0D3);
        }
	}

	/**
	 * 初始化图片数据和显示数据
	 */
	public void startSlideshow(List<String> photoPaths, long delay) {
		if (photoPaths != null && photoPaths.size() > 0) {
			detached = false;
			// Compared by identity, so passing the same list object again keeps the current photo
			// and index.
			if(this.photoPaths != photoPaths){
                this.photoPaths = photoPaths;
                paint1.setAlpha(0xFF);
                paint2.setAlpha(0x00);
                currentBitmap = null;
                nextBitmap = null;
                photoIndex = 0;
            }
			
			// While a chain is running, jumping to frame 120 makes its next tick call finishCycle,
			// which advances to the next photo without starting a second chain.
			if(animating){
			    frameIndex = 120;
            }else{
                // 是否显示下一张
                frameIndex = 0;
                if (currentBitmap == null) {
                    loadSlot(1);
                }
                animating = true;
                // The first frame runs after delay + 500 ms, so 1000 ms for the card given 500; at
                // that point the next photo is requested if it has not already loaded.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(nextBitmap == null) {
                            loadSlot(2);
                        }
                        scheduleFrame();
                    }
                }, delay + 500L);
            }
		}
	}

	private boolean detached;

	/**
	 * Shows the first photo as a still; detached = true makes any running frame chain stop at its
	 * next tick.
	 */
	public void setPhotos(List<String> photoPaths){
	    if(photoPaths != null && photoPaths.size() > 0){
	        this.photoPaths = photoPaths;
            paint1.setAlpha(0xFF);
            paint2.setAlpha(0x00);
            currentBitmap = null;
            nextBitmap = null;
            photoIndex = 0;
            detached = true;
            showingNext = false;
            animating = false;
            loadPhoto(1);
        }
    }

	/**
	 * Resets the zoom to 1.0 and makes the next photo current; the loop then ends unless the card
	 * is fully visible and not stopped, until startSlideshow runs again.
	 */
	private void finishCycle(){

		showingNext = false;
		frameIndex = 0;

		paint1.setAlpha(0xFF);
		paint2.setAlpha(0x00);
        matrix.reset();
        currentBitmap = nextBitmap;
		nextBitmap = null;

		// 如果当前图片是完全显示在屏幕上的，就走下一张。否则就停止
		if (isVisibleOnScreen() && ! detached) {
            // If the swapped-in photo is null, as after a forced jump to frame 120, the current
            // slot is reloaded too.
            if(currentBitmap == null) {
                loadSlot(1);
            }
			loadSlot(2);
			scheduleFrame();
		} else {

			frameIndex = 0;
			animating = false;

		}
	}
	
	private void loadSlot(final int slot){
	    loadPhoto(slot);
    }
	
	/**
	 * 调度动画帧：先缩放当前图片，再淡入下一张
	 */
	private void scheduleFrame(){
		postDelayed(new Runnable() {

			@Override
			public void run() {
			    // Visibility is only checked at frame 0, so a cycle already under way finishes
			    // even if the card scrolls partly out of view.
			    if(detached || (frameIndex == 0 && !isVisibleOnScreen())){
			        animating = false;
                }else {
                    // Waits, without advancing, until the first photo has loaded.
                    if(frameIndex == 0 && currentBitmap == null){
                        scheduleFrame();
                        return;
                    }
                    if (frameIndex < 70) {

                        // The scale grows by 0.00475 a frame: frame 35 gives 1.16625 and frame 69
                        // gives about 1.328.
                        float scale = 1 + frameIndex * 0.00475f;
                        matrix.setScale(scale, scale, cardWidth / 2, cardHeight / 2);
                        invalidate();

                        frameIndex ++;
                        scheduleFrame();

                    } else if (frameIndex < 120) {

                        // The fade only advances once the next photo has loaded; 50 steps of 5
                        // take the alphas from 255 to 5 and from 0 to 250.
                        if(nextBitmap != null){
                            showingNext = true;
                            paint1.setAlpha(paint1.getAlpha() - 5);
                            paint2.setAlpha(paint2.getAlpha() + 5);
                            frameIndex ++;
                            invalidate();
                        }
                        scheduleFrame();

                    } else {

                        finishCycle();

                    }
                }

			}
		}, 30);
	}
	
	private int photoIndex;

	/**
	 * 加载下一张图片，slot为1时作为当前图片，为2时作为下一张图片
	 */
	private void loadPhoto(final int slot){
		String path = photoPaths.get(photoIndex);
		// Advances round robin, so with 3 paths the index runs 0, 1, 2, 0. The bitmap is assigned
		// later in onResourceReady, and only if the load succeeds; a failed next photo repeats the current one.
		photoIndex = (photoIndex + 1) % photoPaths.size();

		try {
		    // The "http" test also matches "https"; anything else is loaded as a local file.
		    if (path.toLowerCase().startsWith("http") || path.toLowerCase().startsWith("https")) {
				Glide.with(getContext()).asBitmap().load(path).into(new SimpleTarget<Bitmap>(cardWidth, cardHeight) {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						if(resource != null){
							if(slot == 1) {
                                currentBitmap = resource;
                            }else if(slot == 2){
							    nextBitmap = resource;
                            }
							invalidate();
						}
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						// A failed current-slot load leaves currentBitmap as it was; the file
						// branch below behaves the same way.
						if(slot == 2) {
							nextBitmap = currentBitmap;
						}
					}
				});
			} else {
				Glide.with(getContext()).asBitmap().load(new File(path)).into(new SimpleTarget<Bitmap>(cardWidth, cardHeight) {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						if(resource != null){
                            if(slot == 1) {
                                currentBitmap = resource;
                            }else if(slot == 2){
                                nextBitmap = resource;
                            }
                            invalidate();
                        }
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						if(slot == 2) {
							nextBitmap = currentBitmap;
						}
					}
				});
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 判断视图是否在屏幕上完整可见
	 */
	public boolean isVisibleOnScreen(){
		Rect visibleRect = new Rect();  
		getLocalVisibleRect(visibleRect);  
		// Fully visible means the local visible rect spans the whole height, from 0 to cardHeight;
		// horizontal clipping is not checked.
		if (visibleRect.top != 0  
				|| visibleRect.bottom != cardHeight) {  
			return false;  
		}  
		return isShown();  
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the frame chain on its next tick; startSlideshow clears the flag.
		detached = true;
		super.onDetachedFromWindow();
	}

}
