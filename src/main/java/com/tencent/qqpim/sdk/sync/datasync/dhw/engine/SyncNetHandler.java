package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.PackageSender;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.RecvDataPackagePool;
import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.NetAdapterFactory;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.qqpim.sdk.util.NetworkUtil;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.Bundle2;
import app.messages.ConfigMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Manages the receiving and sending of packet data for a data
 * synchronization.
 */
public class SyncNetHandler{

	/** Waiting queue of sent data packets.***/
	private final List< DataPackage> waitingQueue = new ArrayList< DataPackage>();

	/**The object that actually sends the data packet.*/
	private PackageSender mSender = null;
	/**Receives packets of data.*/
	private RecvDataPackagePool mRecvDataPool = null;
	/**A queue of responses to be received.*/
	private final LinkedBlockingQueue< PMessage> mResponseQueue = new LinkedBlockingQueue< PMessage>();
	/** Bytes already uploaded.*/
	private long mUploadBytes = 0;
	/** Bytes downloaded.*/
	private long mDownloadBytes = 0;
	/** Specific network operations interface.*/
	private INetAdapter mAdapter = null;

	/** Maximum number of network packets sent per session.*/
	private int MAX_SEND_PACKAGE_COUNT = 30;
	/** Records the number of network packets that have been sent per session.*/
	private int sendPackageCount = 0;

	/**
	 * Constructs a network processing object that records the data size of the upload and download package and the number of packages per session.
	 */
	public SyncNetHandler(){
		// Starts from empty queues, zero byte totals, a send limit of 30 and a send count of 0.
		reset();
	}

	/**
	 * Setting up a network processing layer
	 * 
	 * @param adapter the network processing layer.
	 */
	public void setNetAdapter( INetAdapter adapter){
		// The pool is created here if absent, so the adapter is always initialised with a real
		// receive queue and the shared response queue.
		mAdapter = adapter;
		if (null == mRecvDataPool) {
			mRecvDataPool = new RecvDataPackagePool();
		}
		mAdapter.init(mRecvDataPool.getRecvQueue(), mResponseQueue);
	}

	/**
	 * @return 0, connection established. 22000, network layer connection
	 *  failure.
	 */
	public int connect(){
		// Dropping the pool and sender makes prepare() build new ones, so packages received before
		// connecting are not carried over; an adapter already set is kept and re-initialised with
		// the new pool's queue.
		mRecvDataPool = null;
		mSender = null;

		prepare();

		boolean connectRet = mAdapter.connect();
		// ErrorCodeMapper maps the failure value 22000 to error code 3.
		return connectRet ? 0 : 22000;
	}

	/**
	 * Order matters: the pool must exist before the adapter is initialised with its queue, and the
	 * sender is built last so it wraps the adapter now in use.
	 */
	private void prepare(){
		if (null == mRecvDataPool) {
			mRecvDataPool = new RecvDataPackagePool();
		}

		if (null == mAdapter) {
			mAdapter = NetAdapterFactory.getNetAdapter();
		}
		if (null != mAdapter) {
			mAdapter.init(mRecvDataPool.getRecvQueue(), mResponseQueue);
		}

		if (null == mSender) {
			mSender = new PackageSender(mAdapter);
		}
	}

	/**
	 *Determines whether the sent packet exceeds the limit and needs to trigger resynch.
	 * 
	 * @return true Sending network packets has reached the limit, the number
	 *         of network packets is set to 0 false Sending network packets has
	 *         not yet reached the limit
	 */
	public boolean isSendLimitReached(){
		// A true result also resets the count to 0, so a second call right after returns false
		// unless the limit is 0 or less. With the limit at 30, the 30th successful send makes this
		// true.
		boolean ret = false;
		if (getSendCount() >= getMaxSendCount()) {
			ret = true;
			setSendCount(0);
		}else {
			ret = false;
		}

		return ret;
	}

	/**
	 * After receiving the ack of the package, the seqno set of the package
	 * should be cleared.
	 * 
	 * @param seqNo, The response number of the ack data package, which
	 *        indicates that the sequence number is less than or equal to this
	 *        number, which means that the server has received it.
	 * @return The number of packets removed from the wait queue.
	 */
	public int ackPackages(int seqNo){
		// The ack is cumulative: an ack of 5 removes waiting packages 3, 4 and 5 and keeps 6.
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is being iterated. Null entries stay in the queue.
		Logger.i("DhwSyncNetHandler", "packageRecvAck seqNo:" + seqNo);
		int ret = 0;
		List< DataPackage> ackList = new ArrayList< DataPackage>();
		for (Iterator< DataPackage> pos = waitingQueue.iterator(); pos.hasNext();) {
			DataPackage pkg = pos.next();
			if (pkg != null && pkg.sequenceNo <= seqNo) {
				ackList.add(pkg);
			}
		}
		for (Iterator< DataPackage> widx = ackList.iterator(); widx.hasNext();) {
			DataPackage pkg = widx.next();
			if (pkg != null) {
				if (waitingQueue.remove(pkg)) {
					++ret;
				}
			}
		}
		ackList.clear();
		return ret;
	}

