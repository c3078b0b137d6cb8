package com.tencent.ep.vipui.api.view;

import java.io.InputStream;
import java.util.List;

import app.product.ProductInfo;

/**
 * A mutable parameter bag with no checks on its values. id, extra and dataListener only have
 * getters here, so this class never sets them.
 */
public class ProductSelectParams {

    /**
     * Reports either a failure or the loaded product list.
     */
    public interface DataListener {
        void onFailed();

        void onLoaded(List<ProductInfo> list);
    }

    /**
     * hasBanner and hasIcon pair with openBanner and openIcon for the same resource.
     */
    public interface ResourceProvider {
        InputStream openBanner();

        InputStream openIcon();

        boolean hasBanner();

        boolean hasIcon();
    }


    private int id;
    private int productType;
    private int payType;
    private String title;
    /**
     * Defaults to 0. Nothing here checks it against the size of the product list.
     */
    private int selectedIndex;
    private int vipType;
    private String subtitle;
    private int pageType;

    private ResourceProvider resourceProvider;
    private String extra;

    private DataListener dataListener;

    /**
     * Stays off unless setAutoSelect(true) is called.
     */
    private boolean autoSelect = false;

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public String getExtra() {
        return extra;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getId() {
        return id;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getPayType() {
        return payType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProductType() {
        return productType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

}
