/*
 * Request body for claiming one coupon: the account at tag 0 and the coupon id at tag 1, both
 * required when reading.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 领取优惠券RPC请求
 */
public final class GetCouponRequest extends PrileLia {
	static protocol.AccountInfo2 defaultAccount = new protocol.AccountInfo2();
	public protocol.AccountInfo2 account = null;
	
	static int defaultVersion = 0;
	public int couponId = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(account, 0);
		_os.write(couponId, 1);
	}

	public void readFrom(JceInputStream _is) {
		// defaultAccount serves as the type template for decoding the nested account struct.
		account = (protocol.AccountInfo2) _is.read(defaultAccount, 0, true);
		couponId = _is.read(couponId, 1, true);
	}
}
