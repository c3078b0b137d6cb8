/*
 * Mutable data holder for one purchasable product, the element type of the list that
 * VipProductRepository.loadProducts returns. It covers prices, flags, display texts, colours and
 * skins, and has no behaviour beyond toString.
 */
package app.product;

public class ProductInfo {
    public int month;
    public String name;
    public String label;
    public String desc;
    /**
     * Prices are doubles, so sums and equality checks can show binary rounding; for example 0.1 +
     * 0.2 evaluates to 0.30000000000000004 rather than 0.3.
     */
    public double oldPrice;
    public double price;
    public boolean isContinuous;
    public boolean isDefault;
    public String mService;
    public String mOffer;
    public String mProduct;
    public boolean isAutoRenew;
    public String version;
    public String discount;
    public String btnDoc;
    public int rank;
    public String highVersion;
    public String groupId;
    /**
     * Also a double, with the same rounding behaviour as price and oldPrice.
     */
    public double actPrice;
    public String actTitle;
    public String actDesc;
    public String mealType;
    public String selectSkin;
    public String unSelectSkin;
    public String btnSkin;
    public String priceColor;
    public String btnTextColor;
    /**
     * isNewUser, isShowLiSheng and signWay are ints rather than booleans, so any meaning of their
     * values is set by whoever fills them and is not checked here.
     */
    public int isNewUser;
    public int isShowLiSheng;
    public int signWay;
    public String showSource;
    public String interestPoint;

    @Override
    public String toString() {
        // Labels highVersion as hightVersion in the output, so a log search for highVersion will
        // not find it.
        return "ProductInfo{" +
                "month=" + month +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", desc='" + desc + '\'' +
                ", oldPrice=" + oldPrice +
                ", price=" + price +
                ", isContinuous=" + isContinuous +
                ", isDefault=" + isDefault +
                ", mService='" + mService + '\'' +
                ", mOffer='" + mOffer + '\'' +
                ", mProduct='" + mProduct + '\'' +
                ", isAutoRenew=" + isAutoRenew +
                ", version='" + version + '\'' +
                ", discount='" + discount + '\'' +
                ", btnDoc='" + btnDoc + '\'' +
                ", rank=" + rank +
                ", hightVersion='" + highVersion + '\'' +
                ", groupId='" + groupId + '\'' +
                ", actPrice=" + actPrice +
                ", actTitle='" + actTitle + '\'' +
                ", actDesc='" + actDesc + '\'' +
                ", mealType='" + mealType + '\'' +
                ", selectSkin='" + selectSkin + '\'' +
                ", unSelectSkin='" + unSelectSkin + '\'' +
                ", btnSkin='" + btnSkin + '\'' +
                ", priceColor='" + priceColor + '\'' +
                ", btnTextColor='" + btnTextColor + '\'' +
                ", isNewUser=" + isNewUser +
                ", isShowLiSheng=" + isShowLiSheng +
                ", signWay=" + signWay +
                ", showSource='" + showSource + '\'' +
                ", interestPoint='" + interestPoint + '\'' +
                '}';
    }
}
