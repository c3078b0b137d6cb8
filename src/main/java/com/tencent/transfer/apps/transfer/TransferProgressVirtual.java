/*
 * Smooths engine progress for the UI. Status messages are queued by sendVirtualProgress, and one
 * worker thread drains them. Real messages record the engine's latest progress, while empty polls
 * step the shown value, currentProgress, up by one toward it. Each data type that begins is
 * queued. While more than one is queued, the current type races to 100; the last one trails the
 * engine's value. At 100, the counters reset and the type leaves the queue. On ALL_END the thread
 * stops, clears state, and restarts if messages are still pending.
 */
package com.tencent.transfer.apps.transfer;

import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.access.UTransferRes;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.wscl.common.util.LogUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Description	: 1.因为传输开始和结束进度信息都是0和100，所以开头和结尾进度信息是假的。UI层需要可信的进度条显示。
 * 				2.本类用来提供一种可信的进度条
 *
 */
public class TransferProgressVirtual {
	private static final String TAG = "TransferProgressVirtual";
	private ITransferListener listener;
	/**
	 * Volatile because it is read on the worker thread and set from other threads.
	 */
	private volatile boolean isNeedStop = false;
	LinkedBlockingQueue recvedMsgQueue;
	
	int readlyProgress = 0;//每次最新一条从数据引擎回调的进度数。
	int lastReadProgress = 0;// 上一条从数据引擎回调的进度数。
	int realTotal = 0; //每次最新一条从数据引擎回调的总数。
	int realCurrent = 0; //每次最新一条从数据引擎回调的当前进度数。
	String fileName = "";

	int currentProgress = 0; //已经发送给APP的进度信息．
	private Queue dataHasTransferQueue;
	private VirtualProgressThread vThread;

	public void setListener(ITransferListener l) {
		setNeedStop(false);
		listener = l;
	}

	/**
	 * Synchronized with clear so that the queue and the thread are created once. The thread starts
	 * lazily on the first non-null message.
	 */
	public synchronized void sendVirtualProgress(TransferStatusMsg status) {
		if (status != null) {
			if (recvedMsgQueue == null) {
				recvedMsgQueue = new LinkedBlockingQueue();
			}
			recvedMsgQueue.offer(status);

			if (vThread == null) {
				vThread = new VirtualProgressThread(this);
				vThread.start();
			}
		}

	}

	/**
	 * 处理来自底层的信息．
	 * 
	 * @param msg
	 *            :来自底层的数据
	 * @return ：是否要结束进度体现。
	 */
	final boolean handleReceiveMsg(TransferStatusMsg msg) {
		boolean flag = false;

		LogUtil.i(TAG, "VirtualProgressThread() status = " + msg.getStatus()
				+ " progress = " + msg.getProgress());
		switch (msg.getStatus()) {
		case TRANSFER_ALL_BEGIN: // 启动任务。
			sendProgress(msg);
			break;
		case TRANSFER_DATA_BEGIN: // 开始传输某一个数据
			LogUtil.i(TAG,
					"VirtualProgressThread() data begin datatype = "
							+ msg.getDataType());
			readlyProgress = msg.getProgress();
			// BEGIN is forwarded with the shown progress rather than the engine's value, so the
			// bar does not jump.
			msg.setProgress(currentProgress);
			sendProgress(msg);
			setDataType2Queue(msg.getDataType());
			realCurrent = 0;
			realTotal = 0;
			fileName = "";
			break;
		case TRANSFER_DATA_TRANSFERING: // 正在传输
			realTotal = msg.getTotal();
			realCurrent = msg.getCurrent();
			fileName = msg.getFileName();
			// The previous value is kept so handleVirtualMsg can catch up quickly to it and then
			// creep toward the newest value.
			lastReadProgress = readlyProgress;
			readlyProgress = msg.getProgress();
			break;
		case TRANSFER_DATA_END: // 数据传输结束
			LogUtil.i(TAG,
					"VirtualProgressThread() data end datatype = "
							+ msg.getDataType());
			msg.setProgress(currentProgress);
			sendProgress(msg);
			break;
		case TRANSFER_ALL_END: // 任务全部转输结束
			handleAllEnd(msg);
			flag = true;
			break;
		default:
			break;

		}

		return flag;
	}

