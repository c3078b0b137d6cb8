/*
 * A JCE record of one coin entry: amount, timestamp, ID, type, state, parameter and description at
 * tags 0 to 6. The amount is always written and required on read. Numbers are skipped when 0 and
 * strings when null.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *金币记录
 */
public final class CoinRec extends PrileLia {

	/** 
	* 金币数量
	*/
	public int num = 0;

	/** 
	* 操作时间
	*/
	public long ts = 0;

	/** 
	* 编号 
	*/
	public String id = "";

	/** 
	* 类型
	*/
	public String type = "";

	/** 
	* 状态
	*/
	public short state = 0;

	/** 
	* 参数
	*/
	public String param = "";

	/** 
	* 用于描述此次记录
	*/
	public String desc = "";

	@Override
	public PrileLia newInit() {
		return new CoinRec();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// For example, num 10, ts 0, state 0 and four non-null strings write tags 0, 2, 3, 5 and
		// 6.
		_os.write(this.num, 0);
		if (this.ts != 0) {
			_os.write(this.ts, 1);
		}
		if (this.id != null) {
			_os.write(this.id, 2);
		}
		if (this.type != null) {
			_os.write(this.type, 3);
		}
		if (this.state != 0) {
			_os.write(this.state, 4);
		}
		if (this.param != null) {
			_os.write(this.param, 5);
		}
		if (this.desc != null) {
			_os.write(this.desc, 6);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.num  = _is.read(this.num, 0, true);
		this.ts  = _is.read(this.ts, 1, false);
		// String tags are read without a fallback value, unlike the numeric ones, which pass the
		// current field.
		this.id  = _is.readString(2, false);
		this.type  = _is.readString(3, false);
		this.state  = _is.read(this.state, 4, false);
		this.param  = _is.readString(5, false);
		this.desc  = _is.readString(6, false);
	}

}
