/*
 * Declares the controls and status queries of one sync session. Callers send Bundle2 packages and
 * set the current SyncStep, the DataController and device info. They read back packets, counters,
 * file names, retry limits, state and result. ResultCode, SyncStep and SessionState are the enums
 * these calls exchange.
 */
package app.sync3;

import app.messages.Bundle2;

import java.util.List;

import app.data2.DeviceProfile;
import app.data2.Packet;
import app.data2.TransferCounters;
import sdk.transfer.data.DataController;

public interface SyncSession {

    /**
     * Overall outcome of a session, returned by getResultCode.
     */
    enum ResultCode {
		SUCC,
		FAIL,
		HAS_DATA,
		DATA_END
	}
	
	/**
	 * Steps of a sync run; setStep sets the one in effect.
	 */
	enum SyncStep {
		DOWNLOAD_MAP,
		SYNC_INIT,
		SYNC_RECONNECT,
		SEND_DATALIST,
		SEND_STREAM_DATA_END,
		RECEIVE_STREAM_DATA,
		SEND_DATA_OPRET,
		SYNC_END,
		SYNC_CANCLE
	}

	enum  SessionState {

		NONE, //正常
		ERROR_SeqNo,
		RECEIVE_SeqNo, //拿到正确的SeqNo
		SERVER_RECEIVE_PACKAGE_SEQNO,
		SERVER_DATA_END,
		RECONNECT, // 断线重连的返回值
		RESETSTREAM, // 重置数据流
		SERVER_ABNORMAL,
		UNPACKAGE_FAIL,
		SERVER_SYNC_END // 服务端结束同步
	}
	public Packet getPacketAt(int index);
	public void sendPackage(Bundle2 commandPackage);
	public void setDataController(DataController controller);
	public void setStep(SyncStep step);
	public void setDeviceInfo(DeviceProfile deviceInfo);
	public boolean isRunning();
	public int getRetryCount();
	public ResultCode getResultCode();
	public int getSendIndex();
	public String getSessionId();
	public SessionState getState();
	public List<String> getFileNames();
	public int getPackageCount();
	public TransferCounters getCounters();
	public int getErrorCode();
	public int getMaxRetry();
	public boolean isCancelled();
	public int getTimeout();
    boolean isConnected();

	boolean isFinished();
}
