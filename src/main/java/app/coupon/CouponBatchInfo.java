/*
 * Describes one batch under a coupon card: its code id, status text and begin and end times.
 * Fields default to empty strings and zero, so none starts null. CouponList copies codeId and
 * endTime from each batch into a Coupon.
 */
package app.coupon;

public class CouponBatchInfo {
    public String codeId = "";
    public String status = "";
    public long beginTime = 0;
    public long endTime = 0;

    @Override
    public String toString() {
        return "CouponBatchInfo{" +
                "code_id='" + codeId + '\'' +
                ", status='" + status + '\'' +
                ", begintime=" + beginTime +
                ", endtime=" + endTime +
                '}';
    }
}
