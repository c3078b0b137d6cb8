package com.tencent.ep.vipui.api.page;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a page of the host for a result: the host starts the activity the intent describes from
 * the given activity with the request code.
 */
public interface ActivityResultCallback {
    void launch(Activity activity, int requestCode, Intent data);
}
