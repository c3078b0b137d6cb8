/*
 * JCE response struct for a data sync, carrying a return code, the client's changed entries, the
 * cloud's changed entries and a byte array named encryptionKey at tags 0 to 3. Null object fields
 * are skipped on write. readFrom uses the static one-element prototypes to decode each list and
 * the byte array.
 */
package com.tencent.ep.dococr.core.api.net;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRDataEntry;

import java.util.ArrayList;

public final class OCRSyncDataResp extends PrileLia {

	public int retCode = 0;

	static ArrayList<OCRDataEntry> cache_clientChangedData;

	public ArrayList<OCRDataEntry> clientChangedData = null;

	static ArrayList<OCRDataEntry> cache_cloudChangedData;

	public ArrayList<OCRDataEntry> cloudChangedData = null;

	static byte cache_encryptionKey[];

	public byte encryptionKey[] = null;

	static int cache_retCode = 0;

	public OCRSyncDataResp() {
	}

	public OCRSyncDataResp(int retCode,
			ArrayList<OCRDataEntry> clientChangedData,
			ArrayList<OCRDataEntry> cloudChangedData, byte encryptionKey[]) {
		this.retCode = retCode;
		this.clientChangedData = clientChangedData;
		this.cloudChangedData = cloudChangedData;
		this.encryptionKey = encryptionKey;
	}

	/**
	 * retCode is always written, and the tag numbers here must stay in step with readFrom.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
		if (null != clientChangedData) {
			_os.write(clientChangedData, 1);
		}
		if (null != cloudChangedData) {
			_os.write(cloudChangedData, 2);
		}
		if (null != encryptionKey) {
			_os.write(encryptionKey, 3);
		}
	}

	static {
		cache_clientChangedData = new ArrayList<OCRDataEntry>();
		OCRDataEntry entry = new OCRDataEntry();
		cache_clientChangedData.add(entry);
	}

	static {
		// A separate one-entry prototype gives tag 2 its element type, as the previous block does
		// for tag 1.
		cache_cloudChangedData = new ArrayList<OCRDataEntry>();
		OCRDataEntry cloudEntry = new OCRDataEntry();
		cache_cloudChangedData.add(cloudEntry);
	}

	static {
		cache_encryptionKey = new byte[1];
		cache_encryptionKey[0] = (byte) 0;
	}

	/**
	 * The raw ArrayList casts are unchecked, so the elements are typed only by the prototypes
	 * used.
	 */
	public void readFrom(JceInputStream _is) {
		retCode = _is.read(retCode, 0, false);
		clientChangedData = (ArrayList) _is.read(cache_clientChangedData, 1,
				false);
		cloudChangedData = (ArrayList) _is.read(cache_cloudChangedData, 2,
				false);
		encryptionKey = _is.read(cache_encryptionKey, 3, false);
	}
}
