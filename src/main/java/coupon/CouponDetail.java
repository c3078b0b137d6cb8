/*
 * Reads and writes one coupon's details as a JCE struct, with each field bound to a numbered tag
 * from 0 to 11. writeTo and readFrom must keep the same tag for each field. Tags 0 to 8 are
 * required when reading, while 9 to 11 are optional.
 */
package coupon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 优惠券详细信息。
 */
public final class CouponDetail extends PrileLia {
	static int defaultCount = 0;
	public String name = "";
	
	public String code = "";
	
	public String description = "";
	
	public double price = 0;
	
	public double originalPrice = 0;
	
	public int kind = 0;
	
	public boolean available = true;
	
	public int startTime = 0;
	
	public int endTime = 0;
	
	public String extra = "";
	
	public int count = 0;
	
	public int level = 0;

	public void writeTo(JceOutputStream _os) {
		_os.write(name, 0);
		_os.write(code, 1);
		_os.write(description, 2);
		_os.write(price, 3);
		_os.write(originalPrice, 4);
		_os.write(kind, 5);
		_os.write(available, 6);
		_os.write(startTime, 7);
		_os.write(endTime, 8);
		// extra is left out of the stream when null, which the optional read of tag 9 allows.
		if (extra != null) {
			_os.write(extra, 9);
		}
		_os.write(count, 10);
		_os.write(level, 11);
	}

	public void readFrom(JceInputStream _is) {
		name = _is.readString(0, true);
		code = _is.readString(1, true);
		description = _is.readString(2, true);
		price = _is.read(price, 3, true);
		originalPrice = _is.read(originalPrice, 4, true);
		kind = _is.read(kind, 5, true);
		available = _is.read(available, 6, true);
		startTime = _is.read(startTime, 7, true);
		endTime = _is.read(endTime, 8, true);
		extra = _is.readString(9, false);
		count = _is.read(count, 10, false);
		level = _is.read(level, 11, false);
	}
}
