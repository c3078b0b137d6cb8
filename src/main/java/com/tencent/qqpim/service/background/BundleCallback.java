/*
 * Callback that receives a single Bundle through handleBundle.
 */
package com.tencent.qqpim.service.background;

import android.os.Bundle;

public interface BundleCallback {

    public void handleBundle(Bundle data);
}
