/*
 * Draws a drawable resource into a new bitmap at its intrinsic size and paints one centered white
 * line of text near the bottom. createImageBytes chooses the background and text by item count. It
 * then compresses the bitmap through WechatMiniProgramJump.compressBitmap with a 1024*1000 limit
 * and returns the bytes widened one by one into Integer values.
 */
package com.tencent.belnonor.file.ui.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.AppContext;
import app.cloud.model.ItemInfo;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.List;

public class LabelBitmapHelper {

    /**
     * The baseline of the text sits at 85% of the drawable height, so a 200 px tall background
     * puts it at y = 170. The text is centered on x = width / 2 because the paint uses
     * Align.CENTER.
     */
    public static Bitmap createLabelBitmap(Context context, int resId, String tag, String preTag) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // The resource must report a positive intrinsic width and height, because
        // Bitmap.createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(36.0f);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        int w = bounds.width() / 2;
        canvas.drawText(tag, width / 2, height * 0.85f, paint);
        return bitmap;
    }

    /**
     * Draws the same way as the four-argument form, but the baseline is at 80% of the height, for
     * example y = 160 on a 200 px tall background.
     */
    public static Bitmap createLabelBitmap(Context context, int resId, String tag) {
        Drawable drawable = context.getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(36.0f);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        int w = bounds.width() / 2;
        canvas.drawText(tag, width / 2, height * 0.8f, paint);
        return bitmap;
    }

    public static List<Integer> createImageBytes(Context context, List<ItemInfo> itemInfos, String name, String size, String selected, int resId) {
        Bitmap bitmap;
        // Only two or more items take the multi-file background with the selected text; one item,
        // or an empty list, uses resId and name.
        if (itemInfos.size() > 1) {
            bitmap = createLabelBitmap(context, R.drawable.multi_file_label_bg, selected);
        } else {
            bitmap = createLabelBitmap(context, resId, name, size);
        }
        byte[] bytes = WechatMiniProgramJump.compressBitmap(bitmap, 1024 * 1000);
        List<Integer> bytesList = new ArrayList<>();
        // Each signed byte keeps its sign, so 0xFF becomes -1 in the list, not 255.
        for (byte b : bytes) {
            bytesList.add((int) b);
        }
        return bytesList;
    }
}