	/**
	 * Resends the waiting packages that follow the given sequence number.
	 * 
	 * @param seqNo
	 *            , The last sequence number received; packages from seqNo + 1
	 *            on are resent.
	 * @return -1 if seqNo is not positive or the waiting queue is not valid.
	 *         Otherwise, the number of packages sent.
	 */
	public int resendFrom(int seqNo){
		Logger.i("DhwSyncNetHandler", "reSend seqNo:" + seqNo);
		int ret = -1;
		// A seqNo of 0 or less returns -1 without sending. For seqNo 4, packages from 5 on are
		// resent.
		if (seqNo > 0) {
			int needReSeqNo = (seqNo + 1);
			boolean valid = isWaitingQueueValid(waitingQueue, needReSeqNo);
			Logger.d("DhwSyncNetHandler", "reSend isWaitingQueueValid:" + valid);
			if (valid) {
				ret = doReSend(waitingQueue, needReSeqNo);
			}
		}

		return ret;
	}

	/**
	 * Release the resources occupied by this class. After calling this method,
	 * the connection needs to be set up again.
	 */
	public void close(){
		// Adapter byte counts are added before stop(). The waiting queue is kept, so a later
		// resendFrom() can still use it.
		if (null != mAdapter) {
			final long uploadSize = mAdapter.getUploadSize();
			final long downloadSize = mAdapter.getDownloadSize();
			addDownloadBytes(downloadSize);
			addUploadBytes(uploadSize);
			if (null != mRecvDataPool) {
				mRecvDataPool.clearRecvQueue();
			}
			mAdapter.stop();
		}
	}

	/** Clears the queue of sent packages waiting for an ack. **/
	public void clearWaitingQueue(){
		if (null != waitingQueue) {
			waitingQueue.clear();
		}
	}

	/**
	 * Send a packet to the server and wait for the server to respond. The
	 * waiting response time is 5 seconds.
	 */
	public boolean sendPackageAndWait(DataPackage pkg){
		Logger.d("DhwSyncNetHandler", "sendPackageWithRes");
		boolean ret = false;
		// The queue is emptied before sending so the poll below only sees a response that arrives
		// after this send.
		mResponseQueue.clear();
		if (mResponseQueue.size() != 0) {
			mResponseQueue.clear();
		}

		ret = doSendPackage(pkg);
		if (ret) {
			PMessage response = null;
			try {

				// Waits at most 5000 ms. An interrupt only ends the wait early and is logged.
				response = mResponseQueue.poll(5 * 1000, TimeUnit.MILLISECONDS);
			}catch (InterruptedException ie) {
				Logger.e("DhwSyncNetHandler", "sendPackageWithRes e:" + ie.toString());
			}catch (Throwable t) {
				Logger.e("DhwSyncNetHandler", "sendPackageWithRes t:" + t.toString() + " maybe atom update failed");
			}
			ret = (null != response);
		}
		Logger.d("DhwSyncNetHandler", "sendPackageWithRes sended:" + ret);
		return ret;
	}

	/**
	 * Send a packet to the server. Do not wait for the server to respond.
	 */
	public boolean sendPackage(DataPackage pkg){
		boolean ret = false;
		ret = doSendPackage(pkg);
		return ret;
	}

	/**
	 * Only TYPE_PACKAGE_DATA packages enter the waiting queue, and they are added before sending,
	 * so a failed send can still be retried by resendFrom(). The send count grows only on success;
	 * a null package returns false.
	 */
	private boolean doSendPackage(DataPackage pkg){
		boolean ret = false;
		if (pkg != null) {
			Logger.i("DhwSyncNetHandler", "sendPackage packagType:" + pkg.packageType + " seqNo:" + pkg.sequenceNo
					+ " ----------");
			SyncTraceRecorder.getInstance().appendResultCode(pkg.dataLength);
			logPackage(pkg.payload);
			boolean addWaitingQueueSuccess = true;
			if (DataPackage.PackageType.TYPE_PACKAGE_DATA == pkg.packageType) {
				addWaitingQueueSuccess =  waitingQueue.add(pkg);
				Logger.i("DhwSyncNetHandler", "sendPackage waitingQueue size:" + waitingQueue.size());
			}

			if(addWaitingQueueSuccess) {
				ret = sendViaSender(pkg);
				Logger.i("DhwSyncNetHandler", "sendPackage doSend!!");
			}

			Logger.i("DhwSyncNetHandler", "sendPackage end-----------------");
		}

		if (ret) {
			incrementSendCount();
		}

		return ret;
	}

