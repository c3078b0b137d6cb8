package com.tencent.ep.vipui.api.page;

import app.view.Presenter;

import com.tencent.ep.vipui.api.view.ProductSelectParams;

/**
 * Presenters and styles of the three product kinds, keyed as ProductSelectDialog picks the style by
 * VIP type: show for type 1 (VIP), pay for type 2 (plus) and download for type 3 (SVIP). Styles
 * start as empty objects. There are no setters for the pay or download presenters or the download
 * style, so those presenters stay null.
 */
public class ViewConfigs {

    private Presenter payModel;
    private Presenter showModel;
    private Presenter downloadModel;
    private ProductSelectParams showStyle = new ProductSelectParams();
    private ProductSelectParams payStyle = new ProductSelectParams();
    private ProductSelectParams downloadStyle = new ProductSelectParams();

    public Presenter getPayModel() {
        return payModel;
    }


    public Presenter getDownloadModel() {
        return downloadModel;
    }

    public Presenter getShowModel() {
        return showModel;
    }

    public void setShowModel(Presenter model) {
        this.showModel = model;
    }

    public ProductSelectParams getShowStyle() {
        return showStyle;
    }

    public ProductSelectParams getPayStyle() {
        return payStyle;
    }

    public ProductSelectParams getDownloadStyle() {
        return downloadStyle;
    }

    public void setShowStyle(ProductSelectParams showStyle) {
        this.showStyle = showStyle;
    }
    public void setPayStyle(ProductSelectParams payStyle) {
        this.payStyle = payStyle;
    }

}
