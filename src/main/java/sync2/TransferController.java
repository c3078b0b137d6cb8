/*
 * Moves packets between the sync logic and a net adapter. Outgoing packets go through a NetSender,
 * and replies land in a RecvPackagePool whose queue the adapter fills, while adapter messages land
 * in messageQueue. Data packets stay in waitingQueue after sending, keyed by their flags field as
 * a sequence number, until an acknowledgement drops them or a resend repeats them. connect must
 * run before sending or receiving, since it creates the pool and sender; stop folds the adapter's
 * byte counts into running totals.
 */
package sync2;

import app.messages.Bundle2;
import app.messages.ConfigMessage;
import app.device.ConfigFacade;
import app.synclog.SyncKeyLogHelper;
import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.NetAdapterFactory;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import app.data2.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Packet Send/Receive Engine
 */
public class TransferController
{
	private static final String TAG = "g";

	//package sender, send package to data stream
	private NetSender packageSender = null;

	/**
	 * Recreated by connect, and its receive queue is handed to the adapter on every init, so the
	 * adapter writes into the current pool.
	 */
	private RecvPackagePool packageBuffer = null;


	//messages reported by the net adapter
	private final LinkedBlockingQueue<PMessage> messageQueue = new LinkedBlockingQueue<PMessage>();
	
	//sent data packages waiting for the server's acknowledgement
	private final List<Packet> waitingQueue = new ArrayList<Packet>();
	
	private long uploadSize = 0L;
	
	private long downloadSize = 0L;
	
	private INetAdapter netAdapter = null;

	//number of sent packages after which isUploadFinished() reports true
	private int windowSize = 30;
	/**
	 * Counts successful sends, not acknowledgements; isUploadFinished compares it with windowSize
	 * and resets it.
	 */
	private int ackedCount = 0;

	public TransferController()
	{
		reset3();
	}

	/**
	 * Creates a pool if there is none yet and ties the adapter to it; connect then keeps this
	 * adapter instead of asking the factory.
	 */
	void setNetAdapter(INetAdapter adapter)
	{
		netAdapter = adapter;
		
		if (packageBuffer == null)
		{
			packageBuffer = new RecvPackagePool();
		}
		netAdapter.init(packageBuffer.getRecvQueue(), messageQueue);
	}

	


	/**
	 * Drops the old pool and sender so initNetEngine builds fresh ones. Returns 0 when the adapter
	 * connects and 22000 when it does not.
	 */
	public int connect()
	{
		FileLog.logInfo("cathieguan","connect");
		packageBuffer = null;
		packageSender = null;
		
		FileLog.logInfo("cathieguan","initNetEngine");
		this.initNetEngine();
		FileLog.logInfo("cathieguan","initNetEngine over");
		boolean ret = netAdapter.connect();
		FileLog.logInfo("cathieguan","connected  "+ Boolean.toString(ret));
		return ret ? 0 : 22000;
	}

	private void initNetEngine()
	{
		if (packageBuffer == null)
		{
			packageBuffer = new RecvPackagePool();
		}
		if (netAdapter == null)
		{
			netAdapter = NetAdapterFactory.getNetAdapter();
		}
		if (netAdapter != null)
		{
			netAdapter.init(packageBuffer.getRecvQueue(), messageQueue);
		}
		if (packageSender == null)
		{
			packageSender = new NetSender(netAdapter);
		}
	}


	/**
	 * Returns true once per windowSize successful sends: with the default of 30, the call after
	 * the 30th send returns true and restarts the count.
	 */
	public  boolean isUploadFinished()
	{
		if (getAckedCount() >= this.getWindowSize())
		{
			setAckedCount(0);
			return true;
		}
		return false;
	}

	
	
	/**
	 * Removes every waiting packet whose flags are at or below the acknowledged number and returns
	 * the count. Matches are gathered first because removing inside the for-each loop would throw
	 * ConcurrentModificationException. Example: flags 5, 6 and 7 acknowledged with 6 remove two
	 * packets.
	 */
	public  int ackRecvPackage(int receiveSeqno)
    {
		FileLog.logInfo(TAG, "packageRecvAck seqNo:" + receiveSeqno);
		List<Packet> trashList = new ArrayList<Packet>();

		for (Packet packageData : waitingQueue)
		{
			if (packageData != null)
			{
				if (packageData.flags <= receiveSeqno)
				{
					trashList.add(packageData);
				}
			}
		}

		int removeCount = 0;
		for (Packet command : trashList)
		{
			if (command != null)
			{
				if (waitingQueue.remove(command))
				{
					removeCount++;
				}
			}
		}

		trashList.clear();
        return removeCount;
    }
	
	
	/**
	 * Returns -1 for a start of 0 or less, or when the waiting queue has a gap. Example: a start
	 * of 6 with flags 5, 6, 7 and 8 becomes 7, passes the check, and resends 7 and 8 for a result
	 * of 2. An empty queue gives 0.
	 */
	public  int resendFromSeqNo(int startSeqNo)
	{
		if (startSeqNo <= 0)
		{
			return -1;
		}
		startSeqNo++;// next sequence number
		if (!isWaitingQueueValid(this.waitingQueue, startSeqNo))
		{
			return -1;
		}
		return doReSend(this.waitingQueue, startSeqNo);
	}
	
	
	/**
	 * Reads the byte counts before stopping the adapter; without an adapter it does nothing.
	 */
	public void stop()
	{
		if (netAdapter != null) {
			long uploadSize = netAdapter.getUploadSize();
			this.addDownloadSize(netAdapter.getDownloadSize());
			this.addUploadSize(uploadSize);
			if (packageBuffer != null) {
				packageBuffer.clearQueue();
			}
			netAdapter.stop();
		}
	}
	
	
	public void clearWaitingQueue()
    {
		if(waitingQueue != null) {
			waitingQueue.clear();
		}
    }



