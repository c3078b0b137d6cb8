/*
 * Single-image version of the tiled view. It shows a bitmap only when the position passed with it
 * matches the one set by setPosition, and it can also draw a plain divider-coloured placeholder.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class OneImageView extends ImageView implements ListImageView {
    /**
     * Starts at 0, so bitmaps for position 0 are accepted even before setPosition is called.
     */
    private int position;

    public OneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(int position, Bitmap bitmap) {
        if (this.position == position) {
            setImageBitmap(bitmap);
        }
    }

    public void fillPlaceholder(int width, int height) {
        // Setting -1 makes bitmaps for the old position be ignored until setPosition runs again.
        // Width and height must both be positive, or createBitmap throws.
        position = -1;
        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas cs = new Canvas(bp);
        Paint painter = new Paint();
        painter.setColor(getContext().getResources().getColor(R.color.install_soft_list_divider_line));
        cs.drawRect(0, 0, width, height, painter);
        setImageBitmap(bp);
    }

    public void setPosition(int pos) {
        position = pos;
    }
}
