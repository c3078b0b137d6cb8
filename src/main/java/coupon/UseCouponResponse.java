/*
 * Response to the use-coupon call; it carries only a required return code at tag 0.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class UseCouponResponse extends PrileLia {
	public int retCode = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
	}

	public void readFrom(JceInputStream _is) {
		retCode = _is.read(retCode, 0, true);
	}
}
