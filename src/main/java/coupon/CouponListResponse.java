/*
 * Response to the coupon list call: a return code, a required list of CouponItem and an optional
 * list of CouponRecord, read and written by tag.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * 优惠券列表RPC响应。
 */
public final class CouponListResponse extends PrileLia {
	public int retCode = 0;
			
	static ArrayList<CouponItem> defaultCoupons = new ArrayList<CouponItem>();
	static {
		// The single sample element gives read the element type to decode for the list at tag 1.
		CouponItem couponItem = new CouponItem();
		defaultCoupons.add(couponItem);
	}
	public ArrayList<CouponItem> coupons = null;
	
	static ArrayList<CouponRecord> defaultRecords = new ArrayList<CouponRecord>();
	static {
		CouponRecord couponRecord = new CouponRecord();
		defaultRecords.add(couponRecord);
	}
	public ArrayList<CouponRecord> records = null;

	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
		_os.write(coupons, 1);
		// records is written only when non-null, while coupons is always written.
		if (records != null)
		{
			_os.write(records, 2);
		}
	}

	public void readFrom(JceInputStream _is) {
		retCode = _is.read(retCode, 0, true);
		coupons = (ArrayList<CouponItem>) _is.read(defaultCoupons, 1, true);
		records = (ArrayList<CouponRecord>) _is.read(defaultRecords, 2, false);
	}
}
