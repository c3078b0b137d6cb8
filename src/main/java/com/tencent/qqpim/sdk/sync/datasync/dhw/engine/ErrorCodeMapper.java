package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

/**
 * Maps a data sync status code to an error code; unknown codes give -1.
 */
public class ErrorCodeMapper{
	public static int toErrorCode(int dataSyncCode){
		int errorCode = -1;

		switch (dataSyncCode) {
			case 0:
				errorCode = 0;
				break;
			// SyncNetHandler.connect() returns 22000 on a failed connection, so that failure maps
			// to 3.
			case 22000:
			case 12000:
			case 20000:
			case 21000:
				errorCode = 3;
				break;
			case 15000:
			case 33003:
				errorCode = 2;
				break;
			case 14000:
				errorCode = 6;
				break;
			case 16000:
				errorCode = 4;
				break;
		}
		return errorCode;
	}
}
