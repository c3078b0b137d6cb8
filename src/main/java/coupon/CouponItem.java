/*
 * Wraps a CouponDetail with a type and three timestamps as a JCE struct; only detail and type are
 * required when reading.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 优惠券
 */
public final class CouponItem extends PrileLia {
	static CouponDetail defaultDetail = new CouponDetail();
	public CouponDetail detail = null;
	
	static int defaultType = 0;
	public int type = 0;
	
	public long validFrom = 0;
	
	public long validUntil = 0;
	
	public long updateTime = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(detail, 0);
		_os.write(type, 1);
		_os.write(validFrom, 2);
		_os.write(validUntil, 3);
		_os.write(updateTime, 4);
	}

	public void readFrom(JceInputStream _is) {
		// The static defaultDetail serves as the type template passed to read for the nested
		// struct.
		detail = (CouponDetail) _is.read(defaultDetail, 0, true);
		type = _is.read(type, 1, true);
		validFrom = _is.read(validFrom, 2, false);
		validUntil = _is.read(validUntil, 3, false);
		updateTime = _is.read(updateTime, 4, false);
	}
}
