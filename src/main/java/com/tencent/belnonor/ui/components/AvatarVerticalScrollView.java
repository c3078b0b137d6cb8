/*
 * Shows one avatar from a list and, on startScroll, slides the next one up into place inside a
 * circular clip. setAvatars sizes the view to the largest drawable. While scrolling, onDraw
 * renders a frame with the current avatar moving up and the next one following a margin below. It
 * then advances offsetY by scrollStep and schedules another draw about 60 times a second. Once
 * offsetY passes height plus margin, the index moves on and scrolling ends.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AvatarVerticalScrollView extends View {
    public static final String TAG = "AvatarVerticalScrollView";

    private Drawable[] avatars;

    /**
     * Gap in pixels between the outgoing and incoming avatar; it is also part of the total slide
     * distance, height plus margin.
     */
    private int margin = common.display.ScreenUtil.dpToPx(10.0F);

    private boolean scrolling = false;
    /**
     * Grows by one per finished slide with no upper bound; getAvatar wraps it with a modulo, so
     * the list repeats.
     */
    private int avatarIndex = 0;
    private int offsetY = 0;
    private int scrollStep = 0;
    private Paint paint = new Paint();

    public AvatarVerticalScrollView(final Context context) {
        super(context);
    }

    public AvatarVerticalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarVerticalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatars(final int[] avatarIds) {
        if (avatarIds != null && avatarIds.length > 0) {
            final int len = avatarIds.length;
            final Drawable[] d = new Drawable[len];
            for (int i = 0; i < len; i++) {
                // One drawable per id in the same order; a null or empty id array changes nothing.
                d[i] = getResources().getDrawable(avatarIds[i]);
            }

            setAvatars(d);
        }
    }

    public void setAvatars(final Drawable[] avatars) {
        if (avatars != null && avatars.length > 0) {
            int maxWidth = 0;
            int maxHeight = 0;
            for (final Drawable avatar : avatars) {
                //资源宽高适配
                avatar.setBounds(0, 0, avatar.getIntrinsicWidth(), avatar.getIntrinsicHeight());
                maxWidth = Math.max(maxWidth, avatar.getIntrinsicWidth());
                maxHeight = Math.max(maxHeight, avatar.getIntrinsicHeight());
            }

            // resizeLayout writes into getLayoutParams, so the view must already have layout
            // params, e.g. from inflation or from being added to a parent.
            resizeLayout(maxWidth, maxHeight);
            this.avatars = avatars;
        }
    }

    private void resizeLayout(final int width, final int height) {

        final ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setMargin(final int margin) {
        // Nothing is redrawn here; the new margin is used by the next frame and by the step
        // computed in the next startScroll.
        if (this.margin != margin) {
            this.margin = margin;
        }
    }

    @Override protected void onDraw(final Canvas canvas) {
        //无头像
        if (avatars == null || avatars.length <= 0) {
            return;
        }

        if (!scrolling) {
            getAvatar(avatarIndex).draw(canvas);
        } else {
            paint.setAntiAlias(true);
            final Bitmap frame = createCircleFrame();
            // A new frame bitmap is built for every draw and recycled as soon as it is copied to
            // the canvas.
            canvas.drawBitmap(frame, 0, 0, paint);
            frame.recycle();
            offsetY += scrollStep;
            // Example: height 95, margin 10 gives a distance of 105 and a step of 10. Draws at
            // offsets 0 to 100 continue. At 110 the offset is clamped to 105 and drawn with the
            // next avatar exactly in place. At 115 the slide ends.
            if (offsetY <= getHeight() + margin) {
                postInvalidateDelayed(1000 / 60);
            } else {
                if (offsetY < getHeight() + margin + scrollStep) {
                    offsetY = getHeight() + margin;
                    postInvalidateDelayed(1000 / 60);
                } else {
                    // The last frame drawn showed the next avatar at rest, so the still draw that
                    // follows at the new index matches it.
                    avatarIndex++;
                    scrolling = false;
                }
            }
        }
    }

    /**
     * 裁剪来源为圆形
     */
    private Bitmap createCircleFrame() {

        // The view is rendered into one bitmap, then copied into a second one through a circular
        // clip.
        final int w = getWidth();
        final int h = getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int sc = canvas.save();
        canvas.translate(0, (-offsetY));
        getAvatar(avatarIndex).draw(canvas);
        canvas.restoreToCount(sc);
        sc = canvas.save();
        // The next avatar starts margin+h below the top and reaches 0 when offsetY equals
        // h+margin.
        canvas.translate(0, (margin + h - offsetY));
        getAvatar(avatarIndex + 1).draw(canvas);
        canvas.restoreToCount(sc);

        final Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);

        // Radius is half the larger side, centered at (r, r); e.g. a 100x80 view gives r 50 at
        // (50, 50), so the circle is cut by the bottom edge.
        final int r = Math.max(w, h) >> 1;
        final Path path = new Path();
        path.addCircle(r, r, r, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();

        return output;
    }

    private Drawable getAvatar(int position) {
        if (position < 0) {
            // Negative positions are clamped first because the Java remainder keeps the dividend's
            // sign and would give a negative index.
            position = 0;
        }
        return avatars[position % avatars.length];
    }

    public void startScroll() {
        // Ignored while running so a second call cannot reset offsetY in the middle of a slide.
        if (scrolling) {return;}

        scrolling = true;
        offsetY = 0;
        // Ten steps cover height plus margin, rounded down; e.g. (95+10)/10 = 10.
        scrollStep = (getHeight() + margin) / 10;

        postInvalidateDelayed(1000 / 60);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching abandons a slide in progress without advancing avatarIndex.
        stopScroll();
    }

    public void stopScroll() {
        if (!scrolling) {return;}

        scrolling = false;
        // One more draw is posted so the current avatar is shown still, at the unchanged index.
        postInvalidateDelayed(1000 / 60);
    }
}
