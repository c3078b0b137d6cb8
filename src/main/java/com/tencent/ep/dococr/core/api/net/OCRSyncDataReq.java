/*
 * JCE request struct for syncing OCR data: an auth context at tag 0, a map from string keys to
 * long values at tag 1, and a list of changed OCRDataEntry items at tag 2. Null fields are skipped
 * on write, and all three are optional on read.
 */
package com.tencent.ep.dococr.core.api.net;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRAuthContext;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRDataEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class OCRSyncDataReq extends PrileLia {

	static OCRAuthContext cache_authContext = new OCRAuthContext();

	public OCRAuthContext authContext = null;

	static Map<String, Long> cache_clientSyncedData = new HashMap<String, Long>();

	public Map<String, Long> clientSyncedData = null;

	static ArrayList<OCRDataEntry> cache_clientChangedData;

	public ArrayList<OCRDataEntry> clientChangedData = null;

	public OCRSyncDataReq() {
	}

	public OCRSyncDataReq(OCRAuthContext authContext,
			Map<String, Long> clientSyncedData,
			ArrayList<OCRDataEntry> clientChangedData) {
		this.authContext = authContext;
		this.clientSyncedData = clientSyncedData;
		this.clientChangedData = clientChangedData;
	}

	public void writeTo(JceOutputStream _os) {
		if (null != authContext) {
			_os.write(authContext, 0);
		}
		if (null != clientSyncedData) {
			_os.write(clientSyncedData, 1);
		}
		if (null != clientChangedData) {
			_os.write(clientChangedData, 2);
		}
	}

	static {
		// The prototype map needs one entry so the stream can see its key and value types when
		// decoding tag 1.
		cache_clientSyncedData.put("", 0L);
	}

	static {
		// In the same way, the prototype list holds one OCRDataEntry to give the element type for
		// tag 2.
		cache_clientChangedData = new ArrayList<OCRDataEntry>();
		OCRDataEntry entry = new OCRDataEntry();
		cache_clientChangedData.add(entry);
	}

	public void readFrom(JceInputStream _is) {
		authContext = (OCRAuthContext) _is.read(cache_authContext, 0, false);
		clientSyncedData = (Map) _is.read(cache_clientSyncedData, 1, false);
		clientChangedData = (ArrayList) _is.read(cache_clientChangedData, 2,
				false);
	}
}
