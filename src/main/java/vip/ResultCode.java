/*
 * Single-field message carrying an integer code at tag 0, read as required; CountCallback forwards
 * this code to its listener.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 返回值代码
 */
public final class ResultCode extends PrileLia {

	/**
	 * 返回值
	 */
	public int code = 0;

	@Override
	public void readFrom(JceInputStream _is) {
		this.code = _is.read(this.code, 0, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.code, 0);
	}
}