	private boolean sendViaSender(DataPackage pkg){
		return mSender.sendPackage(pkg);
	}

	/***
	 * Receive a packet from the server.
	 */
	public DataPackage getRecvPackage(){
		Logger.i("DhwSyncNetHandler", "getRecvPackage *******************");
		DataPackage pkg = mRecvDataPool.pollNextPackageAfterDrain();
		if (null != pkg) {
			releaseCmd(pkg.stream);
		}
		Logger.i("DhwSyncNetHandler", "getRecvPackage end*******************");
		return pkg;
	}

	/***
	 * Receive a packet from the server, waiting for it. Returns null when the
	 * wait takes too long, and reports the result to the network adapter.
	 */
	public DataPackage blockingGetRecvPackage2(){

		Logger.i("DhwSyncNetHandler", "blockingGetRecvPackage *******************");
		DataPackage pkg = mRecvDataPool.pollNextPackage();
		if (null != pkg) {
			releaseCmd(pkg.stream);
		}

		Logger.i("DhwSyncNetHandler", "blockingGetRecvPackage end " + ((null == pkg) ? "waiting too long!" : "")
				+ "*******************");
		// A missing package and a TYPE_PACKAGE_PROCEDUE package are both reported to the adapter
		// as a failed receive.
		if (null == pkg || pkg.packageType == DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE) {
			Logger.i("DhwSyncNetHandler", "blockingGetRecvPackage() receive error");
			if (null != mAdapter) {
				mAdapter.receivePackageResult(false);
			}
		}else {
			if (null != mAdapter) {
				mAdapter.receivePackageResult(true);
			}
		}

		return pkg;
	}

	private void reset(){
		waitingQueue.clear();
		mResponseQueue.clear();
		setUploadBytes(0);
		setDownloadBytes(0);
		setMaxSendCount(30);
		setSendCount(0);
		Logger.i("DhwSyncNetHandler", "reset");
	}

	/**
	 * Valid when the queue is empty, or when startSeqNo is not below the first package's number
	 * and the numbers run on without gaps. Queue 3,4,5 with start 4 is valid; 3,5 is not; start 2
	 * before first 3 is not. Null entries are skipped.
	 */
	private boolean isWaitingQueueValid(List< DataPackage> waitingQueue, int startSeqNo){
		boolean ret = false;
		if (waitingQueue != null && waitingQueue.size() > 0) {
			// Next expected sequence number; 0 until the first package has been seen.
			int tmpSeqNo = 0;
			for (Iterator< DataPackage> pos = waitingQueue.iterator(); pos.hasNext();) {
				final DataPackage pkg = pos.next();
				if (pkg != null) {
					if (tmpSeqNo == 0) {
						int firstSeqno = pkg.sequenceNo;
						if (startSeqNo < firstSeqno) {
							ret = false;
							Logger.d("DhwSyncNetHandler", "isWaitingQueueValid needResend tartSeqNo > firstSeqno");
							break;
						}
						tmpSeqNo = (firstSeqno + 1);
					} else {
						if (tmpSeqNo != pkg.sequenceNo) {
							ret = false;
							Logger.d("DhwSyncNetHandler", "isWaitingQueueValid not continuous!");
							break;
						}
						tmpSeqNo++;
					}

				}
				ret = true;
			}
		} else {
			ret = true;
			Logger.d("DhwSyncNetHandler", "isWaitingQueueValid waitingQueue size == 0");
		}
		return ret;
	}

	private int doReSend(List< DataPackage> waitingQueue, int needReSeqNo){
		int ret = 0;
		if (waitingQueue != null && waitingQueue.size() > 0) {
			Logger.i("DhwSyncNetHandler", "doReSend waitingQueue size=" + waitingQueue.size() + " startSeqNo:"
					+ needReSeqNo);
			boolean resendSuccess = false;
			for (Iterator pos = waitingQueue.iterator(); pos.hasNext();) {
				DataPackage packageData = (DataPackage) pos.next();
				if (packageData != null) {
					Logger.i("DhwSyncNetHandler", "doReSend packageData.seqNo=" + packageData.sequenceNo);
					// Packages below needReSeqNo are not sent again.
					if (packageData.sequenceNo >= needReSeqNo) {
						resendSuccess = sendViaSender(packageData);
					}
					if (resendSuccess) {
						++ret;
					}
				} else {
					// A null entry ends the resend and returns 0, even if earlier packages were
					// already sent.
					return 0;
				}
			}

			Logger.i("DhwSyncNetHandler", "doReSend resend count:" + ret);
		}
		return ret;
	}

