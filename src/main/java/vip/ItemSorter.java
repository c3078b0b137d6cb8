/*
 * Sorts scored items in place by weight, highest first.
 */
package vip;

import app.banner.callback.ScoredItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSorter {

    static void sortDescending(List<ScoredItem> list) {
        Collections.sort(list,new Comparator<ScoredItem>() {
            @Override
            public int compare(final ScoredItem object1, final ScoredItem object2) {
                // A larger weight sorts earlier, so weights 5, 9, 2 become 9, 5, 2; equal weights
                // return 0 and Collections.sort is stable, so ties keep their order.
                if (object1.weight < object2.weight)
                    return 1;
                if (object1.weight > object2.weight)
                    return -1;
                return 0;
            }
        });
    }

}
