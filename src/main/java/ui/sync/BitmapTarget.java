package ui.sync;

import android.graphics.Bitmap;

/**
 * 界面图片Bitmap回调接口<br>
 */
public interface BitmapTarget {
    /**
     * 设置界面图片Bitmap<br>
     *
     * @param id
     * @param position
     * @param bmp
     */
    void setImageBitmap(final int id, final int position, final Bitmap bmp);

}
