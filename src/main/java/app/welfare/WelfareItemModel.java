/*
 * Mutable data holder for one welfare item inside a WelfareGroup, with display strings, two URLs,
 * a view id and an integer price.
 */
package app.welfare;

public class WelfareItemModel {
    public int id;
    public String iconUrl;
    public String title;
    public String subTitle;
    public String jumpUrl;
    public String couponUrl;
    public int viewId;
    /**
     * Kept as an int, while ProductInfo keeps its prices as doubles.
     */
    public int price;

    @Override
    public String toString() {
        return "WelfareItemModel{" +
                "id=" + id +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", couponUrl='" + couponUrl + '\'' +
                ", viewId=" + viewId +
                ", price=" + price +
                '}';
    }
}
