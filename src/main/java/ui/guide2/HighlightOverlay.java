/*
 * A RelativeLayout that draws a translucent dark mask over its parent, with a rounded transparent
 * hole over one target view and an optional hint view placed above or below it. setViews registers
 * a one-shot global-layout listener. Once the parent has real sizes, that listener computes the
 * target's position in the parent's coordinates, builds the hole paint, allocates an offscreen
 * bitmap the size of the parent, adds the hint and sets ready. onDraw does nothing until ready is
 * set. After that, on every frame it clears the bitmap, fills the mask, cuts the hole, and then
 * copies the bitmap to the view's canvas. setHintView must run before that first layout callback,
 * or the hint is never added.
 */
package ui.guide2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

/**
 * 显示避免亮点部分遮罩的布局，通过Java代码显式设置指定位置的镂空部分
 */
public class HighlightOverlay extends RelativeLayout {
    /**
     * The parent is the frame for targetRect, and its size fixes the cache bitmap.
     */
    private ViewGroup parentView;
    private View targetView;
    /**
     * 装载提示窗口的容器的相对位置
     */
    private int hintGravity, hintMargin;
    private View hintView;

    /**
     * This rect starts empty, so after the offset only its left and top are meaningful; the width
     * and height come from targetView at draw time.
     */
    Rect targetRect = new Rect();
    Paint maskPaint = new Paint(), holePaint = new Paint();
    Bitmap cacheBitmap = null;
    Canvas cacheCanvas = null;
    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * Set last in the layout callback, so onDraw never touches a null cache or a rect that hasn't
     * been computed.
     */
    private boolean ready = false;
    private RectF holeRect = new RectF();

    public HighlightOverlay(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, and the mask is drawn in onDraw.
        setWillNotDraw(false);
    }

    /**
     * 在parentView的布局中插入一个自己，并且覆盖targetView的位置
     *
     * @param realParent 需要插入自己的父布局
     * @param targetView 在父布局的位置,亮点位置
     */
    public void setViews(ViewGroup realParent, View targetView) {
        this.parentView = realParent;
        this.targetView = targetView;
        // This logs the rect before layout, while it is still all zeros.
        Log.i(toString(), "rect: " + targetRect);
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The rect gets shifted by the target's offset inside the parent: a target at x
                // 40, y 200 turns the empty rect into (40, 200, 40, 200). targetView must be a
                // descendant of parentView, otherwise this throws IllegalArgumentException.
                parentView.offsetDescendantRectToMyCoords(targetView, targetRect);
                holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                holePaint.setColor(Color.TRANSPARENT);
                // SRC_OUT with a fully transparent source gives an output alpha of 0, so the
                // rounded rectangle erases the mask pixels under it.
                holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                holePaint.setAntiAlias(true);

                // Parent sizes are only valid after layout, and a zero width or height would make
                // Bitmap.createBitmap throw.
                createCache();
                addHintView();

                ready = true;
            }
        });
    }

    /**
     * 在遮罩中添加一个提示的框体
     *
     * @param hintView   提示所添加的控件
     * @param hintGravit 提示框体所在位置，只支持上下左右四个设置
     * @param margin     提示框体相对于目标位置的边距
     */
    public void setHintView(View hintView, int hintGravit, int margin) {
        this.hintView = hintView;
        this.hintGravity = hintGravit;
        this.hintMargin = margin;
    }

    private void addHintView() {
        if (hintView == null) {
            return;
        }
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (hintGravity) {
        case Gravity.LEFT:
            break;
        case Gravity.RIGHT:
            break;
        case Gravity.TOP:
            //底部
            setGravity(Gravity.BOTTOM);
            // This margin counts from the parent's bottom edge up to the target's top, plus the
            // gap. With a parent height of 1000, a target top of 300 and a margin of 20, it is
            // 720, so the hint ends 20px above the target.
            layoutParams.bottomMargin = parentView.getHeight() - targetRect.top + hintMargin;
            break;
        case Gravity.BOTTOM:
        default:
            //顶部
            setGravity(Gravity.TOP);
            // The hint starts the gap below the target's bottom edge: a top of 300, a height of 80
            // and a margin of 20 give 400. Any gravity not handled above also lands here.
            layoutParams.topMargin = targetRect.top + targetView.getHeight() + hintMargin;
            break;
        }
        hintView.setLayoutParams(layoutParams);
        try {
            // addView throws IllegalStateException for a child that already has a parent, so the
            // hint is detached first.
            if (hintView.getParent() != null && hintView.getParent() instanceof ViewGroup) {
                ((ViewGroup) hintView.getParent()).removeView(hintView);
            }
            addView(hintView);
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
    }

    private void createCache() {
        // ARGB_8888 keeps an alpha channel, which the translucent mask and the transparent hole
        // need.
        cacheBitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ready) {
            // ARGB black with alpha 0xB2, which is 178 of 255, about 70% opacity.
            maskPaint.setColor(0xb2000000);
            // The hole is cut into the bitmap itself, so each frame starts from a clean,
            // transparent bitmap.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            cacheCanvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
            int height = targetView.getHeight();
            int width = targetView.getWidth();
            // For example, top 200 plus height 80 gives 280.
            int bottom = targetRect.top + height;
            int right = targetRect.left + width;

            holeRect.left = targetRect.left;
            holeRect.top = targetRect.top;
            holeRect.right = right;
            holeRect.bottom = bottom;
            // Corners use a 7dp radius converted to pixels, and the hole paint clears the mask
            // inside this rect.
            cacheCanvas.drawRoundRect(holeRect, ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(7.0F), holePaint);
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        // View.draw calls onDraw before dispatchDraw, so children such as the hint are painted on
        // top of the mask.
        super.onDraw(canvas);
    }
}
