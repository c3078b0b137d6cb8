/*
 * Response to the claim call, with the same shape as the coupon list response: a return code, a
 * required CouponItem list and an optional CouponRecord list.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GetCouponResponse extends PrileLia {
	public int retCode = 0;
			
	static ArrayList<CouponItem> defaultCoupons = new ArrayList<CouponItem>();
	static {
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
		// records is written only when non-null, which the optional read of tag 2 allows.
		if (records != null) {
			_os.write(records, 2);
		}
	}

	public void readFrom(JceInputStream _is) {
		retCode = _is.read(retCode, 0, true);
		// The one-element static lists give read the element type for each list tag.
		coupons = (ArrayList<CouponItem>) _is.read(defaultCoupons, 1, true);
		records = (ArrayList<CouponRecord>) _is.read(defaultRecords, 2, false);
	}
}
