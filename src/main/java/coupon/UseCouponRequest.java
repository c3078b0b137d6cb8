/*
 * Request body for using coupons: the account at tag 0, required, and an optional list of
 * CouponRecord at tag 1.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class UseCouponRequest extends PrileLia {
	static protocol.AccountInfo2 defaultAccount = new protocol.AccountInfo2();
	public protocol.AccountInfo2 account = null;
	
	static ArrayList<CouponRecord> defaultCoupons = new ArrayList<CouponRecord>();
	static {
		CouponRecord couponRecord = new CouponRecord();
		defaultCoupons.add(couponRecord);
	}
	public ArrayList<CouponRecord> records = null;

	public void writeTo(JceOutputStream _os) {
		_os.write(account, 0);
		// A null records list is left out entirely, and the optional read of tag 1 accepts that.
		if (records != null) {
			_os.write(records, 1);
		}
	}

	public void readFrom(JceInputStream _is) {
		account = (protocol.AccountInfo2) _is.read(defaultAccount, 0, true);
		records = (ArrayList<CouponRecord>) _is.read(defaultCoupons, 1, false);
	}
}