	/**
	 * 处理虚拟传输信息．
	 */
	final void handleVirtualMsg() {
		try {
			UTransferDataType type = (UTransferDataType) getDataTypeQueue()
					.peek();
			if (type != null) {
				// For example, with two types queued and the shown value at 40, the first type
				// climbs to 100 in 60 steps of 5 ms, about 0.3 s.
				if (getDataTypeQueue().size() > 1) { // 还有后续数据项。快速传输
					while (currentProgress < 100) {
						currentProgress++;
						sendProgress(getMsg(type, currentProgress, realCurrent,
								realTotal, fileName));
						Thread.sleep(5);
					}
				} else { // 最后一项传输．均匀传输．
					// With current at 20, last at 50 and latest at 60, the shown value reaches 50
					// in about 0.9 s, then moves one step per second per call toward 60.
					if (currentProgress < lastReadProgress) {
						while (currentProgress < lastReadProgress) {
							currentProgress++;
							sendProgress(getMsg(type, currentProgress,
									realCurrent, realTotal, fileName));
							Thread.sleep(30);
						}
					} else if (currentProgress < readlyProgress) { // 已达到上一条进度数，缓慢推进
						currentProgress++;
						sendProgress(getMsg(type, currentProgress, realCurrent,
								realTotal, fileName));
						Thread.sleep(1000);
					}
				}
				// Reaching 100 resets the counters and drops the finished type, so the next queued
				// type starts from zero.
				if (currentProgress == 100) {
					currentProgress = 0;
					lastReadProgress = 0;
					getDataTypeQueue().remove();
				}
			}

		} catch (InterruptedException e) {
			LogUtil.e(TAG, e.toString());
		}

	}

	/**
	 * 处理真正的传传输结束消息．
	 * 
	 * @param msg
	 */
	private void handleAllEnd(TransferStatusMsg msg) {
		try {
			// Only a single successful type is filled to 100, at 10 ms per step. The finally block
			// forwards the ALL_END message even if this throws.
			if (getDataTypeQueue().size() == 1
					&& msg.getFinalResult() == UTransferRes.TRANSFER_SUCC) { // 只有一项传输
				UTransferDataType type = (UTransferDataType) getDataTypeQueue()
						.peek(); // 传输数据完， 发送最终进度
				while (currentProgress < 100) {
					currentProgress++;
					sendProgress(getMsg(type, currentProgress, realCurrent,
							realTotal, fileName));
					Thread.sleep(10);
				}
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			sendProgress(msg);
		}
	}

	private Queue getDataTypeQueue() {
		if (dataHasTransferQueue == null) {
			dataHasTransferQueue = new LinkedList();
		}
		return dataHasTransferQueue;
	}

	private void setDataType2Queue(UTransferDataType type) {
		if (dataHasTransferQueue == null) {
			dataHasTransferQueue = new LinkedList();
		}
		dataHasTransferQueue.offer(type);
	}

	private TransferStatusMsg getMsg(UTransferDataType type, int progress,
			int current, int total, String fileName) {
		TransferStatusMsg msg = new TransferStatusMsg();
		msg.setDataType(type);
		msg.setProgress(progress);
		msg.setCurrent(current);
		msg.setTotal(total);
		msg.setFileName(fileName);
		msg.setStatus(UTransferState.TRANSFER_DATA_TRANSFERING);
		return msg;
	}

	private void sendProgress(TransferStatusMsg msg) {
		// Once stop is set, only ALL_END reaches the listener.
		if (isNeedStop() && msg.getStatus() != UTransferState.TRANSFER_ALL_END) {
			return;
		}
		if (listener != null) {
			listener.onTransferStateChanged(msg);
		}
	}

	/**
	 * Resets all progress state. Messages that were still queued are handed to a new worker
	 * thread, so they are not lost.
	 */
	final synchronized void clear() {
		LinkedBlockingQueue pending = recvedMsgQueue;
		vThread = null;
		recvedMsgQueue = null;
		readlyProgress = 0;
		lastReadProgress = 0;
		currentProgress = 0;
		dataHasTransferQueue = null;

		realCurrent = 0;
		realTotal = 0;
		fileName = "";

		if (pending != null && !pending.isEmpty()) {
			recvedMsgQueue = pending;
			vThread = new VirtualProgressThread(this);
			vThread.start();
		}
	}

	public boolean isNeedStop() {
		return isNeedStop;
	}

	public void setNeedStop(boolean isNeedStop) {
		this.isNeedStop = isNeedStop;
	}

	// 处理虚拟传输进度信息.
	static class VirtualProgressThread extends Thread{
		final TransferProgressVirtual progress ;
		
		VirtualProgressThread(final TransferProgressVirtual pro){
			super();
			this.progress = pro;
		}
		
		@Override
		public void run() {
			super.run();
			TransferStatusMsg msg = null;
			boolean flag = false;
			// Each pass waits up to 10 ms for a message. A real message is handled; otherwise one
			// virtual step runs. The loop ends when ALL_END is handled.
			while(!flag){
				try {
					if(progress.recvedMsgQueue != null){
						msg  = (TransferStatusMsg)(progress.recvedMsgQueue.poll(10, TimeUnit.MILLISECONDS));
					}

					if(msg != null){// 需要执行从来的信息
						flag = progress.handleReceiveMsg(msg);
					}else { //根据缓存数据，执行虚拟传输。
						
						progress.handleVirtualMsg();
					}
				} catch (InterruptedException e) {
					LogUtil.e("TransferProgressVirtual", e.toString());
				}

			}
			
			// Detaches this thread, and restarts processing if more messages are pending.
			progress.clear();
		}

	
	}
}