    /**
     * Stale messages are cleared first, so only a message reported after this send counts as the
     * confirmation. Returns true only when the send succeeds and a message arrives within 5
     * seconds. If the wait is interrupted or throws, the true from the send is returned.
     */
    public boolean sendPackageWithRes(Packet package2) {
		FileLog.logVerbose(TAG, "sendPackageWithRes");
		boolean bRet = false;

		messageQueue.clear();
		if(messageQueue.size() != 0) {
			messageQueue.clear();
		}

		bRet = doSendPackage(package2);


		if (bRet) {
			// wait up to 5 seconds for the net adapter to report the send
			try {
				PMessage message = messageQueue.poll(5, TimeUnit.SECONDS);
				bRet = (message != null);
			} catch (InterruptedException e) {
				FileLog.logError(TAG, "sendPackageWithRes e:" + e.toString());
			} catch (Throwable t) {
				FileLog.logError(TAG, "sendPackageWithRes t:" + t.toString() + " maybe atom update failed");
			}
		}

		return bRet;
	}
	
	
	public boolean sendPackage(Packet package2)
	{
		return doSendPackage(package2);
	}


	
	/**
	 * Data packets enter waitingQueue before the send and stay there even if the send fails;
	 * command packets are not kept.
	 */
	private boolean doSendPackage(Packet packageData)
	{
		if(packageData == null) return false;

		SyncKeyLogHelper.getInstance().appendPackageId(packageData.seqNo);
		logPackage(packageData.payload);

		boolean bAdd = true;

		if (Packet.PacketType.TYPE_PACKAGE_DATA == packageData.packetType)
		{
			bAdd = waitingQueue.add(packageData);
			FileLog.logInfo(TAG, "sendPackage waitingQueue size:" + waitingQueue.size());
		}

		boolean bRet = false;
		if (bAdd)
		{
			bRet = sendToNet(packageData);
			FileLog.logInfo(TAG, "sendPackage doSend!!");
		}
		FileLog.logInfo(TAG, "sendPackage end-----------------");
		if (bRet) {
			incrementAckedCount();
		}
		return bRet;
	}

	/**
	 * Returns whether the package has been written successfully.
	 */
	private boolean sendToNet(Packet packageData) {
		return packageSender.send(packageData);
	}
	
	public Packet getRecvPackage()
    {
		FileLog.logInfo("cathieguan", "getRecvPackage");
		FileLog.logInfo(TAG, "getRecvPackage *******************");
		// The command id of a received package is added to the sync key log before it is returned.
		Packet resp = packageBuffer.scheduleAndTakeFirst();

		if (resp != null) {
			recordSendStat(resp.command);
		}

		FileLog.logInfo(TAG, "getRecvPackage end*******************");
		return resp;
	}

	
	public Packet blockingGetRecvPackage2()
	{
		FileLog.logInfo("cathieguan","blockingGetRecvPackage");
		FileLog.logInfo(TAG, "blockingGetRecvPackage *******************");
		Packet recv = packageBuffer.takeNext();

		if (recv != null) {
			recordSendStat(recv.command);
		}

		FileLog.logInfo(TAG, "blockingGetRecvPackage end " + (recv == null ? "waiting too long!" : "") + "*******************");
		// A missing package or a procedure packet is reported to the adapter as a failed receive,
		// and any other package as a success.
		if(recv == null || recv.packetType == Packet.PacketType.TYPE_PACKAGE_PROCEDUE)
		{
			FileLog.logInfo(TAG, "blockingGetRecvPackage() receive error");
			if(netAdapter != null) {
				netAdapter.receivePackageResult(false);
			}
		}
		else if(netAdapter != null) {
			netAdapter.receivePackageResult(true);
		}
		FileLog.logInfo("cathieguan","blockingGetRecvPackage return");
		return recv;
	}
	
	
	/**
	 * Restores empty queues, zero byte totals, a window of 30 and a zero send count; only the
	 * constructor calls it.
	 */
	private void reset3()
    {
		FileLog.logInfo(TAG, "reset()");
		waitingQueue.clear();
		messageQueue.clear();
		setUploadSize(0L);
		setDownloadSize(0L);
		setWindowSize(30);
		setAckedCount(0);
    }
	

