/*
 * JCE response struct carrying a return code at tag 0 and an optional OCRDataEntry at tag 1, which
 * writeTo omits when null.
 */
package com.tencent.ep.dococr.core.api.net;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRDataEntry;

public final class OCRRecognizeResp extends PrileLia {
	public int retCode = 0;

	static OCRDataEntry cache_dataEntry = new OCRDataEntry();

	public OCRDataEntry dataEntry = null;

	public OCRRecognizeResp() {
	}

	public OCRRecognizeResp(int retCode, OCRDataEntry dataEntry) {
		this.retCode = retCode;
		this.dataEntry = dataEntry;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
		if (null != dataEntry) {
			_os.write(dataEntry, 1);
		}
	}

	static int cache_retCode = 0;

	public void readFrom(JceInputStream _is) {
		retCode = _is.read(retCode, 0, false);
		// cache_dataEntry is only a type prototype for decoding, and the result is cast back to
		// OCRDataEntry.
		dataEntry = (OCRDataEntry) _is.read(cache_dataEntry, 1, false);
	}
}
