// Stands in for com.tencent.qqpimsecure.wechatclean.WechatCleanActivity, the scan screen of the
// WeChat-clean SDK (no registry serves it). WeChat cleaning is not available: the screen closes at
// once.
package com.tencent.qqpimsecure.wechatclean;

import android.app.Activity;
import android.os.Bundle;

public class WechatCleanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
