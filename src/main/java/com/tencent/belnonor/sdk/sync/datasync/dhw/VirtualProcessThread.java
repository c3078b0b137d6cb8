/*
 * Animates a single start-to-max progress bar on its own thread, trailing a real value set from
 * outside. run() raises currentValue by one whenever it is below the real value and reports each
 * step as msgId 1. Between steps it sleeps for a time chosen by computeDelay. The loop keeps
 * polling, even at maxValue, until setFinished(true); it then sends a tick at 100 and a final
 * msgId 0, and ends.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 连续只能缓冲的进度条
 * 
 *         1>。自动适配速度，尽量使得中间过程用时非常快
 * 
 *         2>。自动补偿最后结束阶段
 */
public class VirtualProcessThread extends Thread {
	// 虚拟进度
	private int currentValue;
	// 真实进度
	private volatile int realValue;
	// 开始进度
	private int startValue;
	// 结束进度
	private int maxValue;
	// 是否停止
	private volatile boolean finished;

	// 是否已经完成同步的最后一个标识
	private boolean finishedFlag = false;

	private int stepLimit;
	// 慢速，中速和和最大速度的延迟时间
	private int slowDelay = 6000;
	private int mediumDelay = 10000;
	private int stepDelay = 500;

	private VirtualProcessListener listener;

	/***
	 * 
	 * @param listener
	 * @param startPercent
	 *            开始时间百分比
	 * @param endPercent
	 *            结束时间百分比
	 * @param stepLimit
	 *            步进时间（两个百分比之间的同步间隔时间）
	 */
	public VirtualProcessThread(VirtualProcessListener listener, int startPercent, int endPercent,
			int stepLimit) {
		this.listener = listener;
		this.startValue = startPercent;
		this.maxValue = endPercent;
		this.setStepLimit(stepLimit);

		this.slowDelay = 6000;
		this.mediumDelay = 10000;
		this.stepDelay = 500;
	}

	
	public void setFinished(boolean finished) {
		FileLog.logInfo("VirtualProcessThread", "setIsFinish() " + finished);
		this.finished = finished;
	}


	private void setStepLimit(int stepLimit) {
		this.stepLimit = stepLimit;
	}

	public void setRealValue(int real) {
		// Example: with maxValue 100, setRealValue(130) stores 100.
		this.realValue = Math.min(real, maxValue);
		
		FileLog.logInfo("VirtualProcessThread", "this.real = " + this.realValue + " real = " + real);
	}

	@Override
	public void start() {
		FileLog.logInfo("VirtualProcessThread", "start()");
		setFinished(false);
		currentValue = startValue;
		super.start();
	}

	private void notifyProgress(int msgId, int arg1) {
		if (listener != null) {
			// Each message carries startValue, maxValue and finishedFlag along with the step
			// value.
			PMessage m = PMessage.obtainMsg(msgId, arg1, startValue, maxValue,
					finishedFlag, null);
			listener.notifyVirtualProcessMessage(m);
		}
	}

	@Override
	public void run() {
		super.run();
		while (currentValue <= maxValue) {
			if (!finished) { // 是否提前终止
				if (currentValue == maxValue) {
					FileLog.logInfo("VirtualProcessThread", "virtual == max");
				}

				if (currentValue < realValue) {
					currentValue++;
					notifyProgress(1, currentValue);
				}

				try {
					int computeDelay = computeDelay(startValue, maxValue, stepLimit, currentValue, realValue);

					// Delays longer than stepDelay (500 ms) are slept in stepDelay slices, ending
					// early once the real value is more than 10 ahead. A 6000 ms slow delay is at
					// most twelve 500 ms slices.
					if (computeDelay > stepDelay) {
						for (int i = 0; i < computeDelay / stepDelay; i++) {
							sleep(stepDelay);
							if (realValue > currentValue + 10) {
								break;
							}
						}
					} else {
						sleep(computeDelay);
					}
				} catch (Exception e) {
					FileLog.logError("VirtualProcessThread", e.getMessage());
				}
			} else {
				FileLog.logInfo("VirtualProcessThread", "run() isFinish " + finished);
				// Sends 100 even if currentValue never reached it, then msgId 0 with value 0.
				notifyProgress(1, 100);
				notifyProgress(0, 0);
				break;
			}
		}
		FileLog.logInfo("VirtualProcessThread", "run end virtual = " + currentValue
				+ " max = " + maxValue);
	}

	/***
	 * 虚拟时间算法逻辑
	 * 
	 * @param beginPercent
	 * @param endPercent
	 * @param stepLimit
	 * @param barVirtualPercent
	 * @param barRealPercent
	 * @return
	 */
	private int computeDelay(int beginPercent, int endPercent, int stepLimit,
			int barVirtualPercent, int barRealPercent) {
		// Example with default delays: virtual 50 and real 53 gives 6000 ms, and real 57 gives
		// 10000 ms. Real 61, or real equal to maxValue, gives 25 ms. Real not above virtual gives
		// stepLimit.
		if (barRealPercent == endPercent) {
			return 25; // 如果已经完成，立即赶上
		} else if (barRealPercent > barVirtualPercent + 10) {
			return 25;
		} else if (barRealPercent > barVirtualPercent + 5) {
			return mediumDelay;
		} else if (barRealPercent > barVirtualPercent) {
			return slowDelay;
		}
		return stepLimit;
	}

	public void setFinishedFlag(boolean finishedFlag) {
		this.finishedFlag = finishedFlag;
	}

	public void setSlowDelay(int slowDelay) {
		this.slowDelay = slowDelay;
	}

	public void setMediumDelay(int mediumDelay) {
		this.mediumDelay = mediumDelay;
	}

}
