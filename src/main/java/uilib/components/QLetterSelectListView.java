/*
 * A vertical letter index drawn on a Canvas. The height is split into one equal cell per entry of
 * letters, and each letter is drawn centered in its cell; while not pressed, the selected one sits
 * on an indicator bitmap. Touches map the finger's y to a cell, report that letter and store it as
 * selectedIndex. An entry of "%" is drawn as a circle with a slash. letters must be non-null and
 * non-empty before any touch or draw, which setMode(0) in init provides.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import helper.ResourceHelper;
import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

/**
 * 字母选择列表
 * 
 */
public class QLetterSelectListView extends QView {
    private static final String TAG = "QLetterSelectListView";

    private Context context9;

    private String[] letters = null;

    private OnLetterSelectListener listener;

    private Paint textPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint selectedStrokePaint = new Paint();
    private Paint bitmapPaint = new Paint();

    private int selectedIndex = 0;

    private boolean pressed = false;

    private int normalColor = 0xff838383;
    /**
     * Both colors hold the same value, so pressing changes the background but not the text color.
     */
    private int pressedColor = 0xff838383;

    private Bitmap indicatorBitmap = null;

    private int mode = 0;
    /**
     * lastMode holds the last mode other than 3; mode 3 changes mode alone.
     */
    private int lastMode = -1;

    public QLetterSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public QLetterSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        context9 = context;
        textPaint.setColor(normalColor);
        selectedTextPaint.setColor(0xffffffff);

        setMode(mode);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DensityUtils.dip2px(context, 2));
        strokePaint.setStyle(Paint.Style.STROKE);

        selectedStrokePaint.setAntiAlias(true);
        selectedStrokePaint.setStrokeWidth(DensityUtils.dip2px(context, 2));
        selectedStrokePaint.setStyle(Paint.Style.STROKE);

        listener = null;

        indicatorBitmap = BitmapFactory
                .decodeResource(ResourceHelper.getResources(getContext()),
                        R.drawable.letterIndicator);
    }

    /**
     * 设置列表模式，模式为0时加载字母列表
     * 
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Only mode 0 loads letters; other modes keep the current array.
        if (mode != 3)
            lastMode = mode;
        if (mode == 0) {
            letters = ResourceHelper.getResources(this.getContext())
                    .getStringArray(
                            R.array.letters);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            setBackgroundDrawable(ResourceHelper.getDrawable(getContext(),
                    R.drawable.letterListPressed));
            textPaint.setColor(pressedColor);
            strokePaint.setColor(pressedColor);
            if (listener != null) {
                listener.onSelectStart();
            }
        }

        // The listener hears onSelectStart on down and onSelectEnd on up or cancel. Release also
        // clears the background and restores the normal colors.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            setBackgroundColor(0);
            textPaint.setColor(normalColor);
            strokePaint.setColor(normalColor);
            if (listener != null) {
                listener.onSelectEnd();
            }
        }

        // Down and move events select a letter while pressed, but only when a listener is set;
        // without one selectedIndex never changes.
        if (pressed && listener != null) {
            int index = 0;
            int size = letters.length;
            int height = getHeight();
            int cellHeight = height / size;
            int paddingTop = (height - cellHeight * size) / 2;
            // Leftover pixels are split above and below the cells. For example, height 410 with 20
            // letters gives cellHeight 20 and paddingTop 5, and y 47 gives (47 - 5) / 20 = 2.1, so
            // index 2.
            index = (int) ((event.getY() - paddingTop) / cellHeight);

            // 避免越界
            if (index < 0) {
                // In that example a y of 409 gives index 20, which is clamped to 19; touches above
                // the first cell clamp to 0.
                index = 0;
            } else if (index >= letters.length) {
                index = letters.length - 1;
            }

            if (listener != null) {
                listener.onLetterSelected(letters[index]);
            }
            selectedIndex = index;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.length;
        int height = getHeight();
        int width = getWidth();
        int cellHeight = (height / size);
        // Here paddingTop also adds one cell, so cellHeight * i + paddingTop is the bottom of cell
        // i and serves as its text baseline. For 410 pixels and 20 letters, row 0's baseline is
        // 25.
        int paddingTop = (height - cellHeight * size) / 2 + cellHeight;

        // Text size is five sixths of a cell, computed in integer steps: 410 * 5 / 6 / 20 = 17.
        textPaint.setTextSize(height * 5 / 6 / size);
        selectedTextPaint.setTextSize(height * 5 / 6 / size);

        // positionY is the gap between the cell and the text size, 20 - 17 = 3 in the example.
        float positionY = (cellHeight - textPaint.getTextSize());

        for (int i = 0; i < size; i++) {
            boolean visible = !"%".equals(letters[i]); // 不可见字符

            if (!pressed && i == selectedIndex && visible) {
                // The indicator is a cellHeight square centered horizontally and shifted down by
                // positionY; for row 0 in the example it spans 8 to 28.
                Rect rect = new Rect(width / 2 - cellHeight / 2, (int) (cellHeight * i + paddingTop - cellHeight
                        + positionY), width / 2 + cellHeight / 2, (int) (cellHeight * i + paddingTop
                        + positionY));
                canvas.drawBitmap(indicatorBitmap, null, rect, bitmapPaint);
            }

            if ("%".equals(letters[i])) // 特殊字符画成圆圈加斜线的图标
            {
                // cellHeight / 4 uses integer division. A 20-pixel cell gives r 5, a circle
                // centered 10 above the baseline, and a slash from 5 above the baseline down to
                // it.
                float r = cellHeight / 4;
                Paint paint = strokePaint;
                if (!pressed && i == selectedIndex && visible) {
                    paint = selectedStrokePaint;
                }
                canvas.drawCircle(width / 2, cellHeight * i + paddingTop - 2 * r, r, paint);
                canvas.drawLine(width / 2 + r / 2, cellHeight * i + paddingTop - r, width / 2 + r,
                        cellHeight * i + paddingTop, paint);
                continue;
            }

            if (!pressed && i == selectedIndex && visible) {
                canvas.drawText(letters[i], width / 2, cellHeight * i + paddingTop, selectedTextPaint);
            } else {
                canvas.drawText(letters[i], width / 2, cellHeight * i + paddingTop, textPaint);
            }
        }
    }

    public interface OnLetterSelectListener {
        void onLetterSelected(String letter);

        void onSelectStart();

        void onSelectEnd();
    }
}
