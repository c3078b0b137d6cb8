package com.tencent.ep.vipui.api.page;

import android.app.Activity;
import android.content.Intent;

/**
 * Only the request code and data are passed; there is no result code.
 */
public interface ActivityResultCallback {
    void onActivityResult(Activity activity, int requestCode, Intent data);
}
