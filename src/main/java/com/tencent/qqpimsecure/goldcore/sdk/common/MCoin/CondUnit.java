/*
 * A JCE condition entry: an int type at tag 0 and a string value at tag 1, whose meaning depends
 * on the type.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *条件数据结构
 */
public final class CondUnit extends PrileLia {

	/** 
	* 类型
	*/
	public int type = 0;

	/** 
	* 具体的数值，根据Type类型不同，存储的数据类型不同
	*/
	public String value = "";

	@Override
	public PrileLia newInit() {
		return new CondUnit();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.type, 0);
		if (this.value != null) {
			_os.write(this.value, 1);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		// Tag 0 is read as optional here even though writeTo always writes it.
		this.type  = _is.read(this.type, 0, false);
		this.value  = _is.readString(1, false);
	}

}