	/**
	 * Get the total number of bytes uploaded. The total uploaded is the sum of
	 * the sent data.
	 * 
	 * @return 已上传byte数.
	 */
	public long getUploadBytes(){
		return mUploadBytes;
	}

	/**
	 * Set the number of bytes that have been uploaded.
	 * 
	 * @param uploadBytes 已上传byte数.
	 */
	private void setUploadBytes(long uploadBytes){
		mUploadBytes = uploadBytes;
	}

	/**
	 * The total number of bytes downloaded from the server.
	 * 
	 * @return 下载byte数.
	 */
	public long getDownloadBytes(){
		return mDownloadBytes;
	}

	/**
	 * Set the total number of bytes downloaded from the server.
	 * 
	 * @param downloadBytes 已下载byte数.
	 */
	private void setDownloadBytes(long downloadBytes){
		mDownloadBytes = downloadBytes;
	}

	private void addUploadBytes(long uploadBytes){
		// Amounts of 0 or less are ignored, so the totals never go down.
		if (uploadBytes > 0) {
			setUploadBytes((getUploadBytes() + uploadBytes));
		}
	}

	private void addDownloadBytes(long downloadBytes){
		if (downloadBytes > 0) {
			setDownloadBytes((getDownloadBytes() + downloadBytes));
		}
	}

	/**
	 * 输出发送的pdu消息中的cmd、seqno和dataType
	 * @param payload pdu
	 */
	private void logPackage(byte[] payload){
		// Runs only when package logging is enabled; the payload is Base64 text that is decoded
		// and parsed before logging.
		if (PreferenceStore.getInstance().isPackageLogEnabled()) {
			if (payload != null) {
				
				byte[] message = Base64Util.decode(payload);
					if (message != null) {
						JceInputStream inputStream = new JceInputStream(message);
						Bundle2 sBundle = new Bundle2();
						sBundle.readFrom(inputStream);
						ConfigMessage backUpMessage = sBundle.config;
						Logger.i("DhwSyncNetHandler", "PackageLog() send cmd = " + backUpMessage.revision + " seqno = "
								+ backUpMessage.versionCode + " dataType = " + backUpMessage.retries
								+ " bytes lenth = " + message.length);
				}
			}
		}

	}

	private void releaseCmd(Bundle2 message){
		if (message != null) {
			ConfigMessage message2 = message.config;
			if (message2 != null) {
				SyncTraceRecorder.getInstance().appendResultCode(message2.revision);
			}
		}
	}

	public int getNetworkType(){
		int ret = NetworkUtil.getNetworkType();
		return ret;
	}

	/**
	 * Get the sequence number of the last received package, or 0 if there
	 * is none.
	 */
	public int getCurrentSeqNo(){
		int ret = 0;
		if (mRecvDataPool != null) {
			final DataPackage pkg = mRecvDataPool.pollLastDataPackage();
			if (pkg != null) {
				Bundle2 bundle = pkg.stream;
				if (bundle != null) {
					ConfigMessage rspMessage = bundle.config;
					if (rspMessage != null) {
						// The sequence number is read from versionCode, the same field
						// logPackage() logs as seqno. Any missing step leaves the result at 0.
						ret = rspMessage.versionCode;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Get the maximum number of packages sent per session.
	 */
	private int getMaxSendCount(){
		return MAX_SEND_PACKAGE_COUNT;
	}

	/**
	 * Sets the maximum number of packages sent per session.
	 * 
	 * @param maxCount
	 *            , The maximum number of packages.
	 */
	public void setMaxSendCount(int maxCount){
		// Used from the next isSendLimitReached() call on; reset() sets it back to 30.
		MAX_SEND_PACKAGE_COUNT = maxCount;
	}

	/***
	 * @return Current number of packages sent.
	 */
	private int getSendCount(){
		return sendPackageCount;
	}

	/**
	 * Set the number of packets sent in the current session.
	 * 
	 * @param count
	 *            , The number of packets sent.
	 */
	private void setSendCount(int count){
		sendPackageCount = count;
		Logger.d("DhwSyncNetHandler", "sendCount:" + sendPackageCount);
	}

	private void incrementSendCount(){
		setSendCount(getSendCount() + 1);
	}

}
