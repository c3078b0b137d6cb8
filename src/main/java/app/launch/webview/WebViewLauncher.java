/*
 * Launches the web view screen by passing the given context and argument bundle straight to its
 * jumpToMe method.
 */
package app.launch.webview;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.launch.ActivityLauncher;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;

public class WebViewLauncher implements ActivityLauncher {
    @Override
    public void launch(@NonNull Context activity, Bundle remainArgs) {
        BelnoNorWebViewActivity.jumpToMe(activity, remainArgs);
    }
}
