/*
 * Supplies a view factory, a popup value-click listener and a page-launcher callback;
 * VipManager.init stores the instance.
 */
package app.vip;

import com.tencent.ep.vipui.api.view.ViewFactory;
import com.tencent.ep.vipui.api.page.ActivityResultCallback;
import com.tencent.ep.vipui.api.view.OnValueClickListener;

public interface VipUiProvider {
    ViewFactory getViewApi();
    OnValueClickListener getPopupApi();
    ActivityResultCallback getPageLauncher();
}
