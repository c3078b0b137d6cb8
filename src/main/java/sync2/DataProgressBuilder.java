/*
 * Turns a sync step number into a progress message with id 8195. In that message, arg1 holds a
 * percentage, arg2 the current index and arg3 the total. build sets the init values (4, 5) and the
 * end values (99, 100) itself. It hands steps 3 to 13 to buildData, which uses fixed values or
 * calcPercent to place progress between 6 and 96. setMessageArgs is the one place the three
 * arguments are written.
 */
package sync2;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

public class DataProgressBuilder {
    private static final String logTag = "c";

    /**
     * syncItem is used only in the log line. A step outside 1 to 15 returns the message as
     * obtained, with no arguments set.
     */
    public PMessage build(int syncItem, int step, int count, int index,
            Object obj) {
        PMessage msg = PMessage.obtainMsg(8195, 0, 0, 0,
                null, null);

        switch (step) {
            case 1:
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

                // buildData writes into and returns the same message. Step 10 has no case there,
                // so its arguments stay as obtained.
                msg = buildData(msg, step, count, index, obj);

                FileLog.logVerbose(logTag, "dataType" + syncItem
                        + " progress:" + msg.arg1 + " total:" + msg.arg3
                        + " currentIndex:" + msg.arg2);
                break;
            case 14:
                setMessageArgs(msg, 99, 0, 0);
                FileLog.logVerbose(logTag, "sync_end begin progress:99 total:"
                        + count + " currentIndex:" + index);
                break;
            case 15:
                setMessageArgs(msg, 100, 0, 0);
                FileLog.logVerbose(
                        logTag,
                        "sync_end finished progress:100 total:" + count
                                + " currentIndex:" + index);
                break;
        }

        return msg;
    }

    /**
     * Maps a data step onto the 6 to 96 band. Step 4 ramps from 6 to 45 as index approaches count,
     * and step 7 ramps from 45 to 95. Steps 5/6 and 8/9 hold those edges, steps 3 and 12 set 6,
     * and steps 11 and 13 set 96.
     */
    private static PMessage buildData(PMessage msg, int step, int count,
            int index, Object obj) {

        switch (step) {
            case 3:
                setMessageArgs(msg, 6, count, index);
                FileLog.logVerbose(logTag, "data begin progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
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
                FileLog.logVerbose(logTag, "data end progress:" + msg.arg1
                        + " total:" + msg.arg3 + " currentIndex:" + msg.arg2);
                break;
            case 12:
                FileLog.logVerbose(logTag, "data begin--------------------");
                setMessageArgs(msg, 6, count, index);
                break;
            case 13:
                FileLog.logVerbose(logTag, "data end--------------------");
                setMessageArgs(msg, 96, count, index);
                break;
        }
        return msg;
    }

    /**
     * total goes to arg3 and currentIndex to arg2, which matches the log lines that print arg3 as
     * total. A null message is ignored.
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
        // Starting at min means a count that is not positive, or an index outside 0 to count,
        // reports the lower edge of the band and never reaches the division.
        double progress = min;

        if ((count > 0) && (index >= 0) && (index <= count)) {
            // index * 100 / count is integer division done before the double multiply, so the
            // ratio moves in whole percents. For example, index 1 of 3 gives 33, not 33.3.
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