	/**
	 * True when the queue is empty, or when the first non-null packet's flags are at most
	 * startSeqNo and each later one is exactly one higher. Example: flags 5, 6 and 8 fail at 8,
	 * and a start of 4 fails against a first value of 5.
	 */
	private boolean isWaitingQueueValid(List<Packet> queue, int startSeqNo)
	{
		if ((queue == null) || (queue.size() <= 0))
		{
			FileLog.logVerbose(TAG, "isWaitingQueueValid waitingQueue size == 0");
			return true;
		}
		boolean ret = false;
		int currentSeqNo = 0;
		for (Packet packageData : queue)
		{
			if(packageData == null) {
				continue;
			}
			if(currentSeqNo == 0) {
				currentSeqNo = packageData.flags;
				if(startSeqNo >= currentSeqNo) {
					currentSeqNo++;
				} else {
					FileLog.logVerbose(TAG, "isWaitingQueueValid needResend tartSeqNo > firstSeqno");
					return ret;
				}
			} else {
				if(currentSeqNo == packageData.flags) {
					currentSeqNo++;
				} else {
					FileLog.logVerbose(TAG, "isWaitingQueueValid not continuous!");
					return ret;
				}
			}
		}
		ret = true;
		return ret;
	}
	
	
	/**
	 * Sends each packet whose flags reach startSeqNo and counts the successful sends. A null entry
	 * stops the loop and returns 0, even after earlier sends.
	 */
	private int doReSend(List<Packet> queue, int startSeqNo)
	{
		if ((queue == null) || (queue.size() <= 0))
		{
			return 0;
		}
		FileLog.logInfo(TAG, "doReSend waitingQueue size=" + queue.size() + " startSeqNo:" + startSeqNo);

		int sendCount = 0;
		boolean doSend = false;

		for (Packet packageData : queue)
		{
			if(packageData == null) return 0;
			FileLog.logInfo(TAG, "doReSend packageData.seqNo=" + packageData.flags);
			if(packageData.flags >= startSeqNo) {
				doSend = sendToNet(packageData);
			}
			
			if (doSend)
			{
				sendCount++;
			}
		} 

		FileLog.logInfo(TAG, "doReSend resend count:" + sendCount);
		return sendCount;
	}


	
	public long getUploadSize()
	{
		return uploadSize;
	}

	private void setUploadSize(long uploadSize)
	{
		this.uploadSize = uploadSize;
	}

	public long getDownloadSize()
	{
		return downloadSize;
	}

	private void setDownloadSize(long downloadSize)
	{
		this.downloadSize = downloadSize;
	}
	
	private void addUploadSize(long add_uploadSize)
	{
		// Non-positive amounts are ignored, so the total only grows.
		if(add_uploadSize <= 0) return;
		setUploadSize(getUploadSize() + add_uploadSize);
	}
	
	private void addDownloadSize(long add_downloadSize)
	{
		if(add_downloadSize <= 0) return;
		setDownloadSize(getDownloadSize() + add_downloadSize);
	}
	
	/**
	 * Runs only with file logging on, decrypting and parsing the payload to log its command,
	 * sequence and data type. The decrypted bytes are held in a local variable, so the packet's
	 * payload field is not replaced.
	 */
	private void logPackage(byte[] bytes)
    {
    	if (!ConfigFacade.isFileLogEnabled()) {
			return;
		}
    	if(bytes == null) return;
    	
		bytes = EncryptTool.decryptBytesWithDefaultKey(bytes);
		if (bytes != null) {
			JceInputStream is = new JceInputStream(bytes);
			Bundle2 p = new Bundle2();
			p.readFrom(is);
			ConfigMessage header = p.config;
			FileLog.logInfo(TAG, "PackageLog() send cmd = " + header.revision + " seqno = " + header.versionCode + " dataType = " + header.retries + " bytes lenth = " + bytes.length);
		}
    }
	
	
	//record the command id of a package in the sync key log
	private void recordSendStat(Bundle2 packet)
	{
		if(packet == null) return;
		ConfigMessage header = packet.config;
		if(header == null) return;
		
		SyncKeyLogHelper.getInstance().appendPackageId(header.revision);
	}
	
public int getNetType() {
	return NetworkTypeUtil.getNetworkType();
}

	/**
	 * Returns the versionCode of the last package in the pool, or 0 when the pool, package,
	 * command or header is missing.
	 */
	public int getLastSeqNo() {
		if(packageBuffer == null) return 0;
		Packet pk = packageBuffer.scheduleAndTakeLast();
		if(pk == null || pk.command == null)
			return 0;
		ConfigMessage header = pk.command.config;
		if(header == null) return 0;
		return header.versionCode;
	}


	private int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	private int getAckedCount() {
		return ackedCount;
	}

	private void setAckedCount(int ackedCount) {
		this.ackedCount = ackedCount;
	}

	private void incrementAckedCount() {
		this.setAckedCount(this.getAckedCount() + 1);
	}
	
	
	
	
}
