/*
 * Holds one coupon usage record as a JCE struct with tags 0 to 6. couponKind and scope are
 * required when reading; the times and count are optional.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CouponRecord extends PrileLia {
	static int defaultKind = 0;
	public int couponKind = 0;
	
	static int defaultScope = 0;
	public int scope = 0;
	
	public long startTime = 0;
	
	public long endTime = 0;
	
	public long usedTime = 0;
	
	public long expireTime = 0;
	
	static int defaultCount = 0;
	public int count = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(couponKind, 0);
		_os.write(scope, 1);
		_os.write(startTime, 2);
		_os.write(endTime, 3);
		_os.write(usedTime, 4);
		_os.write(expireTime, 5);
		_os.write(count, 6);
	}

	public void readFrom(JceInputStream _is) {
		// The current field values are passed as the read defaults at each tag.
		couponKind = _is.read(couponKind, 0, true);
		scope = _is.read(scope, 1, true);
		startTime = _is.read(startTime, 2, false);
		endTime = _is.read(endTime, 3, false);
		usedTime = _is.read(usedTime, 4, false);
		expireTime = _is.read(expireTime, 5, false);
		count = _is.read(count, 6, false);
	}
}
