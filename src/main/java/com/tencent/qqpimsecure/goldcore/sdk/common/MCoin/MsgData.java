/*
 * A JCE notice made of a title, content and a URL at tags 0 to 2. All three are strings and
 * optional, and each is written only when non-null.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *运营提示
 */
public final class MsgData extends PrileLia {

	/** 
	* 标题
	*/
	public String title = "";

	/** 
	* 正文
	*/
	public String content = "";

	/** 
	* 按文的url链接地址
	*/
	public String url = "";

	@Override
	public PrileLia newInit() {
		return new MsgData();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// With no required tag, an instance whose three strings are all null writes nothing at
		// all.
		if (this.title != null) {
			_os.write(this.title, 0);
		}
		if (this.content != null) {
			_os.write(this.content, 1);
		}
		if (this.url != null) {
			_os.write(this.url, 2);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.title  = _is.readString(0, false);
		this.content  = _is.readString(1, false);
		this.url  = _is.readString(2, false);
	}

}
