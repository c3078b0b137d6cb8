/*
 * Turns sync step codes into progress messages for a contact sync made of three data types:
 * contacts, groups and avatars. buildMessage is the only entry point. It starts from a default
 * message with id 8195 and, for steps 3 to 13, hands it to the builder for the current data type.
 * Each builder writes a percentage into arg1 from that type's fixed band and uses calcProgress to
 * interpolate within the band. The inAvatarPhase field carries state between calls, so one
 * instance has to see a whole step sequence, starting with step 1.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 通讯录进度显示策略
 */
public class ContactProgressStrategy {
	
	/**
	 * Becomes true the first time a data-type-3 step between 3 and 13 arrives, and is cleared only
	 * by step 1; steps 14 and 15 read it to keep the avatar message id.
	 */
	private boolean inAvatarPhase = false;

	private static final String TAG = "DhwEngineContactProgressStrategy";

	/**
	 * Returns the default message unchanged for unknown step codes, and for steps 3 to 13 with a
	 * dataType other than 1, 2 or 3; in those cases no progress field is written.
	 */
	public PMessage buildMessage(int dataType, int stepCode, int total, int currentIndex, Object attachment) {
		PMessage msg = PMessage.obtainMsg(8195, 0, 0, 0, null, null);

		switch (stepCode) {
			case 1:
				// Resetting here is what stops an avatar phase from a previous sequence leaking
				// into this one's final messages.
				inAvatarPhase = false;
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
				// 本次同步数据，联系人
				if (1 == dataType) {
					msg = buildContactMessage(msg, stepCode, total, currentIndex, attachment);
				} else if (2 == dataType) {
					msg = buildGroupMessage(msg, stepCode, total, currentIndex, attachment);
				} else if (3 == dataType) {
					inAvatarPhase = true;
					msg = buildAvatarMessage(msg, stepCode, total, currentIndex, attachment);
				}
				Logger.i(TAG, "dataType" + dataType + " progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);

				break;

			case 14:
				// Once avatars have been reported under id 8210, the 99 and 100 messages use the
				// same id so that they finish the avatar progress rather than the 8195 one.
				if (inAvatarPhase) {
					msg.msgId = 8210;
				}
				setProgress(msg, 99, 0, 0);
				Logger.i(TAG, "sync_end begin progress:99 total:" + total + " currentIndex:" + currentIndex);
				break;
			case 15:
				if (inAvatarPhase) {
					msg.msgId = 8210;
				}
				setProgress(msg, 100, 0, 0);
				Logger.i(TAG, "sync_end finished progress:100 total:" + total + " currentIndex:" + currentIndex);
				break;

			case 16:
				// Steps 16 and 17 replace the message entirely, and only for dataType 1 or 3; for
				// any other type the default 8195 message is returned with no progress set.
				if (dataType == 1) {
					msg = PMessage.obtainMsg(8217, 0);
				} else if (dataType == 3) {
					msg = PMessage.obtainMsg(8225, 0);
				}
				break;

			case 17:
				if (dataType == 1) {
					msg = PMessage.obtainMsg(8224, 0);
				} else if (dataType == 3) {
					msg = PMessage.obtainMsg(8226, 0);
				}
				break;
		}

		return msg;
	}

	/**
	 * Contacts take 4 to 45 while the first counted phase runs (step 4), then 45 to 95 in the
	 * second (step 7), and 96 at the end; steps 12 and 13 jump straight to the band edges.
	 */
	private static final PMessage buildContactMessage(PMessage msg, int stepCode, int total, int currentIndex,
			Object attachment) {

		switch (stepCode) {

			case 3:
				setProgress(msg, 4, total, currentIndex);
				Logger.i(TAG, "contactBase begin progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;
			case 4:
				// The scale 0.41 is the band width (45 - 4) / 100. For example, total 200 and
				// index 50 give 25% × 0.41 + 4 = 14.25, reported as 14.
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
				Logger.i(TAG, "contactBase end progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 12:
				Logger.i(TAG, "contactBase begin--------------------");
				setProgress(msg, 4, total, currentIndex);
				break;
			case 13:
				Logger.i(TAG, "contactBase end--------------------");
				setProgress(msg, 96, total, currentIndex);
				break;
		}
		return msg;
	}

	/**
	 * Groups run after contacts and only move from 96 to 99, so each counted phase advances at
	 * most one point (scale 0.01).
	 */
	private static final PMessage buildGroupMessage(PMessage msg, int stepCode, int total, int currentIndex,
			Object attachment) {

		switch (stepCode) {

			case 3:
				setProgress(msg, 96, total, currentIndex);
				Logger.i(TAG, "group begin progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 4:
				setProgress(msg, calcProgress(total, currentIndex, 96, 97, 0.01d), total, currentIndex);
				break;
			case 5:
				setProgress(msg, 97, total, currentIndex);
				break;
			case 6:
				setProgress(msg, 97, total, currentIndex);
				break;
			case 7:
				setProgress(msg, calcProgress(total, currentIndex, 97, 98, 0.01d), total, currentIndex);
				break;
			case 8:
				setProgress(msg, 98, total, currentIndex);
				break;
			case 9:
				setProgress(msg, 98, total, currentIndex);
				break;

			case 11:
				setProgress(msg, 99, total, currentIndex);
				Logger.i(TAG, "group end progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 12:
				Logger.i(TAG, "group begin--------------------");
				setProgress(msg, 96, total, currentIndex);
				break;
			case 13:
				Logger.i(TAG, "group end--------------------");
				setProgress(msg, 99, total, currentIndex);
				break;

		}
		return msg;
	}

	private static final PMessage buildAvatarMessage(PMessage msg, int stepCode, int total, int currentIndex,
			Object attachment) {
		// Avatars report under their own message id, which is why their band restarts at 0: 0 to
		// 45, then 45 to 98 (scale 0.53 = (98 - 45) / 100), and 99 at the end.
		msg.msgId = 8210;

		switch (stepCode) {

			case 3:
				setProgress(msg, 0, total, currentIndex);
				Logger.i(TAG, "avatar begin progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 4:
				setProgress(msg, calcProgress(total, currentIndex, 0, 45, 0.45d), total, currentIndex);
				break;

			case 5:
				setProgress(msg, 45, total, currentIndex);
				break;
			case 6:
				setProgress(msg, 45, total, currentIndex);
				break;
			case 7:
				setProgress(msg, calcProgress(total, currentIndex, 45, 98, 0.53d), total, currentIndex);
				break;

			case 8:
				setProgress(msg, 98, total, currentIndex);
				break;
			case 9:
				setProgress(msg, 98, total, currentIndex);
				break;
			case 11:
				setProgress(msg, 99, total, currentIndex);
				Logger.i(TAG, "avatar end progress:" + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
						+ msg.arg2);
				break;

			case 12:
				Logger.i(TAG, "avatar begin--------------------");
				setProgress(msg, 0, total, currentIndex);
				break;
			case 13:
				Logger.i(TAG, "avatar end--------------------");
				setProgress(msg, 99, total, currentIndex);
				break;

		}
		return msg;
	}

	/**
	 * Fills arg1 with the percentage, arg2 with the current index and arg3 with the total; a null
	 * message is ignored.
	 */
	private static final void setProgress(PMessage msg, int progress, int total, int currentIndex) {
		if (msg != null) {
			msg.arg1 = progress;
			msg.arg2 = currentIndex;
			msg.arg3 = total;
		}
	}

	/**
	 * Returns min when total is not positive or the index lies outside 0 to total, and clamps any
	 * result to the range min to max.
	 */
	private static final int calcProgress(int total, int currentIndex, int min, int max, double scale) {
		double p = min;

		if (total > 0 && currentIndex >= 0 && currentIndex <= total) {
			// The percentage uses integer division before scaling, so it is truncated. For
			// example, 1 of 3 gives 33, not 33.3; the final int cast truncates again.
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
