/*
 * Maps sync step codes to progress messages with id 8195 for a sync of a single data type. Steps 1
 * and 2 report 2 and 3, and steps 3 to 13 go through buildDataMessage. Steps 14 and 15 report 99
 * and 100. Unlike the contact strategy, it keeps no state between calls and returns other step
 * codes as the default message.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 数据进度显示策略
 */
public class DataProgressStrategy {

	private static final String TAG = "DhwEngineDataProgressStrategy";

	public PMessage buildMessage(int dataType, int stepCode, int total, int currentIndex, Object attachment) {
		PMessage msg = PMessage.obtainMsg(8195, 0, 0, 0, null, null);

		switch (stepCode) {
			case 1:
				setProgress(msg, 2, 0, 0);
				Logger.i(TAG, "init begin progress:2 total:" + total + " currentIndex:" + currentIndex);
				break;
			case 2:
				setProgress(msg, 3, 0, 0);
				Logger.i(TAG, "init end progress:3 total:" + total + " currentIndex:" + currentIndex);
				break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// 本次同步数据
				msg = buildDataMessage(msg, stepCode, total, currentIndex, attachment);

				Logger.i(TAG, "dataType" + dataType + " progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 14:
				setProgress(msg, 99, 0, 0);
				Logger.i(TAG, "sync_end begin progress:99 total:" + total + " currentIndex:" + currentIndex);
				break;
			case 15:
				setProgress(msg, 100, 0, 0);
				Logger.i(TAG, "sync_end finished progress:100 total:" + total + " currentIndex:" + currentIndex);
				break;
		}

		return msg;
	}

	/**
	 * The bands are 4 to 45 for step 4 and 45 to 95 for step 7, with 96 at the end. Step 10 falls
	 * through with no progress written.
	 */
	private static final PMessage buildDataMessage(PMessage msg, int stepCode, int total, int currentIndex,
			Object attachment) {

		switch (stepCode) {

			case 3:
				setProgress(msg, 4, total, currentIndex);
				Logger.i(TAG, "data begin progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;
			case 4:
				setProgress(msg, calcProgress(total, currentIndex, 4, 45, 0.41000000000000003d), total, currentIndex);
				break;
			case 5:
				setProgress(msg, 45, total, currentIndex);

				break;
			case 6:
				setProgress(msg, 45, total, currentIndex);
				break;
			case 7:
				setProgress(msg, calcProgress(total, currentIndex, 45, 95, 0.5d), total, currentIndex);
				break;
			case 8:
				setProgress(msg, 95, total, currentIndex);
				break;
			case 9:
				setProgress(msg, 95, total, currentIndex);
				break;
			case 11:
				setProgress(msg, 96, total, currentIndex);
				Logger.i(TAG, "data end progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;
			case 12:
				Logger.i(TAG, "data begin--------------------");
				setProgress(msg, 4, total, currentIndex);
				break;
			case 13:
				Logger.i(TAG, "data end--------------------");
				setProgress(msg, 96, total, currentIndex);
				break;

		}

		return msg;
	}

	private static final void setProgress(PMessage msg, int progress, int total, int currentIndex) {
		if (msg != null) {
			msg.arg1 = progress;
			msg.arg2 = currentIndex;
			msg.arg3 = total;
		}
	}

	/**
	 * Total 0, a negative index or an index above total all yield min; the result is always kept
	 * between min and max.
	 */
	private static final int calcProgress(int total, int currentIndex, int min, int max, double scale) {
		double p = min;

		if (total > 0 && currentIndex >= 0 && currentIndex <= total) {
			// For example, total 40 and index 30 give 30 × 100 / 40 = 75. With scale 0.5 and min
			// 45 that is 82.5, which is returned as 82.
			p = ((currentIndex * 100 / total) * scale + min);
		}

		if (p > max) {
			p = max;
		}

		if (p < min) {
			p = min;
		}

		return (int) p;
	}

}
