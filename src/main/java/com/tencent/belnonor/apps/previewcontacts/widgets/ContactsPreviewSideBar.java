/*
 * Vertical index bar that draws a column of characters, one per equal-height cell, and maps a
 * touch to the cell under the finger. The touch's Y position becomes an index into the LETTERS
 * array, clamped to its ends. The listener is told only when that index changes, and lifting the
 * finger resets the remembered index. LETTERS is static, so setLetters changes what every instance
 * draws and reports, taking effect on the next draw.
 */
package com.tencent.belnonor.apps.previewcontacts.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.wscl.wslib.platform.Logger;

public class ContactsPreviewSideBar extends View {

    public static final String TAG = "ContactsPreviewSideBar";

    private Paint paint = new Paint();

    /**
     * Index of the cell last reported during the current touch. -1 means no touch is active, so
     * the first cell of a new touch always differs from it, because real indices start at 0.
     */
    private int selectedIndex = -1;

    // 回调
    private LetterChangedListener listener;

    /**
     * Default set: a star cell, A to Z, and '#', 28 entries in all. Index 0 is the star.
     */
    public static char[] LETTERS = new char[]{
            '★',
            'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', '#'
    };

    public void setOnLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetters(char[] LETTERS) {
        ContactsPreviewSideBar.LETTERS = LETTERS;
    }

    public ContactsPreviewSideBar(Context context) {
        super(context);
    }

    public ContactsPreviewSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsPreviewSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ContactsPreviewSideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * 这里注意，放到onDraw中更新。
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Integer division, so leftover pixels fall below the last cell. For example, a height of
        // 850 with 28 letters gives 30 px cells and leaves 10 px unused.
        int cellHeight = getHeight() / LETTERS.length;

        // Each character is centred horizontally by subtracting half its measured width. It is
        // centred vertically by shifting the cell middle by minus half of ascent plus descent,
        // because ascent is negative and the baseline must sit below the visual centre.
        for (int i = 0; i < LETTERS.length; i++) {

            // 字体颜色
            paint.setColor(0xFFB6B6B6);
            // 字体大小
            paint.setTextSize(34);
            // 字体
            paint.setTypeface(Typeface.SANS_SERIF);
            // 抗锯齿
            paint.setAntiAlias(true);

            // 字符x坐标
            float pos_x = width / 2 - paint.measureText(String.valueOf(LETTERS[i])) / 2;
            // 字符y坐标
            float pos_y = (cellHeight) * i + cellHeight / 2f - (paint.ascent() + paint.descent()) / 2;

            // 画字符
            canvas.drawText(String.valueOf(LETTERS[i]), pos_x, pos_y, paint);

            // Reset clears every paint setting, which is why colour, size, typeface and
            // anti-aliasing are set again at the top of each pass.
            paint.reset();

        }
    }


    /**
     * 拦截触摸事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // 字符数组里当前索引
        int newSelection = (int) (event.getY() / getHeight() * LETTERS.length);
        // A Y above or below the view gives an out-of-range index, so it is clamped to the first
        // or last cell. For example, y 450 on a height of 840 with 28 letters gives 450/840*28 =
        // 15, the letter 'O'.
        if (newSelection < 0) {
            newSelection = 0;
        } else if (newSelection > LETTERS.length - 1) {
            newSelection = LETTERS.length - 1;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Fires only when the cell changes, so a drag inside one cell reports once. The
                // index is cleared on lift, so every new touch reports its first cell.
                if (newSelection != this.selectedIndex) {

                    this.selectedIndex = newSelection;
                    Logger.i(TAG, "dispatchTouchEvent,newSelection|letter " + newSelection + "|" + LETTERS[newSelection]);

                    if (listener != null) {
                        this.listener.onLetterChanged(LETTERS[newSelection]);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                this.selectedIndex = -1;
                break;

            default:

                break;
        }

        // Returning true without calling super claims the whole gesture, so the view's own
        // onTouchEvent is not invoked.
        return true;
    }

}
