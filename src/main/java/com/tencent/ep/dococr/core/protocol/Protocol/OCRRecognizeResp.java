package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  OCR识别Resp
 *
 */
public final class OCRRecognizeResp extends PrileLia {

	/**
	 *  返回码
	 */
	static int cache_retCode = 0;
	public int retCode = 0;
	/**
	 *  识别结果
	 */
	static OCRDataEntry cache_dataEntry = new OCRDataEntry();
	/**
	 * When this is null, writeTo sends only the return code, and readFrom treats tag 1 as
	 * optional.
	 */
	public OCRDataEntry dataEntry = null;

	public OCRRecognizeResp() {
	}

	public OCRRecognizeResp(int retCode, OCRDataEntry dataEntry) {
		this.retCode = retCode;
		this.dataEntry = dataEntry;
	}

	@Override
	public void writeTo(JceOutputStream paramJceOutputStream) {
		// The return code under tag 0 is always written, even when it is zero.
		paramJceOutputStream.write(retCode, 0);
		if (dataEntry != null) {
			paramJceOutputStream.write(dataEntry, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream paramJceInputStream) {
		retCode = paramJceInputStream.read(retCode, 0, false);
		dataEntry = (OCRDataEntry) paramJceInputStream.read(cache_dataEntry, 1, false);
	}
}
