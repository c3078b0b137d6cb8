package com.tencent.ep.vipui.api.view;

import java.io.InputStream;
import java.util.List;

import app.product.ProductInfo;

/**
 * A mutable parameter bag with no checks on its values. theme, extra and dataListener only have
 * getters here, so this class never sets them.
 */
public class ProductSelectParams {

    /**
     * Told when the product list starts loading and given the list once it is loaded.
     */
    public interface DataListener {
        void onLoadStart();

        void onLoadFinish(List<ProductInfo> list);
    }

    /**
     * Animations of the product view: whether they play, and the streams of the background and
     * top animation files.
     */
    public interface ResourceProvider {
        boolean isAnimationEnabled();

        InputStream getBgAnimationStream();

        InputStream getTopAnimationStream();
    }


    /**
     * Drawable resource of the page's bottom bar icon, 0 for none.
     */
    private int theme;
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

    /**
     * Drawable resources of the product list and pay button, 0 for the built-in look: position is
     * the pay button background, height the selected product background, width the selected
     * product icon, sort the button arrow.
     */
    private int position;
    private int height;
    private int width;
    private int sort;

    /**
     * Colour of the pay button text ("#AARRGGBB"); empty for the built-in colour.
     */
    private String imageUrl;

    /**
     * Text size of the pay button, 0 for the layout's size.
     */
    private int maxCount;

    /**
     * Whether the pay button text is bold.
     */
    private boolean visible;

    /**
     * Text shown when the product list is empty; null keeps the layout's text.
     */
    private String pageName;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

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

    public int getTheme() {
        return theme;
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

    public DataListener getListener() {
        return dataListener;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

}
