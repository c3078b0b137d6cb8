/*
 * Contract for showing one product with its index, pay, VIP and page types, parameters and pay
 * presenter.
 */
package com.tencent.ep.vipui.api.view;

import app.product.ProductInfo;
import app.view.Presenter;

public interface ProductSelectViewFactory {
    public void showProductView(ProductInfo info, int index, int payType, int vipType, ProductSelectParams params, Presenter payListener, int pageType);
}
