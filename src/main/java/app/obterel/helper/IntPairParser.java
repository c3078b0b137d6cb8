/*
 * Parses a subtitle of the form "left|right" into two ints. It returns {0, 0} for blank input, for
 * a number of parts other than two, or when either part is not an int.
 */
package app.obterel.helper;

import com.tencent.wscl.wslib.platform.StringUtil;

public class IntPairParser {
    public static int[] parseIntPair(String subtitle) {
        int[] pair;
        if (StringUtil.isBlank(subtitle)) {
            pair = new int[]{0, 0};
        } else {
            // The pipe is escaped because split takes a regex. Trailing empty parts are dropped,
            // so "3|" yields one part and gives {0, 0}, and "3|7|9" has three parts; for "|7",
            // parseInt fails on the empty left part.
            String split[] = subtitle.split("\\|");
            if (split == null || split.length != 2) {
                pair = new int[]{0, 0};
            } else {
                int left = 0;
                int right = 0;
                boolean error = false;
                try {
                    left = Integer.parseInt(split[0]);
                    right = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    error = true;
                }
                if (error) {
                    pair = new int[]{0, 0};
                } else {
                    pair = new int[]{left, right};
                }
            }
        }
        return pair;
    }
}
