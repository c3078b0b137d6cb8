// Stands in for dualsim.common.IKcActivationViewer of the king-card (carrier data plan) SDK, which
// no registry serves: the SDK's activation page, a web view the app hosts.
package dualsim.common;

import android.webkit.WebView;

public interface IKcActivationViewer {
    WebView getWebView();

    void startLoad();

    void onDestroy();
}
