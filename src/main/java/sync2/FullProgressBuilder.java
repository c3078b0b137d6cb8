/*
 * Builds progress messages for a full sync, where the data phase is split by syncItem: 1 uses
 * buildContact (6 to 96), 2 uses buildGroup (96 to 99) and 3 uses buildAvatar (0 to 99, id 8210).
 * build also keeps one piece of state between calls, avatarSync. Step 1 clears it, an avatar data
 * step sets it, and steps 14 and 15 then carry id 8210 instead of 8195. This works only when one
 * instance sees the steps of a sync in that order. Steps 16 and 17 return a separate message whose
 * id is chosen by syncItem.
 */
package sync2;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

public class FullProgressBuilder {

    /**
     * Written only at step 1 and by an avatar data step, so its value carries from the data phase
     * into end steps 14 and 15.
     */
    private boolean avatarSync = false;
    private static final String logTag = "b";

    /**
     * Each call starts from a freshly obtained 8195 message. A step outside 1 to 17 returns it
     * unchanged.
     */
    public PMessage build(int syncItem, int step, int count, int index,
            Object obj) {
        FileLog.logInfo(logTag, "");
        PMessage msg = PMessage.obtainMsg(8195, 0, 0, 0,
                null, null);

        switch (step) {
            case 1:
                // Reset at init so the flag set by an earlier sync does not change the id of this
                // sync's end messages.
                avatarSync = false;
                setMessageArgs(msg, 4, 0, 0);
                FileLog.logVerbose(logTag, "init begin progress:4 total:"
                        + count + " currentIndex:" + index);
                break;
            case 2:
                setMessageArgs(msg, 5, 0, 0);
                FileLog.logVerbose(logTag, "init end progress:5 total:"
                        + count + " currentIndex:" + index);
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
                // A syncItem other than 1, 2 or 3 leaves the message as obtained but still logs
                // it.
                if (1 == syncItem) {
                    msg = buildContact(msg, step, count, index, obj);
                } else if (2 == syncItem) {
                    msg = buildGroup(msg, step, count, index, obj);
                } else if (3 == syncItem) {
                    // Set here so that the later steps 14 and 15 of this sync also use the avatar
                    // id.
                    avatarSync = true;
                    msg = buildAvatar(msg, step, count, index, obj);
                }
                FileLog.logVerbose(logTag, "dataType" + syncItem
                        + " progress:" + msg.arg1 + " total:" + msg.arg3
                        + " currentIndex:" + msg.arg2);
                break;
            case 14:
                if (avatarSync) {
                    // The id is switched before the arguments are written. The values 99 and 100
                    // are the same for both ids.
                    msg.msgId = 8210;
                }
                setMessageArgs(msg, 99, 0, 0);
                FileLog.logVerbose(logTag, "sync_end begin progress:99 total:"
                        + count + " currentIndex:" + index);
                break;
            case 15:
                if (avatarSync) {
                    msg.msgId = 8210;
                }
                setMessageArgs(msg, 100, 0, 0);
                FileLog.logVerbose(
                        logTag,
                        "sync_end finished progress:100 total:" + count
                                + " currentIndex:" + index);
                break;
            case 16:
                // Steps 16 and 17 drop the 8195 message and obtain a new one, with no progress
                // arguments written. Step 16 uses 8217 for syncItem 1 or 8225 for 3, and step 17
                // uses 8224 or 8226. For any other syncItem the 8195 message is returned.
                if (syncItem == 1) {
                    msg = PMessage
                            .obtainMsg(
                                    8217,
                                    0);
                } else if (syncItem == 3) {
                    msg = PMessage
                            .obtainMsg(
                                    8225,
                                    0);
                }
                break;
            case 17:
                if (syncItem == 1) {
                    msg = PMessage
                            .obtainMsg(
                                    8224,
                                    0);
                } else if (syncItem == 3) {
                    msg = PMessage
                            .obtainMsg(
                                    8226,
                                    0);
                }
                break;
        }
        return msg;
    }

