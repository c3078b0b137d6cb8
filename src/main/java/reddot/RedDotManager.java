/*
 * Keeps registered RedDot objects sorted from highest to lowest priority. On refresh it lets at
 * most two of them show at once and hides all the others.
 */
package reddot;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RedDotManager implements RedDotHolder {

    private List<RedDot> dots = new ArrayList<RedDot>();

    private static class PriorityComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            RedDot t1 = (RedDot) o1;
            RedDot t2 = (RedDot) o2;

            return t1.getPriority() - t2.getPriority();
        }
    }

    @Override
    public void refresh() {
        FileLog.logInfo(TAG, "refreshRedDots");
        // curNum counts the dots shown so far in this pass. Once it reaches MaxRedDotNum, every
        // remaining dot is hidden without asking needShowRedDot. Example: with priorities 5, 3 and
        // 1 all wanting to show, 5 and 3 become visible and 1 is hidden; if 5 does not want to
        // show, 3 and 1 are shown.
        int curNum = 0;

        Iterator<RedDot> it = dots.iterator();
        while (it.hasNext()) {
            RedDot rd = it.next();

            FileLog.logInfo(TAG, "jdoe curNum=" + curNum);

            if (curNum >= MaxRedDotNum) {
                rd.hideDot();
                continue;
            }

            if (rd.needShowRedDot()) {
                FileLog.logInfo(TAG, "jdoe needShowRedDot="
                        + rd.needShowRedDot());
                FileLog.logInfo(TAG, "jdoe redDot=" + rd.view);
                rd.showDot();
                ++curNum;
            } else {
                rd.hideDot();
            }
        }
    }

    @Override
    public void add(RedDot redDot) {
        if (redDot != null)
            dots.add(redDot);
        sortDots();
    }

    private void sortDots() {
        if (dots == null) {
            return;
        }
        PriorityComparator comp = new PriorityComparator();
        // reverseOrder turns the ascending comparator into a descending one, so refresh visits
        // higher priorities first.
        Collections.sort(dots, Collections.reverseOrder(comp));
    }

    public static final String TAG = "b";
    private static final int MaxRedDotNum = 2;
}
