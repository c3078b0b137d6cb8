/*
 * One coupon definition with its title, logo, type, minimum spend, amount and card list.
 * CouponList expands it into one Coupon per batch of each matching card.
 */
package app.coupon;

import java.util.ArrayList;

public class CouponInfo {
    public String cardId = "";
    public String title = "";
    public String logo = "";
    public String couponType = "";
    public double leastPrice = 0;
    public double amount = 0;
    /**
     * Starts null rather than empty; CouponList skips any coupon whose card list is still null.
     */
    public ArrayList<CouponCardInfo> cardInfos = null;

    @Override
    public String toString() {
        return "CouponInfo{" +
                "card_id='" + cardId + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", coupon_type='" + couponType + '\'' +
                ", least_price=" + leastPrice +
                ", amt=" + amount +
                ", card_info=" + cardInfos +
                '}';
    }
}