    /**
     * Places contact progress in the 6 to 96 band. Step 4 ramps from 6 to 45 and step 7 from 45 to
     * 95. Steps 5/6 and 8/9 hold those edges, steps 3 and 12 report 6, and steps 11 and 13 report
     * 96. Step 10 has no case and leaves the arguments as obtained.
     */
    private static PMessage buildContact(PMessage msg, int step, int count,
            int index, Object obj) {

        switch (step) {
            case 3:
                setMessageArgs(msg, 6, count, index);
                FileLog.logVerbose(logTag, "contactBase begin progress:"
                        + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
                        + msg.arg2);
                break;
            case 4:
                setMessageArgs(msg,
                        calcPercent(index, count, 6, 45, 0.39), count, index);
                break;
            case 5:
                setMessageArgs(msg, 45, count, index);
                break;
            case 6:
                setMessageArgs(msg, 45, count, index);
                break;
            case 7:
                setMessageArgs(msg,
                        calcPercent(index, count, 45, 95, 0.5), count, index);
                break;
            case 8:
                setMessageArgs(msg, 95, count, index);
                break;
            case 9:
                setMessageArgs(msg, 95, count, index);
                break;
            case 11:
                setMessageArgs(msg, 96, count, index);
                FileLog.logVerbose(logTag, "contactBase end progress:"
                        + msg.arg1 + " total:" + msg.arg3 + " currentIndex:"
                        + msg.arg2);
                break;
            case 12:
                FileLog.logVerbose(logTag, "contactBase begin--------------------");
                setMessageArgs(msg, 6, count, index);
                break;
            case 13:
                FileLog.logVerbose(logTag, "contactBase end--------------------");
                setMessageArgs(msg, 96, count, index);
                break;
        }
        return msg;
    }

    /**
     * Squeezes group progress into 96 to 99, so its lower end meets the upper end of the contact
     * band. Each ramp spans one point, so calcPercent stays at the lower edge until the ratio
     * reaches 100.
     */
    private static PMessage buildGroup(PMessage msg, int step, int count,
            int index, Object obj) {

        switch (step) {
            case 3:
                setMessageArgs(msg, 96, count, index);
                FileLog.logVerbose(logTag, "group begin progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
                break;
            case 4:
                setMessageArgs(msg,
                        calcPercent(index, count, 96, 97, 0.01), count, index);
                break;
            case 5:
                setMessageArgs(msg, 97, count, index);
                break;
            case 6:
                setMessageArgs(msg, 97, count, index);
                break;
            case 7:
                setMessageArgs(msg,
                        calcPercent(index, count, 97, 98, 0.01), count, index);
                break;
            case 8:
                setMessageArgs(msg, 98, count, index);
                break;
            case 9:
                setMessageArgs(msg, 98, count, index);
                break;
            case 11:
                setMessageArgs(msg, 99, count, index);
                FileLog.logVerbose(logTag, "group end progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
                break;
            case 12:
                FileLog.logVerbose(logTag, "group begin--------------------");
                setMessageArgs(msg, 96, count, index);
                break;
            case 13:
                FileLog.logVerbose(logTag, "group end--------------------");
                setMessageArgs(msg, 99, count, index);
                break;
        }
        return msg;
    }

    /**
     * Switches the message to id 8210 for every step, including step 10, which has no case. Avatar
     * progress spreads over 0 to 99: 0 to 45 at step 4, 45 to 98 at step 7, and 99 at steps 11 and
     * 13.
     */
    private static PMessage buildAvatar(PMessage msg, int step, int count,
            int index, Object obj) {
        msg.msgId = 8210;

        switch (step) {
            case 3:
                setMessageArgs(msg, 0, count, index);
                FileLog.logVerbose(logTag, "avatar begin progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
                break;
            case 4:
                setMessageArgs(msg,
                        calcPercent(index, count, 0, 45, 0.45), count, index);
                break;
            case 5:
                setMessageArgs(msg, 45, count, index);
                break;
            case 6:
                setMessageArgs(msg, 45, count, index);
                break;
            case 7:
                setMessageArgs(msg,
                        calcPercent(index, count, 45, 98, 0.53), count, index);
                break;
            case 8:
                setMessageArgs(msg, 98, count, index);
                break;
            case 9:
                setMessageArgs(msg, 98, count, index);
                break;
            case 11:
                setMessageArgs(msg, 99, count, index);
                FileLog.logVerbose(logTag, "avatar end progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
                break;
            case 12:
                FileLog.logVerbose(logTag, "avatar begin--------------------");
                setMessageArgs(msg, 0,
                        count, index);
                break;
            case 13:
                FileLog.logVerbose(logTag, "avatar end--------------------");
                setMessageArgs(msg, 99, count,
                        index);
                break;
        }
        return msg;
    }

    /**
     * total lands in arg3 and currentIndex in arg2. A null message is ignored.
     */
    private static void setMessageArgs(PMessage msg, int progress, int total,
            int currentIndex) {
        if (msg == null) {
            return;
        }
        msg.arg1 = progress;
        msg.arg2 = currentIndex;
        msg.arg3 = total;
    }

    // Scales the integer percentage index/count by percent, offsets it by min and clamps to [min, max]
    private static int calcPercent(int index, int count, int min, int max,
            double percent) {
        // Input out of range (count not positive, index negative or above count) reports min.
        double progress = min;

        if ((count > 0) && (index >= 0) && (index <= count)) {
            // The integer division happens before the double multiply, so progress follows the
            // ratio in whole-percent steps.
            progress = index * 100 / count * percent + min;
        }

        if (progress > max) {
            progress = max;
        }

        if (progress < min) {
            progress = min;
        }
        return (int) progress;
    }
}
