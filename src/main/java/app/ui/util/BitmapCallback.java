/*
 * Reports a bitmap request's success or failure with its id and key.
 */
package app.ui.util;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onSuccess(int requestId, Bitmap bitmap, String key);

    void onFailure(int requestId, Bitmap bitmap, String key);
}
