/*
 * Plays a list of drawable resources once as a frame animation and stops on the last frame.
 * setImageResIds stores the list and resets the index to -1. startAnimation posts frameRunnable,
 * which advances frameIndex and reposts itself every frameDuration ms until the end. onDraw sets
 * the image for the current index, and a Handler on the constructing thread carries the timing.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 序列帧ImageView
 *
 */
public class ChangePicImageView extends ImageView {
    /**存放序列图的R.drawable.image_name值*/
    private int[] imageResIds;
    /**ImageView的handler*/
    private final Handler handler = new Handler();
    /**duration间隔时间切换图片*/
    private int frameDuration = 100;
    /**当前序列帧index*/
    private int frameIndex = 0;

    /**
     * 构造函数
     */
    public ChangePicImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置序列图资源id的array
     *
     * @param imageResIds
     *            存放序列图的R.drawable.image_name值
     */
    public void setImageResIds(final int[] imageResIds) {
        this.imageResIds = imageResIds;
        // -1 means no frame chosen yet, which onDraw skips; the first run moves to 0.
        frameIndex = -1;
    }

    /**
     * 启动ImageView的animation
     *
     * @param duration
     *            间隔时间切换图片
     */
    public void startAnimation(final int duration) {
        startAnimation(duration, 0);
    }

    /**
     * 启动ImageView的animation
     *
     * @param duration
     *            间隔时间切换图片
     * @param mills
     *            delayed in mills
     */
    public void startAnimation(final int duration, final int mills) {
        frameDuration = duration;
        // Removing first keeps a restart from running two frame chains at once.
        handler.removeCallbacks(frameRunnable);
        handler.postDelayed(frameRunnable, mills);
    }

    /**
     * Runnable切换到序列图的下一张
     */
    private final Runnable frameRunnable = new Runnable() {
        @Override public void run() {
            //刷新View
            invalidate();

            //没有设置序列图，直接返回
            if (imageResIds == null || imageResIds.length == 0) {
                return;
            }

            //已经跑到动画序列帧最后面，goodbye
            ++frameIndex;
            // Example with 3 frames: runs move the index to 0, 1 and 2; the fourth run sees 3,
            // sets it back to 2 and stops reposting.
            if (frameIndex >= imageResIds.length) {
                frameIndex = imageResIds.length - 1;

                return;
            }

            //延时执行下一帧
            handler.removeCallbacks(frameRunnable);
            handler.postDelayed(frameRunnable, frameDuration);
        }
    };

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (imageResIds == null || imageResIds.length == 0) {
            return;
        }

        // Out-of-range indexes leave the current image as it is.
        if (frameIndex >= 0 && frameIndex < imageResIds.length) {
            setImageResource(imageResIds[frameIndex]);
        }
    }
}
