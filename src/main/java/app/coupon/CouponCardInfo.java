/*
 * Pairs a card batch id with the offer ids the card applies to and its list of batches. CouponList
 * calls allowsOffer to decide whether a card's batches become coupons for a product.
 */
package app.coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponCardInfo {
    public String batchId = "";
    public List<String> allowOfferIds = new ArrayList();
    public List<CouponBatchInfo> batchInfos = new ArrayList();

    /**
     * Linear scan using exact string equality; an empty list or a null offId yields false.
     */
    public boolean allowsOffer(String offId) {
        for (String s : allowOfferIds) {
            if (s.equals(offId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "CouponCardInfo{" +
                "batch_id='" + batchId + '\'' +
                ", allow_offerid=" + allowOfferIds +
                ", batch_info=" + batchInfos +
                '}';
    }
}
