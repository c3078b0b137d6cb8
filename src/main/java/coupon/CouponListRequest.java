/*
 * Request body for the coupon list call: the account at tag 0, required, and a type at tag 1,
 * optional on read. getCouponList sets the type to 2.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 优惠券列表RPC请求
 */
public final class CouponListRequest extends PrileLia {
	static protocol.AccountInfo2 defaultAccount = new protocol.AccountInfo2();
	public protocol.AccountInfo2 account = null;
	
	public int type = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(account, 0);
		_os.write(type, 1);
	}

	public void readFrom(JceInputStream _is) {
		account = (protocol.AccountInfo2) _is.read(defaultAccount, 0, true);
		type = _is.read(type, 1, false);
	}
}
