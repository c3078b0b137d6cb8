/*
 * Holds one score snapshot and converts per-task states to and from a compact string of id_state
 * pairs joined by '|'.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.data;

import goldmodel.CloudItem;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GoldScore
{
    public int score;
    public int tier;
    public int rank;
    public boolean signedIn;
    public boolean expired;
    public long updateTime;
    public int scoreCap = Integer.MAX_VALUE;
    public List<CloudItem> taskStates;

    public GoldScore() {
        // Stamped with the creation time in milliseconds.
        updateTime = System.currentTimeMillis();
    }

    /**
     * Scans linearly and returns the first state with the id, or null when the list is null or has
     * no match.
     */
    public static CloudItem findState(int id, List<CloudItem> states) {
        if (states != null) {
            for (CloudItem s : states) {
                if (s.taskId == id) {
                    return s;
                }
            }
        }

        return null;
    }

    public static List<CloudItem> parseStates(String serializedStates) {
        List<CloudItem> states = new ArrayList<CloudItem>();

        if (!TextUtils.isEmpty(serializedStates)) {
            // Example: "3_2|7_0|" gives items (3,2) and (7,0); split drops the trailing empty
            // piece that serializeStates leaves.
            String[] ss = serializedStates.split("\\|");
            if (ss != null && ss.length > 0) {
                for (String s : ss) {
                    String[] sss = s.split("_");
                    if (sss.length != 2) {
                        continue;
                    }

                    // The -1 defaults survive a parse failure, so the id > 0 and state >= 0 test
                    // below skips any malformed, non-positive or out-of-short-range entry instead
                    // of aborting the whole string.
                    int id = -1;
                    short state = -1;
                    try {
                        id = Integer.parseInt(sss[0]);
                        state = Short.parseShort(sss[1]);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }

                    if (id > 0 && state >= 0) {
                        CloudItem item = new CloudItem();
                        item.taskId = id;
                        item.state = state;
                        states.add(item);
                    }
                }
            }
        }
        return states;
    }

    /**
     * Every item, including the last, is followed by '|'; an empty or null list gives the empty
     * string, which parseStates turns into an empty list.
     */
    public static String serializeStates(List<CloudItem> states) {
        StringBuffer buf = new StringBuffer();

        if (states != null && states.size() > 0) {
            for (CloudItem item : states) {
                buf.append(item.taskId);
                buf.append("_");
                buf.append(item.state);
                buf.append("|");
            }
        }

        return buf.toString();
    }
};
