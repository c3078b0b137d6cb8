/*
 * Lets the loader hand a decoded bitmap to a list cell for a given position.
 */
package com.tencent.transfer.ui.component;

import android.graphics.Bitmap;

/*
 * 列表图片接口
 */
public interface ListImageView
{
    public void setImageBitmap(int position, Bitmap bitmap);
    public void setPosition(int position);
}
