/*
 * Single-field message carrying an integer flag at tag 0, read as required; before reading, the
 * flag is 0.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 返回标志
 */
public final class ResultFlag extends PrileLia {

	/**
	 * 返回标志
	 */
	public int flag = 0;

	@Override
	public void readFrom(JceInputStream _is) {
		this.flag = _is.read(this.flag, 0, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.flag, 0);
	}

}
